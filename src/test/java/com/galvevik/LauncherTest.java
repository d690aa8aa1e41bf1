/*
 * Checks two start-up pieces: the sign-in activity builds with its login form visible, and
 * SqlParser.parseSqlFile splits a schema script into separate statements.
 */
package com.galvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvevik.db.SqlParser;
import com.galvevik.views.login;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class LauncherTest extends AppTest {
    @Test
    public void launcherShowsSignIn() {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        View form = screen.findViewById(R.id.login_form);
        assertNotNull(form);
        assertTrue(form.getVisibility() == View.VISIBLE);
    }

    @Test
    public void schemaScriptKeepsTheLinesAfterATrailingComment() throws Exception {
        String script = "CREATE TABLE a (\n  id INTEGER, -- the row's key\n  name TEXT\n);\nCREATE TABLE b (x);\n";
        // The "-- the row's key" tail is dropped while the rest of that line and the lines after
        // it stay. Leading indentation is trimmed and each statement loses its closing semicolon,
        // which gives exactly two statements.
        assertEquals(Arrays.asList("CREATE TABLE a (\nid INTEGER, \nname TEXT\n)", "CREATE TABLE b (x)"),
                SqlParser.parseSqlFile(new ByteArrayInputStream(script.getBytes())));
    }
}
