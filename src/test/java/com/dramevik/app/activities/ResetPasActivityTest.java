/*
 * Checks the password-change screen, reached from settings, against a fresh server. setUp
 * registers ann with password "secret1", opens settings as ann, clicks Change Password and builds
 * the screen from the intent that click records. The screen first checks the current password with
 * the server and only then shows the layout for the new password and its confirmation. One test
 * changes the password and logs in with it; the other walks through each refusal and shows the old
 * password still works.
 */
package com.dramevik.app.activities;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.fragments.SettingFragmentTest;
import com.dramevik.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dramevik.app.AppStart.call;
import static com.dramevik.app.activities.ProfileActivityTest.register;
import static com.dramevik.app.activities.ProfileActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasActivityTest {

    AppServer server;
    ResetPasActivity a;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        String ann = register("ann", "");
        MainActivity main = SettingFragmentTest.settings("id=" + ann + ",activeScreen=5");
        main.findViewById(R.id.tv_ChangePass).performClick();
        // The activity is built from the intent recorded by the click, so it gets the extras that
        // settings gives it.
        a = Robolectric.buildActivity(ResetPasActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the field's text and then clicks the button in one step, with no run time between them.
     */
    void enter(int field, String text, int button) {
        ((EditText) a.findViewById(field)).setText(text);
        a.findViewById(button).performClick();
    }

    String error(int layout) {
        CharSequence e = ((TextInputLayout) a.findViewById(layout)).getError();
        // Gives null when the layout shows no error.
        return e == null ? null : e.toString();
    }

    @Test
    public void changesThePassword() throws Exception {
        enter(R.id.ed_Pass, "secret1", R.id.btn_validate);
        // The current password is checked by the server asynchronously; the update layout becomes
        // visible only on success.
        until(() -> a.findViewById(R.id.UpdatePass_lay).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.ed_Password)).setText("newpass7");
        enter(R.id.ed_Password_Confirm, "newpass7", R.id.btn_validatePassword);
        // The screen finishes itself once the update succeeds.
        until(() -> a.isFinishing());
        assertEquals("Password Updation Done", ShadowToast.getTextOfLatestToast());
        // The new password must now log in with ResponseCode "1".
        assertTrue(call("new_app_service.php?do=Login&email=ann@mail.example&password=newpass7").contains("\"ResponseCode\":\"1\""));
    }

    @Test
    public void refusesWrongCurrentAndMismatchedOrShortNewPasswords() throws Exception {
        enter(R.id.ed_Pass, "", R.id.btn_validate);
        // The empty check runs on the device, so no wait is needed.
        assertEquals("Passsword field is empty", error(R.id.input_Pass));
        enter(R.id.ed_Pass, "guess12", R.id.btn_validate);
        // The server's refusal comes back as a toast and is then also set as the field's error,
        // while the update layout stays hidden.
        until(() -> "Wrong Password Entered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong Password Entered", error(R.id.input_Pass));
        assertEquals(View.GONE, a.findViewById(R.id.UpdatePass_lay).getVisibility());

        enter(R.id.ed_Pass, "secret1", R.id.btn_validate);
        until(() -> a.findViewById(R.id.UpdatePass_lay).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.ed_Password)).setText("newpass7");
        enter(R.id.ed_Password_Confirm, "newpass8", R.id.btn_validatePassword);
        // The mismatch is caught on the device, as both a toast and an error on the confirm field.
        assertEquals("Password didnot match", ShadowToast.getTextOfLatestToast());
        assertEquals("Password didnot match", error(R.id.input_Password_Confirm));
        ((EditText) a.findViewById(R.id.ed_Password)).setText("new");
        enter(R.id.ed_Password_Confirm, "new", R.id.btn_validatePassword);
        // "new" matches its confirmation but has 3 characters, under the minimum of 6, so the
        // length check refuses it.
        assertEquals("Password's length should be greater or equal to 6", ShadowToast.getTextOfLatestToast());
        AppStart.run(500);
        // The old password still logs in, so none of the refused attempts changed it.
        assertTrue(call("new_app_service.php?do=Login&email=ann@mail.example&password=secret1").contains("\"ResponseCode\":\"1\""));
    }
}
