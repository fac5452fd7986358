/*
 * Calls MyClient directly, as the WebView engine would. It checks which URLs leave the app as
 * intents and which load in place, how phone and SMS links are handled, and how HTTP auth
 * challenges are answered with the saved user.
 */
package ru.zenvelia.west_garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import java.lang.reflect.Proxy;
import org.junit.Test;

public class MyClientTest extends AppTest {

    /**
     * Every method of the proxy returns the parsed Uri, so it works as a request only while the
     * client calls nothing but getUrl.
     */
    private WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void sendsOutsideLinksToTheBrowser() {
        // Each of these, including a site path under apps/, must be handled (true) and sent out as
        // a view intent.
        for (String url : new String[] {"http://site.example/a", "https://vk.com/w", "https://instagram.com/w", SITE + "apps/x"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        }
        // None of them was loaded in the WebView, which still shows the start page.
        assertEquals(SITE, lastLoaded());
    }

    @Test
    public void sendsPhoneAndSmsLinksToTheirApps() {
        client.shouldOverrideUrlLoading(webView, "tel:+71234567890");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:+71234567890", intent.getDataString());

        client.shouldOverrideUrlLoading(webView, "sms:+71234567890");
        intent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // sms: links are rewritten to the smsto: scheme with the same number.
        assertEquals("smsto:+71234567890", intent.getDataString());
        assertEquals("", intent.getStringExtra("sms_body"));
    }

    @Test
    public void loadsOtherLinksInTheWebView() {
        // In-site links also return true, because the client loads them itself instead of leaving
        // it to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(SITE + "catalog")));
        assertEquals(SITE + "catalog", lastLoaded());
        assertNull(nextStarted());
    }

    @Test
    public void answersOnlyTheSiteHostsAuthChallenge() {
        saveUser("user", "pass");
        final String[] answer = new String[1];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username + ":" + password;
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        // Only a challenge from the site's own host gets the saved credentials, and any other host
        // is cancelled.
        client.onReceivedHttpAuthRequest(webView, handler, "other.example", "realm");
        assertEquals("cancel", answer[0]);
        client.onReceivedHttpAuthRequest(webView, handler, "west-garden.example", "realm");
        assertEquals("user:pass", answer[0]);
        // Answering the challenge loads nothing new in the WebView.
        assertEquals(SITE, lastLoaded());
    }
}
