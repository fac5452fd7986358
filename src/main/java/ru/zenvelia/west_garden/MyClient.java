/*
 * Decides how each navigation in the WebView is handled. Links matching a fixed list of outside
 * hosts, URLs containing /apps/, and tel: and sms: links go to other apps through intents, and all
 * other URLs load in the same WebView. After each load it restores the saved scroll when the URL
 * repeats and performs the one-time login that MainActivity requests through needAuth. It then
 * refreshes the activity's menu. MainActivity.onCreate sets the context, activity, URL and scroll
 * before the first load.
 */
package ru.zenvelia.west_garden;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyClient extends WebViewClient {

    /**
     * Android 7.0 and later pass a request object; both overloads share doAction.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

        String url = request.getUrl().toString();

        return doAction(webView, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        return this.doAction(webView, url);
    }

    /**
     * Returns true for every URL, so the WebView never loads a navigation by itself and ordinary
     * links go through loadUrl in the last branch. The tests are substring or prefix checks on the
     * whole URL, in this order, and the first match wins.
     */
    private boolean doAction(WebView webView, String url) {

        if (url.contains("http://site.example") || url.contains("vk.com") || url.contains("instagram.com")) {
            Uri url_u = Uri.parse(url);
            Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, url_u);
            openlinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(openlinkIntent);

            webView.stopLoading();
        } else if (url.contains("/apps/")) {
            Uri url_u = Uri.parse(url);
            Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, url_u);
            openlinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(openlinkIntent);

            webView.stopLoading();
        } else if (url.startsWith("tel:")) {
            Uri url_u = Uri.parse(url);
            Intent telIntent = new Intent(Intent.ACTION_DIAL, url_u);
            telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(telIntent);

            webView.stopLoading();
        }
        else if (url.startsWith("sms:")) {
            // sms: is rewritten to the smsto: scheme that ACTION_SENDTO expects; for example
            // sms:123 becomes smsto:123.
            Uri url_u = Uri.parse(url.replace("sms:","smsto:"));
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, url_u);
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smsIntent.putExtra("sms_body", "");
            getApplicationContext().startActivity(smsIntent);

            webView.stopLoading();
        }
        else {
            webView.loadUrl(url);
        }

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A repeated URL, such as a restored page or a reload, scrolls to the saved offset; a new
        // URL becomes lastUrl and resets the saved scroll to 0.
        if (lastUrl.equals(url))
            view.scrollTo(0, getScrollY());
        else {
            this.lastUrl = url;
            this.setScrollY(0);
        }

        if (MainActivity.needAuth) {
            // The flag is cleared first, so only the first page to finish after it is set gets a
            // login, even when that page is off the site.
            MainActivity.needAuth = false;

            String username = MainActivity.mSettings.getString("username", "");
            String password = MainActivity.mSettings.getString("password", "");

            if (!username.equals("") && url != null && isSiteHost(Uri.parse(url).getHost())) {
                view.loadUrl("javascript:login2('" + MainActivity.jsString(username) + "','" + MainActivity.jsString(password) + "')");
            }
        }

        this.getMainClass().refreshEnabled();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Other hosts get the default handling, so the stored credentials are offered only to the
        // site's own host.
        if (!isSiteHost(host)) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }
        handler.proceed(MainActivity.mSettings.getString("username", ""),MainActivity.mSettings.getString("password", ""));//(username, password)
    }

    private boolean isSiteHost(String host) {
        String siteHost = Uri.parse(getApplicationContext().getString(R.string.web_site)).getHost();
        return host != null && siteHost != null && host.equalsIgnoreCase(siteHost);
    }

    /**
     * The last finished URL and the scroll to restore when that URL finishes again.
     */
    private String lastUrl;
    private int scrollY;

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    private Context applicationContext;
    public Context getApplicationContext() {
        return applicationContext;
    }
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    private MainActivity mainClass;
    public void setMainClass(MainActivity mainClass) {
        this.mainClass = mainClass;
    }
    public MainActivity getMainClass() {
        return this.mainClass;
    }
}
