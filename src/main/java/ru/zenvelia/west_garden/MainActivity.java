/*
 * Hosts a single WebView that opens the page named by the web_site string and adds a toolbar menu
 * for navigation, phone and SMS contact, and login or logout. The page position (URL and vertical
 * scroll) is kept in a retained fragment and in the saved-instance bundle. That position is passed
 * to MyClient, which scrolls back to it when the same URL finishes loading. Stored credentials are
 * sent to the page through its login2 JavaScript function. The static needAuth and createNow flags
 * decide whether onStart or MyClient.onPageFinished makes that call.
 */
package ru.zenvelia.west_garden;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it outlives one activity instance; onCreate finds it again by the tag "data", and
     * onDestroy and onSaveInstanceState write the current page state into it.
     */
    public static RetainedFragment dataFragment;

    /**
     * Assigned in onCreate and read statically by MyClient for the stored credentials, so it must
     * be set before any page finishes loading.
     */
    protected static SharedPreferences mSettings;
    protected static final String APP_PREFERENCES = "mysettings";

    //Auth Flag
    public static boolean needAuth = false;
    /**
     * createNow is true from onCreate until the next onStart; needAuth is set in onCreate and
     * cleared either by a later onStart or by MyClient.onPageFinished.
     */
    public static boolean createNow = false;

    // Escapes a value for use inside a single-quoted JavaScript string literal
    static String jsString(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; for example a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private boolean isSiteUrl(String url) {
        if (url == null)
            return false;
        // Only the host is compared, ignoring case, so any path or scheme on the site's host
        // counts; a URL without a host, or a null URL before any page has loaded, gives false.
        String host = Uri.parse(url).getHost();
        String siteHost = Uri.parse(getString(R.string.web_site)).getHost();
        return host != null && siteHost != null && host.equalsIgnoreCase(siteHost);
    }

    @Override
    public void onBackPressed() {
        WebView myWebView = (WebView) findViewById(R.id.mainWebView);

        // Back steps through the WebView's history first and leaves the activity only when there
        // is no earlier page.
        if(myWebView != null)
            if (myWebView.canGoBack())
                myWebView.goBack();
            else
                super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        WebView myWebView = (WebView) findViewById(R.id.mainWebView);
        // On the first start after onCreate, only createNow is cleared and needAuth stays set for
        // MyClient.onPageFinished; on a later start with needAuth still set, login is tried here
        // and needAuth is cleared.
        if (needAuth || createNow)
        {
            if(!createNow) needAuth = false;

            createNow = false;

            String username = mSettings.getString("username", "");
            String password = mSettings.getString("password", "");

            // The script runs only while the WebView shows a page on the site's host, so the
            // credentials are not passed into another site's page.
            if (!username.equals("") && isSiteUrl(myWebView.getUrl()))
                myWebView.loadUrl("javascript:login2('" + jsString(username) + "','" + jsString(password) + "')");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells the next onStart that it follows creation.
        createNow = true;

        //Main Content
        setContentView(R.layout.activity_main);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        // A retained fragment survives configuration changes, so it may already hold the previous
        // instance's page state.
        dataFragment = (RetainedFragment) fm.findFragmentByTag("data");

        // create the fragment and data the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new RetainedFragment();
            // Added without a view, only to carry MyDataObject across restarts.
            fm.beginTransaction().add(dataFragment, "data").commit();
        }
        // fill the data from the saved state or the defaults (a fragment re-created after the process died has none)
        if (dataFragment.getData() == null)
            dataFragment.setData(collectMyLoadedDataFirst(savedInstanceState));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);

        WebView myWebView = (WebView) findViewById(R.id.mainWebView);

        //Включаем интерфейсы работы WebView
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript must be enabled for the login2 and logout calls; overview mode together with
        // the wide viewport zooms out to fit the page width.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The client gets the restored scroll and URL so that onPageFinished can scroll back once
        // that same URL finishes loading.
        this.myClient = new MyClient();
        this.myClient.setMainClass(this);
        this.myClient.setApplicationContext(this.getApplicationContext());

        this.myClient.setScrollY(dataFragment.getData().getScrollY());
        this.myClient.setLastUrl(dataFragment.getData().getUrl());
        myWebView.setWebViewClient(this.myClient);
        //Загрузим главную страницу нашего сайта(определено в strings.xml)
        needAuth = true;
        // needAuth was set just before this load, so the first page to finish triggers MyClient's
        // automatic login with the stored credentials.
        myWebView.loadUrl(dataFragment.getData().getUrl());
    }


    //Customizing login
    //--------------------------------------------------------------------------------------------
    public void login_click(View view) {
        //Получим введенные имя пользователя и пароль
        TextView loginText = (TextView) findViewById(R.id.username);
        // Both fields are read before setContentView replaces the layout that contains them.
        String username = loginText.getText().toString();
        TextView passwordText = (TextView) findViewById(R.id.password);
        String password = passwordText.getText().toString();
        setContentView(R.layout.activity_main);

        Auth(username,password);
    }

    public void Auth(String username, String password) {

        // An empty username saves nothing and runs no script; an empty password is accepted.
        if (!username.isEmpty()) {
            //Сохраним имя пользователя и пароль для запоминания при следующей загрузке
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("username", username);
            editor.putString("password", password);
            // apply writes to disk in the background, but later getString calls, including
            // MyClient's, see the new values at once.
            editor.apply();

            WebView myWebView = (WebView) findViewById(R.id.mainWebView);
            //Заставим Андроид выполнить код JavaScript находящийся на странице
            if (isSiteUrl(myWebView.getUrl()))
                myWebView.loadUrl("javascript:login2('" + jsString(username) + "','" + jsString(password) + "')");
        }
    }

    /**
     * Empty strings are what every reader here treats as no stored login; the page's own logout
     * function is then called.
     */
    public void Logout() {
        //Уничтожим ранее сохраненные данные аутентификации
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("username", "");
        editor.putString("password", "");
        editor.apply();

        WebView myWebView = (WebView) findViewById(R.id.mainWebView);
        //Заставим Андроид выполнить код JavaScript находящийся на странице
        myWebView.loadUrl("javascript:logout()");
    }
    //--------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // store the data in the fragment
        dataFragment.setData(collectMyLoadedData());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        dataFragment.setData(collectMyLoadedData());
        // These keys must match the ones read back in collectMyLoadedDataFirst.
        savedInstanceState.putString("url", dataFragment.getData().getUrl());
        savedInstanceState.putInt("scrollY", dataFragment.getData().getScrollY());
    }

    private MyClient myClient;

    /**
     * Gives the default display's current size in pixels.
     */
    private DisplayMetrics displaySize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * In portrait the offset is scaled by width/height, in landscape by height/width, and
     * otherwise it is 0; for example, on a 1080x1920 portrait screen lastY 1000 gives
     * (1080/1920)*1000 = 562 after truncation.
     */
    public int getScrollY(int lastY) {
        DisplayMetrics metrics = displaySize();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return (int) ((float) metrics.widthPixels / metrics.heightPixels * lastY);
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return (int) ((float) metrics.heightPixels / metrics.widthPixels * lastY);
        else
            return 0;
    }

    private MyDataObject collectMyLoadedData()
    {
        // Records the current URL and scroll with an empty html string.
        return collectMyLoadedData("");
    }

    private MyDataObject collectMyLoadedData(String html)
    {
        MyDataObject result = new MyDataObject();

        WebView myWebView = (WebView) findViewById(R.id.mainWebView);

        // getUrl is null if nothing has loaded yet, and that null is stored as the URL.
        result.setUrl(myWebView.getUrl());
        result.setHtml(html);
        result.setScrollY(myWebView.getScrollY());

        return result;
    }

    /**
     * With no bundle this is a fresh start at the site's home page with scroll 0; with a bundle,
     * the values come from the keys written by onSaveInstanceState.
     */
    private MyDataObject collectMyLoadedDataFirst(Bundle savedInstanceState)
    {
        MyDataObject result = new MyDataObject();

        if (savedInstanceState == null) {
            // Initialize activity.
            result.setUrl(getString(R.string.web_site));
            result.setHtml(null);
            result.setScrollY(0);
        } else {
            // Restore UI state from the savedInstanceState.
            // This bundle has also been passed to onCreate.
            result.setUrl(savedInstanceState.getString("url"));
            result.setHtml(savedInstanceState.getString("html"));
            // getInt returns 0 when the key is absent.
            result.setScrollY(savedInstanceState.getInt("scrollY"));
        }

        return result;
    }

    private Menu menu;

    /**
     * Called from onCreateOptionsMenu and after every page load in MyClient, so the back and
     * forward items follow the WebView's history; it does nothing until the menu exists.
     */
    public void refreshEnabled(){
        if(menu != null) {
            WebView myWebView = (WebView) findViewById(R.id.mainWebView);
            MenuItem goBack = menu.findItem(R.id.goBack);
            if (goBack != null)
                goBack.setEnabled(myWebView.canGoBack());

            MenuItem goForward = menu.findItem(R.id.goForward);
            if (goForward != null)
                goForward.setEnabled(myWebView.canGoForward());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so refreshEnabled can update the items later.
        this.menu = menu;

        refreshEnabled();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        WebView myWebView;

        switch (id) {
            case R.id.refreshBroweser:
                myWebView = (WebView) findViewById(R.id.mainWebView);

                // The current scroll is saved before reloading, so onPageFinished, seeing the same
                // URL, scrolls back to it.
                myClient.setScrollY(myWebView.getScrollY());
                myWebView.reload();

                return true;

            case R.id.action_settings:
                return true;

            case R.id.goBack:
                myWebView = (WebView) findViewById(R.id.mainWebView);
                if(myWebView.canGoBack())
                    myWebView.goBack();

                return true;

            case R.id.goForward:
                myWebView = (WebView) findViewById(R.id.mainWebView);
                if(myWebView.canGoForward())
                    myWebView.goForward();

                return true;

            case R.id.smsMe: {
                String smsto_uri = "smsto:" + getString(R.string.company_tel);
                Uri number = Uri.parse(smsto_uri);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, number);
                // Started from the application context rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                smsIntent.putExtra("sms_body", "");
                getApplicationContext().startActivity(smsIntent);

                return true;
            }

            case R.id.telMe: {
                String tel_uri = "tel:" + getString(R.string.company_tel);
                Uri number = Uri.parse(tel_uri);
                // ACTION_DIAL only fills in the dialer, and the user still places the call.
                Intent telIntent = new Intent(Intent.ACTION_DIAL, number);
                telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(telIntent);

                return true;
            }

            case R.id.openInBroweser:
                myWebView = (WebView) findViewById(R.id.mainWebView);
                // With no page loaded there is nothing to open in another browser.
                if (myWebView.getUrl() == null)
                    return true;

                Uri url_u = Uri.parse(myWebView.getUrl());
                Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, url_u);
                openlinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(openlinkIntent);

                return true;

            case R.id.login: {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);

                return true;
            }
            case R.id.logout:
                Logout();
                return true;
        }

        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
