/*
 * Checks where the splash screen routes. With no saved login it goes to NewLoginActivity. A saved
 * login goes to the screen its activeScreen value selects, with any openFragment extra passed on.
 * A server whose oldest accepted version is too high sends the user to UpdateActivity, which shows
 * the server's message. The Server rule runs the server for each test.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * An openFragment of 0 leaves the extra out; the 4100 ms run gives the splash time to route,
     * so the next started activity is the routed one.
     */
    private Intent routed(int openFragment) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        if (openFragment != 0) start.putExtra("openFragment", openFragment);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        AppStart.run(4100);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserGoesToLogin() throws Exception {
        assertEquals(NewLoginActivity.class.getName(), routed(0).getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesToActiveScreenWithOpenFragment() throws Exception {
        // Indexed by activeScreen, so slots 0 and 1 are unused; for example, active 3 expects
        // FirstAddFriend and, being odd, the extra 44.
        Class<?>[] screens = {null, null, FbEditProfileActivity.class, FirstAddFriend.class, FacebookList.class, MainActivity.class};
        for (int active = 2; active <= 5; active++) {
            AppStart.saveLogin("id=1,activeScreen=" + active);
            Intent next = routed(active % 2 == 0 ? 4 : 44);
            assertEquals(screens[active].getName(), next.getComponent().getClassName());
            assertEquals(active % 2 == 0 ? 4 : 44, next.getIntExtra("openFragment", 0));
        }
    }

    @Test
    public void versionBelowTheOldestAcceptedOpensUpdateWithTheServersMessage() throws Exception {
        // Raising the store's oldest accepted version to 1 makes the app's version count as too
        // old.
        server.server.store.oldestVersion = 1;
        Intent next = routed(0);
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        Activity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        assertEquals("Please update the app to go on.", ((TextView) update.findViewById(R.id.tv_update_msg)).getText().toString());
    }
}
