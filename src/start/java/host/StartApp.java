package host;

import android.widget.Spinner;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.core.UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (not a test; the test run leaves it out): runs the stand-in portal server, launches the
 * launcher activity under Robolectric, waits for the instance list, prints what the login screen
 * shows and draws it into target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in portal server: " + Host.server().url());
        UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
        Spinner instances = login.findViewById(R.id.spinner_state_selection);
        Host.waitUntil(() -> instances.getCount() > 1);
        System.out.println("The login screen shows:");
        for (String text : Host.texts(login)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-login.png");
        Host.screenshot(login, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
