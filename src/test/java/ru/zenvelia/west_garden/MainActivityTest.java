/*
 * Checks MainActivity through its toolbar menu, back key, lifecycle and MyClient callbacks. It
 * covers the start page, automatic sign-in and sign-out, and history navigation. It also covers
 * reload with the scroll kept, intents for the browser, dialer and SMS, and restoring page and
 * scroll after process death or rotation.
 */
package ru.zenvelia.west_garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheSiteUnderTheToolbar() {
        assertEquals(activity.getString(R.string.web_site), lastLoaded());
        assertNotNull(client);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(menu().findItem(R.id.login));
    }

    @Test
    public void signsInWhenTheSitePageFinishes() {
        saveUser("o'neil", "pa\\ss");
        client.onPageFinished(webView, SITE);
        // Each quote and backslash gets a backslash before it, so o'neil becomes o\'neil and pa\ss
        // becomes pa\\ss inside the single-quoted script arguments.
        assertEquals("javascript:login2('o\\'neil','pa\\\\ss')", lastLoaded());

        // once per needAuth
        webView.loadUrl(SITE);
        client.onPageFinished(webView, SITE);
        assertEquals(SITE, lastLoaded());
    }

    @Test
    public void signsInOnNoOtherHostAndWithNoSavedUser() {
        saveUser("user", "pass");
        client.onPageFinished(webView, "https://other.example/");
        // A page from another host does not trigger sign-in, although a user is saved.
        assertEquals(SITE, lastLoaded());

        // Empty strings count as no saved user, so nothing is loaded even with needAuth forced on.
        saveUser("", "");
        MainActivity.needAuth = true;
        client.onPageFinished(webView, SITE);
        assertEquals(SITE, lastLoaded());
    }

    @Test
    public void signsOut() {
        saveUser("user", "pass");
        menu().performIdentifierAction(R.id.logout, 0);
        // Sign-out overwrites the credentials with empty strings instead of removing them.
        assertEquals("", saved("username"));
        assertEquals("", saved("password"));
        assertEquals("javascript:logout()", lastLoaded());
    }

    @Test
    public void movesThroughHistoryAndEnablesBackAndForward() {
        // Two history entries leave the WebView on the second, so after the page finishes only
        // back should be possible.
        shadowOf(webView).pushEntryToHistory(SITE);
        shadowOf(webView).pushEntryToHistory(SITE + "catalog");
        client.onPageFinished(webView, SITE + "catalog");
        assertTrue(menu().findItem(R.id.goBack).isEnabled());
        assertFalse(menu().findItem(R.id.goForward).isEnabled());

        menu().performIdentifierAction(R.id.goBack, 0);
        assertEquals(SITE, webView.getUrl());
        // The enabled states are checked after onPageFinished, which is where the test expects
        // them to be refreshed.
        client.onPageFinished(webView, SITE);
        assertFalse(menu().findItem(R.id.goBack).isEnabled());
        assertTrue(menu().findItem(R.id.goForward).isEnabled());

        menu().performIdentifierAction(R.id.goForward, 0);
        assertEquals(SITE + "catalog", webView.getUrl());
        // The back key walks history the same way the goBack item does.
        activity.onBackPressed();
        assertEquals(SITE, webView.getUrl());
    }

    @Test
    public void refreshKeepsTheScrollOfTheSamePageOnly() {
        webView.scrollTo(0, 300);
        menu().performIdentifierAction(R.id.refreshBroweser, 0);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        webView.scrollTo(0, 0);
        // Reload keeps the offset taken before it, so finishing the same URL scrolls back to 300.
        client.onPageFinished(webView, SITE);
        assertEquals(300, webView.getScrollY());

        webView.scrollTo(0, 0);
        // A different URL drops the kept offset, so after two finishes on catalog the view stays
        // at 0.
        client.onPageFinished(webView, SITE + "catalog");
        client.onPageFinished(webView, SITE + "catalog");
        assertEquals(0, webView.getScrollY());
    }

    @Test
    public void opensThePageInTheBrowser() {
        menu().performIdentifierAction(R.id.openInBroweser, 0);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SITE, intent.getDataString());
        // The flags are compared exactly, so adding any other flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void callsAndTextsTheCompany() {
        String tel = activity.getString(R.string.company_tel);
        menu().performIdentifierAction(R.id.telMe, 0);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:" + tel, intent.getDataString());

        menu().performIdentifierAction(R.id.smsMe, 0);
        intent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:" + tel, intent.getDataString());
        // The SMS intent must carry an empty body extra.
        assertEquals("", intent.getStringExtra("sms_body"));
    }

    @Test
    public void reopensTheSavedPageAfterTheProcessDied() {
        Bundle state = new Bundle();
        // The bundle is then edited by hand and the retained fragment dropped, so only the bundle
        // can restore the page, as after the process was killed.
        controller.pause().saveInstanceState(state).stop().destroy();
        state.putString("url", SITE + "catalog");
        state.putInt("scrollY", 120);
        MainActivity.dataFragment = null;

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        WebView view = (WebView) again.findViewById(R.id.mainWebView);
        assertEquals(SITE + "catalog", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, SITE + "catalog");
        assertEquals(120, view.getScrollY());
    }

    @Test
    public void reopensTheCurrentPageAfterRotation() {
        client.shouldOverrideUrlLoading(webView, SITE + "catalog");
        webView.scrollTo(0, 200);
        // Unlike the test above, dataFragment is not cleared before this recreate.
        controller.recreate();

        WebView view = (WebView) controller.get().findViewById(R.id.mainWebView);
        assertEquals(SITE + "catalog", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, SITE + "catalog");
        assertEquals(200, view.getScrollY());
    }
}
