/*
 * Drives the app's login, PIN, sign-up, password-reset, update-prompt and QR-scan screens under
 * Robolectric and checks what each screen shows or starts against the portal server obtained
 * before each test. Each test builds activities directly or through SignIn helpers and waits for
 * server answers with Host.waitUntil. It then asserts on visible texts, stored AuthPreferences
 * values and the next started activity. Toasts are read as the last entry of Host.texts, where
 * they appear with a "toast: " prefix. The private helpers at the end wait for the update dialog,
 * run a scan round trip from the login screen and read a dialog's text children.
 */
package com.org.ep.serviceplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.org.ep.serviceplusapp.core.ForgetPasswordActivity;
import com.org.ep.serviceplusapp.core.GeneratePin;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.OfflineLogin;
import com.org.ep.serviceplusapp.core.ScanActivityss;
import com.org.ep.serviceplusapp.core.SignUpActivity;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.updateapp.ServiceplusReceiver;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.ConstraintValidationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Arrays;

import host.Host;
import portal.PortalServer;

/** The login and account jobs (J1–J11 of the jobs list), run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Reassigned before every test; tests use its url() to build expected base URLs, read issued
     * OTPs through lastOtp, and set the store version and forced-update flag.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void j1_freshInstallFillsTheInstanceSpinnerOrSaysOffline() {
        // A fresh launch fills the instance spinner with a prompt entry at position 0 plus three
        // instances, four entries in all, so waiting for more than one entry waits for the list to
        // arrive.
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        Spinner instances = login.findViewById(R.id.spinner_state_selection);
        Host.waitUntil(() -> instances.getCount() > 1);
        assertEquals("Please choose your instance", instances.getItemAtPosition(0));
        assertEquals(4, instances.getCount());
        // The entry is matched as the screen renders it, including its "( ) " prefix.
        assertTrue(Host.texts(login).contains("( ) Central Services"));

        // The network is cleared before a second screen is built, so that screen shows the offline
        // message and holds at most the prompt entry.
        SignIn.network(null);
        UserLogin offline = Robolectric.buildActivity(UserLogin.class).setup().get();
        Host.waitUntil(() -> Host.texts(offline).contains("You are presently offline"));
        assertTrue(((Spinner) offline.findViewById(R.id.spinner_state_selection)).getCount() <= 1);
    }

    @Test
    public void j2_choosingAnInstanceSetsItsAddressAndLoginHints() {
        // Selecting the central instance shows the OTP button, the wider login ID hint and an
        // OTP/Password hint, and stores the server URL plus "central/" as the base URL.
        UserLogin login = SignIn.loginScreen("Central Services");
        View otp = login.findViewById(R.id.otp_btn);
        TextView loginIdHint = login.findViewById(R.id.tvText);
        TextInputLayout password = login.findViewById(R.id.input_layout_password);
        Host.waitUntil(() -> otp.getVisibility() == View.VISIBLE);
        assertEquals("Login ID can be System Generated, Email or Mobile Number", loginIdHint.getText().toString());
        assertEquals("OTP/Password", password.getHint().toString());
        assertEquals(server.url() + "central/", new AuthPreferences(login).getBaseUrl());

        // Switching instances on the same screen reverses each of these: the OTP button goes, both
        // hints narrow, and the base URL path becomes "state1/".
        SignIn.select(login.findViewById(R.id.spinner_state_selection), "Northland Services");
        Host.waitUntil(() -> otp.getVisibility() == View.GONE);
        assertEquals("Login ID can be System Generated or Mobile Number", loginIdHint.getText().toString());
        assertEquals("Password", password.getHint().toString());
        assertEquals(server.url() + "state1/", new AuthPreferences(login).getBaseUrl());
    }

    @Test
    public void j3_passwordLoginStoresTheRolesAndOpensCreatePin() {
        // The prompt entry is still selected, so the first attempt fails on the instance choice
        // before any credentials matter.
        UserLogin login = SignIn.loginScreen("Please choose your instance");
        SignIn.type(login, "citizen1", "Citizen@123");
        assertEquals("toast: Please select Instance", last(Host.texts(login)));

        SignIn.select(login.findViewById(R.id.spinner_state_selection), "Northland Services");
        // An empty password gives both a toast and an inline error on the password field.
        SignIn.type(login, "citizen1", "");
        assertEquals("toast: This field is required.", last(Host.texts(login)));
        assertEquals("This field is required.", ((EditText) login.findViewById(R.id.input_password)).getError().toString());

        TextView msg = login.findViewById(R.id.msg);
        // A wrong password is answered with the invalid message in the msg view, which only
        // becomes visible after the answer arrives.
        SignIn.type(login, "citizen1", "Wrong@123");
        Host.waitUntil(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("Invalid Login ID or Password.", msg.getText().toString());

        // The right password opens the create-PIN screen and leaves the user's role, sign and name
        // in AuthPreferences.
        SignIn.type(login, "citizen1", "Citizen@123");
        SignIn.started(GeneratePin.class);
        AuthPreferences session = new AuthPreferences(login);
        assertEquals("CTZN", session.getUserRole());
        assertEquals("1001", session.getUserSign());
        assertEquals("Asha Verma", session.getLoggedUserName());
    }

    @Test
    public void j4_otpLoginSendsTheOtpCountsDownAndLogsIn() {
        UserLogin login = SignIn.loginScreen("Central Services");
        TextView otp = login.findViewById(R.id.otp_btn);
        // With the login ID still empty, the click only sets the required-field error on the email
        // field.
        otp.performClick();
        assertEquals("This field is required.", ((EditText) login.findViewById(R.id.input_email)).getError().toString());

        SignIn.text(login, R.id.input_email, "citizen1");
        // Three OTPs sent a full hour ago no longer hold the button back.
        new AuthPreferences(login).setLoginOTPCount("citizen1", "3");
        // 3630000 ms is one hour and thirty seconds, so the stored send time lies just past an
        // hour before now.
        new AuthPreferences(login).setLoginOTPTime("citizen1", new Timestamp(System.currentTimeMillis() - 3630000).toString());
        otp.performClick();
        // After a send the button text becomes a mm:ss countdown; matching 00:10 to 00:15 shows it
        // has started and the test reads it early in the count.
        Host.waitUntil(() -> otp.getText().toString().matches("00:1[0-5]"));
        // The OTP the server issued for citizen1 is typed in the password field.
        SignIn.type(login, "citizen1", server.lastOtp("citizen1"));
        SignIn.started(GeneratePin.class);
        assertEquals("1001", new AuthPreferences(login).getUserSign());
    }

    @Test
    public void j5_createPinOpensApplyForServiceOrSaysMismatch() {
        SignIn.type(SignIn.loginScreen("Northland Services"), "citizen1", "Citizen@123");
        GeneratePin pin = SignIn.opens(GeneratePin.class);
        // createPin takes the PIN and its confirmation; different values keep the screen open with
        // a mismatch toast.
        SignIn.createPin(pin, "1234", "4321");
        assertEquals("toast: Pin does not match!", last(Host.texts(pin)));

        // Matching values open the main screen, titled Apply For Service for this citizen.
        SignIn.createPin(pin, "1234", "1234");
        MainActivity main = SignIn.opens(MainActivity.class);
        assertEquals("Apply For Service", main.getTitle().toString());
    }

    @Test
    public void j6_laterStartUnlocksWithThePinOrSendsBackToLogin() {
        // The official set up by asOfficial lands on a main screen titled Inbox, unlike the
        // citizen title in j5.
        assertEquals("Inbox", SignIn.asOfficial().getTitle().toString());

        OfflineLogin unlock = SignIn.pinScreen();
        // The PIN screen names the stored user sign, 1003 for this official.
        assertTrue(Host.texts(unlock).contains("Enter pin for user: 1003"));
        SignIn.unlock(unlock, "9999");
        assertEquals("Incorrect PIN. You have 3 attempt(s) left.", SignIn.text(unlock, R.id.msg));
        // The right PIN opens MainActivity with the destination extra "inbox".
        SignIn.unlock(unlock, SignIn.PIN);
        assertEquals("inbox", SignIn.started(MainActivity.class).getStringExtra("destination"));

        // A new PIN screen starts at the full count: wrong entries step the remainder through 3, 2
        // and 1, and a fourth wrong entry leaves none.
        OfflineLogin locked = SignIn.pinScreen();
        for (String left : new String[] {"3", "2", "1"}) {
            SignIn.unlock(locked, "9999");
            assertEquals("Incorrect PIN. You have " + left + " attempt(s) left.", SignIn.text(locked, R.id.msg));
        }
        SignIn.unlock(locked, "9999");
        assertEquals("Incorrect PIN. No attempts left, please login again.", SignIn.text(locked, R.id.msg));
        // Once attempts run out, the re-login button is shown and leads back to UserLogin.
        View reLogin = locked.findViewById(R.id.re_login_btn);
        assertEquals(View.VISIBLE, reLogin.getVisibility());
        reLogin.performClick();
        SignIn.started(UserLogin.class);

        // A new PIN screen is built from the locked one's intent to reach the change-user button.
        OfflineLogin changeUser = Robolectric.buildActivity(OfflineLogin.class, locked.getIntent()).setup().get();
        changeUser.findViewById(R.id.forgot_change_user_btn).performClick();
        SignIn.started(UserLogin.class);
        // After changing user, the login screen again loads all four spinner entries.
        Spinner instances = Robolectric.buildActivity(UserLogin.class).setup().get().findViewById(R.id.spinner_state_selection);
        Host.waitUntil(() -> instances.getCount() == 4);

        // A citizen's right PIN after a wrong one starts the count afresh.
        SignIn.asCitizen();
        OfflineLogin citizen = SignIn.pinScreen();
        SignIn.unlock(citizen, "9999");
        SignIn.unlock(citizen, SignIn.PIN);
        SignIn.started(MainActivity.class);
        // The count restarting at three shows the correct PIN cleared the earlier wrong one.
        OfflineLogin again = SignIn.pinScreen();
        SignIn.unlock(again, "9999");
        assertEquals("Incorrect PIN. You have 3 attempt(s) left.", SignIn.text(again, R.id.msg));
    }

    @Test
    public void j7_forgotPasswordShowsTheServersAnswer() {
        UserLogin login = SignIn.loginScreen("Northland Services");
        login.findViewById(R.id.tv_forgetpassword).performClick();
        ForgetPasswordActivity forgot = SignIn.opens(ForgetPasswordActivity.class);
        // The login ID is typed into the view with id input_password on this screen.
        EditText loginId = forgot.findViewById(R.id.input_password);
        View submit = forgot.findViewById(R.id.bt_submit);

        // Submitting empty, then an unknown ID, then a registered one walks through the three
        // answers, each awaited before the next submit.
        submit.performClick();
        Host.waitUntil(() -> Host.texts(forgot).contains("Please enter your Login ID/Email ID"));
        loginId.setText("nobody");
        submit.performClick();
        Host.waitUntil(() -> Host.texts(forgot).contains("The Login ID/Email ID you entered is not registered."));

        loginId.setText("citizen1");
        submit.performClick();
        // On success the success card shows the masked number and the main form card is hidden.
        Host.waitUntil(() -> forgot.findViewById(R.id.cardsuccess).getVisibility() == View.VISIBLE);
        assertEquals("A new password has been sent to your registered mobile number ******0001.", SignIn.text(forgot, R.id.tv_success));
        assertEquals(View.GONE, forgot.findViewById(R.id.card_forgetmain).getVisibility());
    }

    @Test
    public void j8_citizenSignsUpOnTheCentralInstanceAndLogsIn() throws Exception {
        UserLogin login = SignIn.loginScreen("Central Services");
        // Sign-up from the central instance shows a state picker, which the test waits to finish
        // loading its four entries.
        login.findViewById(R.id.bt_signUp).performClick();
        SignUpActivity signUp = SignIn.opens(SignUpActivity.class);
        Spinner states = signUp.findViewById(R.id.state_registration);
        Host.waitUntil(() -> SignIn.requestsDone() && states.getCount() == 4);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layout_select_state).getVisibility());
        // Southland is picked here; the later login reports default state "20" for this account.
        SignIn.select(states, "Southland");
        SignIn.text(signUp, R.id.input_citizen_name, "Nisha Patel");
        SignIn.text(signUp, R.id.input_citizen_email, "nisha@example.org");
        SignIn.text(signUp, R.id.input_citizen_mobile_no, "9876543210");
        SignIn.text(signUp, R.id.input_citizen_password, "Nisha@2026");
        signUp.findViewById(R.id.get_otp).performClick();
        // The test waits for the sent toast before reading the OTP the server issued for the
        // mobile number.
        Host.waitUntil(() -> last(Host.texts(signUp)).startsWith("toast: OTP has been sent"));
        SignIn.text(signUp, R.id.input_citizen_entered_otp, server.lastOtp("9876543210"));

        // The captcha answer is held in a private field and read by reflection; appending "x"
        // makes the first answer wrong.
        Field answer = SignUpActivity.class.getDeclaredField("captchaAns");
        answer.setAccessible(true);
        SignIn.text(signUp, R.id.input_captcha, answer.get(signUp) + "x");
        signUp.findViewById(R.id.citizen_register).performClick();
        assertEquals("toast: You entered wrong captcha.", last(Host.texts(signUp)));

        // The correct captcha registers the user, returns to UserLogin and shows the success
        // toast.
        SignIn.text(signUp, R.id.input_captcha, (String) answer.get(signUp));
        signUp.findViewById(R.id.citizen_register).performClick();
        SignIn.started(UserLogin.class);
        assertTrue(last(Host.texts(signUp)).startsWith("toast: Registration successful."));

        UserLogin again = SignIn.loginScreen("Central Services");
        // The mobile number works as the login ID for the new account.
        SignIn.type(again, "9876543210", "Nisha@2026");
        SignIn.started(GeneratePin.class);
        assertEquals("20", new AuthPreferences(again).getDefaultState());
    }

    @Test
    public void j9_thirdPartySignUpOpensTheWebPageThatReturnsToLogin() {
        // Southland Services signs up through a web page instead of the form: the WebView loads
        // citizenRegistration.html under "state2/".
        UserLogin login = SignIn.loginScreen("Southland Services");
        login.findViewById(R.id.bt_signUp).performClick();
        SignUpActivity signUp = SignIn.opens(SignUpActivity.class);
        WebView page = signUp.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(server.url() + "state2/citizenRegistration.html", shadowOf(page).getLastLoadedUrl());

        ((SignUpActivity.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).goToUserLogin();
        // Calling goToUserLogin on the page's "Android" interface directly, as page script would,
        // starts UserLogin and finishes the sign-up screen.
        SignIn.started(UserLogin.class);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void j10_newerStoreVersionPromptsAndAForcedUpdateClosesOnCancel() {
        // With store version 1.1 the login screen shows the update prompt, and cancelling an
        // optional update only dismisses it.
        server.setStoreVersion("1.1");
        UserLogin login = SignIn.loginScreen("Northland Services");
        AlertDialog prompt = updatePrompt();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(() -> !prompt.isShowing());
        assertFalse(login.isFinishing());

        // With the update forced, cancelling finishes the login screen.
        server.setUpdateForceful(true);
        UserLogin forced = SignIn.loginScreen("Northland Services");
        updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(forced::isFinishing);

        // Forced update is turned off again before the PIN-screen part.
        server.setUpdateForceful(false);
        SignIn.asCitizen();
        OfflineLogin unlock = SignIn.pinScreen();
        // A device hands the (sticky) connectivity broadcast to the receiver with the registering screen as its context.
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only ServiceplusReceiver instances registered for CONNECTIVITY_ACTION are invoked, with
        // the PIN screen as context, and the prompt then appears on that screen.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivity)) {
            if (receiver instanceof ServiceplusReceiver) {
                receiver.onReceive(unlock, connectivity);
            }
        }
        Host.waitUntil(() -> Host.texts(unlock).contains("Update available"));
    }

    @Test
    public void j11_scanningAQrCodeShowsTheSignedTextOrTheUnsignedNote() throws Exception {
        // PortalServer.signQr produces the signed QR content; the dialog splits the text into the
        // part before the link and the link without its scheme.
        String signed = "Certificate NL/2026/00001 issued to Asha Verma. Verify at http://portal.example/verify/NL-2026-00001";
        AlertDialog shown = scanAtLogin(PortalServer.signQr(signed));
        assertEquals(Arrays.asList("Certificate NL/2026/00001 issued to Asha Verma. Verify at ", "portal.example/verify/NL-2026-00001"),
                dialogTexts(shown));
        // The positive button starts an intent wrapping another, whose EXTRA_TEXT carries the full
        // original text.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> !shown.isShowing());
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(signed, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Unsigned content gets the not-signed note prepended, and the https scheme is also
        // dropped from the link.
        AlertDialog unsigned = scanAtLogin("Visit https://example.org/info");
        assertEquals(Arrays.asList("This is not a server signed QR code.\n\nVisit ", "example.org/info"), dialogTexts(unsigned));
        AlertDialog noLink = scanAtLogin("Plain note without a link");
        // With no link the second view is still present but empty.
        assertEquals(Arrays.asList("This is not a server signed QR code.\n\nPlain note without a link", ""), dialogTexts(noLink));
    }

    /** The sign-up form's rules where the job test passes only good values. */
    @Test
    public void signUpRefusesBadMobileEmailPasswordAndAMissingCentralState() {
        // Each value differs from a good one in one way: a leading 5, nine digits, no dot in the
        // domain, no uppercase letter, no symbol, or too short.
        assertFalse(ConstraintValidationUtil.mobileValidation("5876543210"));
        assertFalse(ConstraintValidationUtil.mobileValidation("987654321"));
        assertFalse(ConstraintValidationUtil.emailValidation("nisha@example"));
        assertFalse(ConstraintValidationUtil.passwordValidation("nisha@2026"));
        assertFalse(ConstraintValidationUtil.passwordValidation("Nisha2026"));
        assertFalse(ConstraintValidationUtil.passwordValidation("Ni@26"));
        // State 99 is rejected and 10 accepted, both with 0 as the second argument.
        assertFalse(ConstraintValidationUtil.stateCheckValidation(99, 0));
        assertTrue(ConstraintValidationUtil.stateCheckValidation(10, 0));
    }

    /** The permission screen (no job opens it) asks for storage write too and writes its file once that is granted. */
    @Test
    public void permissionScreenAsksForStorageWriteAndWritesOnlyOnceGranted() {
        // External storage is marked mounted so the screen has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserPermission screen = Robolectric.buildActivity(UserPermission.class).setup().get();
        // The last permission request is read from the shadow both to check it and to answer it
        // with its own request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        File written = new File(UserPermission.getDateFolder(), "jsName.js");
        assertFalse(written.exists());
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission is
        // reported granted and the write follows.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(written.exists());
    }

    // ---- steps ----

    private static <T> T last(java.util.List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list; callers use it to read the most
        // recent text, such as the latest toast.
        return list.get(list.size() - 1);
    }

    private static AlertDialog updatePrompt() {
        // Waits for a latest dialog that is showing and titled Update available; String.valueOf
        // keeps a null title from throwing before the comparison.
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Update available".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the scanner from the login screen, shows it a QR code of the text and hands its result back. */
    private static AlertDialog scanAtLogin(String text) throws Exception {
        UserLogin login = SignIn.loginScreen("Northland Services");
        login.findViewById(R.id.qr_code_scanning).performClick();
        // The intent the login screen started for a result is passed with the text to
        // QrCodes.scan, and the scanner's result code and intent are fed back to the login screen.
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        ScanActivityss scanner = QrCodes.scan(ScanActivityss.class, scan.intent, text);
        shadowOf(login).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Handling that result is expected to show a Details dialog, which is returned for the
        // caller's checks.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Details", shadowOf(shown).getTitle().toString());
        return shown;
    }

    /** The texts of the dialog's own view (the message and the link). */
    private static java.util.List<String> dialogTexts(AlertDialog dialog) {
        // Each child is cast to TextView, so a non-text child would throw ClassCastException; the
        // list follows child order, message first.
        ViewGroup box = (ViewGroup) shadowOf(dialog).getView();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            texts.add(((TextView) box.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
