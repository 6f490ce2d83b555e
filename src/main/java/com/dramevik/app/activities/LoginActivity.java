/*
 * Runs the sign-in screen, where an email/password login or a Facebook login each build a GET url
 * in the shared url field. An AsyncTask then sends that url on a background thread, and its
 * onPostExecute stores the returned profile in the default SharedPreferences and opens the next
 * screen. The Facebook path first asks the Graph API for id, name, email and gender, and
 * loginfacebook turns those into the LoginFacebook request. A GCM registration id fetched at
 * startup is appended to both login urls. The screen to open comes from the server's active_screen
 * value and the activeScreen preference read in onCreate.
 */
package com.dramevik.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dramevik.app.R;
import com.dramevik.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	TextView create, forget;
	Button btn_login;
	EditText email_, password;
	TextView tv_or1, create_tv, forget_tv, tv_passChange;
	TextInputLayout inputLayoutEmail, inputLayoutPass;
	Context context;
	SharedPreferences.Editor editor;
	GoogleCloudMessaging gcm;
	/**
	 * Stays null until the task started by getRegId finishes; string concatenation then writes the
	 * text null into the gcm_id parameter.
	 */
	String regid;
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	/**
	 * Lets only the first completion of the Graph me-request start a login. It is set back to
	 * false when LoginFacebook gets a failure code or an unreadable response, so the user can try
	 * again.
	 */
	boolean isCall;
	CallbackManager callbackManager;
	LoginButton mLoginButton;
	ImageView imgFacebook;
	Boolean isPassShown = false;
	SharedPreferences prefs1;
	/**
	 * activeScreen preference read once in onCreate. A value of 4 sends returning users to
	 * FacebookList instead of MainActivity.
	 */
	int activepref;
	ImageView iv_blk_trans;
	private ArrayList<String> array_friends_id, array_friends_name;
	Integer acScreen;
	ProgressDialog mProgressDialog;
	/**
	 * Shared between the click handlers and the background tasks. It is written before execute()
	 * and read later in doInBackground, so each task sends whatever url held when it ran.
	 */
	String url = "";
	/**
	 * Facebook id of the most recent Facebook login. Because it is static it outlives this
	 * activity instance. It is stored as userName when the server answers with the fixed username
	 * DXZ.
	 */
	static String tempId = "";
	List<String> permissions = new ArrayList<String>();
	/**
	 * Set from LoginFacebook's response code: true for code 1 and false for code 2. It chooses
	 * between the onboarding routes and FbEditProfileActivity.
	 */
	Boolean isReturningUser = false;

	/**
	 * Looks up this package's signing certificates and feeds each one into a SHA MessageDigest. A
	 * missing package or missing algorithm is caught and ignored, so the method returns normally
	 * in every case.
	 */
	public static void showHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.dramevik.app", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the Facebook SDK before setContentView inflates the layout, because the
		// layout contains the SDK's LoginButton widget.
		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookSdk.setIsDebugEnabled(true);
		setContentView(R.layout.activity_login);
		isCall = false;
		array_friends_name = new ArrayList<>();
		array_friends_id = new ArrayList<>();
		getRegId();
		iv_blk_trans = (ImageView) findViewById(R.id.iv_blk_trans);
		context = this;
		prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs1.edit();
		// Defaults to 0 when no activeScreen has been saved yet, for example on a first install.
		activepref = prefs1.getInt("activeScreen", 0);
		showHashKey(LoginActivity.this);
		// The same manager receives activity results in onActivityResult; that is how the Facebook
		// login result reaches the callback registered below.
		callbackManager = CallbackManager.Factory.create();
		url = "";
		permissions = new ArrayList<>();
		permissions.add("email");
		permissions.add("public_profile");
		mProgressDialog = new ProgressDialog(this);
		email_ = (EditText) findViewById(R.id.ed_username);
		password = (EditText) findViewById(R.id.ed_password);
		tv_or1 = (TextView) findViewById(R.id.tv_or1);
		create_tv = (TextView) findViewById(R.id.create_tv);
		forget_tv = (TextView) findViewById(R.id.forget_tv);
		tv_passChange = (TextView) findViewById(R.id.tv_passChange);
		inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_username);
		inputLayoutPass = (TextInputLayout) findViewById(R.id.input_password);
		Utils.appfontEditText(email_, this);
		Utils.appfontEditText(password, this);
		Utils.appfontBold(tv_or1, this);
		Utils.appfontBold(create_tv, this);
		Utils.appfontBold(forget_tv, this);
		Utils.appfont(email_, this);
		Utils.appfont(password, this);
		btn_login = (Button) findViewById(R.id.btn_login);
		Utils.appfontBold(btn_login, this);
		mLoginButton = (LoginButton) findViewById(R.id.login_button_facebook);
		create = (TextView) findViewById(R.id.create_tv);
		forget = (TextView) findViewById(R.id.forget_tv);
		imgFacebook = (ImageView) findViewById(R.id.imgFacebook);
		// The image acts as the visible Facebook button and forwards each tap to the SDK
		// LoginButton, which starts the login flow.
		imgFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoginButton.performClick();
			}
		});
		Utils.appfontBold(create, this);
		Utils.appfontBold(forget, this);
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentMethod(RegisterActivity.class);
			}
		});
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intentMethod(ForgetActivity.class);
			}
		});
		btn_login.setText("Login");
		// Removes the button's default text transformation, so the label shows exactly as set.
		btn_login.setTransformationMethod(null);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// matches("") is true only for an empty string, so input made only of spaces
				// passes this check and is sent.
				if (email_.getText().toString().matches("")) {
					inputLayoutEmail.setError("Fill your email ID");
					requestFocus(email_);
				} else if (password.getText().toString().matches("")) {
					inputLayoutPass.setError("Fill your password");
					requestFocus(password);
				} else {
					String email = URLEncoder.encode(email_.getText().toString());
					url = "http://app-backend.example/api/new_app_service.php?do=Login&email=" +
							email + "&" + "password=" +
							URLEncoder.encode(password.getText().toString()) + "&" +
							"gcm_id=" + regid;
					// Committed before the request is sent, so FBlogin reads false even when this
					// email login fails.
					editor.putBoolean("FBlogin",false);
					editor.commit();
					// Picks up the url assigned just above, in its doInBackground.
					new UploadFileToServer().execute();
				}
			}
		});
		tv_passChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPassShown records which of the two input types was applied last; each tap
				// switches to the other one.
				if (isPassShown) {
					password.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isPassShown = false;
				} else {
					isPassShown = true;
					password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		mLoginButton.setReadPermissions(Arrays.asList(
				"public_profile, email, user_friends, publish_actions"));
		mLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				// The tracker stops itself at the first profile change, so it reacts to at most
				// one update after this login.
				ProfileTracker mProfileTracker = new ProfileTracker() {
					@Override
					protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
						this.stopTracking();
					}
				};
				mProfileTracker.startTracking();
				GraphRequest request1 = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								// Makes this login's token the current one, because
								// loginfacebook's /me/friends request reads
								// AccessToken.getCurrentAccessToken().
								AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
								if (!isCall) {
									isCall = true;
									try {
										// Without an email the server login cannot be built. The
										// user is offered sign-up instead, and Yes opens
										// NewUserLoginActivity.
										if (response.getJSONObject().has("email")) {
											loginfacebook(response.getJSONObject());
										} else {
											System.out.println("Email id can not be gained.");
											System.out.println(object.getString("name"));
											showAlertYesNo("We can not get Email ID from your facebook account" +
													". Would like to Signup ?");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
				Bundle parameters = new Bundle();
				// loginfacebook later reads email, gender, id and name from the response, so these
				// fields have to be requested here.
				parameters.putString("fields", "id,name,email,gender");
				request1.setParameters(parameters);
				request1.executeAsync();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				// Only errors show a toast; a cancelled login leaves the screen unchanged.
				Toast.makeText(getApplicationContext(), "FB not responding", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the Facebook CallbackManager; without this call the
		// FacebookCallback registered in onCreate would never fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears both fields each time the activity returns to the foreground.
		email_.setText("");
		password.setText("");
	}

	/**
	 * Non-cancelable, so the user has to tap OK; the button does nothing beyond closing the
	 * dialog.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle("Response")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showAlertYesNo(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle("Response")
				.setCancelable(false)
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								intentMethod(NewUserLoginActivity.class);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the LoginFacebook url from the Graph result and starts that task. If email, gender,
	 * id or name is missing, getString throws, the catch ignores it and no login request is sent.
	 */
	public void loginfacebook(JSONObject object) {
		try {
			Profile profile = Profile.getCurrentProfile();
			// The friends request runs asynchronously alongside the login request, and nothing
			// below waits for it to fill array_friends_name and array_friends_id.
			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(), "/me/friends", null,
					HttpMethod.GET, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							try {
								JSONArray data = response.getJSONObject().getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject obj = data.getJSONObject(i);
									String id = obj.getString("id");
									String name = obj.getString("name");
									array_friends_name.add(name);
									array_friends_id.add(id);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			request.executeAsync();
			// With a cached Profile the first and last names come from it. Otherwise they are
			// split out of the Graph name field.
			if (profile != null) {
				url = "http://app-backend.example/api/new_app_service.php?do=LoginFacebook&first_name=" +
						URLEncoder.encode(String.valueOf(profile.getFirstName())) +
						"&last_name=" +
						URLEncoder.encode(String.valueOf(profile.getLastName())) +
						"&email=" +
						object.getString("email") +
						"&gender=" +
						object.getString("gender") +
						"&password=" +
						object.getString("id") +
						"&imagepath=http://graph.facebook.com/" +
						object.getString("id") +
						"/picture?type=large" +
						"&gcm_id=" + regid;
				tempId = object.getString("id");
			} else {
				String firstname = "";
				// For example, "Ana Maria Lopez" gives firstname Ana and lastname Maria. A single
				// word such as "Sam" makes arr[1] throw, which is caught, so lastname stays empty.
				String arr[] = object.getString("name").split(" ");
				try {
					firstname = arr[0];
				} catch (Exception e) {
				}
				String lastname = "";
				try {
					lastname = arr[1];
				} catch (Exception e) {
				}
				url = "http://app-backend.example/api/new_app_service.php?do=LoginFacebook&first_name=" +
						URLEncoder.encode(firstname) +
						"&last_name=" +
						URLEncoder.encode(lastname) +
						"&email=" +
						object.getString("email") +
						"&gender=" +
						object.getString("gender") +
						"&password=" +
						object.getString("id") +
						"&imagepath=http://graph.facebook.com/" +
						object.getString("id") +
						"/picture?type=large" +
						"&gcm_id=" + regid;
				tempId = object.getString("id");
			}
			// The query string carries the password, so only the base is printed
			System.out.println("url " + url.split("\\?")[0]);
			// The Graph object is passed in because onPostExecute needs its name, id, email and
			// gender.
			new LoginFacebook(object).execute();
		} catch (JSONException e) {
		}
	}

	/**
	 * Fetches the GCM registration id into regid on a background thread; onPostExecute discards
	 * the status message.
	 */
	public void getRegId() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					// register() makes a network call and blocks, so it has to run here and not on
					// the UI thread.
					regid = gcm.register(PROJECT_NUMBER);
					msg = "Device registered, registration ID=" + regid;
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * Finishes this activity after starting the target, so Back does not return to the login
	 * screen.
	 */
	private void intentMethod(Class activityClass) {
		Intent intent = new Intent(LoginActivity.this, activityClass);
		startActivity(intent);
		finish();
	}

	/**
	 * Same as the overload above, but also passes one boolean extra under key.
	 */
	private void intentMethod(Class activityClass, String key, Boolean value) {
		Intent intent = new Intent(LoginActivity.this, activityClass);
		intent.putExtra("" + key, value);
		startActivity(intent);
		finish();
	}

	/**
	 * Upload screen number to the server
	 **/
	private class UploadActiveScreen extends AsyncTask<String, Integer, String> {
		String SetServerString = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Making a request to url and getting response
			return uploadScreen(params[0], params[1]);

		}

		/**
		 * Sends user id uID and screen value al as query parameters to the active_screen endpoint.
		 * It returns the response body, or an empty string on any failure.
		 */
		private String uploadScreen(String uID, String al) {
			String contentAsString = "";
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				String URL_update = "http://app-backend.example/api/new_v_api.php?do=active_screen&user_id=" + uID + "&screen=" + al;
				Log.d(TAG, URL_update);
				URL url = new URL(URL_update);
				conn = (HttpURLConnection) url.openConnection();
				// Starts the query
				conn.connect();
				// Waits for the response status before the body is read. For error statuses
				// HttpURLConnection.getInputStream throws, and the catch below leaves the result
				// empty.
				conn.getResponseCode();
				is = conn.getInputStream();
				contentAsString = Utils.responseServer(is);
			} catch (Exception er) {
				er.printStackTrace();
			} finally {
				// Makes sure that the InputStream is closed after the app is
				// finished using it.
				Utils.closeQuietly(is, conn);
			}

			return contentAsString;
		}

	}

	/**
	 * Log in on the server with the Facebook account data
	 **/
	private class LoginFacebook extends AsyncTask<Void, Integer, String> {
		String SetServerString = "";
		JSONObject object;

		/**
		 * Keeps the Graph me-response so that onPostExecute can store the Facebook name, id, email
		 * and gender.
		 */
		public LoginFacebook(JSONObject object) {
			System.out.println("constructor execute");
			this.object = object;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; onPostExecute always dismisses the
			// dialog first.
			mProgressDialog.setMessage("Please wait");
			mProgressDialog.show();
			System.out.println("pre execute");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected String doInBackground(Void... params) {
			// Making a request to url and getting response
			return uploadFile();

		}

		private String uploadFile() {
			String contentAsString = "";
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				String URL_update = url;
				Log.d(TAG, URL_update.split("\\?")[0]);
				// This local URL shadows the String field url; URL_update already holds the
				// field's value.
				URL url = new URL(URL_update);
				conn = (HttpURLConnection) url.openConnection();
				// Starts the query
				conn.connect();
				conn.getResponseCode();
				is = conn.getInputStream();
				contentAsString = Utils.responseServer(is);
			} catch (Exception er) {
				er.printStackTrace();
			} finally {
				// Makes sure that the InputStream is closed after the app is
				// finished using it.
				Utils.closeQuietly(is, conn);
			}

			return contentAsString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog closes on every outcome, including an
			// exception.
			mProgressDialog.dismiss();
			try {
				// An empty result from a failed request makes this constructor throw
				// JSONException, which leads to the alert at the bottom.
				JSONObject responsejson = new JSONObject(result);
				if (responsejson.has("ResponseCode")) {
					String res = responsejson.getString("ResponseCode");
					// Code 2 is handled as a new account: the profile is built from Facebook data,
					// and the user is sent to FbEditProfileActivity with isFromFB set to true.
					if (res.equalsIgnoreCase("2")) {
						isReturningUser = false;
						String output = object.getString("name").replaceAll("\\s+", "");
						output.toLowerCase();
						editor.putString("userName", "");
						// For example, the name "Ana Lopez" gives first_name Ana and last_name
						// Lopez. A one-word name stores only first_name.
						String[] splited = object.getString("name").split("\\s+");
						if (splited.length != 0) {
							if (splited.length == 1) {
								editor.putString("first_name", splited[0]);
							} else {
								editor.putString("first_name", splited[0]);
								editor.putString("last_name", splited[1]);
							}
						}
						editor.putString("password", object.getString("id"));
						editor.putString("email", object.getString("email"));
						editor.putString("id", responsejson.getString("regestration_id"));
						String temp = "";
						try {
							temp = responsejson.getString("first_name");
						} catch (Exception e) {
						}
						temp = splited.length > 1 ? splited[1] : "";
						try {
							temp = responsejson.getString("last_name");
						} catch (Exception e) {
						}
						// last_name ends up as the server's last_name if the response has one;
						// otherwise it is the second word of the Facebook name, or empty.
						editor.putString("last_name", temp);
						editor.putString("gender", object.getString("gender"));
						String imgpath = "http://graph.facebook.com/" +
								object.getString("id") +
								"/picture?type=large";
						editor.putString("pic", imgpath);
						editor.putBoolean("FBlogin",true);
						editor.commit();
						Class<FbEditProfileActivity> toGoClass;
						toGoClass = FbEditProfileActivity.class;
						// Returns here so the routing after this if/else chain is skipped.
						intentMethod(toGoClass, "isFromFB", true);
						return;
					} else if (res.equalsIgnoreCase("1")) {
						try {
							isReturningUser =true;
							JSONObject mJsonObject = responsejson.getJSONObject("Data");
							if (mJsonObject.has("username")) {
								System.out.println("name " + mJsonObject.getString("username"));
								if (mJsonObject.getString("username").equalsIgnoreCase("DXZ")) {
									editor.putString("userName", tempId);
								} else {
									editor.putString("userName", mJsonObject.getString("username"));
								}
								editor.putString("password", mJsonObject.getString("password"));
								editor.putString("email", mJsonObject.getString("email"));
								editor.putString("id", mJsonObject.getString("user_id"));
								String temp="";
								acScreen = Integer.parseInt(mJsonObject.getString("active_screen"));
								try {
									temp = mJsonObject.getString("first_name");
								} catch (Exception e) {
								}
								editor.putString("first_name", temp);
								temp = "";
								try {
									temp = mJsonObject.getString("last_name");
								} catch (Exception e) {
								}
								editor.putString("last_name", temp);
								editor.putString("pic", mJsonObject.getString("imagepath"));
								editor.putString("gender", mJsonObject.getString("gender"));
								editor.putString("about_me", mJsonObject.getString("about_me"));
								editor.putBoolean("FBlogin",true);
								editor.commit();
							}
						} catch (JSONException ee) {
							ee.printStackTrace();
						}
					} else {
						// Any other code counts as failure; resetting isCall lets the next
						// Facebook callback start a login again.
						isCall = false;
						showAlert("Registration failed");
						return;
					}
					if(isReturningUser)
					{
						// The null check comes first because comparing the Integer to 0 unboxes
						// it. acScreen is null when no active_screen has been parsed, and null, 0
						// and 3 all lead to FirstAddFriend.
						if (acScreen == null || acScreen == 0 || acScreen == 3) {
							intentMethod(FirstAddFriend.class);
							editor.putBoolean("FBlogin",true);
							editor.commit();
						} else {
							// activepref is the preference value read in onCreate, not anything
							// taken from this response.
							if (activepref == 4) {
								intentMethod(FacebookList.class);
							} else {
								intentMethod(MainActivity.class);
							}
						}
					}
					else{
						Class<FbEditProfileActivity> toGoClass;
						toGoClass = FbEditProfileActivity.class;
						intentMethod(toGoClass, "isFromFB", true);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Allows another Facebook attempt after an unreadable response.
				isCall = false;
				showAlert("Unable to log in right now. Please check your connection and try again.");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Log in on the server with email and password
	 **/
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		String SetServerString = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("Please wait");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected String doInBackground(Void... params) {
			// Making a request to url and getting response
			return uploadFile();

		}

		private String uploadFile() {
			String contentAsString = "";
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				String URL_update = url;
				// The query string carries the password, so only the base is logged
				Log.e("URL", URL_update.split("\\?")[0]);
				URL url = new URL(URL_update);
				conn = (HttpURLConnection) url.openConnection();
				// Starts the query
				conn.connect();
				conn.getResponseCode();
				is = conn.getInputStream();
				contentAsString = Utils.responseServer(is);
			} catch (Exception er) {
				er.printStackTrace();
			} finally {
				// Makes sure that the InputStream is closed after the app is
				// finished using it.
				Utils.closeQuietly(is, conn);
			}

			return contentAsString;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			try {
				// Only code 1 with a username in Data logs the user in. Code 1 without a username
				// does nothing, and every other code shows the invalid-credentials alert.
				JSONObject responsejson = new JSONObject(result);
				if (responsejson.has("ResponseCode")) {
					String res = responsejson.getString("ResponseCode");
					if (res.equalsIgnoreCase("1")) {
						isReturningUser =true;
						JSONObject mJsonObject = responsejson.getJSONObject("Data");
						if (mJsonObject.has("username")) {
							System.out.println("path " + mJsonObject.getString("imagepath"));
							editor.putString("password", mJsonObject.getString("password"));
							editor.putString("email", mJsonObject.getString("email"));
							if (mJsonObject.getString("username").equals("DXZ")) {
								editor.putString("userName", tempId);
							} else {
								editor.putString("userName", mJsonObject.getString("username"));
							}
							editor.putString("id", mJsonObject.getString("user_id"));
							editor.putString("first_name", mJsonObject.getString("first_name"));
							editor.putString("last_name", mJsonObject.getString("last_name"));
							editor.putString("pic", mJsonObject.getString("imagepath"));
							editor.putString("gender", mJsonObject.getString("gender"));
							editor.putString("about_me", mJsonObject.getString("about_me"));
							// Saved so that the next onCreate reads it as activepref.
							editor.putInt("activeScreen", Integer.parseInt(mJsonObject.getString("active_screen")));
							editor.commit();
							acScreen = Integer.parseInt(mJsonObject.getString("active_screen"));
							// For example, active_screen "3" opens FirstAddFriend, while "2" opens
							// MainActivity unless activepref is 4.
							if (acScreen == 0 || acScreen == 3) {
								intentMethod(FirstAddFriend.class);
							} else {
								if (activepref == 4) {
									intentMethod(FacebookList.class);
								} else {
									intentMethod(MainActivity.class);
								}
							}
						}
					} else if (!res.equalsIgnoreCase("1")) {
						showAlert("Email ID or password is invalid");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlert("Unable to log in right now. Please check your connection and try again.");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the soft keyboard only when the view actually took focus.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
