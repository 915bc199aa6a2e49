/*
 * form_validation.js: the checks only the page can make before it changes the form (the app checks
 * the saved values itself: required fields, constraints, enclosure rules). Used by formJS.js.
 */

/* Why the chosen additional enclosure can't be added as a row ('' when it can): none chosen, or
   added already. */
function checkAdditionalEncl(enclosureId) {
    if (!enclosureId || enclosureId === '0') return 'Please select an enclosure.';
    var added = document.getElementsByName('enclTypeHidd');
    for (var i = 0; i < added.length; i++) {
        if (added[i].value === enclosureId) return 'This enclosure is already added.';
    }
    return '';
}
