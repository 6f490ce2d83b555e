/*
 * Checks under Robolectric that an OpenChallengeListFragment placed into MainActivity's main_frame
 * shows a challenge seeded beforehand, and that the host's create_challenge button then starts
 * CreateChallengeActivity.
 */
package com.dramevik.app.fragments;

import android.app.Activity;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.CreateChallengeActivity;
import com.dramevik.app.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dramevik.app.activities.OpenChallengesListActivityTest.challenge;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.texts;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.until;
import static com.dramevik.app.activities.OpenChallengesListActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenChallengeListFragmentTest {

    /**
     * As a JUnit rule, AppStart.Server is applied around each test method, so it is in place
     * before the seeding calls below.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Nothing in the app adds this fragment; here MainActivity, which has its create_challenge button, hosts it. */
    @Test
    public void listsOpenChallengesInItsHostAndCreatesFromTheHostsButton() throws Exception {
        String host = user("hana");
        challenge(host, "tabledance", 2);
        // The login string carries the id returned by user(), which ties the saved login to the
        // seeded user.
        AppStart.saveLogin("id=" + host + ",userName=hana,activeScreen=5");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit() only schedules the transaction, so the next line polls for the tag text instead
        // of asserting at once.
        main.getFragmentManager().beginTransaction().replace(R.id.main_frame, new OpenChallengeListFragment()).commit();
        until(() -> texts(main).contains("#tabledance"));
        // On failure the message holds the collected texts, which shows what was listed instead.
        assertTrue(texts(main).toString(), texts(main).contains("#tabledance"));

        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity reads it back.
        main.findViewById(R.id.create_challenge).performClick();
        assertEquals(CreateChallengeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
