package com.galvevik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvevik.views.login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {
    @Test
    public void launcherShowsSignIn() {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        View form = screen.findViewById(R.id.login_form);
        assertNotNull(form);
        assertTrue(form.getVisibility() == View.VISIBLE);
    }
}
