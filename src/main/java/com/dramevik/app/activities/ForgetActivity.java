/*
 * Lets a user request a password reset by email in two server round trips. A button click checks
 * that the field is not empty and starts CheckFbEmailService, which calls just_check; only a
 * ResponseCode of "1" starts ForgetService, which calls forgot_password. Both tasks share one
 * ProgressDialog and report failure through showAlert. Success, the alert's Exit button and the
 * back key all return to NewLoginActivity through sendToRegister.
 */
package com.dramevik.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends AppCompatActivity {

    EditText emailAdd;
    Button for_pass_btn;
    ProgressDialog progressDialog;
    /**
     * email is written by the click handler on the UI thread and read later by both tasks'
     * background requests.
     */
    String email="";
    TextView res;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        MyApplication.getInstance().trackEvent("ForgetActivity","ForgetActivity","ForgetActivity");

        // Cleared on each create so a recreated activity does not reuse an old address.
        email="";
        for_pass_btn = (Button) findViewById(R.id.forget_button);
        emailAdd=(EditText)findViewById(R.id.userForgetPass);
        res=(TextView)findViewById(R.id.response);
        back=(ImageView)findViewById(R.id.back);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Authenticating, please wait");
        // A non-cancelable dialog blocks further clicks while a request is running.
        progressDialog.setCancelable(false);

        for_pass_btn.setText("Reset Password");
        for_pass_btn.setTransformationMethod(null);
        for_pass_btn.setTextColor(getResources().getColor(R.color.white));
        for_pass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches("") is true only for an empty string, so an input made only of spaces is
                // still sent to the server.
                if(emailAdd.getText().toString().matches("")){
                    res.setVisibility(View.VISIBLE);
                    res.setText("Please enter email address first.");
                }else{
                    email=emailAdd.getText().toString();

                    // This starts step one of the chain; ForgetService is launched later from this
                    // task's onPostExecute.
                    new CheckFbEmailService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToRegister();
            }
        });

        Utils.appfont(for_pass_btn,ForgetActivity.this);
        Utils.appfont(emailAdd,ForgetActivity.this);
        Utils.appfont(res,ForgetActivity.this);

    }

    private class ForgetService extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog, just dismissed by CheckFbEmailService, is shown again for the second
            // request.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString="";
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                String URL_update = "http://api.example/app/new_app_service.php?do=forgot_password&user_email=" + URLEncoder.encode(email, "UTF-8");
                Log.d("URL", URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.getResponseCode();
                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Dismissing before parsing means the dialog also closes when parsing fails.
                progressDialog.dismiss();
                JSONObject responsejson = new JSONObject(result);
                // A reply without ResponseCode dismisses the dialog and shows nothing to the user.
                if(responsejson.has("ResponseCode")){
                    String res = responsejson.getString("ResponseCode");

                    if (res.equalsIgnoreCase("1")) {
                        Toast.makeText(getApplicationContext(), "Password Sent to your email.", Toast.LENGTH_SHORT).show();
                        sendToRegister();
                    }  else {
                        showAlert("Your email address not registered.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed request returns "", which cannot be parsed as JSON and lands here.
                showAlert("Unable to reach the server, please try again.");
            }
        }


    }

    private void showAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Exit abandons the reset and goes back to the login screen, while Ok stays here so the
        // address can be edited.
        alertDialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendToRegister();
            }
        });
        alertDialog.show();
    }

    private void sendToRegister(){
        Intent intent = new Intent(ForgetActivity.this, NewLoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing login screen, and
        // finish closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by going to the login screen rather than by the default behavior.
        sendToRegister();
    }


    private class CheckFbEmailService extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String contentAsString = "";
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                // This check request sends the same encoded email to a different endpoint than the
                // reset request.
                String URL_update = "http://api.example/app/new_v_api.php?do=just_check&user_email="+URLEncoder.encode(email, "UTF-8");
                Log.d("URL",URL_update);
                URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.getResponseCode();
                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);

            } catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(is, conn);
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
                JSONObject responsejson = new JSONObject(result);

                if(responsejson.has("ResponseCode")){
                    String res = responsejson.getString("ResponseCode");

                    if(res.equalsIgnoreCase("1")){
                        // Only code "1" leads to the reset request; the dialog was dismissed above
                        // and is shown again by ForgetService.
                        new ForgetService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else if (res.equalsIgnoreCase("2")){
                        // Code "2" means the address belongs to a Facebook login, so no reset
                        // request is made.
                        showAlert("Your email address is already registered with facebook login");
                    }else{
                        showAlert("Your email address not registered.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlert("Unable to reach the server, please try again.");
            }
        }
    }
}
