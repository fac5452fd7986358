/*
 * Base for the Robolectric tests. Before each test it clears MainActivity's static state, then
 * builds and resumes a fresh MainActivity and takes its WebView and attached MyClient. The helpers
 * read the same private preferences file the app writes, the WebView's last loaded URL and the
 * next activity the application started.
 */
package ru.zenvelia.west_garden;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Starts MainActivity as Android does and plays the WebView engine's part towards its MyClient
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String SITE = "https://west-garden.example/";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;
    MyClient client;

    @Before
    public void start() {
        // These statics outlive each activity, so without the reset one test's login flag,
        // settings or retained fragment would leak into the next test.
        MainActivity.needAuth = false;
        MainActivity.createNow = false;
        MainActivity.mSettings = null;
        MainActivity.dataFragment = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.mainWebView);
        client = (MyClient) shadowOf(webView).getWebViewClient();
    }

    void saveUser(String username, String password) {
        activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password).commit();
    }

    String saved(String key) {
        return activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString(key, null);
    }

    Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
