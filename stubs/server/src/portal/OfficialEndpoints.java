/*
 * Part of the stand-in portal server (see PortalServer): the instance endpoints of the official's
 * (work-flow player's) jobs: the services, versions and tasks of the inbox, the search at a task,
 * pulling an application (its form template, views, annexures and task scripts), the scripts
 * themselves, saving an action (a multipart request), which the application's tracking then
 * shows, completing it after the partial page (partialSaveAction) with the documents that page lists
 * (viewDocumentByPath), the annexures an official views (mobileViewEncl, through CitizenEndpoints)
 * and every task's details (getAllPreviousTaskDetail). Every reply is computed from the request
 * and the data: the "workflow" key of
 * stubs/server/data.json beside the "applications" records (see the comment at its top).
 */
package portal;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static portal.PortalServer.JSON;
import static portal.PortalServer.blank;
import static portal.PortalServer.json;
import static portal.PortalServer.path;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer.Call;
import portal.PortalServer.Handler;
import portal.PortalServer.Reply;

final class OfficialEndpoints {
    /** Role id of the work-flow player (official). */
    static final int WFP = 5;
    private static final String SUCCESS = "success";
    private static final String EXPIRED = "Session has expired. Please login again.";
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private final PortalServer server;

    private OfficialEndpoints(PortalServer server) {
        this.server = server;
    }

    static void register(PortalServer server, Map<String, Handler> routes) {
        OfficialEndpoints e = new OfficialEndpoints(server);
        routes.put("getServiceList", e::serviceList);
        routes.put("getTaskList", e::taskList);
        routes.put("searchAppliaction", e::search);
        routes.put("pullApplication", e::pull);
        routes.put("fileDownload", e::fileDownload);
        routes.put("saveAction", e::saveAction);
        routes.put("partialSaveAction", e::partialSaveAction);
        routes.put("viewDocumentByPath", e::documentByPath);
        routes.put("getAllPreviousTaskDetail", e::allPreviousTasks);
    }

    /** A service version's task, with the service and version it belongs to and its index there. */
    record Place(JsonNode service, JsonNode version, JsonNode task, int index) {
        int serviceId() { return versionId(service, version); }

        String taskName() { return task.path("name").asText(); }
    }

    /** One part of a multipart/form-data body (fileName null for a text part). */
    record Part(String name, String fileName, byte[] content) {
        String text() { return new String(content, UTF_8); }
    }

    /** A multipart action request: first text value by name, every text value by name, file parts by name. */
    record Action(Map<String, String> text, Map<String, List<String>> arrays, Map<String, Part> files) {}

    // ---- data ----

    private JsonNode workflow() { return server.data.path("workflow"); }

    static int versionId(JsonNode service, JsonNode version) {
        return service.path("baseServiceId").asInt() * 10000 + version.path("versionNo").asInt();
    }

    /** The official of the session triple whose sign number comes in {@code signField}, or null. */
    private ObjectNode official(Call c, Map<String, String> form, String signField) {
        ObjectNode u = sessionUser(c, form, signField);
        if (u != null) for (JsonNode r : u.path("roles")) if (r.asInt() == WFP) return u;
        return null;
    }

    /** The user of the session that the form's tokens and sign field name, whatever the roles; or null. */
    private ObjectNode sessionUser(Call c, Map<String, String> form, String signField) {
        Map<String, String> triple = new HashMap<>();
        triple.put("device_token", form.get("device_token"));
        triple.put("user_token", form.get("user_token"));
        triple.put("user", form.get(signField));
        return server.sessionUser(new Call(c.ex(), c.inst(), triple));
    }

    /** The services of the call's instance that the official works on. */
    private List<JsonNode> services(Call c, ObjectNode official) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode s : workflow().path("services")) {
            if (!s.path("instance").asText().equals(path(c.inst()))) continue;
            for (JsonNode o : s.path("officials")) if (o.asText().equals(official.path("signNo").asText())) list.add(s);
        }
        return list;
    }

    /** The task of that version-level service id, among the official's services (task id null: the first). */
    private Place place(List<JsonNode> services, String serviceId, String taskId) {
        for (JsonNode s : services)
            for (JsonNode v : s.path("versions")) {
                if (!String.valueOf(versionId(s, v)).equals(serviceId)) continue;
                JsonNode tasks = v.path("tasks");
                for (int i = 0; i < tasks.size(); i++)
                    if (taskId == null || tasks.get(i).path("taskId").asText().equals(taskId)) return new Place(s, v, tasks.get(i), i);
            }
        return null;
    }

    /** Where an application is in the work flow (null when its work flow has ended). */
    private Place place(List<JsonNode> services, ObjectNode wf) {
        return place(services, wf.path("serviceId").asText(), wf.path("taskId").asText());
    }

    /** The "applications" record with that id on the call's instance. */
    private ObjectNode application(Call c, String applId) {
        for (JsonNode a : server.data.path("applications"))
            if (a.path("applId").asText().equals(applId) && a.path("instance").asText().equals(path(c.inst()))) return (ObjectNode) a;
        return null;
    }

    private ObjectNode wf(String applId) {
        JsonNode wf = applId == null ? null : workflow().path("applications").get(applId);
        return wf instanceof ObjectNode ? (ObjectNode) wf : null;
    }

    /** The action form of a task: the template with its id, and every key the app reads on each attribute. */
    private ObjectNode template(Place p) {
        String templId = p.task().path("templId").asText();
        ObjectNode t = ((ObjectNode) workflow().path("templates").path(templId)).deepCopy().put("templId", templId);
        for (JsonNode section : t.path("sectionList"))
            for (JsonNode entry : section.path("attr_list")) {
                for (String key : new String[] {"option_value", "const", "reject_reason", "add_encl"})
                    if (!entry.has(key)) ((ObjectNode) entry).putArray(key);
                if (!entry.path("attr").has("fieldset_id")) ((ObjectNode) entry.path("attr")).putNull("fieldset_id");
            }
        return t;
    }

    private static List<JsonNode> attrs(JsonNode template) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode section : template.path("sectionList")) for (JsonNode entry : section.path("attr_list")) list.add(entry);
        return list;
    }

    private static byte[] document(JsonNode annexure) throws IOException {
        String name = annexure.path("documentName").asText();
        return name.contains(".pdf") ? CitizenEndpoints.pdf(name, annexure.path("text").asText())
                : CitizenEndpoints.png(annexure.path("color").asText(), 200, 150);
    }

    /** The application's annexures as the views list them, with their bytes (Base64) only when asked for. */
    private static ArrayNode annexures(ObjectNode wf, boolean withBytes) throws IOException {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode a : wf.path("annexures")) {
            ObjectNode o = a.deepCopy();
            o.remove("text");
            o.remove("color");
            if (withBytes) o.put("encl", Base64.getEncoder().encodeToString(document(a)));
            else o.putNull("encl");
            list.add(o);
        }
        return list;
    }

    /** A form view (application form or previous task): sections, annexures, payment and callback keys. */
    private static ObjectNode view(String applId, ObjectNode wf, String header, String footer, JsonNode sections, boolean withBytes)
            throws IOException {
        ObjectNode v = JSON.createObjectNode().put("applId", applId).put("templ_header", header).put("templ_footer", footer)
                .put("location_name", wf.path("locationName").asText());
        v.set("sectionList", sections);
        v.set("payment_detail", wf.path("payment").deepCopy());
        v.set("applFormEncl", annexures(wf, withBytes));
        v.set("rtaAnnexDetail", annexures(wf, withBytes));
        return v.put("callback_application", "false").put("callback_remarks", "").put("callback_document", "false")
                .put("document", "").put("callback_document_path", "");
    }

    /** The previous task's view: the last recorded action, or the applicant's submission. */
    private static ObjectNode previousTaskView(String applId, ObjectNode wf, ObjectNode a, boolean withBytes) throws IOException {
        JsonNode history = wf.path("history");
        return history.size() > 0 ? actionView(applId, wf, history.get(history.size() - 1), withBytes) : submissionView(applId, wf, a, withBytes);
    }

    /** The view of one recorded action: its task, who took it and when, and the values of its form. */
    private static ObjectNode actionView(String applId, ObjectNode wf, JsonNode action, boolean withBytes) throws IOException {
        ArrayNode sections = JSON.createArrayNode();
        sections.addObject().put("section_name", action.path("taskName").asText() + " by " + action.path("byName").asText())
                .set("attrList", action.path("view").deepCopy());
        return view(applId, wf, action.path("taskName").asText(), "Action taken on " + action.path("date").asText(), sections, withBytes);
    }

    /** The view of the applicant's submission. */
    private static ObjectNode submissionView(String applId, ObjectNode wf, ObjectNode a, boolean withBytes) throws IOException {
        ArrayNode sections = JSON.createArrayNode();
        ArrayNode attrs = sections.addObject().put("section_name", "Application Submission").putArray("attrList");
        attrs.addObject().put("attribute_id", "1").put("attribute_label", "Applicant").put("attribute_value", a.path("applicantName").asText())
                .put("html_type", "label").put("attribute_input_type", "label");
        attrs.addObject().put("attribute_id", "2").put("attribute_label", "Submitted On").put("attribute_value", a.path("applicationDate").asText())
                .put("html_type", "label").put("attribute_input_type", "label");
        return view(applId, wf, "Application Submission", "", sections, withBytes);
    }

    // ---- inbox: services, tasks, search ----

    /** An empty body: what the inbox takes for an expired login. */
    private static Reply expired() { return new Reply(200, "application/json; charset=utf-8", new byte[0]); }

    /** The services that the session's user works on: none (a null list) for a user who is no official. */
    private Reply serviceList(Call c) throws IOException {
        ObjectNode u = sessionUser(c, c.form(), "user");
        if (u == null) return expired();
        ObjectNode r = JSON.createObjectNode();
        ArrayNode list = r.putArray("serviceList");
        for (JsonNode s : services(c, u))
            for (JsonNode v : s.path("versions"))
                list.addObject().put("baseServiceId", s.path("baseServiceId").asInt()).put("spdv_service_name", s.path("name").asText())
                        .put("spdi_service_id", versionId(s, v)).put("versionNo", v.path("versionNo").asText());
        if (list.isEmpty()) r.putNull("serviceList");
        return json(r);
    }

    private Reply taskList(Call c) throws IOException {
        ObjectNode u = official(c, c.form(), "user");
        if (u == null) return expired();
        ObjectNode r = JSON.createObjectNode();
        ObjectNode tasks = r.putObject("taskList");
        Place p = place(services(c, u), c.p("serviceId"), null);
        if (p != null)
            for (JsonNode t : p.version().path("tasks"))
                tasks.put(t.path("taskId").asText() + "-_-" + t.path("holdable").asBoolean(), t.path("name").asText());
        return json(r);
    }

    private Reply search(Call c) throws IOException {
        ObjectNode u = official(c, c.form(), "userName");
        if (u == null) return expired();
        ArrayNode list = JSON.createArrayNode();
        Place p = place(services(c, u), c.p("serviceId"), c.p("taskId"));
        boolean held = "Y".equals(c.p("holdApplType"));
        String sign = u.path("signNo").asText();
        for (Iterator<Map.Entry<String, JsonNode>> it = workflow().path("applications").fields(); p != null && it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            ObjectNode wf = (ObjectNode) e.getValue(), a = application(c, e.getKey());
            if (a == null || wf.path("serviceId").asInt() != p.serviceId() || !wf.path("taskId").asText().equals(c.p("taskId"))
                    || wf.path("held").asBoolean() != held) continue;
            String pulledBy = wf.path("pulledBy").asText();
            list.addObject().put("spdiApplicationPullUserId", pulledBy.isEmpty() ? 0 : Integer.parseInt(pulledBy))
                    .put("spdi_application_id", Integer.parseInt(e.getKey())).put("spdi_service_id", p.serviceId())
                    .put("spdiProcessFlowApplyFifo", 0).put("spdi_coverage_location_id", wf.path("locationId").asInt())
                    .put("spdi_next_workflow_level_id", wf.path("taskId").asInt()).put("spdi_from_workflow_level_id", wf.path("fromTaskId").asInt())
                    .put("spdi_application_current_process_id", wf.path("processId").asInt())
                    .put("spdiBeneficiaryId", a.path("applicant").asInt()).put("actionDueInDays", wf.path("dueInDays").asInt())
                    .put("spdiProcessFlowServiceLevel", 1).put("user_id", Integer.parseInt(sign))
                    .put("enableTakeActionLinkFlag", pulledBy.isEmpty() || pulledBy.equals(sign) ? 1 : 0)
                    .put("amount", wf.path("amount").asDouble()).put("spdv_appl_ref_no", a.path("applRefNo").asText())
                    .put("applicationDate", a.path("applicationDate").asText()).put("dueDate", a.path("dueDate").asText())
                    .put("spdvBeneficiaryName", a.path("applicantName").asText()).put("taskName", p.taskName())
                    .put("grievanceFlag", "N").put("isBulkProcess", "N").put("prescribedFormat", "N")
                    .put("registerDateString", a.path("applicationDate").asText()).put("status", wf.path("status").asText())
                    .put("taskWisePayment", false).put("success", true).put("paramRequired", false).put("fileCheck", false)
                    .put("annexureExistFlag", wf.path("annexures").size() > 0);
        }
        for (JsonNode o : list) ((ObjectNode) o).put("appCount", list.size());
        return json(list);
    }

    // ---- pull and scripts ----

    private Reply pull(Call c) throws IOException {
        ObjectNode u = official(c, c.form(), "userSignNo");
        String applId = c.p("applId");
        ObjectNode wf = wf(applId), a = application(c, applId);
        Place p = u == null || wf == null || a == null ? null : place(services(c, u), wf);
        String pulledBy = wf == null ? "" : wf.path("pulledBy").asText();
        String refusal = u == null ? EXPIRED
                : p == null || !wf.path("processId").asText().equals(c.p("currentProcId")) ? "This application is not pending at this task."
                : !pulledBy.isEmpty() && !pulledBy.equals(u.path("signNo").asText())
                        ? "Application " + a.path("applRefNo").asText() + " is already pulled by another official." : null;
        ObjectNode r = JSON.createObjectNode();
        if (refusal != null) {
            return json(r.put("pullStatus", "fail").put("pullMsg", refusal).put("unAuthorizedUserFlag", String.valueOf(u == null))
                    .put("formTemplateDetail", "").put("linkedAttrJson", "").put("applFormViewJson", "").put("prevTaskFormViewJson", "")
                    .put("prevTaskFlag", "false").put("applFormEnclExist", "false").put("prevTaskFormEnclExist", "false")
                    .put("applicantTaskId", "").put("prevTaskIsApplicantTask", "false").put("prevApplicantTaskAnnexExist", "false")
                    .put("applId", String.valueOf(applId)));
        }
        wf.put("pulledBy", u.path("signNo").asText());
        boolean withBytes = "true".equalsIgnoreCase(c.p("downloadEnclFlag"));
        ObjectNode template = template(p);
        ObjectNode linked = JSON.createObjectNode();
        for (JsonNode entry : attrs(template))
            if (entry.path("attr").has("linked_field"))
                linked.put(entry.path("attr").path("attribute_id").asText(), a.path(entry.path("attr").path("linked_field").asText()).asText());
        String annexuresExist = String.valueOf(wf.path("annexures").size() > 0);
        r.put("pullStatus", SUCCESS).put("pullMsg", "Application " + a.path("applRefNo").asText() + " is pulled.").put("unAuthorizedUserFlag", "false");
        r.set("formTemplateDetail", template);
        r.set("linkedAttrJson", linked);
        r.set("applFormViewJson", view(applId, wf, a.path("serviceName").asText() + " - Application Form",
                "Applicant's declaration signed on " + a.path("applicationDate").asText(), wf.path("form").deepCopy(), withBytes));
        r.set("prevTaskFormViewJson", previousTaskView(applId, wf, a, withBytes));
        return json(r.put("prevTaskFlag", "true").put("applFormEnclExist", annexuresExist).put("prevTaskFormEnclExist", annexuresExist)
                .put("applicantTaskId", p.version().path("applicantTaskId").asText())
                .put("prevTaskIsApplicantTask", String.valueOf(wf.path("history").size() == 0))
                .put("prevApplicantTaskAnnexExist", annexuresExist).put("applId", applId));
    }

    private Reply fileDownload(Call c) {
        ObjectNode u = official(c, c.form(), "user");
        JsonNode script = workflow().path("scripts").get(String.valueOf(c.p("filePath")));
        if (u == null || script == null) return new Reply(u == null ? 401 : 404, "text/plain; charset=utf-8", new byte[0]);
        return new Reply(200, "application/javascript; charset=utf-8", script.asText().getBytes(UTF_8));
    }

    // ---- actions ----

    /** The parts of a multipart/form-data body, in order. */
    static List<Part> parts(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || body == null) return parts;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = chunk.substring(0, head), content = chunk.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = PART_NAME.matcher(headers), file = PART_FILE.matcher(headers);
            if (name.find()) parts.add(new Part(name.group(1), file.find() ? file.group(1) : null, content.getBytes(ISO_8859_1)));
        }
        return parts;
    }

    private static Reply error(int status, String message) throws IOException {
        byte[] body = JSON.writeValueAsBytes(PortalServer.status("fail", message));
        return new Reply(status, "application/json; charset=utf-8", body);
    }

    private static ObjectNode saved(String status, String message) {
        return JSON.createObjectNode().put("savedStatus", status).put("savedMessage", message).put("nextPageRequired", "false");
    }

    /** The parts of an action request (saveAction, partialSaveAction). */
    private static Action action(Call c) {
        Action r = new Action(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
        for (Part part : parts(c.ex().getRequestHeaders().getFirst("Content-Type"), (byte[]) c.ex().getAttribute("body"))) {
            if (part.fileName() != null) r.files().put(part.name(), part);
            else {
                r.text().putIfAbsent(part.name(), part.text());
                r.arrays().computeIfAbsent(part.name(), k -> new ArrayList<>()).add(part.text());
            }
        }
        return r;
    }

    /** Why the official may not act on the application (at place p) at the task the action names, or null. */
    private static String refusal(ObjectNode u, Map<String, String> text, ObjectNode wf, ObjectNode a, Place p) {
        String ref = a == null ? text.get("spdiApplId") : a.path("applRefNo").asText(), pulledBy = wf == null ? "" : wf.path("pulledBy").asText();
        if (p == null || !wf.path("taskId").asText().equals(text.get("taskId"))
                || !wf.path("processId").asText().equals(text.get("spdiApplCurrentProcessId")))
            return "Application " + ref + " is not pending at this task.";
        if (!pulledBy.isEmpty() && !pulledBy.equals(u.path("signNo").asText())) return "Application " + ref + " is pulled by another official.";
        if (!p.task().path("templId").asText().equals(text.get("templtID")))
            return "The action form of this task has changed. Please pull the application again.";
        return null;
    }

    /** Whether the application's service version is one of these services'. */
    private static boolean serves(List<JsonNode> services, ObjectNode wf) {
        for (JsonNode s : services)
            for (JsonNode v : s.path("versions")) if (wf != null && versionId(s, v) == wf.path("serviceId").asInt()) return true;
        return false;
    }

    /**
     * Records the official's action on the application at its task: the form's values (text parts),
     * the enclosures' statuses (repeated array parts) and uploaded files (file parts). A task that
     * needs a next page keeps the action pending (partialSaveAction completes it; a new saveAction,
     * after Edit, replaces it) and answers with the partial page's keys: the certificate and the
     * uploaded documents to deliver, or the task's message when its next page is done on the
     * portal (nextPageSkipMsg; the official then marks it as submitted); any other task completes it: tracking shows it and the
     * application moves to the next task, or ends (the last task, or an option that ends it, e.g. Reject).
     */
    private Reply saveAction(Call c) throws IOException {
        Action in = action(c);
        ObjectNode u = official(c, in.text(), "userName");
        if (u == null) return error(401, EXPIRED);
        String applId = in.text().get("spdiApplId");
        ObjectNode wf = wf(applId), a = application(c, applId);
        Place p = wf == null || a == null ? null : place(services(c, u), wf);
        String refusal = refusal(u, in.text(), wf, a, p);
        if (refusal != null) return json(saved("fail", refusal));

        ObjectNode entry = JSON.createObjectNode().put("taskId", p.task().path("taskId").asInt()).put("taskName", p.taskName())
                .put("by", u.path("signNo").asText()).put("byName", u.path("name").asText())
                .put("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date())).put("actionId", "").put("action", "")
                .put("remarks", "").put("outcome", "");
        ArrayNode view = entry.putArray("view"), uploads = entry.putArray("uploads");
        ObjectNode values = entry.putObject("values");
        for (JsonNode e : attrs(template(p))) {
            JsonNode attr = e.path("attr");
            String id = attr.path("attribute_id").asText(), type = attr.path("attribute_input_type").asText();
            String html = attr.path("html_type").asText(), value = in.text().getOrDefault(id, "");
            Part file = in.files().get(id);
            if (file != null) {
                value = Base64.getEncoder().encodeToString(file.content());
                String name = in.text().getOrDefault(id + "_additionalDoc", attr.path("attribute_label").asText());
                uploads.addObject().put("additionalDocAttributeId", id).put("additionalDocName", name).put("signatureFieldRequired", "No")
                        .put("filePath", "uploads/" + applId + "/" + id + "/" + file.fileName()).put("document", value);
            }
            if (attr.path("attribute_required").asInt() == 1 && blank(value) && !html.equalsIgnoreCase("fieldset"))
                return json(saved("fail", "Please select/enter " + attr.path("attribute_label").asText() + "."));
            for (JsonNode o : e.path("option_value"))
                if (o.path("option_value").asText().equals(value)) {
                    if (type.equals("action"))
                        entry.put("actionId", value).put("action", o.path("option_label").asText()).put("outcome", o.path("status").asText());
                    value = o.path("option_label").asText();
                }
            if (type.equals("remarks")) entry.put("remarks", value);
            values.put(id, value);
            if (html.equalsIgnoreCase("fieldset") || html.equalsIgnoreCase("hidden")) continue;
            ObjectNode shown = view.addObject().put("attribute_id", id).put("attribute_label", attr.path("attribute_label").asText())
                    .put("attribute_value", value).put("html_type", html).put("attribute_input_type", type);
            if (file != null) shown.put("image_path", file.fileName());
        }
        ArrayNode enclosures = entry.putArray("enclosures");
        List<String> ids = in.arrays().getOrDefault("applAnnxId", List.of());
        for (int i = 0; i < ids.size(); i++) {
            ObjectNode o = enclosures.addObject().put("applAnnxId", ids.get(i));
            for (String key : new String[] {"nextStatus", "rejectReasion", "rejectReasonRemarks"}) {
                List<String> column = in.arrays().getOrDefault(key, List.of());
                o.put(key, i < column.size() ? column.get(i) : "");
            }
        }

        String ref = a.path("applRefNo").asText();
        if (p.task().path("nextPage").asBoolean() && entry.path("outcome").asText().isEmpty()) {
            wf.set("pendingAction", entry);
            String skip = p.task().path("nextPageSkipMsg").asText();
            ObjectNode r = JSON.createObjectNode().put("savedStatus", SUCCESS)
                    .put("savedMessage", "Action saved for " + ref + ". Please complete the next page.").put("nextPageRequired", "true")
                    .put("manualOrAttachByWfpDocFound", "false").put("manualOrAttachByWfpDocFoundMsg", "")
                    .put("nextPageSkip", String.valueOf(!skip.isEmpty())).put("nextPageSkipMsg", skip).put("applRefNo", ref).put("applId", applId);
            r.putArray("certDetails").addObject().put("certificateName", p.task().path("certificate").asText())
                    .put("signatureFieldRequired", "No").put("filePath", certificatePath(applId, p));
            List<String> docIds = new ArrayList<>();
            ArrayNode docs = r.putArray("additionalDocsDetail");
            for (JsonNode d : uploads) {
                docIds.add(d.path("additionalDocAttributeId").asText());
                docs.add(((ObjectNode) d.deepCopy()).without("document"));
            }
            return json(r.put("additionalDocs", String.join(",", docIds)));
        }
        complete(a, wf, p, entry);
        return json(saved(SUCCESS, "Action \"" + entry.path("action").asText() + "\" saved for " + ref + ".").put("applRefNo", ref));
    }

    /** The certificate a task delivers, as the partial page lists it. */
    private static String certificatePath(String applId, Place p) {
        return "certificates/" + applId + "/" + p.task().path("certificate").asText().replace(' ', '_') + ".pdf";
    }

    /**
     * The partial page's Submit: completes the action that saveAction keeps pending for the
     * application at that task (the page itself has no fields; the values were recorded then).
     */
    private Reply partialSaveAction(Call c) throws IOException {
        Action in = action(c);
        ObjectNode u = official(c, in.text(), "userName");
        if (u == null) return error(401, EXPIRED);
        String applId = in.text().get("spdiApplId");
        ObjectNode wf = wf(applId), a = application(c, applId);
        Place p = wf == null || a == null ? null : place(services(c, u), wf);
        String refusal = refusal(u, in.text(), wf, a, p);
        if (refusal == null && !wf.has("pendingAction")) refusal = "No action of " + a.path("applRefNo").asText() + " waits for its next page.";
        if (refusal != null) return json(saved("fail", refusal));
        ObjectNode entry = (ObjectNode) wf.get("pendingAction");
        complete(a, wf, p, entry);
        String where = wf.path("taskId").asInt() == 0 ? a.path("status").asText().toLowerCase() : "sent to " + place(services(c, u), wf).taskName();
        return json(saved(SUCCESS, "Action \"" + entry.path("action").asText() + "\" completed for " + a.path("applRefNo").asText()
                + ": " + where + "."));
    }

    /**
     * A document that a partial page lists, by its path: the certificate of an action waiting for
     * its next page (a PDF made from the application), or a file uploaded with that action.
     */
    private Reply documentByPath(Call c) throws IOException {
        ObjectNode u = official(c, c.form(), "user");
        if (u == null) return error(401, EXPIRED);
        String path = String.valueOf(c.p("docPath"));
        String[] parts = path.split("/");
        ObjectNode wf = parts.length > 2 ? wf(parts[1]) : null, a = wf == null ? null : application(c, parts[1]);
        Place p = a == null ? null : place(services(c, u), wf);
        JsonNode pending = wf == null ? null : wf.get("pendingAction");
        byte[] document = null;
        if (p != null && pending != null && path.equals(certificatePath(parts[1], p)))
            document = CitizenEndpoints.pdf(p.task().path("certificate").asText(), "Application " + a.path("applRefNo").asText(),
                    "Issued to " + a.path("applicantName").asText(), "Approved by " + pending.path("byName").asText() + " on "
                            + pending.path("date").asText());
        for (JsonNode d : p == null || pending == null ? JSON.createArrayNode() : pending.path("uploads"))
            if (d.path("filePath").asText().equals(path)) document = Base64.getDecoder().decode(d.path("document").asText());
        if (document == null) return error(404, "No document " + path + ".");
        return json(JSON.createObjectNode().put("document", Base64.getEncoder().encodeToString(document)));
    }

    /**
     * Every task of the application so far, from the recorded actions: the applicant's submission
     * (action id 24), each official's action with its form's view, and the task it waits at now
     * (no action yet).
     */
    private Reply allPreviousTasks(Call c) throws IOException {
        ObjectNode u = official(c, c.form(), "userSignNo");
        String applId = c.p("applId");
        ObjectNode wf = wf(applId), a = application(c, applId);
        ObjectNode r = JSON.createObjectNode();
        ArrayNode data = r.putArray("data");
        if (u == null || a == null || !serves(services(c, u), wf))
            return json(r.put("webCallStatus", "fail").put("webCallMsg", u == null ? EXPIRED : "Application " + applId + " is not yours to see."));
        boolean withBytes = "true".equalsIgnoreCase(c.p("downloadEnclFlag"));
        data.addObject().put("ActionTakenId", "24").put("NextWorkflowLevelName", "Application Submission").put("ActionTakenValue", "Submitted")
                .put("ActionTaken", "Y").put("prevTaskIsApplicantTask", "true").put("applId", applId)
                .set("prevTaskFormViewJson", submissionView(applId, wf, a, withBytes));
        for (JsonNode h : wf.path("history"))
            data.addObject().put("ActionTakenId", h.path("actionId").asText()).put("NextWorkflowLevelName", h.path("taskName").asText())
                    .put("ActionTakenValue", h.path("action").asText()).put("ActionTaken", "Y").put("prevTaskIsApplicantTask", "false")
                    .put("applId", applId).set("prevTaskFormViewJson", actionView(applId, wf, h, withBytes));
        Place now = place(services(c, u), wf);
        if (now != null)
            data.addObject().put("ActionTakenId", "0").put("NextWorkflowLevelName", now.taskName()).put("ActionTakenValue", "Pending")
                    .put("ActionTaken", "N").put("prevTaskIsApplicantTask", "false").put("applId", applId).put("prevTaskFormViewJson", "");
        return json(r.put("webCallStatus", SUCCESS).put("webCallMsg", ""));
    }

    /**
     * mobileViewEncl for an official (CitizenEndpoints hands the call on): the annexure of an
     * application of a service the official works on; null when the caller is not an official,
     * so that the applicant's own view answers.
     */
    static Reply annexure(PortalServer server, Call c) throws IOException {
        OfficialEndpoints e = new OfficialEndpoints(server);
        ObjectNode u = e.official(c, c.form(), "user"), wf = e.wf(c.p("applId"));
        if (u == null) return null;
        ArrayNode r = JSON.createArrayNode();
        for (JsonNode d : serves(e.services(c, u), wf) ? wf.path("annexures") : JSON.createArrayNode())
            if (d.path("applicationAnnexureId").asText().equals(c.p("annxId")))
                r.addObject().put("documentName", d.path("documentName").asText())
                        .put("storageFileName", c.p("applId") + "_" + c.p("annxId") + "_" + d.path("documentName").asText())
                        .put("encl", Base64.getEncoder().encodeToString(document(d))).put("applicationAnnexureId", c.p("annxId"));
        return json(r);
    }

    /**
     * Completes an action: tracking shows it, and the application moves to the next task of its
     * version (a new process, pulled and held by nobody, status "F"), or its work flow ends
     * (status "Delivered" after the last task, or the outcome of the chosen option, e.g. "Rejected").
     */
    void complete(ObjectNode a, ObjectNode wf, Place p, ObjectNode entry) {
        a.withArray("actions").addObject().put("task_name", entry.path("taskName").asText())
                .put("applicant_status", entry.path("action").asText()).put("task_remarks", entry.path("remarks").asText());
        wf.withArray("history").add(entry);
        wf.remove("pendingAction");
        wf.remove("held");
        wf.put("pulledBy", "");
        JsonNode next = p.version().path("tasks").get(p.index() + 1);
        if (!entry.path("outcome").asText().isEmpty() || next == null) {
            a.put("status", entry.path("outcome").asText().isEmpty() ? "Delivered" : entry.path("outcome").asText());
            wf.put("fromTaskId", wf.path("taskId").asInt()).put("taskId", 0).put("status", "D");
            return;
        }
        int process = 0;
        for (JsonNode o : workflow().path("applications")) process = Math.max(process, o.path("processId").asInt());
        wf.put("fromTaskId", wf.path("taskId").asInt()).put("taskId", next.path("taskId").asInt()).put("processId", process + 1).put("status", "F");
    }
}
