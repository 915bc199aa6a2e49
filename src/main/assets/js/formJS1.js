/*
 * formJS1.js: the image view (modal) of the page that lists all previous tasks, one collapsible
 * panel per task, each with its own modal (formJS.js has the same two functions for the
 * single-task pages).
 */

/* Shows the image of the element with that id (if the page holds one) in the modal of the clicked
   task's panel, captioned with the clicked link's text. */
function zoomImage(id) {
    var link = window.event ? window.event.target : null;
    var modal = null;
    for (var node = link; !modal && node && node.querySelector; node = node.parentNode) {
        modal = node.querySelector('.modal');
    }
    modal = modal || document.querySelector('.modal');
    if (!modal) return;
    var source = document.getElementById(id);
    var src = source && source.nodeName === 'IMG' ? source.getAttribute('src') : null;
    var image = modal.querySelector('img');
    if (src) image.setAttribute('src', src);
    else image.removeAttribute('src');
    image.style.display = src ? 'block' : 'none';
    modal.querySelector('div').textContent = link ? link.textContent.trim() : '';
    modal.style.display = 'block';
}

function closeModal() {
    var modals = document.querySelectorAll('.modal');
    for (var i = 0; i < modals.length; i++) modals[i].style.display = 'none';
}
