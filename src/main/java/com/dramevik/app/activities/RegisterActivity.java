/*
 * Runs a two-step sign-up screen: step one takes first and last name, an "about me" text of at
 * most 50 characters and a gender, and step two takes username, email and password. The counter
 * ctr picks which step's checks the register button runs. Once a step passes, the first panel
 * slides away, or a chain of three AsyncTasks starts. checkUser asks the server whether the
 * username or email is taken, UploadFileToServer sends the registration, and
 * UploadFileToServerLogin logs in and saves the returned profile to default SharedPreferences.
 * Fields such as furl, url, email_id, passwordd, fname, lname and abtme carry values between these
 * steps, so each must be set before the task that reads it runs. An emoji panel can replace the
 * soft keyboard for the about-me field.
 */
package com.dramevik.app.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramevik.app.R;
import com.dramevik.app.myEmoticon.EmojiconEditText;
import com.dramevik.app.myEmoticon.EmojiconGridFragment;
import com.dramevik.app.myEmoticon.EmojiconsFragment;
import com.dramevik.app.myEmoticon.emoji.Emojicon;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the emoji fragment's click and backspace listeners and the focus listener, so those
 * events are routed back into this activity.
 */
public class RegisterActivity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnFocusChangeListener {

    final String TAG = RegisterActivity.class.getSimpleName();
    CircleImageView mImageViewImage;
    /**
     * True while the password field shows plain text; tv_pass_switch flips it together with the
     * field's input type.
     */
    Boolean isPassShown = false;
    EditText mEditTextFirstName, mEditTextLastName, reg_username, reg_password, reg_email;
    /**
     * Filled from the form only after a step passes validation, then read later by the network
     * tasks when they build their URLs.
     */
    String uname, passwordd, fname, lname, abtme, email_id, userID;
    Button reg_button, reg_button1, reg_button2;
    ProgressDialog mProgressDialog;
    SharedPreferences.Editor editor;
    Context context;
    Boolean resNeg = true;
    /**
     * Set to the path of the local copy made when the user picks a picture from the gallery.
     */
    String imagePath = "";
    /**
     * Request URL shared between tasks: checkUser writes the registration URL here,
     * UploadFileToServer reads it, and UploadFileToServerLogin overwrites it with the login URL.
     */
    String url = "";
    /**
     * Stays empty until a gender checkbox is tapped, and step one refuses to advance while it is
     * empty; checking male in onCreate does not set it.
     */
    String gender = "";
    /**
     * Availability-check URL built in step two and read by checkUser on its background thread.
     */
    static String furl = "";
    Toolbar toolbar;
    TextView tv_cyprofile, tv_pass_switch, tv_welcome;

    CheckBox male, female;
    SharedPreferences prefs1;
    Camera mCamera = null;
    SurfaceView mPreview;
    ImageView ivBack;

    /**
     * Username pattern compiled in onCreate and used by validate; the matcher field holds the last
     * match.
     */
    private Pattern pattern;
    private Matcher matcher;
    EmojiconEditText about_me;
    MulliTextView caption_count;
    /**
     * Cursor position saved before each about-me edit, so an edit that is rejected can put the
     * cursor back.
     */
    int lastCursorPos;


    ImageView keyBord;
    /**
     * Wizard step: at 0 the register button validates the name panel, and at 1 it validates the
     * account panel.
     */
    int ctr = 0;
    TextInputLayout input_first, input_last, input_aboutme, input_email, input_password, input_username;

    LinearLayout scroll_child1, scroll_child2, scroll_child3;

    /**
     * True while the emoji panel is shown in place of the soft keyboard; the keyBord icon shows
     * the opposite input so the user can switch back.
     */
    Boolean keybord = false;
    FrameLayout emojicons;
    /**
     * Last about-me text that fit in two lines; it is restored when an edit pushes the field past
     * two lines.
     */
    CharSequence textChange = "";
    String picturePath;
    File source;

    /**
     * Switches between the emoji panel and the soft keyboard. The keyboard is hidden before the
     * panel is shown, and the panel is hidden before the keyboard is shown, so the two never
     * appear together.
     */
    private View.OnClickListener keyBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keybord) {
                emojicons.setVisibility(View.GONE);
                keybord = false;
                keyBord.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.smily));
                showSoftKey();
            } else {
                hideSoftKey();
                keybord = true;
                keyBord.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.keyboard));
                emojicons.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Binds the views, sets fonts and wires every listener. Nothing is validated here; all checks
     * run when the register button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
        editor = prefs1.edit();
        // Usernames must be 2 to 15 characters from lowercase letters, digits, '_' and '-'. For
        // example, "ab_1" matches, while "a" is too short and "a.b" has a dot.
        pattern = Pattern.compile("^[a-z0-9_-]{2,15}$");
        url = "";
        gender = "";
        furl = "";
        mImageViewImage = (CircleImageView) findViewById(R.id.imageViewImg1);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        imagePath = "";
        mEditTextFirstName = (EditText) findViewById(R.id.reg_first_name);
        mEditTextLastName = (EditText) findViewById(R.id.reg_last_name);
        reg_username = (EditText) findViewById(R.id.userName_reg);
        reg_password = (EditText) findViewById(R.id.userPass_reg);
        reg_email = (EditText) findViewById(R.id.email_reg);
        about_me = (EmojiconEditText) findViewById(R.id.about_me);
        tv_cyprofile = (TextView) findViewById(R.id.tv_cyprofile);
        tv_pass_switch = (TextView) findViewById(R.id.tv_pass_switch);
        Utils.appfontBold(tv_cyprofile, RegisterActivity.this);
        male = (CheckBox) findViewById(R.id.checkBoxMale);
        female = (CheckBox) findViewById(R.id.checkBoxFemale);

        // Only preselects the box on screen; the gender field is still empty, so the user must tap
        // a box.
        male.setChecked(true);

        input_first = (TextInputLayout) findViewById(R.id.input_firstname);
        input_last = (TextInputLayout) findViewById(R.id.input_lastname);

        input_email = (TextInputLayout) findViewById(R.id.input_email);
        input_password = (TextInputLayout) findViewById(R.id.input_pass);
        input_aboutme = (TextInputLayout) findViewById(R.id.input_about_me);
        input_username = (TextInputLayout) findViewById(R.id.input_username);

        Utils.appfont(mEditTextFirstName, RegisterActivity.this);
        Utils.appfont(mEditTextLastName, RegisterActivity.this);
        Utils.appfont(reg_username, RegisterActivity.this);
        Utils.appfont(reg_password, RegisterActivity.this);
        Utils.appfont(reg_email, RegisterActivity.this);
        Utils.appfont(about_me, RegisterActivity.this);
        Utils.appfont(male, RegisterActivity.this);
        Utils.appfont(female, RegisterActivity.this);

        keyBord = (ImageView) findViewById(R.id.keyBord);
        keyBord.setOnClickListener(keyBoardListener);
        emojicons = (FrameLayout) findViewById(R.id.emojicons);
        setEmojiconFragment();
        textChangeControl();


        mEditTextFirstName.setOnFocusChangeListener(this);
        mEditTextLastName.setOnFocusChangeListener(this);


        keyBord = (ImageView) findViewById(R.id.keyBord);
        keyBord.setOnClickListener(keyBoardListener);
        emojicons = (FrameLayout) findViewById(R.id.emojicons);
        setEmojiconFragment();


        reg_button = (Button) findViewById(R.id.reg_button);
        scroll_child1 = (LinearLayout) findViewById(R.id.scroll_child1);
        scroll_child2 = (LinearLayout) findViewById(R.id.scroll_child2);
        scroll_child3 = (LinearLayout) findViewById(R.id.scroll_child3);

        // A null transformation stops the button label from being shown in all caps, so it appears
        // as written.
        reg_button.setTransformationMethod(null);


        tv_pass_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding sets a text class with the password variation, which masks the
                // characters. Showing sets the visible-password variation alone, which shows them.
                if (isPassShown == true) {
                    reg_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPassShown = false;
                } else {
                    isPassShown = true;
                    reg_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });


        reg_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The emoji panel is closed first, so error messages and the slide animation are
                // not covered by it.
                hideEmoticonKeyBoard();
                // Step-one checks run in order, and only the first one that fails shows its error.
                // The panel advances only when all of them pass.
                if (ctr == 0) {
                    // matches("") is true only for an empty string, so a name made of spaces
                    // passes this check.
                    if (mEditTextFirstName.getText().toString().matches("")) {
                        input_first.setError("First name can't be blank");
                    } else if (mEditTextLastName.getText().toString().matches("")) {
                        input_last.setError("Last name can't be blank");
                    } else if (about_me.getText().toString().length() > 50) {
                        about_me.setError("Maximum Limit should be 50");

                        Toast.makeText(getApplicationContext(), "About me's Maximum Limit should be 50", Toast.LENGTH_SHORT).show();
                    } else if (gender.matches("")) {
                        Toast.makeText(getApplicationContext(), "Select Gender", Toast.LENGTH_SHORT).show();
                    } else {



                        fname = mEditTextFirstName.getText().toString();
                        lname = mEditTextLastName.getText().toString();
                        abtme = about_me.getText().toString();
                        // Slides the first panel left by the full screen width over 700 ms. Only
                        // when the animation ends is the panel hidden, the second panel shown and
                        // ctr set to 1.
                        scroll_child1.animate().translationX(-getWindowManager().
                                getDefaultDisplay().getWidth()).setDuration(700).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                scroll_child1.setVisibility(View.GONE);
                                scroll_child2.setVisibility(View.VISIBLE);
                                ctr = 1;
                            }
                        });
                    }
                } else if (ctr == 1) {

                    // validate lowercases the field before matching, so "Ab_c" is rewritten as
                    // "ab_c" and passes.
                    if (!validate(reg_username.getText().toString())) {
                        input_username.setError("You can use only smaller case alphabets,numbers and '_'.Char limit:2-15 ");
                        Toast.makeText(getApplicationContext(), "You can use only smaller case alphabets,numbers and '_'. \n Char limit:2-15", Toast.LENGTH_SHORT).show();
                    } else if (reg_email.getText().toString().matches("")) {
                        input_email.setError("Email can't be empty");
                    } else if (reg_password.getText().toString().matches("")) {
                        input_password.setError("Password can't be empty");
                    } else if (reg_password.getText().toString().length() < 6) {
                        input_password.setError("Password's minimum length should be 6");
                        Toast.makeText(getApplicationContext(), "Password's minimum length should be 6", Toast.LENGTH_SHORT).show();
                    } else if (!isEmailValid(reg_email.getText().toString())) {

                        input_email.setError("please enter valid email");
                        reg_email.setError("please enter valid email");

                    } else {
                        uname = reg_username.getText().toString();

                        // Lowercased again and written back, so the value sent matches what the
                        // field shows.
                        uname = uname.toLowerCase();
                        reg_username.setText(uname);
                        passwordd = reg_password.getText().toString();
                        email_id = reg_email.getText().toString();
                        email_id = URLEncoder.encode(email_id);
                        // The username is not encoded; the pattern already limits it to characters
                        // that are safe in a query string.
                        furl = "http://api-host.example/service/new_v_api.php?do=check_username_email&user_name=" + uname + "&email=" + email_id;
                        // checkUser reads furl, which must be assigned before this call.
                        new checkUser().execute();
                    }
                }
            }
        });


        // One dialog is shared by all three network tasks; each of them sets its message and shows
        // it again.
        mProgressDialog = new ProgressDialog(this);

        // The two checkboxes act like radio buttons: each tap records the gender and unchecks the
        // other box.
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEmoticonKeyBoard();
                gender = "male";
                male.setChecked(true);
                female.setChecked(false);
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEmoticonKeyBoard();
                gender = "female";
                female.setChecked(true);
                male.setChecked(false);

            }
        });

        try {
            // Opens the gallery; the result comes back to onActivityResult with the
            // RESULT_LOAD_IMAGE request code.
            mImageViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideEmoticonKeyBoard();
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Emoji fragment callbacks always edit about_me, whichever field has focus.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(about_me);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(about_me, emojicon);
    }


    /**
     * Replaces whatever is in the emojicons container with a new fragment, so a repeated call
     * leaves only one fragment there.
     */
    private void setEmojiconFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(true))
                .commit();
    }


    /**
     * Only closes the panel when it is open and resets the icon. Unlike the toggle, it does not
     * bring the soft keyboard back.
     */
    private void hideEmoticonKeyBoard() {

        if (keybord) {
            emojicons.setVisibility(View.GONE);
            keybord = false;
            keyBord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.smily));

        }


    }

    /**
     * Needs a focused view for its window token; with no focus it does nothing.
     */
    private void hideSoftKey() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


    }

    /**
     * Does nothing without a focused view, but when one exists it always asks for the keyboard on
     * about_me.
     */
    private void showSoftKey() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(about_me, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    /**
     * Request code matched in onActivityResult to recognise the gallery pick.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on this screen's request, a successful pick and a non-null result intent.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // Queries the MediaStore DATA column to turn the picked content Uri into a file path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Any failure here, such as a null cursor, a missing column or a failed copy, falls to
            // the catch, which offers to open the picker again.
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();
                ctr = 2;
                Random rn = new Random();
                int range = 999999999;
                // nextInt(999999999) returns 0 to 999999998, so adding 9999 gives 9999 to
                // 1000009997, which still fits in an int; a draw of 0 gives "IMG9999.jpg".
                int randomNum = rn.nextInt(range) + 9999;
                String randomName = String.valueOf(randomNum);

                String folderRoot = Environment.getExternalStorageDirectory() + "/testifyDir/";
                String img = folderRoot + "IMG" + randomName + ".jpg";
                File destination = new File(img);
                source = new File(picturePath);

                // Copies the picture into a folder under external storage. The preview below still
                // loads from the original file.
                FileUtils.copyFile(source, destination);
                imagePath = img;
                // Shows the picked image scaled to 50x50 and center-cropped in the circular view.
                Picasso.with(this).load(source).resize(50, 50).centerCrop().into(mImageViewImage);
            } catch (Exception e) {
                showAlertDialog();
            }
        }
    }

    /**
     * "Try Again" replays the image click, which opens the gallery picker again; "Later" just
     * closes the dialog.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Something went wrong. Try using GALLERY to select picture");
        alertDialog.setPositiveButton("Try Again",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mImageViewImage.performClick();
                        dialog.cancel();
                    }
                });

        alertDialog.setNegativeButton("Later",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }


    /**
     * Runs on every resume, including after the gallery picker returns. It clears the account
     * fields and about-me text and unchecks both gender boxes; the name fields are left as they
     * are.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reg_username.setText("");
        reg_password.setText("");
        reg_email.setText("");
        about_me.setText("");
        male.setChecked(false);
        female.setChecked(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, and its OK button always leaves for LoginActivity.
     */
    private void showAlert(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setMessage(message).setTitle("Response").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                intentMethod(LoginActivity.class);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back first closes an open emoji panel and brings the soft keyboard back; otherwise it leaves
     * for LoginActivity.
     */
    @Override
    public void onBackPressed() {
        if (keybord) {
            emojicons.setVisibility(View.GONE);
            keybord = false;
            keyBord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.smily));
            showSoftKey();
        } else {
            intentMethod(LoginActivity.class);
        }
    }

    /**
     * As a side effect, writes the lowercased name back into reg_username before matching it
     * against the stored pattern.
     */
    public boolean validate(String username) {
        String usname = username.toLowerCase();
        reg_username.setText(usname);
        matcher = pattern.matcher(usname);
        return matcher.matches();
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;
        String regExpn = "[a-zA-Z0-9\\+\\*\\$\\&\\#\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Registered only on the two name fields, so focusing either of them closes the emoji panel.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hideEmoticonKeyBoard();
    }

    /**
     * Last task in the chain: it logs in with the email and password just registered, then stores
     * the profile the server returns.
     */
    private class UploadFileToServerLogin extends AsyncTask<Void, Integer, String> {
        String SetServerString = "";

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Please wait");
            mProgressDialog.show();
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }


        private String uploadFile() {

            // Sends the stored "GCM_ID" preference, or an empty string when none is saved.
            String gcm_id = prefs1.getString("GCM_ID", "");

            String URL_update;
            InputStream isr;
            String contentAsString = "";
            try {
                // Reuses the encoded email_id and the password captured in step two.
                url = "http://api-host.example/service/new_app_service.php?do=Login&email=" + email_id + "&password=" + passwordd + "&gcm_id=" + gcm_id;
                URL_update = url;
                URL url = new URL(URL_update);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                conn.getResponseCode();
                isr = conn.getInputStream();
                contentAsString = Utils.responseServer(isr);

                if (isr != null) {
                    isr.close();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();

            try {
                JSONObject mJsonObject, responsejson = new JSONObject(result);

                if (responsejson.has("ResponseCode")) {
                    String res;
                    res = responsejson.getString("ResponseCode");
                    // A ResponseCode of "1" means the login succeeded, and the profile is read
                    // from "Data".
                    if (res.equalsIgnoreCase("1")) {

                        mJsonObject = responsejson.getJSONObject("Data");
                        // Every getString below throws if its key is missing. The catch then skips
                        // commit and navigation, so nothing partial is saved.
                        if (mJsonObject.has("username")) {
                            System.out.println("path " + mJsonObject.getString("imagepath"));
                            editor.putString("password", mJsonObject.getString("password"));
                            editor.putString("email", mJsonObject.getString("email"));
                            editor.putString("userName", mJsonObject.getString("username"));
                            editor.putString("id", mJsonObject.getString("user_id"));
                            editor.putString("first_name", mJsonObject.getString("first_name"));
                            editor.putString("last_name", mJsonObject.getString("last_name"));
                            editor.putString("pic", mJsonObject.getString("imagepath"));
                            editor.putString("gender", mJsonObject.getString("gender"));
                            editor.putString("about_me", mJsonObject.getString("about_me"));
                            editor.putInt("activeScreen", Integer.parseInt(mJsonObject.getString("active_screen")));
                            // commit writes the profile synchronously, so it is stored before
                            // FirstAddFriend starts.
                            editor.commit();

                            intentMethod(FirstAddFriend.class);
                        }
                    } else if (!res.equalsIgnoreCase("1")) {
                        showAlert("Email ID or password is invalid");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Checks availability first: code "1" means the username is taken and "2" means the email is
     * taken. Any other code builds the registration URL and starts UploadFileToServer.
     */
    private class checkUser extends AsyncTask<Void, Integer, String> {
        String SetServerString = "";


        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Please wait");
            // Cannot be cancelled, so the user can't dismiss it and tap again while the check
            // runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpURLConnection conn = null;
            String contentAsString = "";
            try {

                String registerURL = furl;
                Log.i(TAG, "chkURL :" + registerURL);
                URL surl = new URL(registerURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            SetServerString = contentAsString;
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res;
                    res = responsejson.getString("ResponseCode");

                    if (res.equalsIgnoreCase("1")) {

                        input_username.setError("Username already registered.");
                        Toast.makeText(getApplicationContext(), "Username already registered.", Toast.LENGTH_SHORT).show();


                    } else if (res.equalsIgnoreCase("2")) {

                        input_email.setError("Email already registered");
                        Toast.makeText(getApplicationContext(), "Email already registered", Toast.LENGTH_SHORT).show();


                    } else {
                        // Names are form-encoded in place, so "Mary Ann" becomes "Mary+Ann". In
                        // about-me only spaces are replaced, so "hi there" becomes "hi%20there".
                        fname = URLEncoder.encode(fname);
                        lname = URLEncoder.encode(lname);
                        String about = abtme.replaceAll(" ", "%20");
                        // The imagepath parameter is sent empty, and the gender value comes from
                        // the checkbox taps.
                        url = "http://api-host.example/service/new_app_service.php?do=Registration&first_name=" + fname + "&last_name=" + lname + "&email=" + email_id + "&username=" + uname +
                                "&gender=" + gender + "&imagepath=&password=" + passwordd + "&about_me=" + about;
                        // UploadFileToServer reads the url field assigned just above.
                        new UploadFileToServer().execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mProgressDialog.dismiss();
        }
    }

    // Async task responsible for taking no args, reporting progress in Integer format, and returning a String
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        String SetServerString = "";


        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Please wait");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            HttpURLConnection conn = null;
            String contentAsString = "";
            try {

                String registerURL = url;
                URL surl = new URL(registerURL);
                conn = (HttpURLConnection) surl.openConnection();
                conn.connect();
                contentAsString = Utils.responseServer(conn.getInputStream());
            } catch (IOException io) {
                io.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Code "1" goes on to log in, code "2" shows the server's ResponseMsg, and any other
            // code shows a generic failure message.
            mProgressDialog.dismiss();
            try {
                JSONObject responsejson = new JSONObject(result);
                if (responsejson.has("ResponseCode")) {
                    String res;
                    res = responsejson.getString("ResponseCode");

                    if (res.equalsIgnoreCase("1")) {
                        // The FBlogin flag is stored as false before the login task runs.
                        editor.putBoolean("FBlogin", false);
                        editor.commit();
                        new UploadFileToServerLogin().execute();
                    } else if (res.equalsIgnoreCase("2")) {
                        resNeg = false;
                        showAlert(responsejson.getString("ResponseMsg"));
                    } else {
                        showAlert("Registration failed");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes this activity after starting the target, so Back from the next screen does not
     * return to the form.
     */
    private void intentMethod(Class activityClass) {
        Intent i = new Intent(this, activityClass);
        startActivity(i);
        finish();
    }

    /**
     * Limits about-me to 50 characters and two lines, keeps the remaining-character counter up to
     * date and shrinks the text once it grows long.
     */
    private void textChangeControl() {
        caption_count = (MulliTextView) findViewById(R.id.caption_count);
        about_me.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before every change so afterTextChanged can put the cursor back when it
                // rejects an edit.
                lastCursorPos = about_me.getSelectionStart();

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Restore the previous text when the input grows beyond two lines
                if (about_me.getLineCount() > 2) {

                    about_me.setText(textChange);
                    // setText runs the watcher again; the restored text fits in two lines and is
                    // stored again as textChange.
                    about_me.setSelection(lastCursorPos - 1);


                } else {
                    textChange = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Input over 50 characters is cut back to its first 50, and the nested setText
                // runs the watcher again with the shorter text.
                if (s.length() > 50)
                    about_me.setText((s.toString().substring(0, 50)));
                // Shows the characters left; for example, 20 characters shows "30".
                caption_count.setText(String.valueOf(50 - s.length()));

                // More than 30 characters switches to 13sp text so the field stays within two
                // lines; otherwise it uses 15sp.
                if (s.length() > 30) {
                    about_me.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else {
                    about_me.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }


            }
        });
    }
}
