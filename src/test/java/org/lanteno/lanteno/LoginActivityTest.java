package org.lanteno.lanteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    /** Opens LoginActivity with intent, types the member's name and password and waits for the answer. */
    static LoginActivity logIn(Intent intent, String username, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        return login;
    }

    static String loginTitle(MainActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_login).getTitle().toString();
    }

    @Test
    public void menuLogsInAndOut() throws Exception {
        MainActivity activity = startMain();
        assertEquals("Login", loginTitle(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_login);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());

        LoginActivity login = logIn(opened, "asha", "asha123");
        assertTrue(login.isFinishing());
        assertEquals(201, shadowOf(login).getResultCode());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        SharedPreferences sp = app.getSharedPreferences(app.getString(R.string.FILE_CONFIG), 0);
        assertEquals("M1001", sp.getString("memberid", ""));
        assertEquals("asha", sp.getString("username", ""));
        assertEquals("asha123", sp.getString("password", ""));

        shadowOf(activity).receiveResult(opened, 201, null);
        final MemberEventFragment fragment = (MemberEventFragment) shown(activity);
        idleUntil(() -> fragment.loaded);
        assertEquals("Logout", loginTitle(activity));
        assertEquals("Unregistration closed on 2021-01-31",
                MemberEventFragmentTest.text(card(activity.findViewById(R.id.container), 2), R.id.tv_no_reg_close));

        shadowOf(activity).clickMenuItem(R.id.menu_login);
        assertEquals("", sp.getString("memberid", ""));
        assertEquals("Login", loginTitle(activity));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() throws Exception {
        LoginActivity login = logIn(new Intent(app, LoginActivity.class), "asha", "wrong");
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", app.getSharedPreferences(app.getString(R.string.FILE_CONFIG), 0).getString("memberid", ""));
    }
}
