/*
 * Robolectric tests that drive the official's inbox search, application pull, pulled-application
 * list, enclosure setting and background upload through the app's own screens, then check the
 * database rows and the files the app kept. Each test signs in as an official through SignIn,
 * searches with Official, and acts on the cards that search leaves in the inbox, so a search must
 * come before any card action. Forms are filled by calling the action form page's bridge directly
 * with JSON. For the upload, the test switches the network off and on through SignIn.network, and
 * networkBack plays the system's part so the app's service runs.
 */
package com.org.ep.serviceplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.SettingActivity;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.fragments.ActionForm;
import com.org.ep.serviceplusapp.fragments.ViewPulledFargment;
import com.org.ep.serviceplusapp.model.PullApplicationModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Host;

/** The official's jobs (J25–J27, J32, J33 of the jobs list), from the main screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class OfficialJobsTest {
    /**
     * Names exactly as the service and task spinners list them; SignIn.select matches on this
     * text.
     */
    private static final String BIRTH = "Birth Certificate", INCOME = "Income Certificate";
    private static final String VERIFICATION = "Document Verification", SCRUTINY = "Income Scrutiny";

    /**
     * Runs before each test: Host.server() is called first, and external storage is marked
     * mounted, so j26 checks the shared folder and j33 writes report.jpg against mounted storage.
     */
    @Before
    public void setUp() {
        Host.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void j25_inboxListsTheChosenServiceVersionTasksAndTheirApplications() {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Spinner services = inbox.findViewById(R.id.spinner_service_list);
        Spinner versions = inbox.findViewById(R.id.spinner_version_no);
        Spinner tasks = inbox.findViewById(R.id.spinner_task_list);
        // The service, version and task lists fill in after requests come back, so the assertions
        // wait until the task spinner has entries.
        Host.waitUntil(() -> tasks.getCount() > 0);
        assertEquals(List.of(BIRTH, INCOME), SignIn.items(services));
        assertEquals(List.of("1"), SignIn.items(versions));
        // Income Certificate has a version "1" too: these are Birth Certificate's tasks.
        assertEquals(Set.of(VERIFICATION, "Certificate Approval"), Set.copyOf(SignIn.items(tasks)));

        SignIn.select(tasks, VERIFICATION);
        // Choosing a task shows the hold option, which is used a few steps later.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.hold_appl_layout).getVisibility());
        inbox.findViewById(R.id.searchBtn).performClick();
        Host.waitUntil(() -> Official.cards(inbox).size() == 2);
        assertEquals(List.of("NL/2026/00001 Pull", "NL/2026/00005 Pull"), Official.cards(inbox));

        // Tapping the tab toggles the search panel so the hold radio can be checked; the second
        // search then expects only the held application 00006.
        inbox.findViewById(R.id.item_search_tab_hide).performClick();
        ((RadioButton) inbox.findViewById(R.id.radioButton_hold_appl)).setChecked(true);
        inbox.findViewById(R.id.searchBtn).performClick();
        Host.waitUntil(() -> Official.cards(inbox).equals(List.of("NL/2026/00006 Pull")));

        // Income Certificate with version "2" and Field Enquiry finds nothing: the app shows a
        // toast and hides the result list.
        Official.search(inbox, INCOME, "2", "Field Enquiry");
        Host.waitUntil(() -> Host.texts(main).contains("toast: No Application Found!"));
        assertEquals(View.GONE, inbox.findViewById(R.id.search_application_list).getVisibility());
    }

    @Test
    public void j26_pullStoresFormViewsAndScriptsAndTheRefOpensTheActionForm() throws Exception {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);

        // The pull button is tapped directly, not through Official.pull, so the progress dialog
        // can be checked while the reply is still pending.
        Official.card(inbox, "NL/2026/00005").findViewById(R.id.download_appl_detail).performClick();
        // "Please wait..." holds the screen until the server replies, so the pull is not sent twice.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.waitUntil(() -> Host.texts(main).contains("toast: Successfully Application Pulled: NL/2026/00005"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Color.GREEN, Official.card(inbox, "NL/2026/00005").getCardBackgroundColor().getDefaultColor());
        PullApplicationModel row = Official.row("NL/2026/00005");
        // Status "1" with no saved date marks a row that has been pulled but not yet acted on.
        assertEquals("1", row.getSavedStatus());
        assertNull(row.getSavedDate());
        assertEquals("401", new JSONObject(row.getPulledJson()).getJSONObject("formTemplateDetail").getString("templId"));
        // The saved JSON comes prefilled: field 4015 already holds the reference number.
        assertEquals("NL/2026/00005", new JSONObject(row.getSavedJson()).getString("4015"));
        // The row keeps only a file name for the form view; stored reads that file from the app's
        // files.
        assertEquals("821", new JSONObject(stored(row.getApplFormViewJson())).getJSONArray("applFormEncl").getJSONObject(0)
                .getString("applicationAnnexureId"));
        // The script file is written after the pull toast, so the test polls; stored returns ""
        // until the file exists.
        Host.waitUntil(() -> stored("verification.js").contains("function verificationEnclosureCount"));
        // The form data stays in the app's own files: shared storage, which other apps read, holds none.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ServicePlus_JS").exists());
        // A pull alone opens no action form.
        assertNull(SignIn.opened(MainActivity.class));

        ((TextView) Official.card(inbox, "NL/2026/00001").findViewById(R.id.appRefNo)).performClick();
        Intent form = SignIn.started(MainActivity.class);
        assertEquals("actionform", form.getStringExtra("destination"));
        assertEquals("1", Official.row("NL/2026/00001").getSavedStatus());
        // Robolectric only records the start, so the test builds the action form from the recorded
        // intent.
        MainActivity actionForm = Robolectric.buildActivity(MainActivity.class, form).setup().get();
        assertTrue(SignIn.content(actionForm) instanceof ActionForm);
        assertEquals("NL/2026/00001", SignIn.text(actionForm, R.id.app_ref_no));

        Official.card(inbox, "NL/2026/00001").findViewById(R.id.download_appl_detail).performClick();
        Host.waitUntil(() -> Host.texts(main).contains("toast: NL/2026/00001 is already Pulled. "));
        // An empty filter map lists every stored row: a second pull of 00001 added none, so there
        // are still two.
        assertEquals(2, new DatabaseHandler(main).getApplicationList(Map.of()).size());
    }

    /**
     * Three rows end in three states: 00005 only pulled (Take Action), 00001 drafted (Draft) and
     * 00002 submitted online (status "6", Partially Submitted).
     */
    @Test
    public void j27_pulledApplicationsListsTheUsersRowsWithStatusAndSearch() {
        MainActivity main = SignIn.asOfficial();
        SignIn.tapMenu(main, "Pulled Application");
        assertTrue(SignIn.content(main) instanceof ViewPulledFargment);
        assertTrue(Host.texts(main).contains("There is no pulled Application!"));

        SignIn.tapMenu(main, "Inbox");
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);
        Official.pull(main, inbox, "NL/2026/00005");
        MainActivity form = Official.actionForm(inbox, "NL/2026/00001");
        Official.bridge(form).draftForm(Official.json("{'4011':'9','4012':'Seen','4013':'','4014':'','4015':'NL/2026/00001',"
                + "'4016':[],'4017':[]}"));
        Official.search(inbox, INCOME, "1", SCRUTINY, 1);
        Official.bridge(Official.actionForm(inbox, "NL/2026/00002")).submitForm(Official.json("{'4031':'9','4032':'240000',"
                + "'4033':'Income verified','4034':[{'applAnnxId':'841','nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''},"
                + "{'applAnnxId':'842','nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''}]}"));
        // Submitting online completes after the reply arrives, so the test waits for status "6"
        // rather than checking at once.
        Host.waitUntil(() -> "6".equals(Official.row("NL/2026/00002").getSavedStatus()));

        SignIn.tapMenu(main, "Pulled Application");
        View pulled = SignIn.content(main).getView();
        Host.waitUntil(() -> Official.cards(pulled).size() == 3);
        // Cards are expected in the order their applications were pulled.
        assertEquals(List.of("NL/2026/00005 Take Action", "NL/2026/00001 Draft", "NL/2026/00002 Partially Submitted"),
                Official.cards(pulled));
        // 0xFF00FFFF is opaque cyan, the Take Action card's colour.
        assertEquals(0xFF00FFFF, Official.card(pulled, "NL/2026/00005").getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.parseColor("#f1c40f"), Official.card(pulled, "NL/2026/00001").getCardBackgroundColor().getDefaultColor());
        assertFalse(Host.texts(main).contains("There is no pulled Application!"));

        EditText search = pulled.findViewById(R.id.editTextSearch_pulled);
        // Typing part of a reference filters the list as the text changes; "00002" leaves one
        // card.
        search.setText("00002");
        Host.waitUntil(() -> Official.cards(pulled).equals(List.of("NL/2026/00002 Partially Submitted")));
        search.setText("00001");
        Host.waitUntil(() -> Official.cards(pulled).equals(List.of("NL/2026/00001 Draft")));
        // The row that showed the indigo card's white text is rebound: its text is readable on yellow.
        assertFalse(Color.WHITE == ((TextView) Official.card(pulled, "NL/2026/00001").findViewById(R.id.appRefNo)).getCurrentTextColor());
    }

    /**
     * The checkbox state must outlive the screen: a second SettingActivity built from the same
     * intent shows it checked.
     */
    @Test
    public void j32_settingsRemembersDownloadEnclosuresAndThePullAsksForThem() throws Exception {
        MainActivity main = SignIn.asOfficial();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_setting).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_setting);
        Intent settings = SignIn.started(SettingActivity.class);
        CheckBox enclosures = Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.enclosure);
        assertFalse(enclosures.isChecked());
        enclosures.performClick();
        CheckBox again = Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.enclosure);
        assertTrue(again.isChecked());

        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);
        Official.pull(main, inbox, "NL/2026/00005");
        // The flag is stored as the text "true", not as a boolean.
        assertEquals("true", Official.row("NL/2026/00005").getDownEnclFlag());
        assertTrue(stored("5005_applform.txt").contains("\"documentName\":\"Birth_Register_Extract.pdf\""));
        assertFalse(new JSONObject(stored("5005_applform.txt")).getJSONArray("applFormEncl").getJSONObject(0).isNull("encl"));

        // Clicking the second settings screen's checkbox turns the option off again, so the next
        // pull stores "false" and keeps no enclosure content.
        again.performClick();
        Official.pull(main, inbox, "NL/2026/00001");
        assertEquals("false", Official.row("NL/2026/00001").getDownEnclFlag());
        assertTrue(new JSONObject(stored("5001_applform.txt")).getJSONArray("applFormEncl").getJSONObject(1).isNull("encl"));
    }

    /**
     * Offline submits are kept as status "5"; when the network returns, the service uploads each
     * such row. 00001 then leaves the table and moves to Certificate Approval, while 00002 stays
     * with status "6" and the server's result.
     */
    @Test
    public void j33_backgroundUploadSendsEachReadyRowAndLandsEachReplyOnItsRow() throws Exception {
        MainActivity main = SignIn.asOfficial();
        View inbox = SignIn.content(main).getView();
        Official.search(inbox, BIRTH, "1", VERIFICATION, 2);
        MainActivity birth5001 = Official.actionForm(inbox, "NL/2026/00001");
        MainActivity birth5005 = Official.actionForm(inbox, "NL/2026/00005");
        Official.search(inbox, INCOME, "1", SCRUTINY, 1);
        MainActivity income5002 = Official.actionForm(inbox, "NL/2026/00002");
        // The file's path goes into field 4014, joined to its caption by "-_-".
        File report = new File(Environment.getExternalStorageDirectory(), "report.jpg");
        Files.write(report.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});

        // Offline, the action form keeps each submitted action as Ready to Submit (J28's offline branch).
        NetworkInfo online = SignIn.network(null);
        // The returned network is kept in online so it can be restored once the offline submits
        // are done.
        Official.bridge(birth5001).submitForm(Official.json("{'4011':'9','4012':'Documents verified','4013':'12/09/2026','4014':'"
                + report + "-_-Site photo','4015':'NL/2026/00001','4016':[{'applAnnxId':'811','nextStatus':'A','rejectReasion':'',"
                + "'rejectReasonRemarks':''},{'applAnnxId':'812','nextStatus':'R','rejectReasion':'1','rejectReasonRemarks':'Blurred'}],"
                + "'4017':[]}"));
        Official.bridge(income5002).submitForm(Official.json("{'4031':'9','4032':'240000','4033':'Income verified','4034':["
                + "{'applAnnxId':'841','nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''},{'applAnnxId':'842','nextStatus':'A',"
                + "'rejectReasion':'','rejectReasonRemarks':''}]}"));
        assertTrue(Host.texts(income5002).contains("toast: You are Offline! Data saved as Ready to Submit mode."));
        assertEquals("5", Official.row("NL/2026/00001").getSavedStatus());
        assertEquals("5", Official.row("NL/2026/00002").getSavedStatus());

        SignIn.network(online);
        networkBack();
        // 00001's row is deleted after its upload while 00002's is kept, so the wait checks both.
        Host.waitUntil(() -> Official.rows("NL/2026/00001").isEmpty() && "6".equals(Official.row("NL/2026/00002").getSavedStatus()));
        JSONObject result = new JSONObject(Official.row("NL/2026/00002").getSubmitResultJson());
        assertEquals("NL/2026/00002", result.getString("applRefNo"));
        assertEquals("certificates/5002/Income_Certificate.pdf", result.getJSONArray("certDetails").getJSONObject(0).getString("filePath"));
        // 00005 was opened but not submitted, so the upload leaves it at status "1".
        assertEquals("1", Official.row("NL/2026/00005").getSavedStatus());
        Official.search(inbox, BIRTH, "1", "Certificate Approval");
        Host.waitUntil(() -> Official.cards(inbox).equals(List.of("NL/2026/00001 Pull")));

        // A refused upload (the session has ended) leaves the row Ready to Submit and touches no other row.
        SignIn.network(null);
        Official.bridge(birth5005).submitForm(Official.json("{'4011':'9','4012':'','4013':'12/10/2026','4014':'','4015':'NL/2026/00005',"
                + "'4016':[{'applAnnxId':'821','nextStatus':'A','rejectReasion':'','rejectReasonRemarks':''}],'4017':[]}"));
        SignIn.network(online);
        // Host.server() is called again before this upload, and the test then expects a "Please
        // login again" error log.
        Host.server();
        networkBack();
        Host.waitUntil(() -> ShadowLog.getLogsForTag("Error").stream().anyMatch(l -> l.msg.contains("Please login again")));
        // The refused row stays at status "5", and 00002's earlier result is untouched.
        assertEquals("5", Official.row("NL/2026/00005").getSavedStatus());
        assertEquals("6", Official.row("NL/2026/00002").getSavedStatus());
    }

    // ---- helpers: the host's part ----

    /** The system's part when the network comes back: the broadcast, then the service it starts runs. */
    private static void networkBack() {
        // Clearing first means the next started service can only come from the broadcast below.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A one-element array lets the lambda pass the found intent back out.
        Intent[] started = new Intent[1];
        Host.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // The started intent must carry "message" = "Connected".
        assertEquals("Connected", started[0].getStringExtra("message"));
        // Robolectric records service starts but runs none, so the test creates AppSchedular from
        // the intent and calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(AppSchedular.class, started[0]).create().startCommand(0, 1);
    }

    // ---- what the app stored ----

    private static String stored(String name) {
        try {
            // Files live in ServicePlus_JS under the app's private files directory, the folder j26
            // checks is absent from shared storage.
            return Files.readString(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ServicePlus_JS"), name).toPath());
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as "", so checks with contains or JSONObject fail
            // instead of throwing IOException, and polls simply wait.
            return "";
        }
    }
}
