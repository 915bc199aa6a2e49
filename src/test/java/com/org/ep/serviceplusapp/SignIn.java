package com.org.ep.serviceplusapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.org.ep.serviceplusapp.core.GeneratePin;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.OfflineLogin;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.data.BaseItem;
import com.org.ep.serviceplusapp.fragments.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import host.Host;
import pl.melraro.multilevellistview.MultiLevelListView;

/**
 * Signs a user in through the app's own screens (login screen, then Create PIN, then the main
 * screen), and the steps on the screens that every job test takes.
 */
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
        select(instances, instance);
        return login;
    }

    /** Types the credentials and taps Login without waiting for another screen. */
    static void type(UserLogin login, String loginId, String password) {
        text(login, R.id.input_email, loginId);
        text(login, R.id.input_password, password);
        login.findViewById(R.id.ripple_layout_1).performClick();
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

    /**
     * Waits until the app starts that screen and returns its intent; other starts (the permission
     * requests every login screen makes) are passed over.
     */
    static Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        Host.waitUntil(() -> (found[0] = opened(screen)) != null);
        return found[0];
    }

    /** Waits until the app starts that screen and sets it up as the system would. */
    static <T extends Activity> T opens(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /**
     * The next start of that screen so far, or null; other starts (the system's permission
     * request, which the test device has granted already) are passed over.
     */
    static Intent opened(Class<? extends Activity> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Types the PIN and its repetition on Create PIN and taps the button. */
    static void createPin(GeneratePin pin, String first, String second) {
        text(pin, R.id.create_enter_pin, first);
        text(pin, R.id.create_re_enter_pin, second);
        pin.findViewById(R.id.create_pin_button).performClick();
    }

    /** Signs in and creates the PIN; returns the main screen that opens. */
    static MainActivity asUser(String instance, String loginId, String password) {
        type(loginScreen(instance), loginId, password);
        createPin(opens(GeneratePin.class), PIN, PIN);
        return opens(MainActivity.class);
    }

    static MainActivity asCitizen() {
        return asUser("Northland Services", "citizen1", "Citizen@123");
    }

    static MainActivity asOfficial() {
        return asUser("Northland Services", "official1", "Official@123");
    }

    /** Starts the launcher again and opens the screen it hands over to. */
    static OfflineLogin pinScreen() {
        Robolectric.buildActivity(UserLogin.class).setup();
        return opens(OfflineLogin.class);
    }

    static void unlock(OfflineLogin screen, String pin) {
        text(screen, R.id.input_password, pin);
        screen.findViewById(R.id.ripple_layout_1).performClick();
    }

    // ---- the screens' parts ----

    /** The fragment in the main screen's content; on the services screen, the fragment of the tab shown. */
    static Fragment content(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (f instanceof HomeFragment) {
            ViewPager tabs = f.getView().findViewById(R.id.viewpager);
            return ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem());
        }
        return f;
    }

    /** Taps a drawer row through the list view, as a user would. */
    static void tapMenu(MainActivity main, String name) {
        MultiLevelListView menu = main.findViewById(R.id.multiLevelMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((BaseItem) menu.getAdapter().getItem(i)).getName())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                Host.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    /** Waits until the spinner lists the item, chooses it and waits until it is selected. */
    static void select(Spinner spinner, String item) {
        Host.waitUntil(() -> items(spinner).contains(item));
        spinner.setSelection(items(spinner).indexOf(item));
        Host.waitUntil(() -> item.equals(String.valueOf(spinner.getSelectedItem())));
    }

    static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's one Volley queue. */
    static RequestQueue queue() {
        try {
            Field queue = MySingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            return (RequestQueue) queue.get(MySingleton.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the app's request queue has nothing in flight. */
    static boolean requestsDone() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> inFlight = (Set<?>) current.get(queue());
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the active network (null: offline) and returns the one it replaces. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }
}
