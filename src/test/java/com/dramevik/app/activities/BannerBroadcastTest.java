/*
 * Follows a logged-in user from the splash screen to the main screen and taps the promotion on the
 * feed. It then checks that BannerBroadcast shows the text, link and picture that the server's
 * banner_broadcast call returns.
 */
package com.dramevik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dramevik.app.AppStart.call;
import static com.dramevik.app.activities.ProfileActivityTest.register;
import static com.dramevik.app.activities.ProfileActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerBroadcastTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void thePromotionOnTheFeedOpensTheBannerWithItsDetails() throws Exception {
        AppStart.saveLogin("id=" + register("ann", "") + ",activeScreen=5");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Gives the splash screen 4100 ms of run time before the intent it started is taken to
        // build MainActivity.
        AppStart.run(4100);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The promotion layout appears only after the feed's data has loaded, so the test waits
        // for it before clicking.
        until(() -> main.findViewById(R.id.lay_promo).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.img_promo).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The click may start other activities first, so started intents are taken in order until
        // one names BannerBroadcast. If none ever does, getComponent would be called on null.
        while (!open.getComponent().getClassName().equals(BannerBroadcast.class.getName()))
            open = shadowOf(main).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(BannerBroadcast.class, open).setup().get();
        // The expected values come from the same server call the screen relies on, so the test
        // holds for whatever banner the server returns.
        JSONObject banner = new JSONObject(call("vab_api.php?do=banner_broadcast&type=all")).getJSONObject("banner_broadcast");
        until(() -> ((TextView) a.findViewById(R.id.banner_text)).getText().toString().equals(banner.getString("text")));
        assertEquals(banner.getString("url"), ((TextView) a.findViewById(R.id.banner_url)).getText().toString());
        ImageView image = a.findViewById(R.id.banner_image);
        // The picture arrives later than the text, so the test waits until the ImageView has a
        // drawable.
        until(() -> image.getDrawable() != null);
    }
}
