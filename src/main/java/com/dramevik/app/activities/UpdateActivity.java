package com.dramevik.app.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

/**
 * Forced update screen opened by SplashScreenActivity when the version check answers "2": shows the
 * message (prefs "ResponseMsg") and image (prefs "ReponseImg") that the check stored.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);

        TextView tv_update_msg = (TextView) findViewById(R.id.tv_update_msg);
        ImageView iv_update_img = (ImageView) findViewById(R.id.iv_update_img);
        Utils.appfont(tv_update_msg, this);

        tv_update_msg.setText(prefs1.getString("ResponseMsg", ""));
        String img = prefs1.getString("ReponseImg", "");
        if (img.trim().length() > 0) {
            Picasso.with(this).load(img).into(iv_update_img);
        }
    }
}
