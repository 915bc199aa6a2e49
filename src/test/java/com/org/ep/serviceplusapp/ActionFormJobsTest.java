/*
 * Each test signs in as an official, narrows the inbox with Official.search, opens an application
 * and then checks what the app built: the HTML handed to a WebView, the javascript: URL it loaded
 * last, the activity it started, its toasts and the saved status of the local row. Calls on the
 * bridge object take the place of page events, and results that arrive later are awaited with
 * Host.waitUntil. setUp takes the shared server, which puts its data back on every later call, so
 * one test's submissions never reach the next; the last test checks the validation rules one by
 * one without a screen.
 */
package com.org.ep.serviceplusapp;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.org.ep.serviceplusapp.core.ApplicationView;
import com.org.ep.serviceplusapp.core.DocumentEnclosureView;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.PrevTaskDeatil;
import com.org.ep.serviceplusapp.core.SettingActivity;
import com.org.ep.serviceplusapp.fragments.ActionForm;
import com.org.ep.serviceplusapp.fragments.PartialSubmitActionForm;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.ValidationReflection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import host.Host;
import portal.PortalServer;

/**
 * The official's action form and what it opens (J28–J31 of the jobs list): the partial page, the
 * application preview, the previous tasks and their documents, against the stand-in. No JavaScript
 * runs here, so the tests play the page's part: they call the bridge ("Android") with what the
 * page's scripts (assets/js/form_action.js) send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ActionFormJobsTest {
    /**
     * Used as inbox filters and compared with the form header, so they must equal the server's
     * service and task names exactly.
     */
    private static final String BIRTH = "Birth Certificate", INCOME = "Income Certificate";
    private static final String VERIFICATION = "Document Verification", APPROVAL = "Certificate Approval";

    /**
     * Set afresh in setUp and read when checking what the app uploaded.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        // After the first start this call resets the server's data, so every test begins with the
        // same applications in the same tasks.
        server = Host.server();
        // Mounted storage is needed for jpeg() to write its photos and for the app to save
        // downloaded documents under ServicePlus_Doc.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void j28_actionFormBuildsTheTemplateSavesADraftValidatesSubmitsAndMarksAsSubmitted() throws Exception {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);
        MainActivity form = Official.actionForm(inbox, "NL/2026/00001");
        // The four header fields are compared as one list, so a mismatch shows all of them at
        // once.
        assertEquals(List.of(BIRTH, VERIFICATION, "NL/2026/00001", "01/12/2026"), List.of(SignIn.text(form, R.id.service_name),
                SignIn.text(form, R.id.current_task), SignIn.text(form, R.id.app_ref_no), SignIn.text(form, R.id.app_rev_date)));
        // page() gives the HTML from the last loadDataWithBaseURL, so these checks see the built
        // template, with apostrophes escaped as &#39;.
        String page = page(form, R.id.from_view);
        assertTrue(page, page.contains("<strong>Action<font color='red'>*</font></strong>"));
        assertTrue(page, page.contains("<b>Verify the enclosures against the applicant&#39;s originals.</b>")
                && page.contains("<font color='red'>Parents&#39; Photograph</font>"));
        // The Action options carry the values 9 and 10; the draft below picks '9', which comes
        // back marked as selected when the form is reopened.
        assertTrue(page, page.contains("<option value='9'>Forward</option><option value='10'>Reject</option>"));
        assertTrue(page, page.contains("id='4015' value=\"NL/2026/00001\""));
        // The enclosure link passes the row's local id and then 5001 and 812, the same three
        // values j30 hands the preview bridge joined by -_-.
        assertTrue(page, page.contains("onclick=\"viewDocEncl(" + Official.row("NL/2026/00001").getId() + ",5001, 812)\""));

        // Draft: the button hands the template to the page, whose script sends the form's values back.
        form.findViewById(R.id.draft_button).performClick();
        // Draft makes the app load javascript:draftForm('…'); jsArgument undoes the string
        // escaping so the template parses as JSON.
        JSONObject template = new JSONObject(jsArgument(lastUrl(form), "draftForm"));
        assertEquals("Verify the enclosures against the applicant's originals.", template.getString("templ_footer"));
        // Keys are the template's field ids as the page sends them, written with single quotes and
        // passed through Official.json. '4016' holds one entry per enclosure with its next status
        // and reject reason; '4013' and '4014' stay empty, so the first submit below is refused on
        // Verified On.
        String draft = "{'4011':'9','4012':'Originals seen','4013':'','4014':'','4015':'NL/2026/00001','4016':[{'applAnnxId':'811',"
                + "'nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''},{'applAnnxId':'812','nextStatus':'R','rejectReasion':'1',"
                + "'rejectReasonRemarks':'Blurred'}],'4017':[]}";
        Official.bridge(form).draftForm(Official.json(draft));
        assertTrue(Host.texts(form).contains("toast: Data Saved successfully."));
        // '2' is the status a draft leaves on the row; j29 sees '6' after a submit that leads to
        // the partial page and '5' when it is kept offline.
        assertEquals("2", Official.row("NL/2026/00001").getSavedStatus());
        // Reopening rebuilds the page from the saved draft, so its values must show as a selected
        // option, an input value and a setEnclosureData call.
        MainActivity again = Official.actionForm(inbox, "NL/2026/00001");
        String saved = page(again, R.id.from_view);
        assertTrue(saved, saved.contains("<option value='9' selected='selected'>Forward</option>"));
        assertTrue(saved, saved.contains("id='4012' value=\"Originals seen\""));
        assertTrue(saved, saved.contains("setEnclosureData('812','R','1','Blurred')"));

        // Submit: a required field left empty, or a broken rule, is refused and the values stay a draft.
        again.findViewById(R.id.submit_button).performClick();
        // Submit first asks for confirmation; after OK the app loads javascript:submitForm with
        // the template, whose templId is 401.
        ok();
        assertEquals("401", new JSONObject(jsArgument(lastUrl(again), "submitForm")).getString("templId"));
        Official.bridge(again).submitForm(Official.json(draft));
        // The app validates before sending anything, and the refused values stay a draft with
        // status '2'.
        assertTrue(Host.texts(again).contains("toast: Validation Faild! Please select/enter Verified On"));
        assertEquals("2", Official.row("NL/2026/00001").getSavedStatus());
        // A value in year-first order still fails, because the date rule accepts only mm/dd/yyyy.
        Official.bridge(again).submitForm(Official.json(draft.replace("'4013':''", "'4013':'2026-12-09'")));
        assertTrue(Host.texts(again).contains("toast: Validation Faild! Please select/enter Verified On (a date as mm/dd/yyyy)"));
        // The report: the page's file input opens the chooser, and the picked file's path reaches the page.
        File report = jpeg("report.jpg");
        // The chooser result reaches the page as the argument of fileChosen; that path is then
        // sent as the '4014' value, joined to its label by -_-.
        String path = choose(again, report);
        assertEquals(report.getAbsolutePath(), path);
        // Taken here on the test thread, so the lambda on the other thread only makes the call.
        ActionForm.WebViewJavaScriptInterface bridge = Official.bridge(again);
        // onBridgeThread returns only after the submit has run, so the started activity can be
        // checked right away.
        onBridgeThread(() -> bridge.submitForm(Official.json(draft.replace("'4013':''", "'4013':'12/09/2026'")
                .replace("'4014':''", "'4014':'" + path + "-_-Verification report'"))));
        // The app returns to the pulled applications as soon as the submit is handed off; the
        // server's reply arrives later, hence the wait for its toast.
        assertEquals("pulledapplication", SignIn.started(MainActivity.class).getStringExtra("destination"));
        Host.waitUntil(() -> Host.texts(again).contains("toast: Action \"Forward\" saved for NL/2026/00001."));
        // The progress dialog must be gone once the reply is handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The server received the chosen file unchanged, byte for byte, under field id 4014.
        assertArrayEquals(Files.readAllBytes(report.toPath()), server.uploads("5001").get("4014"));
        // A submitted application leaves no local row, and the search below finds it waiting at
        // the approval task.
        assertTrue(Official.rows("NL/2026/00001").isEmpty());
        Official.search(inbox, BIRTH, "1", APPROVAL);
        Host.waitUntil(() -> Official.cards(inbox).equals(List.of("NL/2026/00001 Pull")));

        // Mark as Submit: the row is removed, nothing is sent.
        Official.search(inbox, BIRTH, "1", VERIFICATION);
        // Only 00005 remains at verification, since 00001 has moved on.
        Host.waitUntil(() -> Official.cards(inbox).equals(List.of("NL/2026/00005 Pull")));
        MainActivity other = Official.actionForm(inbox, "NL/2026/00005");
        // Mark as Submit asks for confirmation first; after OK the local row is deleted and the
        // app goes back to the pulled list.
        other.findViewById(R.id.marked_submit_button).performClick();
        ok();
        assertTrue(Host.texts(other).contains("toast: Application successfully mark as Submited = 1003"));
        assertEquals("pulledapplication", SignIn.started(MainActivity.class).getStringExtra("destination"));
        assertTrue(Official.rows("NL/2026/00005").isEmpty());
    }

    @Test
    public void j29_partialPageListsTheDeliverablesViewsThemEditsAndSubmits() throws Exception {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, INCOME, "1", "Income Scrutiny", 1);
        MainActivity form = Official.actionForm(inbox, "NL/2026/00002");
        File report = jpeg("scrutiny.jpg");
        // This template has deliverables, so a valid submit leads to the partial page instead of
        // the inbox; '4035' carries the report's path and label joined by -_-.
        Official.bridge(form).submitForm(Official.json("{'4031':'9','4032':'240000','4033':'Income verified','4035':'" + report
                + "-_-Salary check',"
                + "'4034':[{'applAnnxId':'841','nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''},"
                + "{'applAnnxId':'842','nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''}]}"));
        Intent next = SignIn.started(MainActivity.class);
        assertEquals("partialActionForm", next.getStringExtra("destination"));
        // '6' marks a row whose partial page is still to be submitted.
        assertEquals("6", Official.row("NL/2026/00002").getSavedStatus());
        // The started intent is built into a real activity so its partial page can be read.
        MainActivity partial = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String page = page(partial, R.id.partial_action_from_web_veiw);
        // Paths in viewDoc calls are URL-encoded (%2F for /); the upload path names 4035, the
        // field that carried the report.
        String certificate = "certificates%2F5002%2FIncome_Certificate.pdf", upload = "uploads%2F5002%2F4035%2Ffile_cover.jpg";
        assertTrue(page, page.contains("<tr><td>Income Certificate</td><td>No</td><td><a href=\"#\" onclick=\"viewDoc('" + certificate
                + "')\">View</a></td></tr><tr><td>Salary check</td><td>No</td><td><a href=\"#\" onclick=\"viewDoc('" + upload + "')\">"));
        // The page loads its script from a file under the app's files directory, ServicePlus_JS.
        assertTrue(page, page.contains("src=\"file:///" + new File(partial.getFilesDir(), "ServicePlus_JS/income.js") + "\""));

        // View: the certificate comes from the server into the document screen, and is saved.
        partialBridge(partial).viewDoc(certificate);
        Intent shown = SignIn.started(DocumentEnclosureView.class);
        assertTrue(pdfText(shown).contains("(Issued to Asha Verma)"));
        View pdf = Robolectric.buildActivity(DocumentEnclosureView.class, shown).setup().get().findViewById(R.id.pdfView);
        assertEquals("PDF document: 1 page(s)", pdf.getContentDescription());
        assertEquals(View.VISIBLE, pdf.getVisibility());
        // Saving to storage ends after the screen opens, so the toast is awaited.
        Host.waitUntil(() -> Host.texts(partial).contains("toast: File Downloaded Successfully in 'ServicePlus_Doc/cert.pdf'"));
        File saved = new File(Environment.getExternalStorageDirectory(), "ServicePlus_Doc/cert.pdf");
        // ISO_8859_1 maps each byte to one char, so the PDF's raw text can be searched as a
        // string.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), ISO_8859_1).contains("(Issued to Asha Verma)"));

        // Submit offline: kept as Ready to Submit, the form's values kept for Edit.
        NetworkInfo online = SignIn.network(null);
        partial.findViewById(R.id.partial_submit_button).performClick();
        ok();
        // OK only makes the app load javascript:finalsubmitForm(), so the test then calls the
        // bridge itself as the page would.
        assertEquals("javascript:finalsubmitForm()", lastUrl(partial));
        partialBridge(partial).finalsubmitForm("{}");
        assertTrue(Host.texts(partial).contains("toast: You are Offline! Data saved as draft mode."));
        // Offline, the row goes to '5' and nothing is sent.
        assertEquals("5", Official.row("NL/2026/00002").getSavedStatus());
        SignIn.network(online);

        // Edit: the form again, with its values and the uploaded report (viewed through the server).
        partial.findViewById(R.id.edit_button).performClick();
        // Edit starts MainActivity with source 'edit', and that screen shows the form again with
        // the kept values and the report link.
        Intent edit = SignIn.started(MainActivity.class);
        assertEquals("edit", edit.getStringExtra("source"));
        MainActivity edited = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        String form2 = page(edited, R.id.from_view);
        assertTrue(form2, form2.contains("id='4032' value=\"240000\"") && form2.contains("onclick=\"viewDoc('" + upload + "')\""));
        Official.bridge(edited).viewDoc(upload);
        // An image upload opens in the image view, where a PDF opens in pdfView.
        DocumentEnclosureView image = SignIn.opens(DocumentEnclosureView.class);
        assertEquals(View.VISIBLE, image.findViewById(R.id.imageView).getVisibility());

        // A request that fails (the address answers "not found") ends the wait with its word.
        AuthPreferences address = new AuthPreferences(partial);
        String base = address.getBaseUrl();
        address.setBaseUrl(server.url() + "closed/");
        partialBridge(partial).finalsubmitForm("{}");
        Host.waitUntil(() -> Host.texts(partial).contains("toast: Unknown error"));
        // The progress dialog is dismissed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        address.setBaseUrl(base);

        // Submit: partialSaveAction completes the action; the row is gone and the application delivered.
        PartialSubmitActionForm.WebViewJavaScriptInterface bridge = partialBridge(partial);
        // Called on another thread as a WebView calls its bridge; the join inside onBridgeThread
        // makes the started intent visible right after.
        onBridgeThread(() -> bridge.finalsubmitForm("{}"));
        assertEquals("pulledapplication", SignIn.started(MainActivity.class).getStringExtra("destination"));
        Host.waitUntil(() -> Host.texts(partial).contains("toast: Action \"Approve\" completed for NL/2026/00002: delivered."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Official.rows("NL/2026/00002").isEmpty());
        Official.search(inbox, INCOME, "1", "Income Scrutiny");
        // The delivered application is gone from the scrutiny inbox, so the search ends in the
        // not-found toast.
        Host.waitUntil(() -> Host.texts(main).contains("toast: No Application Found!"));
    }

    @Test
    public void j30_applicationPreviewShowsTheFormAndItsAnnexuresStoredOrFetched() throws Exception {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);
        MainActivity form = Official.actionForm(inbox, "NL/2026/00001");
        // Tapping the reference number opens the application preview.
        form.findViewById(R.id.app_ref_no).performClick();
        Intent previewing = SignIn.started(ApplicationView.class);
        ApplicationView preview = Robolectric.buildActivity(ApplicationView.class, previewing).setup().get();
        String page = page(preview, R.id.application_preview);
        // The row's local id is the first value of viewDocEncl, so the expected HTML is built from
        // it.
        int id = Official.row("NL/2026/00001").getId();
        assertTrue(page, page.contains("<b>Birth Certificate - Application Form</b>"));
        assertTrue(page, page.contains("<tr><th>Name of the Child</th><td>Anaya Verma</td></tr>"));
        assertTrue(page, page.contains("<tr><th>Mother&#39;s Name</th><td>Asha Verma</td></tr>"));
        assertTrue(page, page.contains("<b>Apply to the Office</b></td><td>Northland District Office</td>"));
        assertTrue(page, page.contains("<b>Applicant&#39;s declaration signed on 01/12/2026</b>"));
        assertTrue(page, page.contains("<td><font color='red'>Proof of Birth</font></td><td><a href=\"#\" onclick=\"viewDocEncl(" + id
                + ",5001, 811)\">Hospital Discharge Summary</a></td>"));
        assertTrue(page, page.contains("<td><font color='red'>Photograph of the Parents</font></td>"));

        // Not stored (pulled without enclosures): fetched from the server.
        previewBridge(preview).viewDocEncl(id + "-_-5001-_-811");
        View pdf = SignIn.opens(DocumentEnclosureView.class).findViewById(R.id.pdfView);
        // The fetch completes later, so the PDF view's visibility is polled.
        Host.waitUntil(() -> pdf.getVisibility() == View.VISIBLE);
        assertEquals("PDF document: 1 page(s)", pdf.getContentDescription());

        // With "download enclosures" on, a fetched annexure is also stored with the application form.
        downloadEnclosures(main);
        previewBridge(preview).viewDocEncl(id + "-_-5001-_-812");
        ImageView photo = SignIn.opens(DocumentEnclosureView.class).findViewById(R.id.imageView);
        // The drawable is set only once the image data arrives, so both are awaited.
        Host.waitUntil(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);

        // Offline, the stored annexure still opens; the other one is refused.
        SignIn.network(null);
        // A preview built offline shows the stored annexure's label without the red font it had in
        // the first preview.
        ApplicationView offline = Robolectric.buildActivity(ApplicationView.class, previewing).setup().get();
        assertTrue(page(offline, R.id.application_preview).contains("<td>Photograph of the Parents</td>"));
        previewBridge(offline).viewDocEncl(id + "-_-5001-_-812");
        ImageView stored = SignIn.opens(DocumentEnclosureView.class).findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, stored.getVisibility());
        previewBridge(offline).viewDocEncl(id + "-_-5001-_-811");
        assertTrue(Host.texts(offline).contains("toast: You are Offline!"));
        // The refused annexure starts no document screen at all.
        assertNull(SignIn.opened(DocumentEnclosureView.class));
    }

    @Test
    public void j31_previousTaskDetailsShowAllFromTheServerAndTheirDocuments() throws Exception {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);

        // At the first task the previous task is the applicant's submission, with its annexures.
        MainActivity first = Official.actionForm(inbox, "NL/2026/00005");
        first.findViewById(R.id.prev_task_link).performClick();
        PrevTaskDeatil submission = SignIn.opens(PrevTaskDeatil.class);
        int id5005 = Official.row("NL/2026/00005").getId();
        String page = page(submission, R.id.application_prev_task);
        assertTrue(page, page.contains("<tr><th>Applicant</th><td>Sunil Mehta</td></tr>"));
        // Annexures here open through viewRTADocEncl, not the preview's viewDocEncl.
        assertTrue(page, page.contains("<td><font color='red'>Proof of Birth</font></td><td><font color='red'>Birth Register Extract</font>"
                + "</td><td><a href=\"#\" onclick=\"viewRTADocEncl(" + id5005 + ",5005, 821)\">View</a>"));
        prevBridge(submission).viewRTADocEncl(id5005 + "-_-5005-_-821");
        View annexure = SignIn.opens(DocumentEnclosureView.class).findViewById(R.id.pdfView);
        Host.waitUntil(() -> annexure.getVisibility() == View.VISIBLE);

        // After an action with a report at the first task, the second task shows it and its document.
        File report = jpeg("site.jpg");
        // A valid submit with a report at verification moves 00001 on to approval, where the
        // report appears in the previous task.
        Official.bridge(Official.actionForm(inbox, "NL/2026/00001")).submitForm(Official.json("{'4011':'9','4012':'Documents verified',"
                + "'4013':'12/09/2026','4014':'" + report + "-_-Site photo','4015':'NL/2026/00001','4016':[{'applAnnxId':'811',"
                + "'nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''},{'applAnnxId':'812','nextStatus':'A','rejectReasion':'',"
                + "'rejectReasonRemarks':''}],'4017':[]}"));
        assertEquals("pulledapplication", SignIn.started(MainActivity.class).getStringExtra("destination"));
        assertTrue(Official.rows("NL/2026/00001").isEmpty());
        Official.search(inbox, BIRTH, "1", APPROVAL);
        Host.waitUntil(() -> Official.cards(inbox).equals(List.of("NL/2026/00001 Pull")));
        MainActivity second = Official.actionForm(inbox, "NL/2026/00001");
        second.findViewById(R.id.prev_task_link).performClick();
        PrevTaskDeatil previous = SignIn.opens(PrevTaskDeatil.class);
        int id5001 = Official.row("NL/2026/00001").getId();
        page = page(previous, R.id.application_prev_task);
        assertTrue(page, page.contains("<b>Document Verification</b>") && page.contains("<b>Document Verification by Meena D&#39;Souza</b>"));
        assertTrue(page, page.contains("<tr><th>Action</th><td>Forward</td></tr><tr><th>Remarks</th><td>Documents verified</td></tr>"));
        // The report link passes the row id and field id 4014, which the bridge takes as
        // id-_-4014.
        assertTrue(page, page.contains("<tr><th>Verification Report</th><td><a href=\"#\" onclick=\"viewActionFormDoc(" + id5001 + " , 4014)\">"));
        prevBridge(previous).viewActionFormDoc(id5001 + "-_-4014");
        ImageView photo = SignIn.opens(DocumentEnclosureView.class).findViewById(R.id.imageView);
        // The report was a JPEG, so it opens in the image view.
        assertEquals(View.VISIBLE, photo.getVisibility());

        // Show all: refused offline; online, every task from the server.
        NetworkInfo online = SignIn.network(null);
        previous.findViewById(R.id.show_all_prev_task_button).performClick();
        // Show all checks the connection first and refuses with a toast.
        assertTrue(Host.texts(previous).contains("toast: You are presently offline"));
        SignIn.network(online);
        previous.findViewById(R.id.show_all_prev_task_button).performClick();
        // The page is replaced once the tasks arrive, and the list version carries this hint line.
        Host.waitUntil(() -> page(previous, R.id.application_prev_task).contains("Click on task to view the detail."));
        String all = page(previous, R.id.application_prev_task);
        assertTrue(all, all.contains("Document Verification</a>") && all.contains("Forward</a>")
                && all.contains("<tr><th>Verification Report</th><td><a href=\"#\" onclick=\"viewActionFormDoc("));
        // Tasks not yet acted on are listed as Pending, and the applicant's submission is not
        // listed.
        assertTrue(all, all.contains("Certificate Approval</a>") && all.contains("Pending</a>") && all.contains("No action taken yet!"));
        assertFalse(all, all.contains("Application Submission"));
        // Once every task is shown, the button is hidden.
        assertEquals(View.GONE, previous.findViewById(R.id.show_all_prev_task_button).getVisibility());
    }

    @Test
    public void partialPageOfATaskDoneOnThePortalShowsItsMessagesAndMarksAsSubmitted() throws Exception {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);
        // Acting on 00005 at verification moves it to approval, whose template leads to the
        // partial page.
        Official.bridge(Official.actionForm(inbox, "NL/2026/00005")).submitForm(Official.json("{'4011':'9','4012':'','4013':'12/10/2026',"
                + "'4014':'','4015':'NL/2026/00005','4016':[{'applAnnxId':'821','nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''}],"
                + "'4017':[]}"));
        assertEquals("pulledapplication", SignIn.started(MainActivity.class).getStringExtra("destination"));
        Official.search(inbox, BIRTH, "1", APPROVAL);
        Host.waitUntil(() -> Official.cards(inbox).equals(List.of("NL/2026/00005 Pull")));
        // Approval's template has no deliverables: the partial page shows only its messages, no
        // viewDoc links and no submit button, so Mark as Submit is the only way on.
        Official.bridge(Official.actionForm(inbox, "NL/2026/00005"))
                .submitForm(Official.json("{'4021':'9','4022':'Approved','4023':'NL/2026/00005'}"));
        MainActivity partial = SignIn.opens(MainActivity.class);
        String page = page(partial, R.id.partial_action_from_web_veiw);
        assertTrue(page, page.contains("<strong>The certificate is signed with the officer&#39;s digital signature on the portal.</strong>"));
        assertTrue(page, page.contains("Please click on 'Mark as Submit' Button to complete this Application.") && !page.contains("viewDoc("));
        assertEquals(View.GONE, partial.findViewById(R.id.partial_submit_button).getVisibility());

        partial.findViewById(R.id.partial_marked_submit_button).performClick();
        ok();
        // The local row is removed and the app goes back to the pulled list.
        assertTrue(Host.texts(partial).contains("toast: Application successfully marked as Submited = 1003"));
        assertEquals("pulledapplication", SignIn.started(MainActivity.class).getStringExtra("destination"));
        assertTrue(Official.rows("NL/2026/00005").isEmpty());
    }

    @Test
    public void constraintChecksOfTheFormAcceptAndRefuseByTheirRules() throws Exception {
        // rule (input type or constraint id), constraint value, a value that passes, one that fails, the rule's words
        String[][] rules = {
                {"1", "", "240000", "2,40,000", "numbers only"},
                {"2", "", "Asha Verma", "Asha 2", "letters only"},
                {"3", "", "Ward 12", "Ward-12", "letters and numbers only"},
                {"5", "", "asha.verma@example.org", "asha.verma@example", "a valid email ID"},
                {"13", "6", "560001", "56001", "exactly 6 digits"},
                {"17", "3", "abc", "ab", "at least 3 characters"},
                {"18", "9", "240000000", "2400000000", "at most 9 characters"},
                {"19", "18", "18", "17.5", "a value of at least 18"},
                {"20", "60", "60", "61", "a value of at most 60"},
                {"21", "2", "25.50", "25.505", "a number with at most 2 decimal places"},
                {"23", "<>", "a-b", "a<b", "without the characters <>"},
                {"mobileNo", "", "9876543210", "5876543210", "a 10 digit mobile number"},
                {"date", "", "12/09/2026", "31/12/2026", "a date as mm/dd/yyyy"},
                {"pincode", "", "560001", "060001", "a 6 digit pincode"},
        };
        // Each row is tried three times: its passing value and the empty value both give status
        // true with an empty message, and its failing value gives false with the rule's words in
        // brackets after the field label.
        for (String[] rule : rules) {
            // Numeric rule ids go in as constraints on a text field; mobileNo, date and pincode
            // are input types with no constraints.
            boolean byType = !rule[0].matches("[0-9]+");
            JSONObject attr = new JSONObject().put("attribute_label", "Field").put("attribute_input_type", byType ? rule[0] : "text");
            JSONArray constraints = new JSONArray();
            if (!byType) {
                constraints.put(new JSONObject().put("constraint_id", rule[0]).put("constraint_val", rule[1]));
            }
            assertEquals(rule[0], Map.of("status", true, "validation_msg", ""), ValidationReflection.validateConstraint(attr, rule[2], constraints));
            // An empty value passes every rule here; the empty Verified On in j28 was refused with
            // the plain message, without brackets.
            assertEquals(rule[0], Map.of("status", true, "validation_msg", ""), ValidationReflection.validateConstraint(attr, "", constraints));
            // Example: rule 13 with value 6 accepts 560001 and refuses 56001 with "Validation
            // Faild! Please select/enter Field (exactly 6 digits)".
            assertEquals(rule[0], Map.of("status", false, "validation_msg", "Validation Faild! Please select/enter Field (" + rule[4] + ")"),
                    ValidationReflection.validateConstraint(attr, rule[3], constraints));
        }
    }

    // ---- helpers: the user's part ----

    /** Taps OK in the dialog that shows. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitUntil with a condition that is already true idles the main looper once, running what
        // the OK tap posted.
        Host.waitUntil(() -> true);
    }

    /** Settings (the toolbar's menu): ticks "download enclosures". */
    private static void downloadEnclosures(MainActivity main) {
        // clickMenuItem goes through the activity's menu handling, which is expected to open
        // SettingActivity.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        CheckBox enclosures = SignIn.opens(SettingActivity.class).findViewById(R.id.enclosure);
        // performClick toggles the box, so the assertion also catches a box that was already
        // ticked and is now cleared.
        enclosures.performClick();
        assertTrue(enclosures.isChecked());
    }

    /**
     * Taps the action form's file input (its page opens the app's chooser) and picks the file there;
     * returns the path that the app then hands the page (its fileChosen call).
     */
    private static String choose(MainActivity form, File file) {
        WebView page = form.findViewById(R.id.from_view);
        Uri[] given = new Uri[1];
        // The callback records the Uri the app hands back, as a page's file input would receive
        // it.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris[0], null);
        ShadowActivity.IntentForResult chooser;
        // Intents started earlier for a result are skipped until the chooser; if none is queued,
        // reading chooser.intent throws.
        do {
            chooser = shadowOf(form).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()));
        // The picked file comes back as RESULT_OK with the file's Uri as data, which must reach
        // both the callback and the page.
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file), given[0]);
        // After the result, the app loads javascript:fileChosen('…') with the picked file's path.
        return jsArgument(lastUrl(form), "fileChosen");
    }

    /** A photo on the device's storage (a real JPEG), as a file input of the page would pick it. */
    private static File jpeg(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // A real 64×48 JPEG, so the bytes the server receives can be compared with the file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    // ---- the pages: what the app loads into them, and their bridges ----

    /** Calls the page's bridge as the WebView does: on its own bridge thread, not the main one. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // quitSafely lets the posted call run before the looper ends, and join waits for the
        // thread, so the call is complete when this returns.
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        new Handler(bridge.getLooper()).post(call);
        bridge.quitSafely();
        bridge.join();
    }

    /** The HTML the app last loaded into a WebView of the screen. */
    private static String page(android.app.Activity screen, int webView) {
        // Reads the data of the last loadDataWithBaseURL; a WebView that never loaded data makes
        // this throw.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    private static String lastUrl(MainActivity screen) {
        // The action form and the partial page use different WebView ids, and the one on this
        // screen is used.
        WebView page = screen.findViewById(screen.findViewById(R.id.from_view) != null ? R.id.from_view : R.id.partial_action_from_web_veiw);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The argument of a "javascript:f('…')" call, read as JavaScript reads a single-quoted string. */
    private static String jsArgument(String url, String function) {
        String prefix = "javascript:" + function + "('";
        assertTrue(url, url.startsWith(prefix));
        StringBuilder value = new StringBuilder();
        int i = prefix.length();
        // Reads up to the first unescaped quote; an escaped quote is consumed by the backslash
        // branches and does not end the loop.
        for (char c; (c = url.charAt(i)) != '\''; i++) {
            if (c == '\\' && url.charAt(i + 1) == 'u') {
                value.append((char) Integer.parseInt(url.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (c == '\\') {
                // Any other escaped char is kept as it is, so \' gives ' and \\ gives \.
                value.append(url.charAt(++i));
            } else {
                value.append(c);
            }
        }
        // Exactly ')' must follow the closing quote, so a second argument or trailing text fails
        // here.
        assertEquals("the string ends the call", "')", url.substring(i));
        return value.toString();
    }

    private static WebView web(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static PartialSubmitActionForm.WebViewJavaScriptInterface partialBridge(MainActivity form) {
        // Every screen registers its bridge under the name "Android"; the cast picks that screen's
        // interface class.
        return (PartialSubmitActionForm.WebViewJavaScriptInterface) shadowOf(web(form, R.id.partial_action_from_web_veiw))
                .getJavascriptInterface("Android");
    }

    private static ApplicationView.WebViewJavaScriptInterface previewBridge(ApplicationView preview) {
        return (ApplicationView.WebViewJavaScriptInterface) shadowOf(web(preview, R.id.application_preview)).getJavascriptInterface("Android");
    }

    private static PrevTaskDeatil.WebViewJavaScriptInterface prevBridge(PrevTaskDeatil screen) {
        return (PrevTaskDeatil.WebViewJavaScriptInterface) shadowOf(web(screen, R.id.application_prev_task)).getJavascriptInterface("Android");
    }

    /** The text of the PDF that the document screen was handed (its "doc" extra). */
    private static String pdfText(Intent documentScreen) throws Exception {
        // The extra is JSON whose 'document' field holds the file's bytes in Base64.
        String document = new JSONObject(documentScreen.getStringExtra("doc")).getString("document");
        return new String(Base64.decode(document, Base64.DEFAULT), ISO_8859_1);
    }
}
