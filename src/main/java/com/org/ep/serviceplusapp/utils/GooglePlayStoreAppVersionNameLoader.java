package com.org.ep.serviceplusapp.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version the app store lists for this package and tells the listener whether it is
 * newer than the installed versionName. The store page's address is the system property
 * "serviceplus.store.url" (default the store's listing page) followed by the package name.
 * An unreachable store or a page without a readable version reports no update.
 */
public class GooglePlayStoreAppVersionNameLoader extends AsyncTask<Void, Void, Boolean> {
    /**
     * The schema.org microdata element holding the listed version, for example
     * {@code <span itemprop="softwareVersion">1.2</span>}.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<]*?)\\s*<");

    private final Context context;
    private final WSCallerVersionListener listener;

    public GooglePlayStoreAppVersionNameLoader(Context context, WSCallerVersionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("serviceplus.store.url",
                    "https://play.google.com/store/apps/details?id=") + context.getPackageName()).openConnection();
            // AsyncTasks run one at a time, so a store that never answers must not hold up the others.
            connection.setConnectTimeout(ApplicationConstant.REQUEST_TIMEOUT);
            connection.setReadTimeout(ApplicationConstant.REQUEST_TIMEOUT);
            try (InputStream in = connection.getInputStream()) {
                Matcher matcher = VERSION_PATTERN.matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                return matcher.find() && isNewer(matcher.group(1), installed);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isUpdate) {
        listener.onGetResponse(isUpdate);
    }

    /**
     * Compares dotted version numbers part by part, a missing part counting as 0, so "1.10" is
     * newer than "1.9" and "1.0" equals "1". A part that is not a number throws.
     */
    private static boolean isNewer(String listed, String installed) {
        String[] listedParts = listed.split("\\.");
        String[] installedParts = installed.split("\\.");
        for (int i = 0; i < Math.max(listedParts.length, installedParts.length); i++) {
            int a = i < listedParts.length ? Integer.parseInt(listedParts[i].trim()) : 0;
            int b = i < installedParts.length ? Integer.parseInt(installedParts[i].trim()) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }
}
