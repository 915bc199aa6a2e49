/*
 * Part of the stand-in portal server (see PortalServer): the instance endpoints of the citizen's
 * jobs (services, banners, templates, states, tracking, incomplete applications and their
 * documents, PDF exports) and the web pages the app opens in its WebViews. Every reply is computed
 * from the request and the data (stubs/server/data.json: services, templates, images, banners,
 * documents, applications, users, states).
 */
package portal;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static portal.PortalServer.JSON;
import static portal.PortalServer.blank;
import static portal.PortalServer.esc;
import static portal.PortalServer.json;
import static portal.PortalServer.page;
import static portal.PortalServer.path;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import portal.PortalServer.Call;
import portal.PortalServer.Handler;
import portal.PortalServer.Reply;

final class CitizenEndpoints {
    private static final String SUCCESS = "success";
    private static final String NOT_AUTHORISED = "Session has been expired.Please re-login.";

    private final PortalServer server;

    private CitizenEndpoints(PortalServer server) {
        this.server = server;
    }

    static void register(PortalServer server, Map<String, Handler> routes) {
        CitizenEndpoints e = new CitizenEndpoints(server);
        routes.put("getServiceJson", e::serviceJson);
        routes.put("getBannerImage", e::bannerImage);
        routes.put("image", e::image);
        routes.put("downloadPredefinedTemplate", e::predefinedTemplate);
        routes.put("getAllState", e::allState);
        routes.put("getAllApplRefNoByUser", e::applRefNos);
        routes.put("applTrackStatus", e::trackStatus);
        routes.put("getIncomleteApplList", e::incompleteList);
        routes.put("mobileViewEncl", e::viewAnnexure);
        routes.put("viewApplFileUpload", e::viewFileUpload);
        routes.put("mExportToPdf", e::exportPdf);
        routes.put("mExportToPdfAck", e::exportPdfAck);
        routes.put("renderApplicationForm.do", e::applicationFormPage);
        routes.put("editApplicationForm.do", e::editApplicationPage);
        routes.put("verifyPendingApl.do", e::pendingPaymentPage);
        routes.put("mobileAppChangePwd", e::changePasswordPage);
        routes.put("mobileAppCitizenProfileEdit", c -> e.profilePage(c, true));
        routes.put("mobileAppGovernmentUserEdit", c -> e.profilePage(c, false));
        routes.put("updateKycDetails.do", e::kycPage);
    }

    // ---- data ----

    private JsonNode data() { return server.data; }

    /** The service with that id, with its state code in "stateCode", or null. */
    private ObjectNode service(String serviceId) {
        for (Iterator<String> codes = data().path("services").fieldNames(); codes.hasNext(); ) {
            String code = codes.next();
            for (JsonNode s : data().path("services").path(code))
                if (s.path("serviceId").asText().equals(serviceId)) return ((ObjectNode) s.deepCopy()).put("stateCode", code);
        }
        return null;
    }

    private String stateName(String code) {
        for (JsonNode s : data().path("states")) if (s.path("code").asText().equals(code)) return s.path("name").asText();
        return "NA";
    }

    /** The applications made on the call's instance, by that applicant when {@code sign} is given. */
    private List<ObjectNode> applications(Call c, String sign) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode a : data().path("applications"))
            if (a.path("instance").asText().equals(path(c.inst())) && (sign == null || a.path("applicant").asText().equals(sign)))
                list.add((ObjectNode) a);
        return list;
    }

    private ObjectNode application(Call c, String field, String value) {
        for (ObjectNode a : applications(c, null)) if (a.path(field).asText().equals(value)) return a;
        return null;
    }

    /** The user of the session headers (DEVICE_TOKEN, USER_TOKEN, USER_SIGN) that the app's WebViews send. */
    private ObjectNode headerUser(Call c) {
        Map<String, String> triple = new HashMap<>();
        triple.put("device_token", c.ex().getRequestHeaders().getFirst("DEVICE_TOKEN"));
        triple.put("user_token", c.ex().getRequestHeaders().getFirst("USER_TOKEN"));
        triple.put("user", c.ex().getRequestHeaders().getFirst("USER_SIGN"));
        return server.sessionUser(new Call(c.ex(), c.inst(), triple));
    }

    private static boolean hasRole(JsonNode user, int role) {
        for (JsonNode r : user.path("roles")) if (r.asInt() == role) return true;
        return false;
    }

    // ---- services, banners, templates, states ----

    private Reply serviceJson(Call c) throws IOException {
        ObjectNode r = JSON.createObjectNode();
        ArrayNode list = r.putArray("serviceJosn");
        if (server.sessionUser(c) == null) return json(r.put("authStatus", "fail"));
        Set<String> states = new LinkedHashSet<>();
        for (String s : String.valueOf(c.p("states")).split(",")) if (!blank(s)) states.add(s.trim());
        states.add(PortalServer.CENTRAL_STATE);
        for (String code : states) {
            for (JsonNode s : data().path("services").path(code)) {
                ObjectNode o = list.addObject();
                o.put("label", s.path("label").asText()).put("serviceDesc", s.path("serviceDesc").asText())
                        .put("stateName", stateName(code)).put("serviceId", s.path("serviceId").asInt()).put("stateCode", code)
                        .put("deptName", s.path("deptName").asText())
                        .put("serviceIconUrl", server.url() + path(c.inst()) + "/" + s.path("serviceIconUrl").asText())
                        .put("preDefinedTemplateFlag", s.path("preDefinedTemplate").size() > 0 ? "Y" : "N");
                o.set("preDefinedTemplate", s.path("preDefinedTemplate").deepCopy());
            }
        }
        return json(r.put("authStatus", SUCCESS));
    }

    private Reply bannerImage(Call c) throws IOException {
        ObjectNode r = JSON.createObjectNode();
        ArrayNode list = r.putArray("data");
        for (JsonNode name : data().path("banners").path(path(c.inst())))
            list.addObject().put("imageName", name.asText()).put("imagePath", "image?name=" + name.asText());
        return json(r);
    }

    /** A small PNG in the colour the data gives that image name. */
    private Reply image(Call c) throws IOException {
        JsonNode colour = data().path("images").get(String.valueOf(c.p("name")));
        if (colour == null) return page(404, "Not found", "<p>No such image.</p>");
        return new Reply(200, "image/png", png(colour.asText(), 320, 120));
    }

    private Reply predefinedTemplate(Call c) throws IOException {
        String docName = c.p("docName"), serviceId = c.p("serviceId");
        ObjectNode r = JSON.createObjectNode().put("docName", String.valueOf(docName)).put("serviceId", String.valueOf(serviceId));
        ObjectNode service = service(serviceId);
        JsonNode text = data().path("templates").get(String.valueOf(docName));
        boolean offered = false;
        if (service != null) for (JsonNode t : service.path("preDefinedTemplate")) offered |= t.path("fileName").asText().equals(docName);
        if (server.sessionUser(c) == null || !offered || text == null) return json(r.put("status", "fail").put("data", ""));
        byte[] doc = pdf(service.path("label").asText() + ": " + docName, text.asText());
        return json(r.put("status", SUCCESS).put("data", Base64.getEncoder().encodeToString(doc)));
    }

    private Reply allState(Call c) throws IOException {
        ObjectNode r = JSON.createObjectNode();
        boolean ok = server.sessionUser(c) != null;
        r.put("authStatus", ok ? SUCCESS : "fail");
        r.set("allState", ok ? server.states("lgdStateCode") : JSON.createArrayNode());
        return json(r);
    }

    // ---- tracking ----

    private Reply applRefNos(Call c) throws IOException {
        ObjectNode r = JSON.createObjectNode();
        ArrayNode states = r.putArray("stateList"), services = r.putArray("serviceList"), appls = r.putArray("applList");
        ObjectNode u = server.sessionUser(c);
        if (u == null) return json(r.put("authStatus", "fail"));
        Set<String> seenStates = new LinkedHashSet<>(), seenServices = new LinkedHashSet<>();
        for (ObjectNode a : applications(c, u.path("signNo").asText())) {
            ObjectNode service = service(a.path("serviceId").asText());
            String state = stateName(service == null ? c.inst().path("state_id").asText() : service.path("stateCode").asText());
            String name = a.path("serviceName").asText();
            if (seenStates.add(state)) states.addObject().put("state_name", state);
            if (seenServices.add(state + "\n" + name)) services.addObject().put("state_name", state).put("service_name", name);
            appls.addObject().put("appl_ref_no", a.path("applRefNo").asText()).put("service_name", name);
        }
        return json(r.put("authStatus", SUCCESS));
    }

    private static String statusFlag(String status) {
        switch (status.toLowerCase()) {
            case "delivered": return "D";
            case "rejected": return "R";
            case "incomplete": return "I";
            default: return "P";
        }
    }

    private Reply trackStatus(Call c) throws IOException {
        String ref = c.p("applrefno");
        if (server.sessionUser(c) == null) return json(PortalServer.status("fail", NOT_AUTHORISED));
        ObjectNode a = ref == null ? null : application(c, "applRefNo", ref.trim());
        if (a == null) return json(PortalServer.status("fail", "No application found with Reference Number " + ref + "."));
        ObjectNode r = PortalServer.status(SUCCESS, "Application found.");
        r.put("applRefNo", a.path("applRefNo").asText()).put("serviceName", a.path("serviceName").asText())
                .put("applicantName", a.path("applicantName").asText()).put("dueDate", a.path("dueDate").asText())
                .put("applStatus", a.path("status").asText()).put("applStatusFlag", statusFlag(a.path("status").asText()));
        r.putObject("trackJson").putObject("Track_Application_Details").set("Actions_taken", a.path("actions").deepCopy());
        return json(r);
    }

    // ---- incomplete applications and their documents ----

    private Reply incompleteList(Call c) throws IOException {
        ObjectNode u = server.sessionUser(c);
        if (u == null) return json(PortalServer.status("fail", NOT_AUTHORISED).set("application_list", JSON.createArrayNode()));
        ObjectNode r = PortalServer.status(SUCCESS, "Incomplete applications.");
        ArrayNode list = r.putArray("application_list");
        for (ObjectNode a : applications(c, u.path("signNo").asText()))
            if (a.path("incomplete").asBoolean())
                list.addObject().put("service_id", a.path("serviceId").asText()).put("appl_ref_no", a.path("applRefNo").asText())
                        .put("service_name", a.path("serviceName").asText());
        return json(r);
    }

    /** The document record of the user's application with that id field (annexureId or attributeId). */
    private JsonNode document(Call c, ObjectNode user, String applId, String idField, String id) {
        ObjectNode a = application(c, "applId", String.valueOf(applId));
        if (user == null || a == null || !a.path("applicant").asText().equals(user.path("signNo").asText())) return null;
        for (JsonNode d : data().path("documents"))
            if (d.path("applId").asText().equals(applId) && d.path(idField).asText().equals(id)) return d;
        return null;
    }

    /** A document's bytes: a PDF naming its text, or a PNG in its colour. */
    private static byte[] content(JsonNode d) throws IOException {
        String name = d.path("documentName").asText();
        return name.contains(".pdf") ? pdf(name, d.path("text").asText()) : png(d.path("color").asText(), 200, 150);
    }

    private Reply viewAnnexure(Call c) throws IOException {
        Reply official = OfficialEndpoints.annexure(server, c); // an official's view of an application's annexure
        if (official != null) return official;
        ArrayNode r = JSON.createArrayNode();
        JsonNode d = document(c, server.sessionUser(c), c.p("applId"), "annexureId", String.valueOf(c.p("annxId")));
        if (d != null)
            r.addObject().put("documentName", d.path("documentName").asText())
                    .put("storageFileName", d.path("applId").asText() + "_" + d.path("annexureId").asText() + "_" + d.path("documentName").asText())
                    .put("encl", Base64.getEncoder().encodeToString(content(d))).put("applicationAnnexureId", d.path("annexureId").asText());
        return json(r);
    }

    private Reply viewFileUpload(Call c) throws IOException {
        String[] ids = String.valueOf(c.p("applAttrIDs")).split("_");
        JsonNode d = ids.length == 2 ? document(c, server.sessionUser(c), ids[0], "attributeId", ids[1]) : null;
        ObjectNode r = JSON.createObjectNode();
        if (d == null) return json(r.put("status", "fail").put("documentName", "").put("document", ""));
        return json(r.put("status", SUCCESS).put("documentName", d.path("documentName").asText())
                .put("document", Base64.getEncoder().encodeToString(content(d))));
    }

    private static Reply pdfReply(byte[] pdf) {
        return pdf == null ? new Reply(404, "application/pdf", new byte[0]) : new Reply(200, "application/pdf", pdf);
    }

    private Reply exportPdf(Call c) throws IOException {
        ObjectNode a = application(c, "applId", String.valueOf(c.p("applicationId")));
        return pdfReply(a == null ? null : pdf("Application " + a.path("applRefNo").asText(), "Service: " + a.path("serviceName").asText(),
                "Applicant: " + a.path("applicantName").asText(), "Date: " + a.path("applicationDate").asText(),
                "Status: " + a.path("status").asText()));
    }

    private Reply exportPdfAck(Call c) throws IOException {
        ObjectNode a = application(c, "applId", String.valueOf(c.p("applId")));
        boolean ok = a != null && a.path("currentProcId").asText().equals(c.p("spdiCurrentProcId"))
                && a.path("templId").asText().equals(c.p("templId"));
        return pdfReply(!ok ? null : pdf("Acknowledgment", "Application " + a.path("applRefNo").asText() + " for "
                + a.path("serviceName").asText(), "received from " + a.path("applicantName").asText() + " on "
                + a.path("applicationDate").asText() + "."));
    }

    // ---- pages opened in the app's WebViews ----

    private static Reply refused() {
        return page(401, "Session expired", "<p>Your session has expired. Please log in again.</p>");
    }

    private static String button(String label, String call) {
        return "<p><button type=\"button\" onclick=\"" + esc(call) + "\">" + esc(label) + "</button></p>";
    }

    /** Hidden fields that carry the session triple with a form's post (the headers come only with the first load). */
    private static String session(ObjectNode user, Call c) {
        StringBuilder b = new StringBuilder();
        String[][] fields = {{"device_token", "DEVICE_TOKEN"}, {"user_token", "USER_TOKEN"}};
        for (String[] f : fields)
            b.append("<input type=\"hidden\" name=\"").append(f[0]).append("\" value=\"")
                    .append(esc(c.post() ? c.p(f[0]) : c.ex().getRequestHeaders().getFirst(f[1]))).append("\">");
        return b.append("<input type=\"hidden\" name=\"user\" value=\"").append(esc(user.path("signNo").asText())).append("\">").toString();
    }

    private Reply applicationFormPage(Call c) {
        ObjectNode u = headerUser(c);
        if (u == null) return refused();
        ObjectNode s = service(String.valueOf(c.p("serviceId")));
        if (s == null) return page(404, "Apply for Service", "<p>No such service.</p>");
        return page(200, "Application Form: " + s.path("label").asText(), "<p>" + esc(s.path("serviceDesc").asText()) + "</p>"
                + "<p>Applicant: " + esc(u.path("name").asText()) + "</p>");
    }

    private Reply editApplicationPage(Call c) {
        ObjectNode u = headerUser(c);
        if (u == null) return refused();
        ObjectNode a = application(c, "applRefNo", String.valueOf(c.p("applicationRefNo")));
        if (a == null || !a.path("applicant").asText().equals(u.path("signNo").asText()) || !a.path("incomplete").asBoolean()
                || !a.path("serviceId").asText().equals(c.p("serviceId")))
            return page(404, "Incomplete Application", "<p>No such incomplete application.</p>");
        String id = a.path("applId").asText();
        StringBuilder b = new StringBuilder("<p>" + esc(a.path("serviceName").asText()) + ", " + esc(a.path("applRefNo").asText())
                + ", applicant " + esc(a.path("applicantName").asText()) + "</p>");
        for (JsonNode d : data().path("documents")) {
            if (!d.path("applId").asText().equals(id)) continue;
            b.append(d.has("annexureId")
                    ? button("View " + d.path("documentName").asText(), "Android.androidFucCallViewDoc('" + id + "-_-" + d.path("annexureId").asText() + "')")
                    : button("View " + d.path("documentName").asText(), "Android.androidFucCallViewFileUpload('" + id + "_" + d.path("attributeId").asText() + "')"));
        }
        b.append(button("Export to PDF", "Android.androidFucCallExportToPdf('" + id + "')"));
        b.append(button("Acknowledgment", "Android.androidFucCallExportToPdfAck('" + id + "-_-" + a.path("currentProcId").asText()
                + "-_-" + a.path("templId").asText() + "')"));
        b.append(button("Apply for another service", "Android.androidFucCallServiceList('Services')"));
        b.append(button("Back to incomplete applications", "Android.androidFucCallInCompleteList('Incomplete applications')"));
        return page(200, "Edit Application", b.toString());
    }

    private Reply pendingPaymentPage(Call c) {
        ObjectNode u = headerUser(c);
        if (u == null) return refused();
        StringBuilder b = new StringBuilder();
        for (ObjectNode a : applications(c, u.path("signNo").asText()))
            if (a.path("paymentPending").asBoolean())
                b.append("<li>").append(esc(a.path("applRefNo").asText())).append(" ").append(esc(a.path("serviceName").asText()))
                        .append(": payment pending verification</li>");
        return page(200, "Re-Validate Payment", b.length() > 0 ? "<ul>" + b + "</ul>" : "<p>No payment is pending verification.</p>");
    }

    private Reply changePasswordPage(Call c) {
        ObjectNode u = c.post() ? server.sessionUser(c) : headerUser(c);
        if (u == null) return refused();
        String note = "";
        if (c.post()) {
            String old = c.p("oldPassword"), pw = c.p("newPassword");
            if (!u.path("password").asText().equals(old)) note = "Old password does not match.";
            else if (blank(pw) || pw.length() < 8) note = "New password must have at least 8 characters.";
            else if (!pw.equals(c.p("confirmPassword"))) note = "New password and confirm password do not match.";
            else {
                u.put("password", pw);
                return page(200, "Change Password", "<p class=\"success\">Your password has been changed.</p>"
                        + button("OK", "Android.androidFucClose()") + "<script>if (window.Android) Android.androidFucClose();</script>");
            }
            note = "<p class=\"fail\">" + esc(note) + "</p>";
        }
        return page(200, "Change Password", note + "<form method=\"post\" action=\"mobileAppChangePwd\">" + session(u, c)
                + "<p><label>Old Password <input type=\"password\" name=\"oldPassword\"></label></p>"
                + "<p><label>New Password <input type=\"password\" name=\"newPassword\"></label></p>"
                + "<p><label>Confirm Password <input type=\"password\" name=\"confirmPassword\"></label></p>"
                + "<button type=\"submit\">Change Password</button></form>");
    }

    /** The citizen's (role 6) or the government user's (roles 5, 14) profile form. */
    private Reply profilePage(Call c, boolean citizen) {
        ObjectNode u = c.post() ? server.sessionUser(c) : headerUser(c);
        if (u == null) return refused();
        if (citizen != hasRole(u, 6) || !citizen && !hasRole(u, 5) && !hasRole(u, 14))
            return page(403, "Edit Profile", "<p>This page is not for your role.</p>");
        String action = citizen ? "mobileAppCitizenProfileEdit" : "mobileAppGovernmentUserEdit";
        String close = citizen ? "Android.androidFucClose()" : "Android.androidGovModifyUserClose()";
        String note = "";
        if (c.post()) {
            String name = c.p("name"), mobile = c.p("mobile"), email = c.p("email");
            if (blank(name)) note = "Please enter your name.";
            else if (mobile == null || !mobile.trim().matches("\\d{10}")) note = "Please enter a valid mobile number.";
            else if (!blank(email) && !email.contains("@")) note = "Please enter a valid email ID.";
            else {
                u.put("name", name.trim()).put("mobile", mobile.trim()).put("email", blank(email) ? "" : email.trim());
                return page(200, "Edit Profile", "<p class=\"success\">Your profile has been updated.</p>" + button("OK", close)
                        + "<script>if (window.Android) " + close + ";</script>");
            }
            note = "<p class=\"fail\">" + esc(note) + "</p>";
        }
        return page(200, "Edit Profile", note + "<form method=\"post\" action=\"" + action + "\">" + session(u, c)
                + "<p><label>Name <input name=\"name\" value=\"" + esc(u.path("name").asText()) + "\"></label></p>"
                + "<p><label>Mobile <input name=\"mobile\" value=\"" + esc(u.path("mobile").asText()) + "\"></label></p>"
                + "<p><label>Email <input name=\"email\" value=\"" + esc(u.path("email").asText()) + "\"></label></p>"
                + "<button type=\"submit\">Save</button></form>" + button("Cancel", close));
    }

    private Reply kycPage(Call c) {
        ObjectNode u = headerUser(c);
        if (u == null) return refused();
        return page(200, "Update eKYC", "<p>Name: " + esc(u.path("name").asText()) + "</p><p>Mobile: " + esc(u.path("mobile").asText())
                + "</p><p>eKYC: " + (u.path("ekyc").asBoolean() ? "verified" : "not verified") + "</p>"
                + button("Close", "Android.androidFucClose()"));
    }

    // ---- documents made on the fly ----

    /** A one-page PDF (Helvetica) showing the lines of text. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td");
        for (String line : lines)
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(")
                    .replace(")", "\\)")).append(") Tj 0 -20 Td");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }

    /** A PNG of one colour ("#rrggbb"). */
    static byte[] png(String colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
