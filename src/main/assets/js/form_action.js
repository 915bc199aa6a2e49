/*
 * form_action.js: what the app's form pages ask of the app through its "Android" bridge.
 * - draftForm / submitForm (action form) and finalsubmitForm (partial page): the form's values as
 *   JSON text, keyed by attribute_id: plain fields as strings (checkbox and listbox choices joined
 *   by ",", a file or image as the device path that the app handed to fileChosen, a document
 *   upload as "<path>-_-<additional document name>"), the enclosures attribute as
 *   [{applAnnxId, nextStatus, rejectReasion, rejectReasonRemarks}] and the additionalEnclosure
 *   attribute as [{enclTypeHidd, enclAttstHidd, enclAttstNameHidd, docRecommendedNameHidd,
 *   docRecommendedIdHidd}] (one per added row).
 * - viewDoc / viewDocEncl / viewCallBackDoc / viewActionFormDoc / viewRTADocEncl: open a document in
 *   the app's document screen; the ids are joined by "-_-" as the app splits them.
 */

/* The file input that last opened the app's file chooser: a device gives it only
   "C:\fakepath\<name>", so the app hands the picked file's device path to fileChosen. */
var chooserField = null;
document.addEventListener('click', function (e) {
    if (e.target.type === 'file') chooserField = e.target;
}, true);

function fileChosen(path) {
    if (chooserField) chooserField.setAttribute('data-path', path);
}

function draftForm(formDetail) {
    Android.draftForm(collectForm(formDetail));
}

function submitForm(formDetail) {
    Android.submitForm(collectForm(formDetail));
}

function finalsubmitForm() {
    Android.finalsubmitForm(collectForm());
}

/* The page's fields as JSON text; formDetail is the form template (JSON text or object), which
   names the attributes that hold the enclosure lists. */
function collectForm(formDetail) {
    var data = {};
    var fields = document.querySelectorAll('input, select, textarea');
    for (var i = 0; i < fields.length; i++) {
        var f = fields[i];
        if (f.type === 'radio' || f.type === 'checkbox') {
            if (!/^\d+$/.test(f.name)) continue;
            var chosen = data[f.name] || '';
            if (f.checked) chosen = f.type === 'radio' || !chosen ? f.value : chosen + ',' + f.value;
            data[f.name] = chosen;
        } else if (/^\d+$/.test(f.id)) {
            var value = f.type === 'file' ? (f.getAttribute('data-path') || '')
                : f.multiple ? selectedValues(f).join(',') : (f.value || '');
            var additionalDoc = document.getElementById(f.id + '_additionalDoc');
            if (additionalDoc && additionalDoc.value) value += '-_-' + additionalDoc.value;
            data[f.id] = value;
        }
    }
    var attrs = templateAttributes(formDetail);
    for (var j = 0; j < attrs.length; j++) {
        var type = String(attrs[j].attribute_input_type).toLowerCase();
        if (type === 'enclosures') data[attrs[j].attribute_id] = enclosureRows();
        else if (type === 'additionalenclosure') data[attrs[j].attribute_id] = additionalEnclosureRows();
    }
    return JSON.stringify(data);
}

function selectedValues(select) {
    var values = [];
    for (var i = 0; i < select.options.length; i++) {
        if (select.options[i].selected) values.push(select.options[i].value);
    }
    return values;
}

/* The attr objects of the template's sections (each part may itself be JSON text). */
function templateAttributes(formDetail) {
    var attrs = [];
    if (formDetail === undefined) return attrs;
    try {
        var sections = asObject(asObject(formDetail).sectionList) || [];
        for (var i = 0; i < sections.length; i++) {
            var list = asObject(asObject(sections[i]).attr_list) || [];
            for (var j = 0; j < list.length; j++) {
                var attr = asObject(asObject(list[j]).attr);
                if (attr) attrs.push(attr);
            }
        }
    } catch (e) {
        console.log('form template not readable: ' + e);
    }
    return attrs;
}

function asObject(value) {
    return typeof value === 'string' ? JSON.parse(value) : value;
}

/* One entry per application annexure of the enclosures table. */
function enclosureRows() {
    var rows = [];
    var ids = document.getElementsByName('applAnnxId');
    for (var i = 0; i < ids.length; i++) {
        var id = ids[i].value;
        var status = document.getElementById(id + '_status');
        var reason = document.getElementById(id + '_reject_reasion');
        var remarks = document.getElementById(id + '_encl_remarks');
        var nextStatus = status ? status.value : 'A';
        rows.push({
            applAnnxId: id,
            nextStatus: nextStatus,
            rejectReasion: nextStatus === 'R' && reason && reason.value ? reason.value : '',
            rejectReasonRemarks: remarks ? remarks.value.trim() : ''
        });
    }
    return rows;
}

/* One entry per row added to the additional enclosures table (see addRowForAdditionalEncl). */
function additionalEnclosureRows() {
    var rows = [];
    var types = document.getElementsByName('enclTypeHidd');
    for (var i = 0; i < types.length; i++) {
        var row = types[i], entry = {};
        while (row.nodeName !== 'TR') row = row.parentNode;
        var inputs = row.querySelectorAll('input[type=hidden]');
        for (var j = 0; j < inputs.length; j++) entry[inputs[j].name] = inputs[j].value;
        rows.push(entry);
    }
    return rows;
}

/* A document by its (URL-encoded) path on the server. */
function viewDoc(path) {
    Android.viewDoc(String(path));
}

/* An annexure of the application: the pulled row's id, the application id, the annexure id. */
function viewDocEncl(id, applId, annexId) {
    Android.viewDocEncl([id, applId, annexId].join('-_-'));
}

/* The previous task's callback supporting document (the pulled row's id alone). */
function viewCallBackDoc(id) {
    Android.viewDocEncl(String(id));
}

/* A document uploaded in the previous task's form: the pulled row's id and the attribute id. */
function viewActionFormDoc(id, attrId) {
    Android.viewActionFormDoc([id, attrId].join('-_-'));
}

/* An annexure of the applicant's task: the pulled row's id, the application id, the annexure id. */
function viewRTADocEncl(id, applId, annexId) {
    Android.viewRTADocEncl([id, applId, annexId].join('-_-'));
}
