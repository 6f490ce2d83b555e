/*
 * Changes the signed-in user's password in two steps. The validate layout first sends the current
 * password to check_user_password; on "User Authorized" it is swapped for the update layout. There
 * the new password, typed twice, goes to update_user_password. Both requests go through
 * PasswordCheck, which reads the shared url field set by the click handler just before execute.
 * Its onPostExecute tells the two steps apart by ResponseMsg. The user id comes from the "id" key
 * in default shared preferences.
 */
package com.dramevik.app.activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasActivity extends AppCompatActivity {

    SharedPreferences.Editor editor;
    SharedPreferences prefs1;
    private static final String TAG = ResetPasActivity.class.getSimpleName();
    RelativeLayout validate_lay,UpdatePass_lay;
    TextInputLayout input_Pass,input_Password,input_Password_Confirm;
    EditText ed_Pass,ed_Password,ed_Password_Confirm;
    Button btn_validate,btn_validatePassword;
    String Password="";
    /**
     * Written by whichever button was pressed and read on the background thread by PasswordCheck,
     * so it must be set before the task is executed.
     */
    String url="";
    /**
     * Empty when the "id" preference is absent; the requests are still sent with an empty user_id.
     */
    String id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pas);

        prefs1= PreferenceManager.getDefaultSharedPreferences(this);
        validate_lay=(RelativeLayout)findViewById(R.id.validate_lay);
        UpdatePass_lay=(RelativeLayout)findViewById(R.id.UpdatePass_lay) ;
        input_Pass=(TextInputLayout)findViewById(R.id.input_Pass);
        input_Password=(TextInputLayout)findViewById(R.id.input_Password);
        input_Password_Confirm=(TextInputLayout)findViewById(R.id.input_Password_Confirm);

        ed_Pass=(EditText)findViewById(R.id.ed_Pass);
        ed_Password=(EditText)findViewById(R.id.ed_Password);
        ed_Password_Confirm=(EditText)findViewById(R.id.ed_Password_Confirm);
        btn_validate=(Button)findViewById(R.id.btn_validate);
        btn_validatePassword=(Button)findViewById(R.id.btn_validatePassword);

        id=prefs1.getString("id","");

        // First the current password is checked, then the new one can be entered
        validate_lay.setVisibility(View.VISIBLE);
        UpdatePass_lay.setVisibility(View.GONE);
        btn_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Password=ed_Pass.getText().toString();
                if(Password.equalsIgnoreCase("")){
                    input_Pass.setError("Passsword field is empty");

                }else {
                    // Uri.encode percent-encodes the password so characters such as '&' or spaces
                    // can't end the query parameter early, e.g. "a&b 1" becomes "a%26b%201".
                    url = "http://backend.example/service/new_v_api.php?do=check_user_password&user_id="
                            + id + "&password=" + Uri.encode(Password);
                    new PasswordCheck().execute();
                }

            }
        });

        btn_validatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwrd=ed_Password.getText().toString();
                String confirm_passwrd=ed_Password_Confirm.getText().toString();

                // If either field is empty, both fields get an error and the request is not sent.
                if(passwrd.equalsIgnoreCase("")||confirm_passwrd.equalsIgnoreCase("")){

                    input_Password.setError("Password cannot be empty");
                    input_Password_Confirm.setError("Password didnot match");
                    Toast.makeText(getApplicationContext(),"Password didnot match", Toast.LENGTH_LONG).show();

                }else {

                    // A length greater than 5 means at least 6 characters: "abc12" is rejected,
                    // and "abc123" passes on to the match check.
                    if(passwrd.length()>5&&confirm_passwrd.length()>5) {

                        if (passwrd.equals(confirm_passwrd)) {

                            url = "http://backend.example/service/new_v_api.php?do=update_user_password&user_id="
                                    + id + "&password=" + Uri.encode(passwrd);
                            // The same task class serves both steps; only the url and the server's
                            // ResponseMsg differ.
                            new PasswordCheck().execute();
                        } else {
                            input_Password.setError("Password didnot match");
                            input_Password_Confirm.setError("Password didnot match");
                            Toast.makeText(getApplicationContext(), "Password didnot match", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "Password's length should be greater or equal to 6", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    private class PasswordCheck extends AsyncTask<Void, Integer, String> {

        String SetServerString="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {


            return  uploadFile();
        }

        /**
         * Sends a GET to the current url and returns the body text. Any exception is printed and
         * yields the initial empty string.
         */
        private String uploadFile() {
            String contentAsString="";
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                String URL_update =url;
                // The password part of the request is left out of the log
                int passwordStart = URL_update.indexOf("&password=");
                Log.e(TAG, passwordStart >= 0 ? URL_update.substring(0, passwordStart) : URL_update);
                java.net.URL url = new URL(URL_update);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // The status code is not checked here. getInputStream throws for statuses of 400
                // and above, and that ends in the empty result.
                conn.getResponseCode();
                is = conn.getInputStream();
                contentAsString = Utils.responseServer(is);
            }catch (Exception er) {
                er.printStackTrace();
            } finally {
                Utils.closeQuietly(is, conn);
            }
            return  contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                // An empty result makes the JSONObject constructor throw, so a network failure
                // ends in the "Something went wrong" toast.
                JSONObject responsejson=new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res=responsejson.getString("ResponseCode");
                    // A missing ResponseMsg throws JSONException, which is handled the same way as
                    // unparseable text.
                    String resMSG=responsejson.getString("ResponseMsg");
                    if(res.equalsIgnoreCase("1")){

                        // Messages are compared exactly apart from case. A code of "1" with any
                        // other message changes nothing on screen.
                        if(resMSG.equalsIgnoreCase("User Authorized")){
                            Toast.makeText(getApplicationContext(),"Password Validation Done", Toast.LENGTH_LONG).show();
                            validate_lay.setVisibility(View.GONE);
                            UpdatePass_lay.setVisibility(View.VISIBLE);
                        }else if(resMSG.equalsIgnoreCase("User Password Updated"))
                        {
                            Toast.makeText(getApplicationContext(),"Password Updation Done", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }else {
                        // Any code other than "1", in either step, is reported on the
                        // current-password field as a wrong password.
                        input_Pass.setError("Wrong Password Entered");
                        Toast.makeText(getApplicationContext(),"Wrong Password Entered", Toast.LENGTH_LONG).show();

                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

}
