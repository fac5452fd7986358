/*
 * Walks the whole sign-in path. The login menu item opens Login, an empty username is rejected,
 * and a real one is saved and closes the screen. Bringing MainActivity back to the front then
 * makes it load the login script with the saved values.
 */
package ru.zenvelia.west_garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    private void enterAndPress(Login login, String username, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        ((ViewGroup) login.findViewById(R.id.username).getParent()).getChildAt(2).performClick();
    }

    @Test
    public void signsInFromTheLoginScreen() {
        client.onPageFinished(webView, SITE);
        menu().performIdentifierAction(R.id.login, 0);
        Intent intent = nextStarted();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();

        enterAndPress(login, "", "pass");
        assertNull(saved("username"));
        assertFalse(login.isFinishing());

        enterAndPress(login, "user", "pass");
        assertEquals("user", saved("username"));
        assertEquals("pass", saved("password"));
        assertTrue(login.isFinishing());

        // A full pause-to-resume cycle is needed to reach onStart.
        controller.pause().stop().restart().start().resume();
        assertEquals("javascript:login2('user','pass')", lastLoaded());
    }
}
