/*
 * Tests the challenge creation form against the test server. fill types title, rules and rewards,
 * opens the material date picker, selects a day some days ahead and confirms it. It returns that
 * day so tests can check the label and the stored date. One test creates a challenge reached from
 * the drawer's challenge list, another leaves the screen before the server answers, and a third
 * tries an empty and a taken title. Each test reads the server's challenge_list through get to see
 * what was stored.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

import static com.dramevik.app.activities.OpenChallengesListActivityTest.challenge;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.fromDrawer;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.get;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.until;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateChallengeActivityTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Fills the form and picks a last day days from today in the date picker; gives that day. */
    static Calendar fill(Activity create, String title, int days) {
        ((EditText) create.findViewById(R.id.et_new_challenge_title)).setText(title);
        ((EditText) create.findViewById(R.id.et_new_challenge_rules)).setText("Dance on a table");
        ((EditText) create.findViewById(R.id.et_new_challenge_rewards)).setText("A cake");
        create.findViewById(R.id.button_date_picker).performClick();
        // The picker is shown through a fragment transaction; executing pending transactions makes
        // it findable by tag right away.
        create.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) create.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over into the next month or year when needed, so 4 days
        // after the 30th of a 31-day month lands on the 3rd of the next.
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is zero-based and is passed unchanged to the picker.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Only the OK button commits the selection to the form.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        return day;
    }

    @Test
    public void aChallengeCreatedIsListedOpenUntilThePickedDay() throws Exception {
        String host = user("hana");
        AppStart.saveLogin("id=" + host + ",userName=hana,activeScreen=5");
        Activity list = fromDrawer(R.id.challenges_grp);
        // The follow_tick button of the challenge list starts the creation screen, whose intent is
        // picked up next.
        list.findViewById(R.id.follow_tick).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity create = Robolectric.buildActivity(CreateChallengeActivity.class, next).setup().get();

        Calendar day = fill(create, "tabledance", 4);
        // The label shows the month plus one because Calendar months start at 0; Calendar.MONTH 2
        // appears as 3.
        assertEquals("Last Day: " + day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/"
                + day.get(Calendar.YEAR), ((TextView) create.findViewById(R.id.tv_lastDate)).getText().toString());
        create.findViewById(R.id.follow_tick).performClick();
        // The result dialog appears only once the server has answered.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your challenge is pending for approval. We'll update you after 24 hours.",
                shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the finish triggered by the dialog button take effect.
        AppStart.run(200);
        assertTrue(create.isFinishing());

        JSONArray open = get("vab_api.php?do=challenge_list").getJSONArray("Challenge_list");
        assertEquals(1, open.length());
        JSONObject c = open.getJSONObject(0);
        // The expected last_date is seconds since the epoch at midnight GMT of the picked date,
        // independent of the device's zone; clear wipes the time fields that getInstance would
        // carry.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.clear();
        gmt.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals("tabledance", c.getString("title"));
        assertEquals(host, c.getString("ch_user_id"));
        // Milliseconds are divided by 1000 to match the server's seconds.
        assertEquals(String.valueOf(gmt.getTimeInMillis() / 1000), c.getString("last_date"));
        assertTrue(c.getString("rules").contains("Dance on a table") && c.getString("reward").contains("A cake"));
    }

    @Test
    public void backBeforeTheServerAnswersLeavesNoDialogOnTheClosedScreen() throws Exception {
        AppStart.saveLogin("id=" + user("hana") + ",userName=hana");
        Activity create = Robolectric.buildActivity(CreateChallengeActivity.class).setup().get();
        fill(create, "tabledance", 3);
        create.findViewById(R.id.follow_tick).performClick();
        // Back is pressed before the looper runs the server's reply.
        create.onBackPressed();
        AppStart.run(2000);
        // The challenge is still stored, yet no dialog was shown for the closed screen.
        assertEquals(1, get("vab_api.php?do=challenge_list").getJSONArray("Challenge_list").length());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyOrTakenTitleIsRefused() throws Exception {
        // A challenge titled tabledance already exists, made by another user.
        challenge(user("ivo"), "tabledance", 2);
        AppStart.saveLogin("id=" + user("hana") + ",userName=hana");
        Activity create = Robolectric.buildActivity(CreateChallengeActivity.class).setup().get();
        EditText title = create.findViewById(R.id.et_new_challenge_title);

        fill(create, "", 3);
        create.findViewById(R.id.follow_tick).performClick();
        // The empty-title error is set at once, without waiting for the server.
        assertEquals("Title cannot be empty", String.valueOf(title.getError()));

        // A title that differs only in letter case is still refused as taken.
        title.setText("TableDance");
        create.findViewById(R.id.follow_tick).performClick();
        until(() -> "Title already used".equals(String.valueOf(title.getError())));
        assertEquals("Title already used", String.valueOf(title.getError()));
        // The refused attempts add nothing to the server's list.
        assertEquals(1, get("vab_api.php?do=challenge_list").getJSONArray("Challenge_list").length());
    }
}
