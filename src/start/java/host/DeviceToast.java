package host;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Part of the host (Robolectric), not of the app: a text toast here has no view, while a device
 * gives an app that targets SDK 29 or lower (this one targets 23) a text view with id
 * android.R.id.message, which Utility.toastMessage sizes. This shadow gives that view, as the
 * device does.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {

    @Implementation
    @Override
    protected View getView() {
        if (super.getView() == null) {
            TextView message = new TextView(RuntimeEnvironment.getApplication());
            message.setId(android.R.id.message);
            setView(message);
        }
        return super.getView();
    }
}
