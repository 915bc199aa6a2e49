package com.org.ep.serviceplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.org.ep.serviceplusapp.core.ForgetPasswordActivity;
import com.org.ep.serviceplusapp.core.GeneratePin;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.MySingleton;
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
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import host.Host;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import portal.PortalServer;

/** The login and account jobs (J1–J11 of the jobs list), run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private PortalServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void j1_freshInstallFillsTheInstanceSpinnerOrSaysOffline() {
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        Spinner instances = login.findViewById(R.id.spinner_state_selection);
        Host.waitUntil(() -> instances.getCount() > 1);
        assertEquals("Please choose your instance", instances.getItemAtPosition(0));
        assertEquals(4, instances.getCount());
        assertTrue(Host.texts(login).contains("( ) Central Services"));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        UserLogin offline = Robolectric.buildActivity(UserLogin.class).setup().get();
        Host.waitUntil(() -> Host.texts(offline).contains("You are presently offline"));
        assertTrue(((Spinner) offline.findViewById(R.id.spinner_state_selection)).getCount() <= 1);
    }

    @Test
    public void j2_choosingAnInstanceSetsItsAddressAndLoginHints() {
        UserLogin login = SignIn.loginScreen("Central Services");
        View otp = login.findViewById(R.id.otp_btn);
        TextView loginIdHint = login.findViewById(R.id.tvText);
        TextInputLayout password = login.findViewById(R.id.input_layout_password);
        Host.waitUntil(() -> otp.getVisibility() == View.VISIBLE);
        assertEquals("Login ID can be System Generated, Email or Mobile Number", loginIdHint.getText().toString());
        assertEquals("OTP/Password", password.getHint().toString());
        assertEquals(server.url() + "central/", new AuthPreferences(login).getBaseUrl());

        select(login.findViewById(R.id.spinner_state_selection), "Northland Services");
        Host.waitUntil(() -> otp.getVisibility() == View.GONE);
        assertEquals("Login ID can be System Generated or Mobile Number", loginIdHint.getText().toString());
        assertEquals("Password", password.getHint().toString());
        assertEquals(server.url() + "state1/", new AuthPreferences(login).getBaseUrl());
    }

    @Test
    public void j3_passwordLoginStoresTheRolesAndOpensCreatePin() {
        UserLogin login = SignIn.loginScreen("Please choose your instance");
        type(login, "citizen1", "Citizen@123");
        assertEquals("toast: Please select Instance", last(Host.texts(login)));

        select(login.findViewById(R.id.spinner_state_selection), "Northland Services");
        type(login, "citizen1", "");
        assertEquals("toast: This field is required.", last(Host.texts(login)));
        assertEquals("This field is required.", ((EditText) login.findViewById(R.id.input_password)).getError().toString());

        TextView msg = login.findViewById(R.id.msg);
        type(login, "citizen1", "Wrong@123");
        Host.waitUntil(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("Invalid Login ID or Password.", msg.getText().toString());

        type(login, "citizen1", "Citizen@123");
        started(GeneratePin.class);
        AuthPreferences session = new AuthPreferences(login);
        assertEquals("CTZN", session.getUserRole());
        assertEquals("1001", session.getUserSign());
        assertEquals("Asha Verma", session.getLoggedUserName());
    }

    @Test
    public void j4_otpLoginSendsTheOtpCountsDownAndLogsIn() {
        UserLogin login = SignIn.loginScreen("Central Services");
        TextView otp = login.findViewById(R.id.otp_btn);
        otp.performClick();
        assertEquals("This field is required.", ((EditText) login.findViewById(R.id.input_email)).getError().toString());

        ((EditText) login.findViewById(R.id.input_email)).setText("citizen1");
        otp.performClick();
        Host.waitUntil(() -> otp.getText().toString().matches("00:1[0-5]"));
        type(login, "citizen1", server.lastOtp("citizen1"));
        started(GeneratePin.class);
        assertEquals("1001", new AuthPreferences(login).getUserSign());
    }

    @Test
    public void j5_createPinOpensApplyForServiceOrSaysMismatch() {
        type(SignIn.loginScreen("Northland Services"), "citizen1", "Citizen@123");
        GeneratePin pin = Robolectric.buildActivity(GeneratePin.class, started(GeneratePin.class)).setup().get();
        createPin(pin, "1234", "4321");
        assertEquals("toast: Pin does not match!", last(Host.texts(pin)));

        createPin(pin, "1234", "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        assertEquals("Apply For Service", main.getTitle().toString());
    }

    @Test
    public void j6_laterStartUnlocksWithThePinOrSendsBackToLogin() {
        assertEquals("Inbox", signedIn("official1", "Official@123").getTitle().toString());

        OfflineLogin unlock = pinScreen();
        assertTrue(Host.texts(unlock).contains("Enter pin for user: 1003"));
        unlock(unlock, "9999");
        assertEquals("Incorrect PIN. You have 3 attempt(s) left.", msg(unlock));
        unlock(unlock, SignIn.PIN);
        assertEquals("inbox", started(MainActivity.class).getStringExtra("destination"));

        OfflineLogin locked = pinScreen();
        for (String left : new String[] {"3", "2", "1"}) {
            unlock(locked, "9999");
            assertEquals("Incorrect PIN. You have " + left + " attempt(s) left.", msg(locked));
        }
        unlock(locked, "9999");
        assertEquals("Incorrect PIN. No attempts left, please login again.", msg(locked));
        View reLogin = locked.findViewById(R.id.re_login_btn);
        assertEquals(View.VISIBLE, reLogin.getVisibility());
        reLogin.performClick();
        started(UserLogin.class);

        OfflineLogin changeUser = Robolectric.buildActivity(OfflineLogin.class, locked.getIntent()).setup().get();
        changeUser.findViewById(R.id.forgot_change_user_btn).performClick();
        started(UserLogin.class);
        Spinner instances = Robolectric.buildActivity(UserLogin.class).setup().get().findViewById(R.id.spinner_state_selection);
        Host.waitUntil(() -> instances.getCount() == 4);
    }

    @Test
    public void j7_forgotPasswordShowsTheServersAnswer() {
        UserLogin login = SignIn.loginScreen("Northland Services");
        login.findViewById(R.id.tv_forgetpassword).performClick();
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class)).setup().get();
        EditText loginId = forgot.findViewById(R.id.input_password);
        View submit = forgot.findViewById(R.id.bt_submit);

        submit.performClick();
        Host.waitUntil(() -> Host.texts(forgot).contains("Please enter your Login ID/Email ID"));
        loginId.setText("nobody");
        submit.performClick();
        Host.waitUntil(() -> Host.texts(forgot).contains("The Login ID/Email ID you entered is not registered."));

        loginId.setText("citizen1");
        submit.performClick();
        Host.waitUntil(() -> forgot.findViewById(R.id.cardsuccess).getVisibility() == View.VISIBLE);
        assertEquals("A new password has been sent to your registered mobile number ******0001.",
                ((TextView) forgot.findViewById(R.id.tv_success)).getText().toString());
        assertEquals(View.GONE, forgot.findViewById(R.id.card_forgetmain).getVisibility());
    }

    @Test
    public void j8_citizenSignsUpOnTheCentralInstanceAndLogsIn() throws Exception {
        UserLogin login = SignIn.loginScreen("Central Services");
        login.findViewById(R.id.bt_signUp).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started(SignUpActivity.class)).setup().get();
        Spinner states = signUp.findViewById(R.id.state_registration);
        Host.waitUntil(() -> requestsDone() && states.getCount() == 4);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layout_select_state).getVisibility());
        select(states, "Southland");
        text(signUp, R.id.input_citizen_name, "Nisha Patel");
        text(signUp, R.id.input_citizen_email, "nisha@example.org");
        text(signUp, R.id.input_citizen_mobile_no, "9876543210");
        text(signUp, R.id.input_citizen_password, "Nisha@2026");
        signUp.findViewById(R.id.get_otp).performClick();
        Host.waitUntil(() -> last(Host.texts(signUp)).startsWith("toast: OTP has been sent"));
        text(signUp, R.id.input_citizen_entered_otp, server.lastOtp("9876543210"));

        Field answer = SignUpActivity.class.getDeclaredField("captchaAns");
        answer.setAccessible(true);
        text(signUp, R.id.input_captcha, answer.get(signUp) + "x");
        signUp.findViewById(R.id.citizen_register).performClick();
        assertEquals("toast: You entered wrong captcha.", last(Host.texts(signUp)));

        text(signUp, R.id.input_captcha, (String) answer.get(signUp));
        signUp.findViewById(R.id.citizen_register).performClick();
        started(UserLogin.class);
        assertTrue(last(Host.texts(signUp)).startsWith("toast: Registration successful."));

        UserLogin again = SignIn.loginScreen("Central Services");
        type(again, "9876543210", "Nisha@2026");
        started(GeneratePin.class);
        assertEquals("20", new AuthPreferences(again).getDefaultState());
    }

    @Test
    public void j9_thirdPartySignUpOpensTheWebPageThatReturnsToLogin() {
        UserLogin login = SignIn.loginScreen("Southland Services");
        login.findViewById(R.id.bt_signUp).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started(SignUpActivity.class)).setup().get();
        WebView page = signUp.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(server.url() + "state2/citizenRegistration.html", shadowOf(page).getLastLoadedUrl());

        ((SignUpActivity.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).goToUserLogin();
        started(UserLogin.class);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void j10_newerStoreVersionPromptsAndAForcedUpdateClosesOnCancel() {
        server.setStoreVersion("1.1");
        UserLogin login = SignIn.loginScreen("Northland Services");
        AlertDialog prompt = updatePrompt();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(() -> !prompt.isShowing());
        assertFalse(login.isFinishing());

        server.setUpdateForceful(true);
        UserLogin forced = SignIn.loginScreen("Northland Services");
        updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(forced::isFinishing);

        server.setUpdateForceful(false);
        signedIn("citizen1", "Citizen@123");
        OfflineLogin unlock = pinScreen();
        // A device hands the (sticky) connectivity broadcast to the receiver with the registering screen as its context.
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivity)) {
            if (receiver instanceof ServiceplusReceiver) {
                receiver.onReceive(unlock, connectivity);
            }
        }
        Host.waitUntil(() -> Host.texts(unlock).contains("Update available"));
    }

    @Test
    public void j11_scanningAQrCodeShowsTheSignedTextOrTheUnsignedNote() throws Exception {
        String signed = "Certificate NL/2026/00001 issued to Asha Verma. Verify at http://portal.example/verify/NL-2026-00001";
        AlertDialog shown = scanAtLogin(PortalServer.signQr(signed));
        assertEquals(Arrays.asList("Certificate NL/2026/00001 issued to Asha Verma. Verify at ", "portal.example/verify/NL-2026-00001"),
                dialogTexts(shown));
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> !shown.isShowing());
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(signed, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        AlertDialog unsigned = scanAtLogin("Visit http://example.org/info");
        assertEquals("This is not a server signed QR code.\n\nVisit ", dialogTexts(unsigned).get(0));
    }

    /** The sign-up form's rules where the job test passes only good values. */
    @Test
    public void signUpRefusesBadMobileEmailPasswordAndAMissingCentralState() {
        assertFalse(ConstraintValidationUtil.mobileValidation("5876543210"));
        assertFalse(ConstraintValidationUtil.mobileValidation("987654321"));
        assertFalse(ConstraintValidationUtil.emailValidation("nisha@example"));
        assertFalse(ConstraintValidationUtil.passwordValidation("nisha@2026"));
        assertFalse(ConstraintValidationUtil.passwordValidation("Nisha2026"));
        assertFalse(ConstraintValidationUtil.passwordValidation("Ni@26"));
        assertFalse(ConstraintValidationUtil.stateCheckValidation(99, 0));
        assertTrue(ConstraintValidationUtil.stateCheckValidation(10, 0));
    }

    // ---- steps ----

    private static <T> T last(java.util.List<T> list) {
        return list.get(list.size() - 1);
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        Host.waitUntil(() -> item.equals(spinner.getSelectedItem()));
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Types the credentials and taps Login without waiting for another screen. */
    private static void type(UserLogin login, String loginId, String password) {
        text(login, R.id.input_email, loginId);
        text(login, R.id.input_password, password);
        login.findViewById(R.id.ripple_layout_1).performClick();
    }

    private static void createPin(GeneratePin pin, String first, String second) {
        text(pin, R.id.create_enter_pin, first);
        text(pin, R.id.create_re_enter_pin, second);
        pin.findViewById(R.id.create_pin_button).performClick();
    }

    /** Logs in on Northland and creates the PIN; returns the main screen that opens. */
    private static MainActivity signedIn(String loginId, String password) {
        type(SignIn.loginScreen("Northland Services"), loginId, password);
        GeneratePin pin = Robolectric.buildActivity(GeneratePin.class, started(GeneratePin.class)).setup().get();
        createPin(pin, SignIn.PIN, SignIn.PIN);
        return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
    }

    /** Starts the launcher again and opens the screen it hands over to. */
    private static OfflineLogin pinScreen() {
        Robolectric.buildActivity(UserLogin.class).setup();
        return Robolectric.buildActivity(OfflineLogin.class, started(OfflineLogin.class)).setup().get();
    }

    private static void unlock(OfflineLogin screen, String pin) {
        text(screen, R.id.input_password, pin);
        screen.findViewById(R.id.ripple_layout_1).performClick();
    }

    private static String msg(Activity screen) {
        return ((TextView) screen.findViewById(R.id.msg)).getText().toString();
    }

    private static AlertDialog updatePrompt() {
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Update available".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Waits until the app starts that screen and returns its intent; other starts (the permission
     * requests every login screen makes) are passed over.
     */
    private static Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        Host.waitUntil(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether the app's request queue has nothing in flight. */
    private static boolean requestsDone() {
        try {
            Field queue = MySingleton.class.getDeclaredField("mRequestQueue");
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            queue.setAccessible(true);
            current.setAccessible(true);
            Set<?> inFlight = (Set<?>) current.get(queue.get(MySingleton.getInstance(RuntimeEnvironment.getApplication())));
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the scanner from the login screen, shows it a QR code of the text and hands its result back. */
    private static AlertDialog scanAtLogin(String text) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        UserLogin login = SignIn.loginScreen("Northland Services");
        login.findViewById(R.id.qr_code_scanning).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        ScanActivityss scanner = Robolectric.buildActivity(ScanActivityss.class, scan.intent).setup().get();
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        Host.waitUntil(() -> {
            try {
                return wrapper.get(view) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Camera camera = ((CameraWrapper) wrapper.get(view)).mCamera;
        view.onPreviewFrame(qrFrame(text, camera, view), camera);
        Host.waitUntil(scanner::isFinishing);
        shadowOf(login).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Details", shadowOf(shown).getTitle().toString());
        return shown;
    }

    /**
     * A camera frame (NV21) with a QR code of the text (2 px a module) in the middle of the scanner's
     * finder. In portrait the scanner turns the frame a quarter clockwise before it looks, so the
     * code is drawn turned back.
     */
    private static byte[] qrFrame(String text, Camera camera, ZXingScannerView view) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect finder = view.getFramingRectInPreview(size.height, size.width);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int side = 2 * code.getWidth(), left = finder.centerX() - side / 2, top = finder.centerY() - side / 2;
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        for (int i = 0; i < side; i++) {
            for (int j = 0; j < side; j++) {
                if (code.get(i / 2, j / 2)) {
                    frame[(size.height - 1 - left - i) * size.width + top + j] = 0;
                }
            }
        }
        return frame;
    }

    /** The texts of the dialog's own view (the message and the link). */
    private static java.util.List<String> dialogTexts(AlertDialog dialog) {
        ViewGroup box = (ViewGroup) shadowOf(dialog).getView();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            texts.add(((TextView) box.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
