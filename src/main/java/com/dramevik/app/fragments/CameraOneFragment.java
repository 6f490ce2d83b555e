/*
 * Runs a video camera screen that opens a camera through CameraHelper, binds a
 * DefaultVideoRecorder to it, previews on a surface and records for up to three minutes with an
 * on-screen timer before handing the file to VideoProcess. Camera setup always goes in the order
 * getCameraObject, then initialiseRecorder, then startCameraPreview, because the recorder binds to
 * the camera held in the static mCameraPair and the preview step prepares that recorder. A gallery
 * pick is routed by file size: small files go straight to the editor, files between 100 and 300 MB
 * first go through two server checks (PriceList, then MaxLimitBuy), and larger ones are refused.
 * That middle path can lead to a payment web view or a Facebook link share, both of which end in
 * the editor. Static fields such as context1, selectedPath, mDialog and mCallbackManager let the
 * static entry points intentMethod, publishVideo, fbData and removeCamera reach the state of the
 * live instance.
 */
package com.dramevik.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.common.ConnectionDetector;
import com.dramevik.app.recorder.BaseRecorder;
import com.dramevik.app.recorder.CameraHelper;
import com.dramevik.app.recorder.CameraWrapper;
import com.dramevik.app.recorder.DefaultVideoRecorder;
import com.dramevik.app.recorder.SurfaceViewRecorder;
import com.dramevik.app.utils.FilePath;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, recorder listener and surface callback. The recorder's onPrepared
 * re-enables the record button, and surfaceCreated starts the preview once the surface exists.
 */
public class CameraOneFragment extends Fragment implements View.OnClickListener,
		BaseRecorder.OnRecordingListener, SurfaceHolder.Callback {
	final String TAG = CameraOneFragment.class.getSimpleName();
	final String TAGLife = "LifeCycle";
	// CONST
	private static final int REQUEST_VIDEO_PERMISSIONS = 1;
	/**
	 * Tag used when the permission rationale dialog is shown through the child fragment manager.
	 */
	private static final String FRAGMENT_DIALOG = "dialog";
	/**
	 * On API levels above 22, all four of these must be granted before the camera is opened. The
	 * same array is passed to both permission request paths and checked again in
	 * onRequestPermissionsResult.
	 */
	private static final String[] VIDEO_PERMISSIONS = {
			Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, };
	// Instance
	public static CameraOneFragment newInstance() {
		CameraOneFragment fragment = new CameraOneFragment();
		return fragment;
	}

	/**
	 * Static copy of the hosting activity. It is set in onCreate and cleared in onDestroy, and the
	 * static intentMethod starts VideoProcess from it.
	 */
	private static Context context1;
	/**
	 * Static so that the static publishVideo can dismiss it. It is created in createDialog, which
	 * is therefore expected to have run before a share succeeds.
	 */
	static Dialog mDialog;
	Dialog mDialogPay, mDialogTrial;
	private LoginManager manager;
	/**
	 * Path of the video chosen in onActivityResult, after spaces have been removed from its file
	 * name. intentMethod passes it to the editor.
	 */
	static String selectedPath;
	public static Context getAppContext() {
		return context1;
	}

	/**
	 * Created in onCreate. fbData does nothing while it is still null.
	 */
	private static CallbackManager mCallbackManager;
	private boolean bFacebookSelected;
	/**
	 * Becomes true after a successful login. From then on shareOnFb publishes directly instead of
	 * asking for publish permissions again.
	 */
	private static boolean bFacebookShare = false;

	/**
	 * Shares a fixed link content rather than a file. steps counts attempts: an error with steps
	 * below 5 calls again with steps plus one, so a run started at 0 makes at most six attempts (0
	 * to 5). A cancel ends the chain without retrying.
	 */
	private static void publishVideo(final int steps) {

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle("Testify:Video Editor & Sharing")
				.setContentDescription(
						"I'm using Testify video app & lovin' it. Try it:")
				.setContentUrl(
						Uri.parse("https://play.google.com/store/apps/details?id=com.dramevik.app&hl=en"))
				.build();

		ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.i("Success:", "1");

				// On success the payment/share dialog is closed and the editor opens with the
				// video chosen earlier.
				mDialog.dismiss();
				intentMethod();
			}

			@Override
			public void onCancel() {
				Log.i("Fail:", "1");
			}

			@Override
			public void onError(FacebookException error) {
				Log.i("Exception:", "1");
				if (steps < 5)
					publishVideo(steps + 1);
			}
		});
	}

	/**
	 * Static so that it can be called without an instance. Any failure is logged and swallowed,
	 * including the case where no camera has been opened yet and mCameraPair is still null.
	 */
	public static void removeCamera() {
		try {
			Camera mCamera = mCameraPair.getCamera();
			mCamera.lock();
			mCamera.stopPreview();
			mCamera.release();
		} catch (Exception e) {
			Log.e("CameraOneFragment", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * The isGallery extra depends on the path. For example, ".../DCIM/Camera/a.mp4" gives
	 * isGallery false, while ".../Download/a.mp4" gives true. A null selectedPath or a cleared
	 * context1 ends in the catch and is only logged.
	 */
	public static void intentMethod() {
		try {
			Intent intent = new Intent(getAppContext(), VideoProcess.class);
			intent.putExtra("videoPath", selectedPath);
			if (selectedPath.indexOf("DCIM") != -1)
				intent.putExtra("isGallery", false);
			else
				intent.putExtra("isGallery", true);

			getAppContext().startActivity(intent);
		} catch (Exception e) {
			Log.e("Moving File Exce", String.valueOf(e.getMessage()));
		}
	}

	Utils utils;
	Context context;
	// INITIALISE VIEW
	ImageView hard_flash_light, btStartStop, ivSwitchCamera;
	MulliTextView record_time, get_gallery;

	// Camera CONST
	private static CameraWrapper mCameraPair;
	/**
	 * frontCAM is true only when the device reports more than one camera, and it gates the switch
	 * button. hardTorch reflects FEATURE_CAMERA_FLASH and gates the flash button. flashRequire is
	 * passed as the flash argument whenever a camera is opened.
	 */
	static Boolean frontCAM = false, hardTorch = false, flashRequire = false;
	/**
	 * Default amount until PriceList overwrites it. The payment dialog parses it with
	 * Integer.parseInt, so it must hold a whole number such as "2".
	 */
	static String Price = "2";
	// Helper Const
	private SurfaceViewRecorder mSurfaceView;
	private DefaultVideoRecorder mRecorder;
	private SurfaceHolder mSurfaceHolder;
	SharedPreferences.Editor editor;
	SharedPreferences prefs1;
	ConnectionDetector cn;
	/**
	 * Forwards an activity result to the Facebook callback manager, so a completed login reaches
	 * the callback registered in onCreate. It then starts a share at attempt 0, whatever the login
	 * outcome was.
	 */
	public static void fbData(int requestCode, int resultCode, Intent data) {
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
			publishVideo(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAGLife, "onCreate : " + TAG);
		// Saved statically so that the static intentMethod can start activities.
		context1 = getActivity();
		bFacebookSelected = false;
		FacebookSdk.sdkInitialize(getActivity());
		FacebookSdk.setIsDebugEnabled(true);
		mCallbackManager = CallbackManager.Factory.create();
		manager = LoginManager.getInstance();
		// A successful login only sets the two flags. Publishing happens later, when fbData is
		// called or on the next shareOnFb call.
		manager.registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						bFacebookShare = true;
						bFacebookSelected = true;
						Log.e("fb", "Done");
					}

					@Override
					public void onCancel() {
						Log.e("fb", "Cancel");
					}

					@Override
					public void onError(FacebookException e) {
						Log.e("fb", "ERROR");
					}
				});

		utils = new Utils();
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAGLife, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_one_camera, container,
				false);
		prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Utils.isCameraOne = false;
		mSurfaceView = (SurfaceViewRecorder) view
				.findViewById(R.id.surface_camera);
		mSurfaceHolder = mSurfaceView.getHolder();

		// The push-buffer surface type is set only below API 22. The setting is deprecated on
		// newer platforms and has no effect there.
		if (Build.VERSION.SDK_INT < 22)
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cn = new ConnectionDetector(getActivity());
		mSurfaceHolder.setKeepScreenOn(true);
		// A single progress dialog shared by PriceList and MaxLimitBuy.
		pDialog = new ProgressDialog(getActivity());
		btStartStop = (ImageView) view.findViewById(R.id.button_record);
		btStartStop.setOnClickListener(this);

		hard_flash_light = (ImageView) view
				.findViewById(R.id.hard_flash_light);
		hard_flash_light.setOnClickListener(this);
		// Read once per view creation. onClick checks it before toggling the flash.
		hardTorch = context
				.getPackageManager()
				.hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH);

		get_gallery = (MulliTextView) view.findViewById(R.id.get_gallery);
		get_gallery.setOnClickListener(this);

		record_time = (MulliTextView) view.findViewById(R.id.record_time);

		ivSwitchCamera = (ImageView) view.findViewById(R.id.switch_camera);
		ivSwitchCamera.setOnClickListener(this);

		editor = prefs1.edit();
		// The tutorial is shown only when the stored flag is true. Both of its buttons store
		// false, so it is shown once.
		try {
			isCamTut = prefs1.getBoolean("isCamTut", false);
		} catch (Exception e) {
			Log.e("DialogException", "" + e);
		}

		try {
			if (isCamTut) {
				showTutorialDialogMain();
			} else {
				Log.e("DialogElse", "");
			}
		} catch (Exception e) {
			Log.e("DialogException", "" + e);
		}

		return view;
	}

	Boolean isCamTut = false;
	ArrayList<String> paymentList = new ArrayList<>();
	String Url = "";

	/**
	 * Without an earlier successful login, this asks for publish permissions; the login result
	 * then reaches fbData, which publishes. After a login it publishes at once from attempt 0.
	 */
	private void shareOnFb() {
		if (!bFacebookShare)
			try {
				manager.logInWithPublishPermissions(getActivity(),
						Arrays.asList("publish_actions"));
			} catch (Exception e) {
				Log.e("Exception", "" + e);
			}
		else {
			bFacebookSelected = true;
			publishVideo(0);
		}
	}

	/**
	 * Registers the surface callback, records whether a second camera exists, and opens camera id
	 * 0 with the support check on. Any exception from opening the camera is logged, and
	 * mCameraPair is left as it was.
	 */
	private void primaryCameraInitialise() {
		// With this registered, surfaceCreated starts the preview once the surface is ready.
		mSurfaceHolder.addCallback(this);

		// With one camera or none, the switch button is dimmed and frontCAM stays false, so
		// onClick shows a toast instead of switching.
		if (Camera.getNumberOfCameras() <= 1) {
			ivSwitchCamera.setAlpha(0.3f);
			frontCAM = false;
		} else {
			frontCAM = true;
		}

		int camBackID = 0;
		int camfrontID = 1;
		try {
			Log.i(TAG, "FrontID : " + camfrontID + "   BackID : " + camBackID);
			getCameraObject(true, 0, flashRequire);
		} catch (Exception eCamera) {
			Log.e(TAG, String.valueOf(eCamera.getMessage()));
			eCamera.printStackTrace();
		}
	}

	/**
	 * Releases any previous recorder before binding a new one to the current mCameraPair. It must
	 * run after getCameraObject, because the binding reads whatever camera is stored there.
	 */
	private void initialiseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecorder = new DefaultVideoRecorder();
		mRecorder.bindCamera(mCameraPair);
		mRecorder.setOnRecordingListener(this);
	}

	/**
	 * The current camera is released first so that the other one can be opened. The target is the
	 * opposite facing, for example back to front. first is false, so the support check is skipped,
	 * and the recorder and preview are rebuilt only if opening succeeded.
	 */
	private void switchCamera() {
		// switch camera
		Camera mCamera = mCameraPair.getCamera();
		mCamera.lock();
		mCamera.stopPreview();
		mCamera.release();

		int camId = mCameraPair.getCameraInfo().facing;
		int toggleCamId = camId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;

		if (getCameraObject(false, toggleCamId, flashRequire)) {
			// Init recorder
			initialiseRecorder();
			// start preView
			startCameraPreview();
		}
	}

	/* Hard Light On or Off */
	private void onOffFlash() throws NullPointerException {
		// Throws NullPointerException when no camera is held; onClick catches it. Both branches
		// reopen the back-facing camera, with the flash on or off depending on the toggled state,
		// and update the icon. The recorder is then rebuilt and the preview restarted.
		Camera mCamera = mCameraPair.getCamera();

		mCamera.lock();
		mCamera.stopPreview();
		mCamera.release();

		int facing = mCameraPair.getCameraInfo().facing;

		if (!flash) {
			flash = true;
			getCameraObject(true, Camera.CameraInfo.CAMERA_FACING_BACK, true);
			hard_flash_light.setImageResource(R.drawable.flash_iv);
		} else {
			flash = false;
			hard_flash_light.setImageResource(R.drawable.no_flash_iv);
			getCameraObject(true, Camera.CameraInfo.CAMERA_FACING_BACK, false);
		}

		// Init recorder
		initialiseRecorder();
		// start preView
		startCameraPreview();

	}

	private void offFlashIfON() {
		// The current camera is released in every case, but a camera is reopened (back-facing,
		// flash off) only when the flash was on.
		Camera mCamera = mCameraPair.getCamera();

		mCamera.lock();
		mCamera.stopPreview();
		mCamera.release();

		int facing = mCameraPair.getCameraInfo().facing;

		if (flash) {
			flash = false;
			hard_flash_light.setImageResource(R.drawable.no_flash_iv);
			getCameraObject(true, Camera.CameraInfo.CAMERA_FACING_BACK, false);

		}

	}

	// Reopens the back camera with the flash off
	private void stopFinalFlash() {
		// Called after stopRecordingVideo in the record click. It reopens the camera but neither
		// rebuilds the recorder nor restarts the preview.
		Camera mCamera = mCameraPair.getCamera();

		mCamera.lock();
		mCamera.stopPreview();
		mCamera.release();

		int facing = mCameraPair.getCameraInfo().facing;

		getCameraObject(true, Camera.CameraInfo.CAMERA_FACING_BACK, false);
	}

	@Override
	public void onPause() {
		// Only when all permissions are granted: stops an active recording (which also clears the
		// timer) and releases the recorder.
		super.onPause();
		Log.i(TAGLife, "onPause");

		if (hasPermissionsGranted(VIDEO_PERMISSIONS)) {
			if (mRecorder.isRecording()) {
				mRecorder.stopRecording(true);


				removeHandler();

			}
			if (mRecorder != null) {
				mRecorder.release();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAGLife, "onStop");
		if (mRecorder != null && mRecorder.isRecording()) {
			mRecorder.stopRecording(true);


			removeHandler();

		}

		if (mRecorder != null) {
			mRecorder.release();


			Utils.unwantedDeleteFolder();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static context only if it still points to this fragment's activity.
		if (context1 == getActivity())
			context1 = null;

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i(TAGLife, "onResume");
		try {

			// Above API 22 the camera is opened through the runtime permission check on every
			// resume. On older versions, trail makes the camera initialisation run once, while the
			// recorder and preview are rebuilt on each resume.
			if (Build.VERSION.SDK_INT > 22)
				permissionToll();
			else {
				if (!trail) {
					primaryCameraInitialise();
					trail = true;
				}
				// Init recorder
				initialiseRecorder();
				// start preView
				startCameraPreview();
			}

		} catch (Exception eee) {
			Log.e(TAG, String.valueOf(eee.getMessage()));
			eee.printStackTrace();
		}
	}

	/**
	 * Set after the first camera initialisation on the pre-API-23 path. It prevents the surface
	 * callback from being added again and the camera from being reopened on later resumes.
	 */
	Boolean trail = false;

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAGLife, "onStart");
	}

	/**
	 * Opens the requested camera into mCameraPair and returns whether one was obtained. When first
	 * is true, the device-support check can end it early with false. If the requested id yields
	 * null on a device with two or more cameras, the opposite one is tried; for example, a request
	 * for back (0) falls back to front (1). Attributes, including the flash setting, are applied
	 * only to the camera actually obtained.
	 */
	private boolean getCameraObject(boolean first, int cameraId, Boolean flash) {

		boolean success = false;

		if (first && !CameraHelper.isCameraSupported(context)) {
			// Don't have any camera attached ?
			return success;
		}

		mCameraPair = CameraHelper.getCamera(cameraId, context);

		if (mCameraPair == null && Camera.getNumberOfCameras() > 1) {
			int toggleCamId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK;

			try {
				mCameraPair = CameraHelper.getCamera(toggleCamId, context);
			} catch (Exception eee) {
				Log.e(TAG, String.valueOf(eee.getMessage()));
			}
		}
		if (mCameraPair != null) {
			CameraHelper.addCameraAttributes(getActivity(), mCameraPair, flash);
			success = true;
		} else {
			Log.i(TAG, "CameraID : " + cameraId);
		}
		return success;
	}

	private void startCameraPreview() throws NullPointerException {
		Camera mCamera = mCameraPair.getCamera();
		if (mCamera != null) {
			// Re-locks the camera for this process before the preview is changed.
			mCamera.lock();

			try {
				try {
					// Failures while stopping the old preview are logged and ignored, so the new
					// preview can still be set up.
					mCamera.stopPreview();
				} catch (Exception err) {
					Log.e(TAG, "StopPreview : " + err.getMessage());
				}
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs even when setPreviewDisplay threw an IOException, which is only printed.
			prepareRecorder();
		}
	}

	/**
	 * The same as startCameraPreview, but without the lock and without stopping an existing
	 * preview first.
	 */
	private void startCameraPrev() {
		Camera mCamera = mCameraPair.getCamera();
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
			prepareRecorder();
		}
	}

	private void prepareRecorder() {
		// The record button stays unclickable until the recorder reports onPrepared, so recording
		// cannot start before preparation finishes.
		btStartStop.setClickable(false);
		mRecorder.prepare();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_gallery:
			// Gallery selection is ignored while a recording is running.
			if (!isRecording) {
				// Event for get_gallery
				MyApplication.getInstance().trackEvent("Fragment", "Gallery", "Gallery Clicked");
				getVideoFrmGallery();
			}
			break;
		case R.id.button_record:
			Log.i(TAG, "StartStop Clicked");
			// Stopping hands the file to the editor and then reopens the back camera without
			// flash. Exceptions from either step are only printed.
			if (mRecorder.isRecording()) {
				try {
					stopRecordingVideo();
					stopFinalFlash();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// Event for camera
				MyApplication.getInstance().trackEvent("Fragment", "Camera", "Camera Clicked");

				// Record and Reset TimeLimit
				mRecorder.startRecording();

				// isRecording blocks the gallery and the flash toggle while recording.
				isRecording = true;
				startTime = System.currentTimeMillis();
				// A delay of 0 makes the first timer tick run as soon as possible. Each tick then
				// reschedules itself.
				handler.postDelayed(runnable, 0);

			}
			break;
		case R.id.switch_camera:
			// check for availability of multiple cameras
			if (frontCAM) {
				switchCamera();
			} else {
				Toast.makeText(context,
						"Secondary camera is not available", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.hard_flash_light:
			// Event For flash
			MyApplication.getInstance().trackEvent("Fragment",
					"Camera", "Flash Clicked");

			try {

				// The flash can be changed only on devices with a flash and only while not
				// recording.
				if (hardTorch) {
					if (isRecording)
						Toast.makeText(context,
								"Can't ON or OFF during Recording",
								Toast.LENGTH_LONG).show();
					else
						onOffFlash();
				} else {
					Toast.makeText(context, "flash not available",
							Toast.LENGTH_LONG).show();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the timer first so the runnable does not fire again, then stops and releases the
	 * recorder and opens the editor on the recorder's output file, with isCam true. The runnable
	 * calls this on its own when the timer reaches three minutes.
	 */
	private void stopRecordingVideo() throws IllegalStateException {
		record_time.setText("-----");
		removeHandler();

		if (mRecorder.isRecording()) {
			mRecorder.stopRecording(true);
		}
		if (mRecorder != null) {
			mRecorder.release();
		}
		// When recording is done
		Intent i = new Intent(context, VideoProcess.class);
		i.putExtra("videoPath", mRecorder.getOutputFile().getPath());
		i.putExtra("isGallery", false);
		i.putExtra("isCam", true);
		i.putExtra("isMute", false);
		startActivity(i);
	}

	private void removeHandler() {
		// isRecording is cleared even if there is no handler, so the gallery and flash controls
		// become available again.
		isRecording = false;
		try {
			if (handler != null) {
				record_time.setText("-----");
				handler.removeCallbacks(runnable);
			}
		} catch (Exception er) {
			Log.e(TAG, String.valueOf(er.getMessage()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File vfile;
		Uri selectedImageUri = null;
		if (resultCode == Activity.RESULT_OK) {
			// 144 is the request code used by getVideoFrmGallery.
			if (requestCode == 144) {
				selectedImageUri = data.getData();
				try {
					selectedPath = FilePath.getPath(getActivity(),
							selectedImageUri);
					vfile = new File(selectedPath);

					Log.e("selectedPath", vfile.getParent());
					// Spaces are removed from the file name, for example "my clip.mp4" becomes
					// "myclip.mp4". The rest of the flow uses the new path even if renameTo
					// returned false.
					String name = vfile.getName().replaceAll(" ", "");
					File from = new File(vfile.getParent(), name);
					Boolean isrename = vfile.renameTo(from);
					Log.e("selectedPath", isrename + "::" + vfile + "::"
							+ from + " :: " + name + " :: " + vfile.getName());

					selectedPath = from.getAbsolutePath();
					Log.e("selectedPath", selectedPath);

					// Size in KB, by integer division. Below 1024 bytes, or for a missing file
					// (length 0), this gives 0 and the "doesn't exist" toast. A 150 MB file gives
					// 153600 KB and takes the 100–300 MB server path. A file of exactly 102400 KB
					// still counts as 100 MB and opens directly.
					long vSizee = from.length() / 1024;

					if (vSizee == 0) {
						Toast.makeText(
								getActivity(),
								"Video doesn't exists\nTry using File Manager or refresh Gallery",
								Toast.LENGTH_LONG).show();
					} else if (vSizee > 1024 * 100 && vSizee <= 1024 * 300) {
						// 100mb and <=300mb
						Boolean isInternet = cn.isConnectingToInternet();
						Log.e("isInternet", "" + isInternet);
						if (!isInternet) {
							showCloseInterruptDialog(1);
						} else {
							// The price lookup runs on the thread pool. Its result decides between
							// opening the editor, the payment/share dialog and the free-trial
							// dialog.
							new PriceList().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
					} else if (vSizee > 1024 * 300) {
						// Not editable Video
						Toast.makeText(getActivity(),
								"Video Larger than 300MB isn't permissible to edit",
								Toast.LENGTH_LONG).show();
					} else {
						// <=100mb
						intentMethod();
					}

				} catch (Exception err) {
					// Any failure in path resolution or file handling lands here and offers a
					// retry through the gallery button.
					Log.i(TAG, String.valueOf(err.getMessage()));
					showAlertDialog();
				}

			}
		}
	}

	private void showAlertDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog
				.setMessage("Something went wrong. Try using GALLERY or FileManager to select picture");

		alertDialog.setPositiveButton("Try Again",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retrying simulates a click on the gallery button, which reopens the
						// picker when not recording.
						get_gallery.performClick();
						dialog.cancel();
					}
				});
		alertDialog.setNegativeButton("Later",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	/**
	 * First server step for the 100–300 MB range. It fetches the price and, on response code 1,
	 * moves on to the payment-mode check.
	 */
	private class PriceList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shared with MaxLimitBuy, so a dialog that is already visible
			// is dismissed before this one is shown.
			if (pDialog.isShowing())
				pDialog.dismiss();

			pDialog.setMessage("Fetching Results");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {

			Log.i(TAG, "StickerBuy");

			String contentAsString = "";

			HttpURLConnection conn = null;

			try {
				// The user id comes from the stored "id" preference and is empty when none is
				// stored.
				String stickerURL = "http://videoapp.example/api/vab_api.php?do=revenue_product&product_name=video_size"
						+ "&user_id="
						+ prefs1.getString("id", "")
						+ "&check="
						+ "1";
				Log.i(TAG, stickerURL);

				URL sUrl = new URL(stickerURL);
				conn = (HttpURLConnection) sUrl.openConnection();
				conn.connect();
				contentAsString = Utils.responseServer(conn.getInputStream());
				Log.i(TAG, contentAsString);

			} catch (IOException e) {

				// On an IOException, whatever text was read so far is returned and handled in
				// onPostExecute.
				return contentAsString;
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

			// The progress dialog is dismissed before parsing. A JSONException ends the flow
			// silently.
			pDialog.dismiss();
			if (result != null) {

				Log.i(TAG, "StickersBuy: " + result);

				JSONObject parentJsonObject;

				try {
					parentJsonObject = new JSONObject(result);
					if (parentJsonObject.has("ResponseCode")) {

						Log.i(TAG, parentJsonObject.toString());
						if (parentJsonObject.getString("ResponseCode")
								.equalsIgnoreCase("1")) {
							JSONArray jArray = parentJsonObject
									.getJSONArray("price");

							// Each entry overwrites Price, so the last entry wins. For amounts "1"
							// then "2", Price ends as "2".
							for (int i = 0; i < jArray.length(); i++) {
								Price = jArray.getJSONObject(i).getString(
										"amount_usd");
								Log.e("Price", Price);
							}
							// Connectivity is checked again before the second request. If offline,
							// the dialog retries with choice 3, which runs MaxLimitBuy.
							Boolean isInternet = cn.isConnectingToInternet();
							Log.e("isInternet", "" + isInternet);
							if (!isInternet) {
								showCloseInterruptDialog(3);
							} else {
								new MaxLimitBuy().executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
							}

						} else if (parentJsonObject.getString("ResponseCode")
								.equalsIgnoreCase("2")) {
						} else if (parentJsonObject.getString("ResponseCode")
								.equalsIgnoreCase("5")) {
							// Response code 5 shows the free-trial dialog. Code 2 does nothing.
							createDialogFreeTrial();
						}

					}
				} catch (JSONException e) {

				}

			}
		}
	}

	/**
	 * Second server step for the 100–300 MB range: code 1 opens the editor, and code 0 offers
	 * payment or sharing.
	 */
	private class MaxLimitBuy extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog.isShowing())
				pDialog.dismiss();

			pDialog.setMessage("Fetching Results");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {

			Log.i(TAG, "StickerBuy");

			String contentAsString = "";

			HttpURLConnection conn = null;

			try {
				// Asks for the payment mode of the "video_size" account type for the stored user
				// id.
				String stickerURL = "http://videoapp.example/api/vab_api.php?do=payment_mode"
						+ "&user_id="
						+ prefs1.getString("id", "")
						+ "&account_type=video_size";
				Log.i(TAG, stickerURL);

				URL sUrl = new URL(stickerURL);
				conn = (HttpURLConnection) sUrl.openConnection();
				conn.connect();
				contentAsString = Utils.responseServer(conn.getInputStream());
				Log.i(TAG, contentAsString);

			} catch (IOException e) {

				return contentAsString;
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

			pDialog.dismiss();
			if (result != null) {

				Log.i(TAG, "StickersBuy: " + result);

				JSONObject parentJsonObject;

				try {
					parentJsonObject = new JSONObject(result);
					if (parentJsonObject.has("ResponseCode")) {

						Log.i(TAG, parentJsonObject.toString());
						if (parentJsonObject.getString("ResponseCode")
								.equalsIgnoreCase("1")) {
							// Code 1 opens the editor directly with selectedPath.
							intentMethod();

						} else if (parentJsonObject.getString("ResponseCode")
								.equalsIgnoreCase("0")) {
							// Code 0 opens the payment/share dialog when online. When offline, the
							// dialog retries with choice 2, which opens that same payment/share
							// dialog.
							Boolean isInternet = cn.isConnectingToInternet();
							Log.e("isInternet", "" + isInternet);
							if (!isInternet) {
								showCloseInterruptDialog(2);
							} else {
								createDialog();
							}
						}
					}
				} catch (JSONException e) {

				}

			}
		}
	}

	/**
	 * Offers two ways forward: pay through the web view, or share on Facebook. A successful share
	 * dismisses this dialog and opens the editor.
	 */
	private void createDialog() {
		mDialog = new Dialog(getActivity());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.payment_dialog);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.setCancelable(true);

		Button shareOnfb = (Button) mDialog.findViewById(R.id.shareOnfb);
		TextView tv_support = (TextView) mDialog.findViewById(R.id.tv_support);
		TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);
		Button payBtn = (Button) mDialog.findViewById(R.id.payBtn);
		try {
			Utils.appfontBold(shareOnfb, getActivity());
			Utils.appfontBold(payBtn, getActivity());
			Utils.appfontBold(tv_content, getActivity());
			Utils.appfontBold(tv_support, getActivity());
		} catch (Exception e1) {
		}

		// The label shows the Price set by PriceList, or the default "2".
		payBtn.setText("Contribute $" + Price);
		payBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean isInternet = cn.isConnectingToInternet();
				Log.e("isInternet", "" + isInternet);
				if (!isInternet) {
					showCloseInterruptDialog(4);
				} else {
					// Price is parsed as an int here, so it must be a whole number. The product is
					// "video_size" and the mode is "year".
					createPaymentDialog(Integer.parseInt(Price), "video_size",
							"year");
				}

			}
		});

		shareOnfb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean isInternet = cn.isConnectingToInternet();
				Log.e("isInternet", "" + isInternet);
				if (!isInternet) {
					showCloseInterruptDialog(5);
				} else {
					// Offline, this retries with choice 5, which calls shareOnFb again once
					// connected.
					shareOnFb();
				}

			}
		});

		mDialog.show();
	}

	/**
	 * The free-trial dialog's button opens the editor with selectedPath without any further server
	 * check.
	 */
	private void createDialogFreeTrial() {
		mDialogTrial = new Dialog(getActivity());
		mDialogTrial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogTrial.setContentView(R.layout.freetrial);
		mDialogTrial.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialogTrial.setCancelable(true);

		TextView tv_support = (TextView) mDialogTrial
				.findViewById(R.id.tv_support);
		TextView tv_content = (TextView) mDialogTrial
				.findViewById(R.id.tv_content);
		Button payBtn = (Button) mDialogTrial.findViewById(R.id.payBtn);

		Utils.appfont(payBtn, getActivity());
		Utils.appfont(tv_content, getActivity());
		Utils.appfont(tv_support, getActivity());

		payBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intentMethod();
			}
		});

		mDialogTrial.show();
	}

	/**
	 * Not cancelable, so the done button is the only way out. That button also dismisses mDialog,
	 * which must therefore already have been created by createDialog.
	 */
	private void createPaymentDialog(int amount, String product_name,
			String payment_mode) {
		mDialogPay = new Dialog(getActivity());
		mDialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogPay.setContentView(R.layout.webvie_dialog);
		mDialogPay.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialogPay.setCancelable(false);
		Button btn_done = (Button) mDialogPay.findViewById(R.id.btn_done);
		WebView webView = (WebView) mDialogPay.findViewById(R.id.webView);
		// The product name and account type are URL-encoded. The amount and payment mode are
		// appended as they are.
		String paymentUrl = "http://videoapp.example/paypal/products.php?payment&user_id="
				+ prefs1.getString("id", "")
				+ "&product_name="
				+ URLEncoder.encode(product_name)
				+ "&amount="
				+ amount
				+ "&payment_mode="
				+ payment_mode
				+ "&acnt_type=" + URLEncoder.encode("video_size");
		Log.e("paymentUrl", paymentUrl);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// JavaScript is enabled so that the payment page can run inside the dialog.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new HelloWebViewClient());
		webView.loadUrl(paymentUrl);

		btn_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the page is closed, MaxLimitBuy asks the server again, so the server
				// decides whether the editor opens or the offer is shown again.
				mDialogPay.dismiss();
				mDialog.dismiss();
				Boolean isInternet = cn.isConnectingToInternet();
				Log.e("isInternet", "" + isInternet);
				if (!isInternet) {
					showCloseInterruptDialog(3);
				} else {
					new MaxLimitBuy().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}

			}
		});

		mDialogPay.show();
	}

	/**
	 * Loads every navigated URL in the same web view and returns true, so links open inside the
	 * dialog instead of in an external browser.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * choice records which step needs internet access: 1 PriceList, 2 the payment/share dialog, 3
	 * MaxLimitBuy, 4 the payment web view, 5 the Facebook share. Retry runs that step once a
	 * connection is present.
	 */
	private void showCloseInterruptDialog(final int choice) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog
				.setMessage("Please share and support us to handle 100 MB+ files. Please switch ON your internet to proceed.");
		alertDialog.setTitle(" Please switch ON internet");

		alertDialog.setPositiveButton("Go to settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						startActivity(new Intent(Settings.ACTION_SETTINGS));
						dialog.cancel();
					}
				});

		alertDialog.setNegativeButton("Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// If still offline, this dialog is closed and a new one is shown with the
						// same choice, so Retry can be pressed again and again.
						Boolean isInternet = cn.isConnectingToInternet();
						Log.e("isInternet", "" + isInternet);
						if (!isInternet) {
							dialog.cancel();
							showCloseInterruptDialog(choice);
						} else {

							if (choice == 1) {
								new PriceList().executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
							} else if (choice == 2) {
								createDialog();
							} else if (choice == 3) {
								new MaxLimitBuy().executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
							} else if (choice == 4) {
								createPaymentDialog(Integer.parseInt(Price),
										"video_size", "year");
							} else if (choice == 5) {
								shareOnFb();
							}

							dialog.cancel();
						}
					}
				});

		alertDialog.setNeutralButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});

		alertDialog.show();
	}

	/**
	 * Static so that the system can recreate it. It is shown through the child fragment manager,
	 * so its parent fragment is this camera fragment.
	 */
	public static class ConfirmationDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Fragment parent = getParentFragment();
			return new AlertDialog.Builder(getActivity())
					.setMessage(R.string.permission_request)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Requesting through the parent fragment sends the result to
									// the parent's onRequestPermissionsResult.
									FragmentCompat
											.requestPermissions(
													parent,
													VIDEO_PERMISSIONS,
													REQUEST_VIDEO_PERMISSIONS);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining the rationale finishes the hosting activity.
									parent.getActivity().finish();
								}
							}).create();
		}
	}

	/**
	 * Copies a video to a new file under the external storage directory named GAL_ plus the
	 * current time in milliseconds plus the source's extension. It then opens the editor on the
	 * copy and asks the media scanner to index it.
	 */
	private void moveFileToDir(File source) throws IOException {
		/* Copy file from source to Destination */
		String s = source.toString();
		Log.e("FILE", source + "::" + s);

		long tStamp = System.currentTimeMillis();
		String ttStamp = String.valueOf(tStamp);

		String sSource = source.toString();
		// The extension is the text after the last dot. For "/x/clip.mp4" at 12345 ms, the target
		// is ".../GAL_12345.mp4".
		String dExte = sSource.substring(sSource.lastIndexOf(".") + 1);

		File targetLocation = new File(
				Environment.getExternalStorageDirectory()
						+ "/testifyDir/Testify/GAL_" + ttStamp + "." + dExte);
		Log.i("targetLocation", targetLocation.toString());

		if (source.exists()) {
			FileChannel sourceChnl = null;
			FileChannel destinationChnl = null;
			try {
				// When the source already has the target's name, the copy is skipped and no
				// channels are opened.
				if (source.getName().equalsIgnoreCase(targetLocation.getName()))
					this.doFlush = false;
				else {
					sourceChnl = new FileInputStream(source).getChannel();
					destinationChnl = new FileOutputStream(targetLocation)
							.getChannel();
					destinationChnl.transferFrom(sourceChnl, 0,
							sourceChnl.size());
					this.doFlush = true;
				}

				// The editor opens only if the target file exists, whether it was just written or
				// was already present.
				if (targetLocation.exists()) {
					Intent intent = new Intent(getActivity(),
							VideoProcess.class);
					Log.e("CameraFrag", targetLocation.toString());
					intent.putExtra("videoPath", targetLocation.toString());
					intent.putExtra("isGallery", true);
					intent.putExtra("isMute", false);
					startActivity(intent);

					MediaScannerConnection.scanFile(
							getActivity(),
							new String[] { targetLocation.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path
											+ ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}
							});

				}

			} catch (Exception err) {
				Log.e("Error Copy File", String.valueOf(err.getMessage()));
			} finally {

				// The channels are closed only when a copy actually took place, as recorded by
				// doFlush.
				if (this.doFlush) {
					if (sourceChnl != null)
						sourceChnl.close();
					if (destinationChnl != null)
						destinationChnl.close();
				}
			}
		}

	}

	// Set when the file was copied and the channels need closing
	Boolean doFlush = false;
	/**
	 * flash holds the state of the flash toggle. isRecording is true from the start click until
	 * removeHandler.
	 */
	private Boolean flash = false, isRecording = false;

	private void getVideoFrmGallery() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The request code 144 must match the check in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "Select a Video "),
				144);
	}

	@Override
	public void onPrepared() {
		Log.i(TAG, "onPrepared");
		btStartStop.setClickable(true);

	}

	@Override
	public void onError(String error) {
		Log.i(TAG, "onError : " + error);

	}

	@Override
	public void onFailure() {
		Log.i(TAG, "onFailure");

	}

	@Override
	public void onSuccess() {
		Log.i(TAG, "onSuccess");

	}

	@Override
	public void onCancel() {
		Log.i(TAG, "onCancel");

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		// A NullPointerException here means no camera has been opened yet. It is printed, and the
		// preview is started later through the resume or permission paths.
		try {
			startCameraPreview();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");

	}

	/**
	 * Returns false as soon as one permission is not granted. An empty array returns true.
	 */
	private boolean hasPermissionsGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if the platform advises a rationale for any one of the permissions.
	 */
	private boolean shouldShowRequestPermissionRationale(String[] permissions) {
		for (String permission : permissions) {
			if (FragmentCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the explanation dialog first when a rationale is advised. Otherwise it requests the
	 * permissions directly.
	 */
	private void requestVideoPermissions() {
		if (shouldShowRequestPermissionRationale(VIDEO_PERMISSIONS)) {
			new ConfirmationDialog().show(getChildFragmentManager(),
					FRAGMENT_DIALOG);
		} else {
			FragmentCompat.requestPermissions(this, VIDEO_PERMISSIONS,
					REQUEST_VIDEO_PERMISSIONS);
		}
	}

	/**
	 * With every permission granted, it runs the full camera setup in the required order.
	 * Otherwise it starts the request, and setup then happens in onRequestPermissionsResult.
	 */
	private void permissionToll() {
		if (!hasPermissionsGranted(VIDEO_PERMISSIONS)) {
			requestVideoPermissions();
		} else {
			primaryCameraInitialise();
			initialiseRecorder();
			startCameraPreview();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_VIDEO_PERMISSIONS:

			// An empty result array means the request was interrupted. Otherwise all permissions
			// are checked again rather than reading grantResults, so the camera is opened only
			// when every permission is held.
			if (grantResults.length > 0
					&& hasPermissionsGranted(VIDEO_PERMISSIONS)) {
				primaryCameraInitialise();
				initialiseRecorder();
				startCameraPreview();
			} else {
				Toast.makeText(context, "Permission denied",
						Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Both hold the elapsed recording time and are written on each timer tick.
	 */
	long timeInMilliseconds = 0L;
	long updatedTime = 0L;

	/**
	 * A full-screen tutorial that cannot be cancelled with the back key. Either of its buttons
	 * closes it and stores false under "isCamTut".
	 */
	private void showTutorialDialogMain() {
		final Dialog tutoDialog = new Dialog(context,
				android.R.style.Theme_Light);
		tutoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tutoDialog.setContentView(R.layout.tutorial_layout);
		tutoDialog.setCancelable(false);

		ImageView imageView = (ImageView) tutoDialog
				.findViewById(R.id.tutorial_image);
		ImageView tv_skip = (ImageView) tutoDialog.findViewById(R.id.tv_skip);
		imageView.setImageResource(R.drawable.tutorial_home);

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tutoDialog.cancel();
				editor.putBoolean("isCamTut", false);
				editor.commit();
			}
		});

		tv_skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tutoDialog.cancel();
				editor.putBoolean("isCamTut", false);
				editor.commit();
				com.dramevik.app.activities.MainActivity.openFeed();
			}
		});

		tutoDialog.show();
	}

	/**
	 * Set when recording starts, and used as the base of the elapsed time.
	 */
	private long startTime = 0L;

	/**
	 * Posts the timer runnable to the looper of the thread that constructed the fragment.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs about every 50 ms while recording. For 125300 ms elapsed: secs is 125, mins is 2, secs
	 * becomes 5, and the label reads "02:05". At 180000 ms, mins is 3 and the recording is stopped
	 * instead of rescheduled.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {

			timeInMilliseconds = System.currentTimeMillis() - startTime;
			updatedTime = timeInMilliseconds;

			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			secs = secs % 60;

			// The leading "0" gives two-digit minutes for the 0–3 minute range this timer covers.
			record_time.setText("0" + mins + ":"
					+ String.format("%02d", secs));

			// Recording stops on its own at 3 minutes
			if (mins == 3) {
				stopRecordingVideo();
			} else
				handler.postDelayed(this, 50);
		}

	};

	/**
	 * Created in onCreateView and reused by both server tasks.
	 */
	ProgressDialog pDialog;

}
