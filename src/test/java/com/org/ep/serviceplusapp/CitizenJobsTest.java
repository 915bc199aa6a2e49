/*
 * Robolectric tests that sign in, drive the citizen's drawer entries and service list on the main
 * screen, and check the screens, toasts, dialogs, intents, files and notifications that result.
 * Replies from the network come back asynchronously, so each step that depends on one polls with
 * Host.waitUntil instead of asserting at once. Pages shown in a WebView are checked by fetching
 * the WebView's last loaded URL with its extra headers over HttpURLConnection and reading the HTML
 * with regular expressions. The JavaScript bridge objects are then called by hand with arguments
 * taken from that HTML. The helpers at the end read lists and tap services, recreate fragment
 * views, hold back request replies, feed QR codes to the scanner, and parse and post pages;
 * SignIn, Host and QrCodes supply sign-in, network, text-collection and camera control.
 */
package com.org.ep.serviceplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.org.ep.serviceplusapp.core.DocumentEnclosureView;
import com.org.ep.serviceplusapp.core.FilterService;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.OfflineLogin;
import com.org.ep.serviceplusapp.core.ScanActivity;
import com.org.ep.serviceplusapp.core.SetDefaultState;
import com.org.ep.serviceplusapp.core.TrackApplicationStatus;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.core.ViewIncompleteFormApplicationActivity;
import com.org.ep.serviceplusapp.data.BaseItem;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.fragments.CitizenChangePassword;
import com.org.ep.serviceplusapp.fragments.CitizenEditProfile;
import com.org.ep.serviceplusapp.fragments.HomeFragment;
import com.org.ep.serviceplusapp.fragments.UpdateKYCDetail;
import com.org.ep.serviceplusapp.user_menu.ApplyServiceWebView;
import com.org.ep.serviceplusapp.utils.AuthPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import pl.melraro.multilevellistview.MultiLevelListView;
import portal.PortalServer;

/** The citizen's jobs (J12–J24 of the jobs list), from the main screen's drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen, so that every service of a tab is laid out
public class CitizenJobsTest {
    /**
     * Runs before every test: calls Host.server() and marks external storage as mounted, so app
     * code that checks the storage state before writing finds it available. The downloads in j14
     * and the exports in j19 are read back from under the external storage directory.
     */
    @Before
    public void setUp() {
        Host.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void j12_mainScreenDrawerOptionsLogoutAndExit() {
        // SignIn.asCitizen returns the main activity already signed in; the drawer and header are
        // read from it directly.
        MainActivity main = SignIn.asCitizen();
        MultiLevelListView menu = main.findViewById(R.id.multiLevelMenu);
        List<String> names = new ArrayList<>();
        // Reads the names through the menu's adapter, not from laid-out rows, so every entry is
        // counted even if the drawer is closed.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(((BaseItem) menu.getAdapter().getItem(i)).getName());
        }
        // A list comparison, so both the ten names and their order must match.
        assertEquals(List.of("Edit Profile", "Change Password", "Update eKYC", "View Services", "Track Application",
                "Re-Validate Payment", "View Incomplete Application", "Manage PIN", "Scan QR Code", "Logout"), names);
        // Position 9 is the last of the ten entries above, the Logout row; a null convertView
        // makes the adapter build a fresh row to inspect.
        ImageView icon = menu.getAdapter().getView(9, null, menu).findViewById(R.id.sideIcon);
        // getCreatedFromResId tells which drawable resource the icon was inflated from, so this
        // checks the resource itself rather than pixels.
        assertEquals(R.drawable.ic_logout, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Asha Verma", ((TextView) main.findViewById(R.id.header_user_name)).getText().toString());
        assertEquals("Citizen", ((TextView) main.findViewById(R.id.header_user_role)).getText().toString());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // For this account both the settings and the filter actions are hidden; in j16 another
        // account sees the filter action.
        assertFalse(toolbar.getMenu().findItem(R.id.action_setting).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.filter_service).isVisible());

        // The first back press only warns with a toast, and the second asks for confirmation in a
        // dialog. Dismissing that dialog leaves the activity running for the rest of the test.
        main.onBackPressed();
        assertTrue(Host.texts(main).contains("toast: Please click BACK again to exit."));
        main.onBackPressed();
        assertTrue(Host.texts(main).contains("Are you sure you want to close the application?"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // SignIn.network(null) takes the device offline and returns the previous network info,
        // which is handed back at the restore step so the Logout tap runs online.
        NetworkInfo online = SignIn.network(null);
        // The fragment is captured before the tap so that assertSame can show the offline tap left
        // the content unchanged, not merely that a toast appeared.
        Fragment before = SignIn.content(main);
        SignIn.tapMenu(main, "Track Application");
        assertTrue(Host.texts(main).contains("toast: You are Offline!"));
        assertSame(before, SignIn.content(main));
        SignIn.network(online);
        // Logout must both start the login screen and finish the main activity; SignIn.next reads
        // the next started intent.
        SignIn.tapMenu(main, "Logout");
        assertEquals(UserLogin.class.getName(), SignIn.next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Tests the service list of the default state, its search box, the banner pager and its image
     * cache, and a restart while offline that shows cached data.
     */
    @Test
    public void j13_servicesOfTheDefaultStateSortedSearchableWithBannersAndOfflineCache() {
        MainActivity main = SignIn.asCitizen();
        // The list fills in after the reply arrives, so the test waits for all five rows before
        // comparing names in alphabetical order.
        Host.waitUntil(() -> services(main).size() == 5);
        assertEquals(List.of("Birth Certificate", "Caste Certificate", "Income Certificate", "National Scholarship",
                "Passport Verification"), services(main));
        ((EditText) SignIn.content(main).getView().findViewById(R.id.editTextSearch_service)).setText("certificate;north");
        // The search text narrows the five services to three rows; the wait polls because
        // filtering may update the list after setText returns.
        Host.waitUntil(() -> services(main).size() == 3);

        ViewPager banners = SignIn.content(main).getView().findViewById(R.id.pager);
        // Waits for the pager to have two pages and for the database to hold two stored images;
        // the second condition is what makes the later offline restart able to show banners.
        Host.waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2
                && new DatabaseHandler(main).getImagList().size() == 2);
        // bannerWidth returns the intrinsic width of the first decoded banner image, so 320 means
        // an image has actually been loaded into a view, not just queued.
        Host.waitUntil(() -> bannerWidth(banners) == 320);
        Fragment tab = SignIn.content(main);
        // Recreating the view on the same fragment checks that the banners load again into the new
        // view rather than only into the first one.
        viewAgain(tab);
        Host.waitUntil(() -> bannerWidth(tab.getView().findViewById(R.id.pager)) == 320);

        SignIn.network(null);
        // A new main activity with the same intent, built while offline, must announce the offline
        // state and still show the five services and a banner, all from what was stored earlier.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        Host.waitUntil(() -> Host.texts(again).contains("toast: You are presently offline. Data has not been synchornized. "));
        Host.waitUntil(() -> services(again).size() == 5);
        ViewPager stored = SignIn.content(again).getView().findViewById(R.id.pager);
        Host.waitUntil(() -> bannerWidth(stored) == 320);
    }

    /**
     * Tests applying for a service that opens the form page directly, a service with a document
     * template that is downloaded first, a template with no file, and a tap while offline.
     */
    @Test
    public void j14_applyForAPlainServiceAndOneWithATemplate() throws Exception {
        MainActivity main = SignIn.asCitizen();
        Host.waitUntil(() -> services(main).size() == 5);

        // tapService searches by name and taps the matching row; with no template this opens the
        // application web page at once.
        tapService(main, "Birth Certificate");
        ApplyServiceWebView page = SignIn.opens(ApplyServiceWebView.class);
        WebView web = page.findViewById(R.id.wv_apply_service);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/state1/renderApplicationForm.do?serviceId=101&"));
        // Fetching the loaded URL with the WebView's extra headers shows what the page would
        // render, since Robolectric runs no web content.
        assertTrue(fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null).contains("Application Form: Birth Certificate"));
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // This service has a template, so a dialog listing the document appears instead of the
        // form page.
        tapService(main, "Income Certificate");
        assertTrue(Host.texts(main).contains("Income Affidavit Format"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.docAction).performClick();
        File template = new File(Environment.getExternalStorageDirectory(), "ServicePlus_Doc/Income_Affidavit.pdf");
        Host.waitUntil(() -> Host.texts(main).contains("toast: Downloaded Path : " + template));
        // The file is read as ISO-8859-1, so the binary bytes come back one character each and the
        // PDF signature can be compared as text.
        assertTrue(text(template).startsWith("%PDF"));
        // The dialog's positive button continues to the form, carrying this service's id 102 as
        // the serviceId extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(102, SignIn.next(main).getIntExtra("serviceId", 0));
        tapService(main, "Caste Certificate");  // its template names a document but no file
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.docAction).performClick();
        assertTrue(Host.texts(main).contains("toast: Document not found!"));

        // While offline, tapping a service only shows a toast.
        SignIn.network(null);
        tapService(main, "Birth Certificate");
        assertTrue(Host.texts(main).contains("toast: You are presently offline"));
    }

    @Test
    public void j15_setTheDefaultStateThenItsServicesAreListed() {
        // This account has no default state, so signing in asks for one and starts the
        // default-state screen; that intent is reused for both screens built below.
        MainActivity main = SignIn.asUser("Central Services", "citizen1000", "Citizen@456");
        assertTrue(Host.texts(main).contains("toast: Please set the Default State"));
        Intent setting = SignIn.started(SetDefaultState.class);
        // The server does not answer: saving without a state list asks for a state.
        AuthPreferences instance = new AuthPreferences(main);
        // The real base URL is saved so it can be put back once the failing screen has been
        // checked.
        String address = instance.getBaseUrl();
        instance.setBaseUrl("http://127.0.0.1:9/");
        SetDefaultState down = Robolectric.buildActivity(SetDefaultState.class, setting).setup().get();
        // Waits until the failed requests have finished, so the click below runs with no state
        // list loaded.
        Host.waitUntil(SignIn::requestsDone);
        down.findViewById(R.id.setDefaultStateBtn).performClick();
        assertTrue(Host.texts(down).contains("toast: Please select the State"));
        // The address must be restored before the second screen is built, because that screen
        // loads its state list when it is set up.
        instance.setBaseUrl(address);
        SetDefaultState set = Robolectric.buildActivity(SetDefaultState.class, setting).setup().get();
        Spinner states = set.findViewById(R.id.spinner_state_list);
        Host.waitUntil(() -> states.getCount() == 4);
        // Saving with nothing chosen yet gives the same toast as having no list at all.
        set.findViewById(R.id.setDefaultStateBtn).performClick();
        assertTrue(Host.texts(set).contains("toast: Please select the State"));
        // Position 2 of the four entries is Southland, as the next line asserts; saving then opens
        // the main screen for that state.
        states.setSelection(2);
        assertEquals("Southland", states.getSelectedItem());
        set.findViewById(R.id.setDefaultStateBtn).performClick();

        MainActivity southland = SignIn.opens(MainActivity.class);
        // Southland's services differ from the default state's list in j13, which shows the new
        // default took effect.
        Host.waitUntil(() -> services(southland).size() == 4);
        assertEquals(List.of("Land Record Copy", "National Scholarship", "Passport Verification", "Trade Licence"),
                services(southland));
    }

    /**
     * Tests the state filter: choosing another state adds a tab for it, reopening the filter keeps
     * the choice, clearing the filter drops the tab, and the state list is shown from cache when
     * offline.
     */
    @Test
    public void j16_filterByAnotherStateAddsItsTabAndClearingRemovesIt() throws Exception {
        // This account, unlike the citizen in j12, sees the filter action in the toolbar.
        MainActivity main = SignIn.asUser("Central Services", "citizen1", "Citizen@123");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.filter_service).isVisible());
        shadowOf(main).clickMenuItem(R.id.filter_service);
        // The filter intent is kept so that the same screen can be rebuilt offline at the end of
        // the test.
        Intent filterIntent = SignIn.next(main);
        FilterService filter = Robolectric.buildActivity(FilterService.class, filterIntent).setup().get();
        ListView states = filter.findViewById(R.id.list_view);
        Host.waitUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() == 2);
        assertTrue(Host.texts(filter).contains("Default State: Northland"));
        // performItemClick checks the first state in the list; the filter button then restarts the
        // main screen with that state added.
        states.performItemClick(states.getAdapter().getView(0, null, states), 0, 0);
        filter.findViewById(R.id.setFilterBtn).performClick();

        MainActivity filtered = SignIn.opens(MainActivity.class);
        HomeFragment home = (HomeFragment) filtered.getSupportFragmentManager().findFragmentById(R.id.flContent);
        ViewPager tabs = home.getView().findViewById(R.id.viewpager);
        // The chosen state appears as the second tab, and that tab is the one selected.
        assertEquals("Southland", tabs.getAdapter().getPageTitle(1));
        assertEquals(1, tabs.getCurrentItem());
        Host.waitUntil(() -> services(filtered).size() == 2);
        assertEquals(List.of("Land Record Copy", "Trade Licence"), services(filtered));
        Host.waitUntil(() -> new DatabaseHandler(filtered).getImagList().size() == 2);
        Fragment state = SignIn.content(filtered);
        viewAgain(state);
        Host.waitUntil(() -> bannerWidth(state.getView().findViewById(R.id.pager)) == 320);
        // With no menu tap, the main screen is built and destroyed before its replies arrive; the
        // test fails if handling the late replies throws.
        leaveBeforeReplies(filtered.getIntent(), null);

        // Opened again, the chosen state is checked and kept when the filter is set without a tap.
        shadowOf(filtered).clickMenuItem(R.id.filter_service);
        FilterService again = Robolectric.buildActivity(FilterService.class, SignIn.next(filtered)).setup().get();
        ListView checked = again.findViewById(R.id.list_view);
        // The earlier choice is restored as the checked item when the filter screen opens again.
        Host.waitUntil(() -> checked.getCheckedItemPosition() == 0);
        again.findViewById(R.id.setFilterBtn).performClick();
        // Setting the filter without a tap still passes the kept selection in the selected_state
        // extra.
        assertEquals("10,20", SignIn.started(MainActivity.class).getStringExtra("selected_state"));

        // Clearing the filter starts a main screen with only the default tab and its five
        // services.
        shadowOf(filtered).clickMenuItem(R.id.clear_filter_service);
        MainActivity cleared = SignIn.opens(MainActivity.class);
        HomeFragment one = (HomeFragment) cleared.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals(1, ((ViewPager) one.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        Host.waitUntil(() -> services(cleared).size() == 5);

        SignIn.network(null);
        // Rebuilt from the saved intent while offline, the filter screen shows a toast and still
        // lists the two states from its cache.
        FilterService cached = Robolectric.buildActivity(FilterService.class, filterIntent).setup().get();
        assertTrue(Host.texts(cached).contains("toast: You are presently offline"));
        assertEquals(2, ((ListView) cached.findViewById(R.id.list_view)).getCount());
    }

    /**
     * Tests tracking an application: the reference suggestions, the empty-field check, the
     * advanced search that fills the field, the status screen, and replies arriving after the
     * screen is gone.
     */
    @Test
    public void j17_trackAnApplicationFoundByAdvanceSearch() throws Exception {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "Track Application");
        View track = SignIn.content(main).getView();
        AutoCompleteTextView ref = track.findViewById(R.id.search_appl_ref_number);
        // The suggestion adapter is set only once the reference list has arrived, hence the wait
        // before counting its five entries.
        Host.waitUntil(() -> ref.getAdapter() != null);
        assertEquals(5, ref.getAdapter().getCount());
        track.findViewById(R.id.track_status_btn).performClick();
        assertTrue(Host.texts(main).contains("toast: Please enter Application Reference Number."));

        track.findViewById(R.id.advance_search_btn).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        Spinner service = search.findViewById(R.id.adv_serch_service_spinner);
        Spinner appl = search.findViewById(R.id.adv_serch_app_spinner);
        // The service spinner fills asynchronously; choosing its second entry triggers a request
        // for that service's applications.
        Host.waitUntil(() -> service.getCount() == 2);
        assertEquals(View.VISIBLE, search.findViewById(R.id.adv_serch_state_spinner).getVisibility());
        service.setSelection(1);
        // The wait also checks the second application entry, so it does not pass on a list left
        // over from an earlier load.
        Host.waitUntil(() -> appl.getCount() == 2 && "NL/2026/00004".equals(appl.getItemAtPosition(1)));
        appl.setSelection(0);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog writes the chosen reference into the search field; that may happen
        // after the click returns, hence the wait.
        Host.waitUntil(() -> "NL/2026/00002".equals(ref.getText().toString()));
        track.findViewById(R.id.track_status_btn).performClick();

        TrackApplicationStatus status = SignIn.opens(TrackApplicationStatus.class);
        List<String> shown = Host.texts(status);
        assertTrue(shown.toString(), shown.containsAll(List.of("NL/2026/00002", "Income Certificate", "Asha Verma",
                "Under Process", "Application Submission", "Submitted", "Submitted by the applicant")));
        TextView applStatus = status.findViewById(R.id.track_appl_curr_status);
        // The current-status label's background is a plain ColorDrawable, and for this status it
        // is yellow.
        assertEquals(Color.YELLOW, ((ColorDrawable) applStatus.getBackground()).getColor());
        // The same tracking flow is repeated with replies held back until the screens are
        // destroyed.
        leaveBeforeReplies(main.getIntent(), "Track Application");
    }

    /**
     * Tests that the revalidation page is loaded with the session headers and that the server
     * accepts them.
     */
    @Test
    public void j18_revalidatePaymentPageOpensWithTheSessionHeaders() throws Exception {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "Re-Validate Payment");
        WebView web = SignIn.content(main).getView().findViewById(R.id.revalidateWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/state1/verifyPendingApl.do?OWASP_CSRFTOKEN="));
        // USER_SIGN is one of the headers passed to the WebView; the fetch below sends all of
        // them.
        assertEquals("1001", shadowOf(web).getLastAdditionalHttpHeaders().get("USER_SIGN"));
        String page = fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null);
        // fetch prefixes the body with the status code, so "200 " at the start shows the request
        // was accepted.
        assertTrue(page, page.startsWith("200 ") && page.contains("NL/2026/00002 Income Certificate"));
    }

    /**
     * Tests the incomplete-application list and the edit page's JavaScript bridge: viewing an
     * enclosure and an upload, exporting two PDFs, link handling, a missing enclosure, and leaving
     * for the service list.
     */
    @Test
    public void j19_incompleteApplicationEditPageAndItsBridge() throws Exception {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "View Incomplete Application");
        RecyclerView list = SignIn.content(main).getView().findViewById(R.id.recycler_view_incomplete_appl);
        // Waits for both rows, then checks their texts among everything shown on the main screen.
        Host.waitUntil(() -> list.getChildCount() == 2);
        assertTrue(Host.texts(main).containsAll(List.of("NL/2026/00003", "NL/2026/00004", "Birth Certificate")));
        list.getChildAt(0).findViewById(R.id.appl_ref_no).performClick();
        ViewIncompleteFormApplicationActivity form = SignIn.opens(ViewIncompleteFormApplicationActivity.class);
        WebView web = form.findViewById(R.id.wv_incompleteformstatus);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/state1/editApplicationForm.do?") && url.contains("&serviceId=101&")
                && url.endsWith("&applicationRefNo=NL/2026/00003"));
        // bridgeCalls maps each button label on the fetched page to the argument its onclick
        // passes, so the bridge methods get the same values a tap would send.
        Map<String, String> calls = bridgeCalls(fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null));
        ViewIncompleteFormApplicationActivity.WebViewJavaScriptInterface android =
                (ViewIncompleteFormApplicationActivity.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");

        // Viewing a document opens the enclosure screen, whose PDF view becomes visible once the
        // file is loaded; its content description reports the page count.
        android.androidFucCallViewDoc(calls.get("View Hospital_Discharge_Summary.pdf"));
        DocumentEnclosureView annexure = SignIn.opens(DocumentEnclosureView.class);
        View pdf = annexure.findViewById(R.id.pdfView);
        Host.waitUntil(() -> pdf.getVisibility() == View.VISIBLE);
        assertEquals("PDF document: 1 page(s)", pdf.getContentDescription());
        // An uploaded image opens the same screen, with the image view visible and a drawable set
        // instead.
        android.androidFucCallViewFileUpload(calls.get("View Applicant_Signature.png"));
        DocumentEnclosureView upload = SignIn.opens(DocumentEnclosureView.class);
        ImageView image = upload.findViewById(R.id.imageView);
        Host.waitUntil(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);

        // Both exports write into the same folder under external storage; the files are read back
        // as text to find their titles.
        android.androidFucCallExportToPdf(calls.get("Export to PDF"));
        android.androidFucCallExportToPdfAck(calls.get("Acknowledgment"));
        File docs = new File(Environment.getExternalStorageDirectory(), "ServicePlus_Doc");
        assertTrue(text(new File(docs, "Annexure.pdf")).contains("(Application NL/2026/00003)"));
        assertTrue(text(new File(docs, "Acknowledgment.pdf")).contains("(Application NL/2026/00003 for Birth Certificate)"));
        NotificationManager notices = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the first notification recorded, which must be titled after the
        // acknowledgment file.
        assertEquals("Acknowledgment.pdf", shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // A link to another host opens without the session headers and the bridge; the portal's pages get both.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://payments.example.org/pay?ref=NL/2026/00003");
        // Headers and the bridge are re-checked after each navigation, since one WebView serves
        // both hosts.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        assertNull(shadowOf(web).getJavascriptInterface("Android"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertEquals("1001", shadowOf(web).getLastAdditionalHttpHeaders().get("USER_SIGN"));
        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));

        // An argument matching no enclosure gives a toast instead of opening a screen.
        android.androidFucCallViewDoc("5003");
        assertTrue(Host.texts(form).contains("toast: Enclosure not found!"));
        // The service-list call restarts the main screen toward the service list and closes the
        // form.
        android.androidFucCallServiceList(calls.get("Apply for another service"));
        assertEquals("applyforservice", SignIn.next(form).getStringExtra("destination"));
        assertTrue(form.isFinishing());
    }

    /**
     * Tests the change-password page: a wrong old password, a successful change, the old password
     * failing once changed, and the close call.
     */
    @Test
    public void j20_changePasswordPagePostsBackAndClosesToTheMainScreen() throws Exception {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "Change Password");
        WebView web = SignIn.content(main).getView().findViewById(R.id.changePasswordWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/state1/mobileAppChangePwd?OWASP_CSRFTOKEN="));
        String page = fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null);
        // The hidden fields carry the session the server expects back; the visible fields are
        // added to the same map before posting.
        Map<String, String> form = hiddenFields(page);
        form.put("oldPassword", "Wrong@123");
        form.put("newPassword", "Changed@2027");
        form.put("confirmPassword", "Changed@2027");
        // The posts send no headers and rely on the hidden fields alone.
        assertTrue(fetch(action(url, page), null, form).contains("Old password does not match."));
        form.put("oldPassword", "Citizen@123");
        String done = fetch(action(url, page), null, form);
        assertTrue(done, done.contains("Your password has been changed.") && done.contains("Android.androidFucClose()"));
        // The earlier password now fails, which shows the change was stored and not just
        // acknowledged.
        form.put("oldPassword", "Citizen@123");
        assertTrue(fetch(action(url, page), null, form).contains("Old password does not match."));

        ((CitizenChangePassword.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).androidFucClose();
        // Closing through the bridge starts the main screen toward the service list and finishes
        // the current one.
        Intent home = SignIn.next(main);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("applyforservice", home.getStringExtra("destination"));
        assertTrue(main.isFinishing());
    }

    /**
     * Tests the citizen's profile page: a rejected mobile number, a saved edit, and the close
     * call.
     */
    @Test
    public void j21_editProfileOnTheCitizensPage() throws Exception {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "Edit Profile");
        WebView web = SignIn.content(main).getView().findViewById(R.id.citizenProfileWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/state1/mobileAppCitizenProfileEdit?OWASP_CSRFTOKEN="));
        String page = fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null);
        Map<String, String> form = hiddenFields(page);
        form.put("name", "Asha V. Verma");
        form.put("email", "asha@example.org");
        form.put("mobile", "90000");
        assertTrue(fetch(action(url, page), null, form).contains("Please enter a valid mobile number."));
        form.put("mobile", "9000000011");
        assertTrue(fetch(action(url, page), null, form).contains("Android.androidFucClose()"));
        // A fresh GET of the page must show the new name, proving the post was saved.
        assertTrue(fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null).contains("value=\"Asha V. Verma\""));
        ((CitizenEditProfile.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).androidFucClose();
        assertEquals("applyforservice", SignIn.next(main).getStringExtra("destination"));
    }

    /**
     * Tests a government user's profile page, which has its own close call leading to the inbox
     * instead of the service list.
     */
    @Test
    public void j21_aDeoEditsTheProfileOnTheGovernmentUsersPage() throws Exception {
        MainActivity deo = SignIn.asUser("Northland Services", "deo1", "Deo@12345");
        SignIn.tapMenu(deo, "Edit Profile");
        WebView web = SignIn.content(deo).getView().findViewById(R.id.citizenProfileWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/state1/mobileAppGovernmentUserEdit?OWASP_CSRFTOKEN="));
        // The page must call the government close method, not the citizen's.
        assertTrue(fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null).contains("Android.androidGovModifyUserClose()"));
        ((CitizenEditProfile.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).androidGovModifyUserClose();
        Intent inbox = SignIn.next(deo);
        assertEquals("inbox", inbox.getStringExtra("destination"));
        // Building the main screen from the inbox intent ends with a toast that there is no
        // service list.
        MainActivity after = Robolectric.buildActivity(MainActivity.class, inbox).setup().get();
        Host.waitUntil(() -> Host.texts(after).contains("toast: No Service List Found"));
        // SignIn.opened returns null here, meaning no login screen was started, so this account
        // stays signed in.
        assertNull(SignIn.opened(UserLogin.class));
    }

    /**
     * Tests the eKYC page: the progress message that lasts until loading ends, the page content,
     * and the close call.
     */
    @Test
    public void j22_updateEkycPageOpensWithTheHeadersAndClosesToTheMainScreen() throws Exception {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "Update eKYC");
        WebView web = SignIn.content(main).getView().findViewById(R.id.updateKycWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/state1/updateKycDetails.do?OWASP_CSRFTOKEN="));
        String page = fetch(url, shadowOf(web).getLastAdditionalHttpHeaders(), null);
        assertTrue(page, page.contains("Name: Asha Verma") && page.contains("Android.androidFucClose()"));
        // The progress message stays until the WebView client is told the page has finished, which
        // the test does by hand because nothing loads under Robolectric.
        assertTrue(Host.texts(main).contains("Please wait..."));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(Host.texts(main).contains("Please wait..."));
        ((UpdateKYCDetail.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).androidFucClose();
        assertEquals("applyforservice", SignIn.next(main).getStringExtra("destination"));
        assertTrue(main.isFinishing());
    }

    /**
     * Tests PIN setting: a wrong password is refused, the right one sets the PIN, another
     * account's login does not set a PIN for this user, and the PIN set unlocks.
     */
    @Test
    public void j23_managePinNeedsThePasswordAndTheNewPinUnlocks() {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "Manage PIN");
        View pin = SignIn.content(main).getView();
        TextView msg = pin.findViewById(R.id.msg);
        // The login field is prefilled with this user's account value, as the assertion shows.
        assertEquals("1001", ((TextView) pin.findViewById(R.id.manage_input_email)).getText().toString());
        ((EditText) pin.findViewById(R.id.manage_input_password)).setText("Wrong@123");
        ((EditText) pin.findViewById(R.id.manage_input_pin)).setText("4321");
        pin.findViewById(R.id.manage_button).performClick();
        Host.waitUntil(() -> "Password does not match.".equals(msg.getText().toString()));
        ((EditText) pin.findViewById(R.id.manage_input_password)).setText("Citizen@123");
        pin.findViewById(R.id.manage_button).performClick();
        Host.waitUntil(() -> "PIN Generated successfully.".equals(msg.getText().toString()));
        // Another account's login and password set no PIN for this user.
        ((EditText) pin.findViewById(R.id.manage_input_email)).setText("deo1");
        ((EditText) pin.findViewById(R.id.manage_input_password)).setText("Deo@12345");
        ((EditText) pin.findViewById(R.id.manage_input_pin)).setText("5678");
        pin.findViewById(R.id.manage_button).performClick();
        // The other account's valid password is still refused here, so the PIN stays as first set.
        Host.waitUntil(() -> "Password does not match.".equals(msg.getText().toString()));

        // Unlocking with the first PIN, not the rejected one, leads to the main screen.
        OfflineLogin unlock = SignIn.pinScreen();
        SignIn.unlock(unlock, "4321");
        assertEquals(MainActivity.class.getName(), SignIn.next(unlock).getComponent().getClassName());
    }

    /**
     * Tests the QR reader: a signed code with a link and the share action, an unsigned code, a tap
     * when no app can open the link, secure links, and a signed code without a link.
     */
    @Test
    public void j24_scanAServerSignedQrCodeFromTheMenuAndAnUnsignedOne() throws Exception {
        MainActivity main = SignIn.asCitizen();
        SignIn.tapMenu(main, "Scan QR Code");
        View reader = SignIn.content(main).getView();
        // PortalServer.signQr makes a code the app accepts as signed; the reader then shows the
        // text and the link in separate views.
        String signed = PortalServer.signQr("Birth certificate NL/2026/00001 is genuine. http://127.0.0.1/verify/NL-2026-00001");
        scan(main, reader, signed);
        assertEquals("Birth certificate NL/2026/00001 is genuine. ",
                ((TextView) reader.findViewById(R.id.decrypt_qr_code_text)).getText().toString());
        // The link view shows the address without its scheme.
        assertEquals("127.0.0.1/verify/NL-2026-00001", ((TextView) reader.findViewById(R.id.url_textView)).getText().toString());
        View share = reader.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Sharing starts a chooser whose wrapped send intent carries the link in its text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("127.0.0.1/verify/NL-2026-00001"));

        scan(main, reader, "UNSIGNED-CODE-42");
        assertEquals("This is not a server signed QR code.\n\nUNSIGNED-CODE-42",
                ((TextView) reader.findViewById(R.id.decrypt_qr_code_text)).getText().toString());
        // For an unsigned code, a warning is prepended to the raw text and the link view stays
        // empty.
        assertEquals("", ((TextView) reader.findViewById(R.id.url_textView)).getText().toString());
        // A tap opens the text's second word as a link; when no app opens it, the user is told so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an activity fail when nothing can handle the
        // intent, which is what brings up the toast.
        reader.findViewById(R.id.decrypt_qr_code_text).performClick();
        assertTrue(Host.texts(main).contains("toast: No app found to open this link."));

        // Secure links, signed or not, and a signed code without a link.
        scan(main, reader, PortalServer.signQr("Income certificate NL/2026/00002 is genuine. https://127.0.0.1/verify/NL-2026-00002"));
        // The https scheme is removed from the link just as http is, for signed and unsigned codes
        // alike.
        assertEquals("127.0.0.1/verify/NL-2026-00002", ((TextView) reader.findViewById(R.id.url_textView)).getText().toString());
        scan(main, reader, "Visit https://example.org/info");
        assertEquals("example.org/info", ((TextView) reader.findViewById(R.id.url_textView)).getText().toString());
        scan(main, reader, PortalServer.signQr("Caste certificate NL/2026/00007 issued to Asha Verma is genuine."));
        // A signed code with no link is shown whole.
        assertEquals("Caste certificate NL/2026/00007 issued to Asha Verma is genuine.",
                ((TextView) reader.findViewById(R.id.decrypt_qr_code_text)).getText().toString());
    }

    // ---- helpers: the user's part ----

    /** The names of the services that the current tab shows. */
    private static List<String> services(MainActivity main) {
        // Only rows that are laid out are children of the RecyclerView; the tall screen set in the
        // class annotation keeps every service of a tab laid out.
        RecyclerView list = SignIn.content(main).getView().findViewById(R.id.recycler_apply_for_service_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.serviceName)).getText().toString());
        }
        return names;
    }

    /** Searches for a service by its name and taps it. */
    private static void tapService(MainActivity main, String name) {
        ((EditText) SignIn.content(main).getView().findViewById(R.id.editTextSearch_service)).setText(name);
        RecyclerView list = SignIn.content(main).getView().findViewById(R.id.recycler_apply_for_service_list);
        // Waits until every item the adapter holds is laid out as a row, so a match is not missed
        // because the list has not caught up with the search.
        Host.waitUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.serviceName);
            if (name.equals(title.getText().toString())) {
                title.performClick();
                // Idling the main looper runs the work posted by the click, such as the dialog or
                // started activity that callers inspect next.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test at once when no visible row carries exactly this name.
        throw new AssertionError("no service " + name);
    }

    /**
     * Returns the intrinsic width of the first page whose image has a drawable, or 0 while none
     * has loaded, so callers can poll it until it equals 320.
     */
    private static int bannerWidth(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.image);
            if (image.getDrawable() != null) {
                return image.getDrawable().getIntrinsicWidth();
            }
        }
        return 0;
    }

    // ---- helpers: the host's part (camera, network, storage) ----

    /** Makes the fragment's view again on the same fragment, as a return from the back stack does. */
    private static void viewAgain(Fragment fragment) {
        // Detaching destroys the fragment's view and attaching builds a new one; commitNow makes
        // each step finish before the next line runs.
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /**
     * Opens the main screen (and the menu's screen) while the network holds back its requests,
     * leaves it (the screen is destroyed), then lets the requests go and takes their replies.
     */
    private static void leaveBeforeReplies(Intent intent, String menu) throws Exception {
        // The queue is stopped before the screen is built, so every request it sends waits and no
        // reply can reach the screen while it is alive.
        RequestQueue queue = SignIn.queue();
        queue.stop();
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, intent).setup();
        if (menu != null) {
            SignIn.tapMenu(left.get(), menu);
        }
        // The screen is driven through pause, stop and destroy before the queue restarts, so the
        // replies only arrive after destruction.
        left.pause().stop().destroy();
        queue.start();
        // Waits for all released requests to finish; a handler that fails on the destroyed screen
        // shows up during this wait.
        Host.waitUntil(SignIn::requestsDone);
    }

    /** Scan button, then the camera sees a QR code of the text. */
    private static void scan(MainActivity main, View reader, String text) throws Exception {
        // The scan button starts the scan activity; QrCodes.scan runs that intent and makes its
        // camera see a code holding the text.
        reader.findViewById(R.id.btn_scan).performClick();
        QrCodes.scan(ScanActivity.class, SignIn.next(main), text);
    }

    private static String text(File file) throws Exception {
        // ISO-8859-1 turns every byte into exactly one character, so PDF bytes are kept as they
        // are for the startsWith and contains checks.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    // ---- helpers: the page's part (no JavaScript runs under Robolectric) ----

    /** The page's bridge calls by the label of the button that makes them. */
    private static Map<String, String> bridgeCalls(String page) {
        Map<String, String> calls = new HashMap<>();
        // Matches buttons of the form onclick="Android.method('argument')">label<. For example, a
        // button whose onclick passes 7 and whose label is Export to PDF maps "Export to PDF" to
        // "7". When two buttons share a label, the later one wins.
        Matcher m = Pattern.compile("onclick=\"Android\\.\\w+\\('([^']*)'\\)\">([^<]*)<").matcher(page);
        while (m.find()) {
            calls.put(m.group(2), m.group(1));
        }
        return calls;
    }

    /** The hidden fields of the page's form (the session the form posts back). */
    private static Map<String, String> hiddenFields(String page) {
        Map<String, String> fields = new HashMap<>();
        // Matches only inputs written exactly as type, name, value in this order with double
        // quotes; a field written differently is not returned.
        Matcher m = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    /** The address the page's form posts to. */
    private static String action(String pageUrl, String page) throws Exception {
        Matcher m = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">").matcher(page);
        assertTrue(page, m.find());
        // Resolves a relative action against the page's URL. For example, an action of save on a
        // page under /state1/ resolves to /state1/save on the same host.
        return new URL(new URL(pageUrl), m.group(1)).toString();
    }

    /** What the server answers to the page's request (GET with the headers, or a form's POST). */
    private static String fetch(String url, Map<String, String> headers, Map<String, String> form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            // Tests pass headers for GETs and null for form posts, which carry the session in
            // their hidden fields instead.
            headers.forEach(http::setRequestProperty);
        }
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> f : form.entrySet()) {
                // Builds a URL-encoded body, with an ampersand only between pairs; the order
                // follows the HashMap.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(f.getValue(), "UTF-8"));
            }
            // Turning on output makes HttpURLConnection send a POST; without a form the request
            // stays a GET.
            http.setDoOutput(true);
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above the body is read from the error stream, so error pages can
        // still be checked.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // The result is the status code, a space and the body, for example "200 " followed by the
        // page, which is why j18 checks the start of the result.
        return http.getResponseCode() + " " + out.toString(StandardCharsets.UTF_8);
    }
}
