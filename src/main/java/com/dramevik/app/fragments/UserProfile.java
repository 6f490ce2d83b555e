package com.dramevik.app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.dramevik.app.activities.MainActivity;
import com.dramevik.app.activities.ProfileActivity;

/**
 * MainActivity's profile tab (arguments "userID", and "itsME" for one's own profile): shows that
 * user's profile through ProfileActivity, which does all the profile's jobs for its "user_id" extra
 * and also knows one's own profile by the stored id. Coming back from it, the shell returns to the
 * feed.
 */
public class UserProfile extends Fragment {

    boolean profileShown = false;

    @Override
    public void onResume() {
        super.onResume();
        if (profileShown) {
            MainActivity.openFeed();
        } else {
            profileShown = true;
            Intent i = new Intent(getActivity(), ProfileActivity.class);
            i.putExtra("user_id", getArguments().getString("userID"));
            startActivity(i);
        }
    }
}
