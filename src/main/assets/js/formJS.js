/*
 * formJS.js: the behaviour of the form pages the app builds (action form, application preview,
 * previous task): the enclosure review (accept/reject with a reason), the additional enclosures
 * the official asks for, replacing a document already attached, and the image view (modal).
 * What the pages send to the app is in form_action.js.
 */

/* Enclosure status changed: the reject reasons show for "R" (Rejected) only. */
function rejectionReason(value, annexId) {
    var reason = document.getElementById(annexId + '_reject_reasion');
    if (reason) reason.style.display = value === 'R' ? 'block' : 'none';
    var text = document.getElementById(annexId + '_status_text');
    if (text) text.value = value;
}

/* Puts a saved enclosure decision back into its row ("null" when nothing was saved). */
function setEnclosureData(annexId, nextStatus, rejectReasion, rejectReasonRemarks) {
    if (!given(nextStatus)) return;
    var status = document.getElementById(annexId + '_status');
    if (status) status.value = nextStatus;
    rejectionReason(nextStatus, annexId);
    var reason = document.getElementById(annexId + '_reject_reasion');
    if (reason && given(rejectReasion)) reason.value = rejectReasion;
    var remarks = document.getElementById(annexId + '_encl_remarks');
    if (remarks && given(rejectReasonRemarks)) remarks.value = rejectReasonRemarks;
}

function given(value) {
    return value !== undefined && value !== null && value !== '' && value !== 'null';
}

/* Additional enclosure chosen: shows its attestation and recommended documents (addEncl is the
   attribute's add_encl list). */
function populateValues(enclosureId, addEncl) {
    var item = {};
    for (var i = 0; addEncl && i < addEncl.length; i++) {
        if (String(addEncl[i].enclosureId) === String(enclosureId)) item = addEncl[i];
    }
    setField('docTypeAttestationLabel', item.attestName);
    setField('enclAttst', item.attestBy);
    setField('enclAttstName', item.attestName);
    setField('docRecommendedLabel', item.docName);
    setField('docRecommendedName', item.docName);
    setField('docRecommendedId', item.docId);
}

function setField(id, value) {
    var field = document.getElementById(id);
    if (!field) return;
    value = value === undefined || value === null ? '' : String(value);
    if (field.nodeName === 'INPUT') field.value = value;
    else field.textContent = value;
}

/* Adds the chosen additional enclosure as a row of the table; its hidden fields (name + "Hidd")
   are what form_action.js sends. */
function addRowForAdditionalEncl(tableId) {
    var type = document.getElementById('enclType');
    var message = checkAdditionalEncl(type.value);
    if (message) {
        if (document.readyState !== 'loading') alert(message);
        return;
    }
    var row = document.getElementById(tableId).insertRow(-1);
    var first = row.insertCell(-1);
    first.appendChild(document.createTextNode(type.options[type.selectedIndex].text));
    var names = ['enclType', 'enclAttst', 'enclAttstName', 'docRecommendedName', 'docRecommendedId'];
    for (var i = 0; i < names.length; i++) {
        var hidden = document.createElement('input');
        hidden.type = 'hidden';
        hidden.name = names[i] + 'Hidd';
        hidden.value = document.getElementById(names[i]).value;
        first.appendChild(hidden);
    }
    row.insertCell(-1).textContent = document.getElementById('enclAttstName').value;
    row.insertCell(-1).textContent = document.getElementById('docRecommendedName').value;
    var remove = document.createElement('img');
    remove.src = 'file:///android_res/mipmap/ic_delete_minus.png';
    remove.width = remove.height = 30;
    remove.onclick = function () {
        row.parentNode.removeChild(row);
        showAdditionalRows();
    };
    row.insertCell(-1).appendChild(remove);
    type.value = '0';
    populateValues('0', []);
    showAdditionalRows();
}

function showAdditionalRows() {
    var div = document.getElementById('aditional_encl_req_div');
    if (div) div.style.display = document.getElementsByName('enclTypeHidd').length ? 'block' : 'none';
}

/* Removes the document attached earlier: the field becomes a file choice again. */
function removeWFPDoc(attrId) {
    var old = document.getElementById(attrId);
    var file = document.createElement('input');
    file.type = 'file';
    file.id = file.name = attrId;
    file.className = 'imageDoc';
    file.setAttribute('data-type', 'file_doc');
    old.parentNode.replaceChild(file, old);
    ['_view_doc', '_remove_doc'].forEach(function (suffix) {
        var icon = document.getElementById(attrId + suffix);
        if (icon) icon.style.display = 'none';
    });
    var note = document.getElementById(attrId + '_note_doc');
    if (note) {
        note.textContent = 'Document removed; choose a new one.';
        note.style.display = 'inline';
    }
}

/* Listbox changed: its choices are read when the form is saved. */
function testFunction() {
}

/* The enclosure review and the additional enclosures show when the form sends the application
   to the applicant's task (the chosen task equals applicantTaskId_hidden). */
function showEnclosures() {
    var applicantTask = document.getElementById('applicantTaskId_hidden');
    var show = false;
    var tasks = document.querySelectorAll('[data-type="task" i]:checked, [id^="task_" i] option:checked');
    for (var i = 0; i < tasks.length; i++) {
        if (applicantTask && tasks[i].value === applicantTask.value) show = true;
    }
    ['enclosuresDiv', 'addEnclosuresDiv'].forEach(function (id) {
        var div = document.getElementById(id);
        if (div) div.style.display = show ? 'block' : 'none';
    });
}

document.addEventListener('DOMContentLoaded', showEnclosures);
document.addEventListener('change', showEnclosures);

/* Shows the image of the element with that id (if the page holds one) in the nearest modal,
   captioned with the clicked link's text. */
function zoomImage(id) {
    var link = window.event ? window.event.target : null;
    var modal = nearestModal(link);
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

function nearestModal(node) {
    for (; node && node.querySelector; node = node.parentNode) {
        var modal = node.querySelector('.modal');
        if (modal) return modal;
    }
    return document.querySelector('.modal');
}

function closeModal() {
    var modals = document.querySelectorAll('.modal');
    for (var i = 0; i < modals.length; i++) modals[i].style.display = 'none';
}
