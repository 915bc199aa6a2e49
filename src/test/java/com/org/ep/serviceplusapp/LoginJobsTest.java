package com.org.ep.serviceplusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.org.ep.serviceplusapp.core.UserLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** The login and account jobs (J1–J11 of the jobs list), run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        Host.server();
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
}
