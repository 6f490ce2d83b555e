/*
 * Settings screen that sends taps on its text rows and push switch to one onClick handler.
 * Depending on the row, the handler opens a social page in the browser, the invite or
 * reset-password activity, a support email chooser, or the FAQ or terms page in a WebView dialog.
 * The push switch only shows a toast. The "FBlogin" flag from the default SharedPreferences hides
 * the change-password row. Most taps also log an analytics event through MyApplication; the FAQ
 * row and the switch do not.
 */
package com.dramevik.app.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.InviteActivity;
import com.dramevik.app.activities.ResetPasActivity;
import com.dramevik.app.utils.Utils;

public class SettingFragment extends Fragment implements View.OnClickListener{

    Context context;
    TextView mTextViewFB, mTextViewTwitter, mTextViewTerms, mTextViewPush, tv_invite,mTextViewsupport, mTextViewFaqs,tv_ChangePass ;
    Switch push_switch;
    SharedPreferences prefs1; SharedPreferences.Editor editor;

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that returns a plain instance with no arguments set.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept as the context for preferences, fonts, toasts and dialogs, so
        // it is valid only while the fragment is attached.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        MyApplication.getInstance().trackEvent("Fragment", "Setting","Setting Screen");
        prefs1 = PreferenceManager.getDefaultSharedPreferences(context);

        mTextViewFB = (TextView) view.findViewById(R.id.tv_follow_fb);
        tv_invite = (TextView) view.findViewById(R.id.tv_invite);
        tv_ChangePass = (TextView) view.findViewById(R.id.tv_ChangePass);
        mTextViewTwitter = (TextView) view.findViewById(R.id.tv_follow_tw);
        mTextViewTerms = (TextView) view.findViewById(R.id.tv_terms);
        mTextViewPush = (TextView) view.findViewById(R.id.tv_push);
        mTextViewsupport = (TextView) view.findViewById(R.id.tv_support);
        mTextViewFaqs = (TextView) view.findViewById(R.id.tv_faqs);
        push_switch = (Switch) view.findViewById(R.id.push_switch);
        Boolean isFb = prefs1.getBoolean("FBlogin", false);
        Log.e("isFb", "" + isFb);
        // For accounts flagged as logged in through the social login, there is no password to
        // change, so the row is hidden.
        if(isFb) {
            tv_ChangePass.setVisibility(View.GONE);
        } else {
            tv_ChangePass.setVisibility(View.VISIBLE);
        }

        // Applies the app's font to each row and to the dialog button below.
        Utils.appfontCon(mTextViewFB, context);
        Utils.appfontCon(mTextViewTwitter, context);
        Utils.appfontCon(mTextViewTerms, context);
        Utils.appfontCon(mTextViewPush, context);
        Utils.appfontCon(mTextViewsupport, context);
        Utils.appfontCon(mTextViewFaqs, context);
        Utils.appfontCon(tv_ChangePass, context);
        Utils.appfontCon(tv_invite, context);

        mTextViewFB.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        mTextViewTwitter.setOnClickListener(this);
        mTextViewTerms.setOnClickListener(this);
        mTextViewsupport.setOnClickListener(this);
        mTextViewFaqs.setOnClickListener(this);
        tv_ChangePass.setOnClickListener(this);
        // A Switch toggles before its click listener runs, so isChecked() in onClick already shows
        // the new state.
        push_switch.setOnClickListener(this);

        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_follow_fb:
                MyApplication.getInstance().trackEvent("Fragment", "Setting", "Follow FB clicked");
                reDirect(1);
                break;
            case R.id.tv_follow_tw:
                MyApplication.getInstance().trackEvent("Fragment", "Setting","Twitter clicked");
                reDirect(2);
                break;
            case R.id.tv_invite:
                MyApplication.getInstance().trackEvent("Fragment", "Setting", "Invite clicked");
                Intent in = new Intent(getActivity(), InviteActivity.class);
                startActivity(in);
                break;
            case R.id.tv_terms:
                MyApplication.getInstance().trackEvent("Fragment", "Setting", "Terms  clicked");
                setShowDialog(2);
                break;
            case R.id.tv_ChangePass:
                MyApplication.getInstance().trackEvent("Fragment", "Setting","Reset Password clicked");
                Intent i = new Intent(getActivity(), ResetPasActivity.class);
                startActivity(i);
                break;
            case R.id.tv_support:
                MyApplication.getInstance().trackEvent("Fragment", "Setting", "Terms clicked");
                sendEmail();
                break;
            case R.id.tv_faqs:
                setShowDialog(1);
                break;
            case R.id.push_switch:
                // Only a toast reports the new state; nothing is stored here.
                if(push_switch.isChecked()) {
                    Toast.makeText(context, R.string.push_on, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.push_off, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Type 1 loads the FAQ page; any other value loads the terms page.
     */
    private void setShowDialog(int type){
        String setURL = null;
        if(type == 1){
            setURL = "http://app.example/info.php";
        }else{
            setURL = "http://app.example/terms.php";
        }

        final Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.set_dial);
        Button but_dismiss = (Button) mDialog.findViewById(R.id.but_dismiss);
        WebView web_cnt = (WebView)mDialog.findViewById(R.id.web_cnt);
        but_dismiss.setText(R.string.dismiss);
        Utils.appfontCon(but_dismiss, context);
        // The page loads inside the dialog's WebView rather than in an external browser.
        web_cnt.loadUrl(setURL);
        but_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });
        mDialog.show();
    }
    /**
     * cm 1 opens the first social page and any other value opens the second; ACTION_VIEW lets the
     * system pick an app, and startActivity throws ActivityNotFoundException if none can handle
     * it.
     */
    private void reDirect(int cm){
        String reURL = null;
        if(cm == 1){
            reURL = "https://www.facebook.com/exampleapp";
        }else{
            reURL = "https://twitter.com/example_app";
        }
        Uri uri = Uri.parse(reURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    private void sendEmail() {
        // An ACTION_SEND with text/plain and a prefilled address, subject and body. createChooser
        // makes the user pick the mail app each time, and EXTRA_EMAIL must be a String array.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"hi@app.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support on :");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi Testify i need support on ");

        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
}
