package com.dramevik.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dramevik.app.fragments.NewLoginFragment;

/**
 * Login screen for a user who is not signed in: hosts NewLoginFragment (login video, email sign up,
 * Facebook login). "Old user" opens the email login of LoginActivity. An "openFragment" extra
 * (4/44 from a notification, through Splash) is handed on to every screen started from here, so
 * MainActivity still opens the notifications after the login.
 */
public class NewLoginActivity extends AppCompatActivity implements NewLoginFragment.OldUserLoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NewLoginFragment()).commit();
        }
    }

    @Override
    public void oldUserLoginListener(String position) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        int openFragment = getIntent().getIntExtra("openFragment", 0);
        if (openFragment != 0) {
            intent.putExtra("openFragment", openFragment);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NewLoginFragment.fbData(requestCode, resultCode, data);
    }
}
