package com.galvevik;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvevik.views.login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The README's start command: the backend stand-in, then the launcher activity under Robolectric,
 * printing what the screen shows. With -Duser= and -Dpassword= it signs in and prints the next screen;
 * with -Demail= (and -Dfirstname=, -Dlastname=) as well, it first registers that user as a new patient.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(login.class).setup().get();
        print(screen);
        String user = System.getProperty("user");
        if (user == null) return;
        if (System.getProperty("email") != null) {
            // a new patient: the register form, which then signs in
            ((login) screen).showRegister(null);
            ((EditText) screen.findViewById(R.id.register_firstname)).setText(System.getProperty("firstname", ""));
            ((EditText) screen.findViewById(R.id.register_lastname)).setText(System.getProperty("lastname", ""));
            ((EditText) screen.findViewById(R.id.register_username)).setText(user);
            ((EditText) screen.findViewById(R.id.register_password)).setText(System.getProperty("password", ""));
            ((EditText) screen.findViewById(R.id.register_email)).setText(System.getProperty("email"));
            ((login) screen).register(null);
        } else {
            ((EditText) screen.findViewById(R.id.login_username)).setText(user);
            ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            ((login) screen).signIn(null);
        }
        try {
            waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        } catch (AssertionError refused) {
            // no next screen: the refusal shows on this one
        }
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        if (next == null) { print(screen); return; }
        service();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        print(home);
    }

    static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), "");
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }
}
