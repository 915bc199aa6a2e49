package com.org.ep.serviceplusapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.fragments.ActionForm;
import com.org.ep.serviceplusapp.model.PullApplicationModel;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;

/** The official's steps: the inbox's search and cards, the pull, the action form and its page's bridge, the stored rows. */
final class Official {
    private Official() {
    }

    /** Opens the inbox's search panel if it is folded, chooses service, version and task, and searches. */
    static void search(View inbox, String service, String version, String task) {
        if (inbox.findViewById(R.id.search_field).getVisibility() != View.VISIBLE) {
            inbox.findViewById(R.id.item_search_tab_hide).performClick();
        }
        SignIn.select(inbox.findViewById(R.id.spinner_service_list), service);
        SignIn.select(inbox.findViewById(R.id.spinner_version_no), version);
        // Choosing the version again reloads the task list behind "Please wait....", which a user waits out.
        Host.waitUntil(SignIn::requestsDone);
        SignIn.select(inbox.findViewById(R.id.spinner_task_list), task);
        inbox.findViewById(R.id.searchBtn).performClick();
    }

    /** Searches the inbox and waits until it shows that many cards. */
    static void search(View inbox, String service, String version, String task, int cards) {
        search(inbox, service, version, task);
        Host.waitUntil(() -> cards(inbox).size() == cards);
    }

    /** The cards of a list (inbox or pulled applications): reference number and status text. */
    static List<String> cards(View screen) {
        RecyclerView list = list(screen);
        List<String> cards = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            cards.add(((TextView) card.findViewById(R.id.appRefNo)).getText() + " "
                    + ((TextView) card.findViewById(R.id.pulledStatus)).getText());
        }
        return cards;
    }

    static CardView card(View screen, String ref) {
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ref.equals(((TextView) list.getChildAt(i).findViewById(R.id.appRefNo)).getText().toString())) {
                return (CardView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + ref);
    }

    private static RecyclerView list(View screen) {
        return screen.findViewById(screen.findViewById(R.id.recycler_view_pull) != null
                ? R.id.recycler_view_pull : R.id.recycler_view_pulled);
    }

    /** Taps a card's pull button and waits for the app's word that the application is pulled. */
    static void pull(MainActivity main, View inbox, String ref) {
        card(inbox, ref).findViewById(R.id.download_appl_detail).performClick();
        Host.waitUntil(() -> Host.texts(main).contains("toast: Successfully Application Pulled: " + ref));
    }

    /** Taps a card's reference number (pulls it if needed) and opens the action form that the app starts. */
    static MainActivity actionForm(View inbox, String ref) {
        ((TextView) card(inbox, ref).findViewById(R.id.appRefNo)).performClick();
        return SignIn.opens(MainActivity.class);
    }

    /** The action form page's bridge: the page's scripts hand the collected form to it. */
    static ActionForm.WebViewJavaScriptInterface bridge(MainActivity form) {
        WebView page = form.findViewById(R.id.from_view);
        return (ActionForm.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
    }

    /** The form values as the page's collectForm gives them (JSON written with single quotes here). */
    static String json(String text) {
        return text.replace('\'', '"');
    }

    // ---- what the app stored ----

    static List<PullApplicationModel> rows(String ref) {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getApplicationList(Map.of("appl_ref_no", "'" + ref + "'"));
    }

    static PullApplicationModel row(String ref) {
        List<PullApplicationModel> rows = rows(ref);
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
