package com.org.ep.serviceplusapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.org.ep.serviceplusapp.core.GeneratePin;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.UserLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import host.Host;

/** Signs a user in through the app's own screens: login screen, then Create PIN, then the main screen. */
final class SignIn {
    static final String PIN = "1234";

    private SignIn() {
    }

    /**
     * Makes the host look like a device that starts the app in a new process: an ANDROID_ID, the
     * permissions the login screen asks for, and no request queue left over from an earlier test.
     */
    static void device() {
        try {
            Field single = MySingleton.class.getDeclaredField("mInstance");
            Field queue = MySingleton.class.getDeclaredField("mRequestQueue");
            single.setAccessible(true);
            queue.setAccessible(true);
            if (single.get(null) != null) {
                ((RequestQueue) queue.get(single.get(null))).stop();
                single.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
    }

    /** The launcher with its instance list loaded and the given instance chosen. */
    static UserLogin loginScreen(String instance) {
        device();
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        Spinner instances = login.findViewById(R.id.spinner_state_selection);
        Host.waitUntil(() -> instances.getCount() > 1);
        for (int i = 0; i < instances.getCount(); i++) {
            if (instance.equals(instances.getItemAtPosition(i))) {
                instances.setSelection(i);
            }
        }
        Host.waitUntil(() -> instance.equals(instances.getSelectedItem()));
        return login;
    }

    /** Types the credentials and taps Login; returns the intent of the screen that opens. */
    static Intent logIn(UserLogin login, String loginId, String password) {
        ((EditText) login.findViewById(R.id.input_email)).setText(loginId);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.ripple_layout_1).performClick();
        return next(login);
    }

    /**
     * Waits for the activity to start another screen and returns its intent; the permission
     * requests (starts without a component) are passed over.
     */
    static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        Host.waitUntil(() -> {
            while ((started[0] = shadowOf(activity).getNextStartedActivity()) != null) {
                if (started[0].getComponent() != null) {
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Signs in and creates the PIN; returns the main screen that opens. */
    static MainActivity asUser(String instance, String loginId, String password) {
        Intent createPin = logIn(loginScreen(instance), loginId, password);
        GeneratePin pin = Robolectric.buildActivity(GeneratePin.class, createPin).setup().get();
        ((EditText) pin.findViewById(R.id.create_enter_pin)).setText(PIN);
        ((EditText) pin.findViewById(R.id.create_re_enter_pin)).setText(PIN);
        pin.findViewById(R.id.create_pin_button).performClick();
        Intent main = next(pin);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    static MainActivity asCitizen() {
        return asUser("Northland Services", "citizen1", "Citizen@123");
    }

    static MainActivity asOfficial() {
        return asUser("Northland Services", "official1", "Official@123");
    }
}
