/*
 * Reads the username and password typed on the login screen and stores them in MainActivity's
 * shared preferences. It then raises MainActivity's needAuth flag and closes the screen. With an
 * empty username nothing is stored and the screen stays open.
 */
package ru.zenvelia.west_garden;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void login_click(View view) {
        //Получим введенные имя пользователя и пароль
        String username = ((TextView) findViewById(R.id.username)).getText().toString();
        String password = ((TextView) findViewById(R.id.password)).getText().toString();

        // Only the username is checked, so an empty password is still saved.
        if (!username.isEmpty()) {
            //Сохраним их; MainActivity войдет на сайт, когда снова станет видна (onStart)
            SharedPreferences.Editor editor = MainActivity.mSettings.edit();
            editor.putString("username", username);
            editor.putString("password", password);
            editor.apply();

            MainActivity.needAuth = true;
            finish();
        }
    }
}
