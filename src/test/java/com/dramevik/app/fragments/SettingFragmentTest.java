/*
 * Drives the settings screen of MainActivity under Robolectric and checks what each entry does.
 * The social links open their URLs, terms and FAQ open dialogs whose WebView page is fetched and
 * searched for a heading, and support offers a mail intent. Invite and change-password start their
 * activities, and the push switch shows a toast. settings() opens the screen from a saved login,
 * and page() reads and closes a WebView dialog.
 */
package com.dramevik.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.dramevik.app.AppStart;
import com.dramevik.app.R;
import com.dramevik.app.activities.InviteActivity;
import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.ResetPasActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Opens the settings from the drawer of the main screen. */
    public static MainActivity settings(String login) throws Exception {
        AppStart.saveLogin(login);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_group).performClick();
        AppStart.run(300);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    static String page(Dialog d) throws Exception {
        // The URL is read from the dialog's WebView before the dismiss click closes the dialog.
        String url = shadowOf((WebView) d.findViewById(R.id.web_cnt)).getLastLoadedUrl();
        d.findViewById(R.id.but_dismiss).performClick();
        assertFalse(d.isShowing());
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty page would make it throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void linksPagesSupportMailInviteAndPassword() throws Exception {
        MainActivity a = settings("id=1,activeScreen=5");
        a.findViewById(R.id.tv_follow_fb).performClick();
        assertEquals("https://www.facebook.com/exampleapp", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.tv_follow_tw).performClick();
        assertEquals("https://twitter.com/example_app", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.tv_terms).performClick();
        assertTrue(page(ShadowDialog.getLatestDialog()).contains("Terms of use"));
        a.findViewById(R.id.tv_faqs).performClick();
        assertTrue(page(ShadowDialog.getLatestDialog()).contains("FAQ"));

        a.findViewById(R.id.tv_support).performClick();
        // The started intent wraps the mail under EXTRA_INTENT, as a chooser made by
        // Intent.createChooser does, so the ACTION_SEND intent is read from that extra.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"hi@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        a.findViewById(R.id.tv_invite).performClick();
        assertEquals(InviteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_ChangePass).performClick();
        assertEquals(ResetPasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.push_switch).performClick();
        assertEquals("Push notifications are on", ShadowToast.getTextOfLatestToast());
    }
}
