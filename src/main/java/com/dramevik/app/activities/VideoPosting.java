/*
 * Screen for finishing a recorded video before posting it. It plays the clip muted and looping,
 * edits a caption of up to 45 characters with an emoji panel, picks a thumbnail from frames of the
 * video, and optionally adds a place, a category, tagged users and a sticker. Category, user and
 * sticker lists come from HTTP JSON endpoints through AsyncTasks, and their results are parsed on
 * the UI thread into lists that back the adapters. Posting gathers every field into a positional
 * list stored in Utils static fields, starts upload services according to Utils flags, and returns
 * to MainActivity.
 */
package com.dramevik.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.MyService.CreateMultipleImageFile;
import com.dramevik.app.MyService.UploadingFinalService;
import com.dramevik.app.MyService.UploadingVideoService;
import com.dramevik.app.R;
import com.dramevik.app.adapter.CatDiaAdapter;
import com.dramevik.app.adapter.HorizontaltagshowAdapter;
import com.dramevik.app.adapter.StickerAdapter;
import com.dramevik.app.adapter.StickerTabAdapter;
import com.dramevik.app.adapter.TagDialAdapter;
import com.dramevik.app.common.ConnectionDetector;
import com.dramevik.app.fragments.CameraOneFragment;
import com.dramevik.app.myEmoticon.EmojiconEditText;
import com.dramevik.app.myEmoticon.EmojiconGridFragment;
import com.dramevik.app.myEmoticon.EmojiconsFragment;
import com.dramevik.app.myEmoticon.emoji.Emojicon;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.SquareLayout;
import com.dramevik.app.utils.StickerFeed;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.HorizontialListView;
import com.dramevik.app.vtool.ScalableVideoView;
import com.dramevik.app.vtool.SubtitleDetail;
import com.dramevik.app.vtool.TagUserDetail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPosting extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LocationListener, MediaPlayer.OnPreparedListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    static final String TAG = VideoPosting.class.getSimpleName();
    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Location and network-state permissions that requestVideoPermissions asks for as one group
     * under request code MY_PERMISSIONS.
     */
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
    };
    /**
     * The adapters and feed lists are static, so every instance of this activity shares them.
     * onCreate replaces all four each time the screen is created, and the sticker tasks refill the
     * lists in place.
     */
    static StickerAdapter stickerAdapter;
    static StickerTabAdapter stickerTabAdapter;
    static List<StickerFeed> stickerfd;
    static List<StickerFeed> stickerTabFeed;
    /**
     * Request code used both by the direct permission request and by the Yes button of the
     * rationale dialog.
     */
    static int MY_PERMISSIONS = 2;
    /**
     * Set true for the whole run of StickerTabList, from onPreExecute to the end of onPostExecute,
     * and false otherwise.
     */
    static Boolean asyncRunning = false;
    /**
     * Request code that onActivityResult matches to tell place-picker results apart from other
     * results passed on to super.
     */
    final int REQUEST_PLACE_PICKER = 801;
    TextView act_name;
    MulliTextView caption_count;
    CatDiaAdapter catDiaAdapter;
    Dialog catDialog;
    ProgressBar cat_progressBar;
    ImageView close_thumb_dial;
    ImageView closetagimgnew;
    Context context;
    EditText description;
    ImageView display_image_thumb;
    TextView done_thumb_selction;
    FrameLayout emojicons;
    ImageView empty_state;
    File thumbFile;
    Bitmap finalThumb;
    HorizontialListView horizontallistviewtag;
    HorizontaltagshowAdapter horizontaltagshowAdapter;
    ImageView img_back;
    ImageView img_category;
    ImageView img_tag_person;
    TextInputLayout inputLayoutDescription;
    ImageView iv_loc_remove;
    ImageView iv_ser_cat;
    ImageView iv_sticker_cat;
    ImageView iv_watermark;
    ImageView keyBord;
    /**
     * Caption cursor position captured just before each edit, so that an edit rejected for
     * wrapping to a third line can restore the cursor near where it was.
     */
    int lastCursorPos;
    RelativeLayout lay_category;
    RelativeLayout lay_location_lay;
    RelativeLayout lay_stick;
    RelativeLayout lay_tag_loc;
    RelativeLayout lay_tag_person;
    EditText link;
    TextView mChallengeTitle;
    /**
     * Opened on the video in onCreate and kept open, because the thumbnail dialog later reads the
     * clip's duration and frames from the same retriever.
     */
    MediaMetadataRetriever metadataRetriever;
    MyBroadcastReceiver myBroadcastReceiver;
    MulliTextView post_detail_video;
    FrameLayout post_emo_frame;
    ImageView post_keyboard;
    EmojiconEditText post_story;
    ImageView post_thumb;
    MulliTextView post_two;
    SharedPreferences prefs1;
    RecyclerView recycle_stickers;
    RecyclerView recycle_tab_stickers;
    ScalableVideoView sVideoView;
    ScrollView sView;
    ImageView set_tag_frnd_img;
    MulliTextView set_tag_frnd_text;
    SquareLayout squareLayout;
    TagDialAdapter tagDialAdapter;
    Dialog tagDialog;
    ProgressBar tag_progressBar;
    ImageView tagfrndname;
    Dialog thumbDialog;
    /**
     * Six slots. Index 0 holds the frame cropped in onCreate, and indexes 1 to 5 hold the frames
     * the thumbnail dialog extracts. selctedThumbNail picks the slot that the done button shows
     * and saves.
     */
    Bitmap[] thumbSelc;
    ImageView thumb_five;
    ImageView thumb_four;
    ImageView thumb_one;
    ImageView thumb_three;
    ImageView thumb_two;
    Toolbar toolbar;
    MulliTextView tv_add_location, tv_cat_tv, tv_loc_address, tv_tag_tv;
    MulliTextView tv_cat_name, tv_category, tv_loc_name;
    MulliTextView tv_sel_thumb;
    MulliTextView tv_tagging;
    Utils utils;
    /**
     * Details of the chosen place. An empty placeID means no place was picked, which makes
     * locationInJSONformat fall back to the device's current location instead of these fields.
     */
    String placeNAME = "";
    String placeADDRESS = "";
    String placeID = "";
    String placeLatitude = "";
    String placeLongitude = "";
    /**
     * catList backs the category dialog and tagList backs the tagging dialog. Each is cleared
     * every time its dialog opens and is then refilled by LoadData.
     */
    List<Category> catList = new ArrayList<>();
    List<Category> tagList = new ArrayList<>();
    /**
     * choosenCat is sent as the category when the user picks none, and is replaced by the catID of
     * a picked category. videoPath and video_id are read from the launching intent.
     */
    String choosenCat = "11", videoPath = "", video_id = "";
    /**
     * Starts at 0, the onCreate frame. It moves to 1 as soon as the thumbnail dialog extracts
     * frames, and to 1 to 5 when a preview is tapped.
     */
    int selctedThumbNail = 0;
    int mChallengeTitleLength = 0;
    int mCaptionCountLength = 0;
    String fileName = "";
    /**
     * isStickerClick records whether the sticker area is open, so the sticker row can toggle it.
     * sticker is cleared when the applied sticker is removed.
     */
    Boolean isSticker = false;
    Boolean isStickerClick = false;
    String sticker = "";
    /**
     * True while the emoji panel is shown in place of the soft keyboard. Click handlers and the
     * back button check it first and close the panel before doing anything else.
     */
    Boolean keybord = false;
    /**
     * Last caption text that fit within two lines. afterTextChanged restores it when an edit makes
     * the caption wrap to a third line.
     */
    CharSequence textChange = "";
    /**
     * Most recent sticker-list request, kept so that loadSticker can cancel it before starting a
     * new one.
     */
    StickerList stickerListTask;
    private boolean keyboard = false;
    /**
     * Swaps between the emoji panel and the soft keyboard. It also switches the toggle icon to
     * show what the next tap will bring up: the smiley while typing, the keyboard while the emoji
     * panel is open.
     */
    private View.OnClickListener keyBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keybord) {
                emojicons.setVisibility(View.GONE);
                keybord = false;
                keyBord.setImageDrawable(ContextCompat.getDrawable(VideoPosting.this , R.drawable.smily));
                showSoftKey();
            } else {
                hideSoftKey();
                keybord = true;
                keyBord.setImageDrawable(ContextCompat.getDrawable(VideoPosting.this , R.drawable.keyboard));
                emojicons.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Close dismisses the dialog and keeps the current thumbnail. Done shows the selected slot on
     * the post, then writes it to thumbFile, overwriting the frame saved in onCreate. If the
     * dialog extracted no frames, selctedThumbNail still points at an earlier slot, which is 0 the
     * first time.
     */
    private View.OnClickListener closeDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_thumb_dial:
                    thumbDialog.dismiss();
                    break;
                case R.id.done_thumb_selction:
                    post_thumb.setImageBitmap(thumbSelc[selctedThumbNail]);
                    thumbDialog.dismiss();
                    saveThumbanailToLocal();
                    break;
            }
        }
    };
    /**
     * Maps the five small previews to slots 1 to 5 of thumbSelc. The tapped frame is shown
     * enlarged, and its slot is remembered for the done button.
     */
    private View.OnClickListener thumbSelcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bitmap bitmap = null;
            switch (v.getId()) {
                case R.id.thumb_one:
                    bitmap = thumbSelc[1];
                    selctedThumbNail = 1;
                    break;
                case R.id.thumb_two:
                    bitmap = thumbSelc[2];
                    selctedThumbNail = 2;
                    break;
                case R.id.thumb_three:
                    bitmap = thumbSelc[3];
                    selctedThumbNail = 3;
                    break;
                case R.id.thumb_four:
                    bitmap = thumbSelc[4];
                    selctedThumbNail = 4;
                    break;
                case R.id.thumb_five:
                    bitmap = thumbSelc[5];
                    selctedThumbNail = 5;
                    break;
            }
            display_image_thumb.setImageBitmap(bitmap);
        }
    };

    /**
     * Cuts the largest centred square out of the bitmap. The side of the square is the shorter
     * dimension, and the offset along the longer dimension is half the difference. For 1280x720
     * the side is 720, cropX is 280 and cropY is 0. For 720x1280 cropX is 0 and cropY is 280. A
     * null bitmap raises a NullPointerException, which is caught, and null is returned.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        Bitmap cropImg = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int newWidth = (height > width) ? width : height;
            int newHeight = (height > width) ? height - (height - width) : height;
            int cropX = (width - height) / 2;
            cropX = (cropX < 0) ? 0 : cropX;
            int cropY = (height - width) / 2;
            cropY = (cropY < 0) ? 0 : cropY;
            cropImg = Bitmap.createBitmap(bitmap, cropX, cropY, newWidth, newHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return cropImg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_posting);
        context = VideoPosting.this;
        utils = new Utils();
        videoPath = getIntent().getStringExtra("videopath");
        video_id = getIntent().getStringExtra("video_id");
        // Milliseconds since the epoch, which gives each launch of the screen its own thumbnail
        // file name.
        fileName = System.currentTimeMillis() + ".jpg";

        // Cleared on every launch. Only the close button sets it true again, so it tells whether
        // this screen was closed without posting.
        Utils.isCancelled = false ;
        // Temporary JPEG under external storage. The save methods write it, and the posting path
        // hands its path to CreateMultipleImageFile.
        thumbFile = new File(Environment.getExternalStorageDirectory() + "/testifyDir/Temp/" + fileName);
        post_story = (EmojiconEditText) findViewById(R.id.post_story);
        Utils.appfontEditText(post_story, this);
        // Text watcher
        textChangeControl();
        post_keyboard = (ImageView) findViewById(R.id.post_keyboard);
        iv_sticker_cat = (ImageView) findViewById(R.id.iv_sticker_cat);
        squareLayout = (SquareLayout) findViewById(R.id.video_lay);
        sView = (ScrollView) findViewById(R.id.sView);
        post_emo_frame = (FrameLayout) findViewById(R.id.post_emo_frame);
        iv_watermark = (ImageView) findViewById(R.id.iv_watermark);
        lay_tag_loc = (RelativeLayout) findViewById(R.id.lay_tag_loc);
        lay_stick = (RelativeLayout) findViewById(R.id.lay_stick);
        tv_loc_address = (MulliTextView) findViewById(R.id.tv_loc_address);
        lay_location_lay = (RelativeLayout) findViewById(R.id.lay_location_lay);
        lay_category = (RelativeLayout) findViewById(R.id.lay_category);
        lay_tag_person = (RelativeLayout) findViewById(R.id.lay_tag_person);
        tv_loc_name = (MulliTextView) findViewById(R.id.tv_loc_name);
        tv_loc_address = (MulliTextView) findViewById(R.id.tv_loc_address);
        iv_loc_remove = (ImageView) findViewById(R.id.iv_loc_remove);
        tv_add_location = (MulliTextView) findViewById(R.id.tv_add_location);
        toolbar = (Toolbar) findViewById(R.id.post_app_bar);
        img_back = (ImageView) toolbar.findViewById(R.id.post_close);
        post_two = (MulliTextView) toolbar.findViewById(R.id.post_two);
        tv_category = (MulliTextView) findViewById(R.id.tv_category);
        iv_ser_cat = (ImageView) findViewById(R.id.iv_ser_cat);
        tv_cat_name = (MulliTextView) findViewById(R.id.tv_cat_name);
        tv_tagging = (MulliTextView) findViewById(R.id.tv_tagging);
        mChallengeTitle = (TextView) findViewById(R.id.challenge_title);
        horizontallistviewtag = (HorizontialListView) findViewById(R.id.horizontallistviewtag);
        img_tag_person = (ImageView) findViewById(R.id.img_tag_person);
        img_category = (ImageView) findViewById(R.id.img_category);
        post_thumb = (ImageView) findViewById(R.id.post_thumb);
        post_detail_video = (MulliTextView) findViewById(R.id.post_detail_video);
        sVideoView = (ScalableVideoView) findViewById(R.id.VideoViewPost);
        // Set listener
        horizontallistviewtag.setOnItemClickListener(this);
        post_thumb.setOnClickListener(this);
        post_detail_video.setOnClickListener(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        stickerfd = new ArrayList<>();
        stickerTabFeed = new ArrayList<>();
        link = (EditText) findViewById(R.id.link);
        description = (EditText) findViewById(R.id.et_description);
        inputLayoutDescription = (TextInputLayout) findViewById(R.id.description);
        // Only warns with a toast once the text is longer than the layout's counter maximum.
        // Nothing is trimmed, so an over-long description is still posted as typed.
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > inputLayoutDescription.getCounterMaxLength()) {
                    Toast.makeText(VideoPosting.this, "Please keep description within limit", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mChallengeTitle.setVisibility(View.GONE);
        // Pre-fills the caption with the challenge title and puts the cursor after it. The counter
        // shows what is left of 45 characters; a 12-character title, for example, leaves 33.
        if (Utils.getChallengeTitle() != null) {
            mChallengeTitleLength = Utils.getChallengeTitle().length();
            caption_count.setText(String.valueOf(45 - mChallengeTitleLength));
            post_story.setText(Utils.getChallengeTitle(), TextView.BufferType.EDITABLE);
            post_story.setSelection(mChallengeTitleLength);
        }
        keyBord = (ImageView) findViewById(R.id.keyBord);
        keyBord.setOnClickListener(keyBoardListener);
        emojicons = (FrameLayout) findViewById(R.id.emojicons);
        // Puts the emoji grid into the emojicons frame. Taps on it come back through
        // onEmojiconClicked and onEmojiconBackspaceClicked.
        setEmojiconFragment();
        LinearLayoutManager vlayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Both adapters wrap the static lists directly. The sticker tasks therefore fill those
        // lists in place and only need to call notifyDataSetChanged.
        stickerAdapter = new StickerAdapter(stickerfd, context);
        recycle_stickers = (RecyclerView) findViewById(R.id.recycle_stickers);
        recycle_stickers.setLayoutManager(vlayoutManager);
        recycle_stickers.setAdapter(stickerAdapter);
        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerTabAdapter = new StickerTabAdapter(stickerTabFeed, context);
        recycle_tab_stickers = (RecyclerView) findViewById(R.id.recycle_tab_stickers);
        recycle_tab_stickers.setLayoutManager(tabLayoutManager);
        recycle_tab_stickers.setAdapter(stickerTabAdapter);
        utils.appfont(tv_loc_address, this);
        utils.appfont(tv_tagging, this);
        utils.appfont(tv_add_location, this);
        utils.appfont(tv_category, this);
        utils.appfont(tv_tagging, this);
        utils.appfont(tv_loc_name, this);
        utils.appfont(tv_cat_name, this);
        utils.appfont(post_detail_video, this);
        utils.appfont(description, this);
        utils.appfont(link, this);
        utils.appfontEditText(post_story, this);
        // The category, tag and thumbnail dialogs are built once here and reused. Their inner
        // views and listeners are bound each time the matching launch method runs.
        catDialog = new Dialog(this);
        catDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        catDialog.setContentView(R.layout.cust_cat_dialo);
        tv_cat_tv = (MulliTextView) catDialog.findViewById(R.id.tv_cat_tv);
        utils.appfont(tv_cat_tv, this);
        catDialog.setCancelable(true);
        tagDialog = new Dialog(this);
        tagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tagDialog.setContentView(R.layout.cust_tag_dial);
        tv_tag_tv = (MulliTextView) tagDialog.findViewById(R.id.tv_tag_tv);
        utils.appfont(tv_tag_tv, this);
        tagDialog.setCancelable(true);
        thumbDialog = new Dialog(this);
        thumbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thumbDialog.setContentView(R.layout.thumb_selction_layout);
        tv_sel_thumb = (MulliTextView) thumbDialog.findViewById(R.id.tv_sel_thumb);
        utils.appfont(tv_sel_thumb, this);
        thumbDialog.setCancelable(true);
        post_keyboard.setOnClickListener(this);
        lay_stick.setOnClickListener(this);
        iv_sticker_cat.setOnClickListener(this);
        lay_tag_loc.setOnClickListener(this);
        iv_loc_remove.setOnClickListener(this);
        lay_category.setOnClickListener(this);
        img_back.setOnClickListener(this);
        lay_tag_person.setOnClickListener(this);
        findViewById(R.id.post_close_all).setOnClickListener(this);
        post_two.setOnClickListener(this);
        findViewById(R.id.tv_post_thumb).setOnClickListener(this);

        // getFrameAtTime takes microseconds, so 500 means half a millisecond into the clip. The
        // square crop is saved to thumbFile straight away, so a thumbnail file exists even if the
        // user never opens the thumbnail dialog.
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(this, Uri.parse(videoPath));
        thumbSelc = new Bitmap[6];
        thumbSelc[0] = cropToSquare(metadataRetriever.getFrameAtTime(500));
        // Save temp thumanail
        saveTempThumbnailToLocal(thumbSelc[0]);
        post_thumb.setImageBitmap(thumbSelc[0]);
        // Muted, looping preview. prepare is given this activity as listener, so playback starts
        // in onPrepared. Any exception is swallowed, which leaves the preview blank while the rest
        // of the screen still works.
        try {
            String path = videoPath;
            Log.i("MediaPlayExce : ", path);
            sVideoView.setDataSource(videoPath);
            sVideoView.setVolume(0, 0);
            sVideoView.setLooping(true);
            sVideoView.prepare(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Returns false at the first permission that is not granted, and true only when every entry is
     * granted. An empty array returns true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (keybord) {
            keybord = false;
            keyBord.setImageDrawable(ContextCompat.getDrawable(this , R.drawable.smily));
            emojicons.setVisibility(View.GONE);
        } else {
            hideSoftKey();
        }
        switch (view.getId()) {
            // Marks the flow as cancelled before finishing. onBackPressed also ends up here,
            // through img_back.performClick.
            case R.id.post_close:
                MyApplication.getInstance().trackEvent("Activity", "Video Posting", "finish");
                Log.e(TAG, "CLOSE");
                Utils.isCancelled = true ;
                finish();
                break;

            case R.id.post_close_all:
                MyApplication.getInstance().trackEvent("Activity", "Video Posting", "finish");
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it, this screen included. This activity does not call finish itself.
                Intent close_all_intent = new Intent(VideoPosting.this, MainActivity.class);
                close_all_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(close_all_intent);
                break;

            case R.id.post_two:
                // Drops any challenge title and participation state, then reuses the main post
                // button's whole path, including its validation and connectivity checks.
                Utils.setChallengeTitle("");
                Utils.setParticipateStatus(false);
                post_detail_video.performClick();
                break;

            case R.id.post_thumb:
                MyApplication.getInstance().trackEvent("Activity", "Video Posting", "Thumb selected");
                launchTHumbSectionDialog();
                break;

            case R.id.tv_post_thumb:
                // The text label only forwards to the thumbnail image, so both open the same
                // dialog.
                post_thumb.performClick();
                break;

            case R.id.lay_tag_loc:
                // Opens the Play Services place picker only when connected. The chosen place comes
                // back in onActivityResult under REQUEST_PLACE_PICKER.
                final ConnectionDetector cn2 = new ConnectionDetector(this);
                Boolean isInternet2 = cn2.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet2);
                if (isInternet2) {
                    MyApplication.getInstance().trackEvent("Activity", "Video Posting", "location clicked");

                    try {
                        PlacePicker.IntentBuilder intentBuilder =
                                new PlacePicker.IntentBuilder();
                        Intent intent = intentBuilder.build(VideoPosting.this);
                        startActivityForResult(intent, REQUEST_PLACE_PICKER);

                    } catch (GooglePlayServicesRepairableException
                            e) {
                        int requestCode = 0;
                        GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), this, requestCode);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Toast.makeText(this, "Google Play Services is not available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "This feature requires Internet", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.iv_loc_remove:
                MyApplication.getInstance().trackEvent("Activity", "Video Posting", "location removed");
                // Clears every place field back to empty. The next post then builds its location
                // from the device's current position through locationInJSONformat.
                lay_location_lay.setVisibility(View.GONE);
                tv_add_location.setVisibility(View.VISIBLE);
                tv_loc_name.setText("");
                tv_loc_address.setText("");
                placeID = "";
                placeNAME = "";
                placeADDRESS = "";
                placeLatitude = "";
                placeLongitude = "";
                break;

            case R.id.lay_tag_person:
                MyApplication.getInstance().trackEvent("Activity", "Video Posting", "Tag clicked");
                launchTaggingDialog();
                break;

            case R.id.lay_category:
                final ConnectionDetector cn = new ConnectionDetector(this);
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (isInternet) {
                    MyApplication.getInstance().trackEvent("Activity", "Video Posting", "Category clicked");
                    // Opens the category dialog only when connected, because its contents are
                    // fetched by LoadData as soon as it opens.
                    launchCategoryDialog();
                } else {
                    Toast.makeText(this, "This feature requires Internet", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.lay_stick:
                // Toggles the sticker preview and both sticker rows. When hiding them, it scrolls
                // back to the top first.
                if (!isStickerClick) {
                    squareLayout.setVisibility(View.VISIBLE);
                    recycle_stickers.setVisibility(View.VISIBLE);
                    recycle_tab_stickers.setVisibility(View.VISIBLE);
                    isStickerClick = true;
                } else {
                    sView.fullScroll(ScrollView.FOCUS_UP);
                    squareLayout.setVisibility(View.GONE);
                    recycle_stickers.setVisibility(View.GONE);
                    recycle_tab_stickers.setVisibility(View.GONE);
                    isStickerClick = false;
                }

                break;

            case R.id.iv_sticker_cat:
                // Removes the applied sticker preview and the watermark, and empties the sticker
                // value.
                iv_sticker_cat.setVisibility(View.GONE);
                iv_watermark.setVisibility(View.GONE);
                sticker = "";
                break;

            case R.id.post_detail_video:
                // An empty caption blocks posting. Text made only of spaces is not empty here,
                // though getVideoDetail trims it before encoding.
                if (post_story.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Title field can't be empty", Toast.LENGTH_SHORT).show();
                    post_story.setError("this field can't be empty");
                } else {
                    final ConnectionDetector cn1 = new ConnectionDetector(this);
                    Boolean isInternet1 = cn1.isConnectingToInternet();
                    Log.e("isInternet", "" + isInternet1);
                    if (isInternet1) {
                        Toast.makeText(getApplicationContext(), "Uploading video, please check notifications.", Toast.LENGTH_LONG).show();
                        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(VideoPosting.this);
                        String userID = prefs1.getString("id", "");
                        // Both post buttons are disabled so a second tap cannot post again. They
                        // are not re-enabled anywhere in this class.
                        post_two.setClickable(false);
                        post_detail_video.setClickable(false);
                        MyApplication.getInstance().trackEvent("Activity", "Video Posting", "Video Posting Clicked" + userID);
                        // Built from thumbFile, which holds either the frame saved in onCreate or
                        // the frame saved by the thumbnail dialog's done button.
                        ArrayList<String> imagePathArray = CreateMultipleImageFile.createMultipleImage(this, thumbFile.getPath(), fileName);
                        // The post data is stored in Utils statics before either upload service is
                        // started. Which services start depends on Utils.isInternetUploadfail and
                        // Utils.isUploaded, so both, one or neither may start.
                        Utils.isPost = true;
                        Utils.imagePathArray = imagePathArray;
                        Utils.videoExtraDetail = getVideoDetail();

                        if (Utils.isInternetUploadfail) {
                            Intent i = new Intent(VideoPosting.this, UploadingVideoService.class);
                            i.putExtra("videopath", videoPath);
                            startService(i);

                        }
                        if (Utils.isUploaded) {
                            Intent in = new Intent(this, UploadingFinalService.class);
                            in.putExtra("videoPath", Utils.videoPath);
                            startService(in);
                        }
                        Log.e(TAG, Utils.isPost + ":::" + Utils.imagePathArray + ":::" + Utils.videoExtraDetail);
                        Intent HomeIntent = new Intent(VideoPosting.this, MainActivity.class);
                        HomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (Build.VERSION.SDK_INT <= 22)
                            CameraOneFragment.removeCamera();

                        Utils.setParticipateStatus(false);
                        startActivity(HomeIntent);
                    } else {
                        // When offline, the dialog offers leaving to MainActivity, staying, or
                        // retrying. Retry clicks the post button again, which repeats the caption
                        // and connectivity checks.
                        showAlertYesNo2("No or bad internet connectivity, do you want to exit this process?");
                    }
                }
                break;
            default:
        }
    }


    //getPermission function here.
    private void requestVideoPermissions() {
        // If any of the permissions needs a rationale, shows the Yes/No dialog, whose Yes asks
        // again. Otherwise it asks directly with request code MY_PERMISSIONS.
        if (shouldShowRequestPermissionRationale(VIDEO_PERMISSIONS)) {
            showAlertYesNo(FRAGMENT_DIALOG);
        } else {
            ActivityCompat.requestPermissions(this, VIDEO_PERMISSIONS, MY_PERMISSIONS);
        }
    }

    /**
     * Returns true as soon as one permission needs a rationale shown, and false only when none
     * does.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (keybord) {
            emojicons.setVisibility(View.GONE);
            keybord = false;
            keyBord.setImageDrawable(ContextCompat.getDrawable(this , R.drawable.smily));
        } else {
            img_back.performClick();
        }
    }

    /**
     * Builds a twelve-entry positional list: user id, encoded caption, duration in whole seconds,
     * user id again, encoded description, encoded link, two fixed "1" values, encoded tagged user
     * ids, encoded location JSON, category id and encoded subtitle JSON. A missing description,
     * link, tag list or subtitle gives an empty string. Reordering the entries changes which value
     * sits at each index of Utils.videoExtraDetail.
     */
    private ArrayList<String> getVideoDetail() {
        ArrayList<String> dataInDetail = new ArrayList<>();
        String userID = PreferenceManager.getDefaultSharedPreferences(this).getString("id", "");
        dataInDetail.add(userID);
        String storyutf8 = "";
        try {
            // Trims the caption, then URL-encodes it as UTF-8. If encoding throws, the entry stays
            // empty.
            storyutf8 = URLEncoder.encode(post_story.getText().toString().trim(), "UTF-8");
            storyutf8 = storyutf8.replace(" ", "%20");
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        dataInDetail.add(storyutf8);
        dataInDetail.add(mediaDuration(videoPath));
        dataInDetail.add(userID);
        String descriptionEncoded = "";
        try {
            if (!description.getText().toString().equalsIgnoreCase("")) {
                descriptionEncoded = URLEncoder.encode(description.getText().toString().trim(), "UTF-8");
                descriptionEncoded = descriptionEncoded.replace(" ", "%20");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        dataInDetail.add(descriptionEncoded);
        String encodedLink = "";
        if (!link.getText().toString().equalsIgnoreCase("")) {
            try {
                encodedLink = URLEncoder.encode(link.getText().toString().trim(), "UTF-8");
                encodedLink = encodedLink.replace(" ", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        dataInDetail.add(encodedLink);
        dataInDetail.add("1");
        dataInDetail.add("1");
        // tagDialAdapter is only created when the tagging dialog is launched. If that dialog was
        // never opened, the tag entry is an empty string.
        dataInDetail.add(tagDialAdapter == null ? "" : listToString(tagDialAdapter.tagUserDetails, true));
        dataInDetail.add(locationInJSONformat());
        dataInDetail.add(choosenCat);
        dataInDetail.add(subtitleAsJSONString());
        return dataInDetail;
    }

    /**
     * Joins either the tagged user ids (aBoolean true) or the usernames with commas, then
     * URL-encodes the result. For ids 12 and 40 this gives "12,40", which encodes to "12%2C40". An
     * empty list gives "". Any other exception returns whatever was built before the failure.
     */
    private String listToString(List<TagUserDetail> list, Boolean aBoolean) {
        String lisydata = "";
        try {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                if (aBoolean) {
                    if (i != 0) {
                        stringBuffer.append("," + list.get(i).getTaggedUserID());
                    } else {
                        stringBuffer.append(list.get(i).getTaggedUserID());
                    }

                } else {
                    if (i != 0) {
                        stringBuffer.append("," + list.get(i).getTagUserName());
                    } else {
                        stringBuffer.append(list.get(i).getTagUserName());
                    }
                }

            }
            if (stringBuffer.toString() != null) {
                lisydata = stringBuffer.toString();
            }
            try {
                lisydata = URLEncoder.encode(lisydata, "UTF-8");
                lisydata = lisydata.replace(" ", "%20");
            } catch (UnsupportedEncodingException uex) {
                uex.printStackTrace();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        return lisydata;
    }

    //Media duration
    private String mediaDuration(String videoFile) {
        String duration = "";
        try {
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(videoFile));
            duration = String.valueOf(mp.getDuration() / 1000);
            mp.release();

        } catch (Exception e) {
            // do nothing
        }
        return duration;
    }


    //Location callback
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PLACE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                final Place place = PlacePicker.getPlace(data, this);
                placeNAME = String.valueOf(place.getName());
                placeADDRESS = String.valueOf(place.getAddress());
                placeID = place.getId();
                LatLng latLng = place.getLatLng();
                placeLatitude = String.valueOf(latLng.latitude);
                placeLongitude = String.valueOf(latLng.longitude);
                lay_location_lay.setVisibility(View.VISIBLE);
                tv_loc_name.setText(placeNAME);
                tv_loc_address.setText(placeADDRESS);
                tv_add_location.setVisibility(View.GONE);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Tagging dialog launch
    private void launchTaggingDialog() {
        if (tagList.size() > 0) {
            tagList.clear();
        }
        new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
        tag_progressBar = (ProgressBar) tagDialog.findViewById(R.id.tag_progressBar);
        GridView tag_grid_view = (GridView) tagDialog.findViewById(R.id.tag_grid_view);
        empty_state = (ImageView) tagDialog.findViewById(R.id.empty_state);
        ImageView tagclose = (ImageView) tagDialog.findViewById(R.id.closedaitag);
        tagclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tagDialog.dismiss();
            }
        });
        MulliTextView tagdonetext = (MulliTextView) tagDialog.findViewById(R.id.tag_frnd_collect);
        tagdonetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the adapter's selected entries in the horizontal strip and tints the tag
                // icon. The tagging hint is hidden only when at least one entry is selected.
                ArrayList<String> data1 = selectedData();
                horizontaltagshowAdapter = new HorizontaltagshowAdapter(VideoPosting.this, data1);
                horizontallistviewtag.setAdapter(horizontaltagshowAdapter);
                img_tag_person.setColorFilter(ContextCompat.getColor(VideoPosting.this, R.color.accentColor));
                tagDialog.dismiss();

                if (data1.size() > 0) {
                    tv_tagging.setVisibility(View.GONE);
                }
            }
        });
        tagDialAdapter = new TagDialAdapter(VideoPosting.this, tagList);
        tag_grid_view.setOnItemClickListener(VideoPosting.this);
        tag_grid_view.setAdapter(tagDialAdapter);
        tagDialog.show();
    }

    /**
     * Returns the adapter's own list rather than a copy, so later changes to the selection show
     * through. It needs the tagging dialog to have been launched first, since that is where
     * tagDialAdapter is created.
     */
    public ArrayList<String> selectedData() {
        return tagDialAdapter.arraySelect;
    }

    //Category dialogue launch
    private void launchCategoryDialog() {
        if (catList.size() > 0) {
            catList.clear();
        }
        new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
        cat_progressBar = (ProgressBar) catDialog.findViewById(R.id.cat_progressBar);
        GridView cat_grid_view = (GridView) catDialog.findViewById(R.id.cat_grid_view);
        ImageView catgclose = (ImageView) catDialog.findViewById(R.id.closeimage);
        catgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                catDialog.dismiss();
            }
        });
        Log.i("VideoPosting", "Grid view : " + cat_grid_view.getId());
        catDiaAdapter = new CatDiaAdapter(VideoPosting.this, catList);
        cat_grid_view.setOnItemClickListener(VideoPosting.this);
        cat_grid_view.setAdapter(catDiaAdapter);
        catDialog.show();
    }

    //Thumbnail selection dialog launch
    private void launchTHumbSectionDialog() {
        display_image_thumb = (ImageView) thumbDialog.findViewById(R.id.disply_image_thumb);
        done_thumb_selction = (TextView) thumbDialog.findViewById(R.id.done_thumb_selction);
        close_thumb_dial = (ImageView) thumbDialog.findViewById(R.id.close_thumb_dial);
        thumb_one = (ImageView) thumbDialog.findViewById(R.id.thumb_one);
        thumb_two = (ImageView) thumbDialog.findViewById(R.id.thumb_two);
        thumb_three = (ImageView) thumbDialog.findViewById(R.id.thumb_three);
        thumb_four = (ImageView) thumbDialog.findViewById(R.id.thumb_four);
        thumb_five = (ImageView) thumbDialog.findViewById(R.id.thumb_five);
        utils.appfont(done_thumb_selction, this);
        thumb_one.setOnClickListener(thumbSelcListener);
        thumb_two.setOnClickListener(thumbSelcListener);
        thumb_three.setOnClickListener(thumbSelcListener);
        thumb_four.setOnClickListener(thumbSelcListener);
        thumb_five.setOnClickListener(thumbSelcListener);
        close_thumb_dial.setOnClickListener(closeDoneListener);
        done_thumb_selction.setOnClickListener(closeDoneListener);
        // The metadata duration is in milliseconds, and getFrameAtTime takes microseconds, hence
        // the multiplication by 1000. For a 10,000 ms clip, tSteps is 2,000,000, and the frames
        // are taken at 1,000, 2,001,000, 4,001,000, 6,001,000 and 8,001,000 µs. The int product
        // stays in range for durations up to 2,147,483 ms. A clip of 500 ms or less only gets a
        // toast, and its slots keep their previous contents.
        int vDuration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        if (vDuration > 500) {
            vDuration *= 1000;
            int trimFrameTime = 0;
            int tSteps = vDuration / 5;
            for (int i = 0; i < 5; i++) {
                if (i != 0) {
                    trimFrameTime += tSteps;
                } else {
                    trimFrameTime = 1000;
                }
                Bitmap bitmap = cropToSquare(metadataRetriever.getFrameAtTime(trimFrameTime));
                thumbSelc[i + 1] = bitmap;
                switch (i) {
                    case 0:
                        display_image_thumb.setImageBitmap(bitmap);
                        selctedThumbNail = 1;
                        thumb_one.setImageBitmap(bitmap);
                        break;
                    case 1:
                        thumb_two.setImageBitmap(bitmap);
                        break;
                    case 2:
                        thumb_three.setImageBitmap(bitmap);
                        break;
                    case 3:
                        thumb_four.setImageBitmap(bitmap);
                        break;
                    case 4:
                        thumb_five.setImageBitmap(bitmap);
                        break;
                }
            }
        } else {
            Toast.makeText(VideoPosting.this, R.string.thumb_error, Toast.LENGTH_SHORT).show();
        }
        thumbDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (catDialog.isShowing()) {
            iv_ser_cat.setVisibility(View.VISIBLE);
            Picasso.with(VideoPosting.this)
                    .load(catList.get(position).getCatImagePath())
                    .into(iv_ser_cat);
            tv_category.setVisibility(View.GONE);
            tv_cat_name.setText(catList.get(position).getCatName());
            choosenCat = catList.get(position).getCatID();
            img_category.setColorFilter(ContextCompat.getColor(VideoPosting.this, R.color.accentColor));
            catDialog.dismiss();
        } else if (tagDialog.isShowing()) {
        }
    }

    // location permission request message
    private void showAlertYesNo(String message) {
        // Rationale dialog with a cancelable flag of false. No closes it without action; Yes
        // requests LOCATION_HARDWARE together with the coarse, fine and network-state permissions
        // under MY_PERMISSIONS.
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPosting.this);
        builder.setMessage(message).setTitle("Response").setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(VideoPosting.this, new String[]{Manifest.permission.LOCATION_HARDWARE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, MY_PERMISSIONS);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Media play controll
    @Override
    public void onPrepared(MediaPlayer mp) {
        sVideoView.start();

    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped. A read error is logged, and whatever was read up to that point is returned.
     */
    private String responseServer(InputStream inputstream) {
        String stringServer = "";
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader;
        String temp;
        try {
            reader = new BufferedReader(new InputStreamReader(inputstream));
            while ((temp = reader.readLine()) != null) {
                buffer.append(temp);
            }
        } catch (Exception eb) {
            eb.printStackTrace();
        }
        stringServer = buffer.toString();
        return stringServer;
    }

    /**
     * Turns each entry of "Followed" into a Category, with name "first last", image path, user_id
     * as catID, and username. A ResponseCode other than "1" shows the empty state. Malformed JSON,
     * including the empty string LoadData returns on failure, is only logged, and the empty state
     * stays hidden.
     */
    private void parseTagData(String data) {
        try {
            JSONObject parentJsonObject = new JSONObject(data);
            if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                JSONArray parentJsonArray = parentJsonObject.getJSONArray("Followed");
                for (int i = 0; i < parentJsonArray.length(); i++) {
                    JSONObject childJsonObject = parentJsonArray.getJSONObject(i);
                    Category category = new Category();
                    category.setCatName(childJsonObject.getString("first_name") + " " + childJsonObject.getString("last_name"));
                    category.setCatImagePath(childJsonObject.getString("imagepath"));
                    category.setCatID(childJsonObject.getString("user_id"));
                    category.setTagUserName(childJsonObject.getString("username"));
                    tagList.add(category);
                }
                tagDialAdapter.notifyDataSetChanged();
            } else {

                empty_state.setVisibility(View.VISIBLE);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * Fills catList from "Category_details", using name, image and id, and refreshes the grid. Any
     * other ResponseCode or a JSON error leaves the list empty, and the error is not logged.
     */
    private void parseCategoryData(String data) {
        try {
            JSONObject parentJsonObject = new JSONObject(data);
            if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                JSONArray parentJsonArray = parentJsonObject.getJSONArray("Category_details");
                for (int i = 0; i < parentJsonArray.length(); i++) {
                    JSONObject childJsonObject = parentJsonArray.getJSONObject(i);
                    Category category = new Category();
                    category.setCatName(childJsonObject.getString("catg_name"));
                    category.setCatImagePath(childJsonObject.getString("catg_img"));
                    category.setCatID(childJsonObject.getString("catg_id"));
                    catList.add(category);
                }
                catDiaAdapter.notifyDataSetChanged();
            }
        } catch (JSONException je) {

        }
    }

    //SAVE THUMBNAIL
    private void saveThumbanailToLocal() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap bitmap = thumbSelc[selctedThumbNail];
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        try {
            FileUtils.writeByteArrayToFile(thumbFile, bytes.toByteArray());
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Same write as saveThumbanailToLocal, but for a bitmap passed in; onCreate uses it for the
     * first frame. A null bitmap throws here, since compress is called on it directly.
     */
    private void saveTempThumbnailToLocal(Bitmap mBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap bitmap = mBitmap;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        try {
            FileUtils.writeByteArrayToFile(thumbFile, bytes.toByteArray());
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * With no picked place, it reverse-geocodes the device position and takes the first address's
     * feature name and locality, with an empty ID. If the lookup throws or finds no address, the
     * exception is caught and the result stays empty. The JSON is then URL-encoded, and an empty
     * string stays empty.
     */
    private String locationInJSONformat() {
        String locationString = "";
        if (placeID.equalsIgnoreCase("")) {
            Geocoder geocoder = new Geocoder(this);
            try {
                double[] latiLong = getCurrentLatLong();
                String latitude = String.valueOf(latiLong[0]);
                String longitude = String.valueOf(latiLong[1]);

                List<Address> addressList = geocoder.getFromLocation(latiLong[0], latiLong[1], 1);
                String locationName = addressList.get(0).getFeatureName();
                String locationAddress = addressList.get(0).getLocality();
                locationString = createLocationJSON("", locationName, locationAddress, latitude, longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            locationString = createLocationJSON(placeID, placeNAME, placeADDRESS, placeLatitude, placeLongitude);
        }
        try {
            locationString = URLEncoder.encode(locationString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        return locationString;
    }

    /**
     * Reads the network provider's last known fix, and only when that provider is enabled and
     * coarse or fine location is granted. With no fix, the array keeps its default 0.0, 0.0. It
     * also registers this activity for updates, which onDestroy removes.
     */
    private double[] getCurrentLatLong() {
        double[] latLong = new double[2];
        LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean netEnabled = lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (netEnabled) {
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    Location location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latLong[0] = location.getLatitude();
                        latLong[1] = location.getLongitude();
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return latLong;
    }

    /**
     * Builds a flat JSON object with keys ID, NAME, ADDRESS, LATITUDE and LONGITUDE, all as
     * strings. matches tests the whole ADDRESS against the pattern, so only an address equal to
     * that literal returns "" instead of the JSON.
     */
    private String createLocationJSON(String ID, String NAME, String ADDRESS, String LATITUDE, String LONGITUDE) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", ID);
            jsonObject.put("NAME", NAME);
            jsonObject.put("ADDRESS", ADDRESS);
            jsonObject.put("LATITUDE", LATITUDE);
            jsonObject.put("LONGITUDE", LONGITUDE);
        } catch (JSONException e) {
            // do nothing
        }
        if (ADDRESS.matches("Yonago")) {
            return "";
        } else {
            return jsonObject.toString();
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    //Get subtitle string

    private String subtitleAsJSONString() {
        List<SubtitleDetail> subtitleDetails = VideoProcess.subDetail;
        String subtitleString = "";
        Boolean aBoolean = false;
        if (subtitleDetails.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < subtitleDetails.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("start", (subtitleDetails.get(i).getStartTime()) / 1000000);
                    jsonObject.put("end", (subtitleDetails.get(i).getEndTime()) / 1000000);
                    jsonObject.put("title", subtitleDetails.get(i).getSubString());
                    if (!"".equals(subtitleDetails.get(i).getSubString())) {
                        aBoolean = true;
                    }
                    jsonArray.put(jsonObject);
                } catch (JSONException je) {
                    // do nothing
                }
            }
            if (jsonArray.length() > 0 && aBoolean) {
                subtitleString = jsonArray.toString();
                try {
                    subtitleString = URLEncoder.encode(subtitleString, "UTF-8");
                } catch (UnsupportedEncodingException uex) {
                    uex.printStackTrace();
                }
            }
        }
        return subtitleString;
    }

    /**
     * Cancels the previous sticker request before starting the new one. A cancelled AsyncTask does
     * not run onPostExecute, so a slow answer for an earlier tab cannot overwrite the newer list.
     * Exceptions are swallowed.
     */
    public void loadSticker(String tabID) {
        try {
            if (stickerListTask != null) {
                stickerListTask.cancel(true);
            }
            stickerListTask = new StickerList();
            stickerListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tabID);
        } catch (Exception e) {
            // do nothing
        }
    }

    //Text watcher
    private void textChangeControl() {
        caption_count = (MulliTextView) findViewById(R.id.caption_count);
        post_story.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before every change, so afterTextChanged can put the cursor back when
                // it rejects an edit.
                lastCursorPos = post_story.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit that wraps onto a third line is undone by restoring the last accepted
                // text. Calling setText re-enters this watcher, and the restored text fits, so the
                // nested call accepts it.
                if (post_story.getLineCount() > 2) {
                    post_story.setText(textChange);
                    post_story.setSelection(lastCursorPos - 1);
                } else {
                    textChange = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A longer text, for example a 50-character paste, is cut to its first 45
                // characters. The nested watcher call sees 45 and stops there. Text over 30
                // characters is drawn at 13sp instead of 18sp.
                if (s.length() > 45) {
                    post_story.setEnabled(false);
                    post_story.setText(s.toString().substring(0, 45));
                    post_story.setEnabled(true);
                }
                caption_count.setText(String.valueOf(45 - s.length()));
                if (s.length() > 30) {
                    post_story.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else {
                    post_story.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            }
        });
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Backspace and emoji taps from the emoji grid always edit the caption field, whichever
        // view currently has focus.
        EmojiconsFragment.backspace(post_story);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(post_story, emojicon);
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs the focused view's
     * window token.
     */
    private void hideSoftKey() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requires some view to have focus, but always asks the keyboard to show for the caption
     * field.
     */
    private void showSoftKey() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(post_story, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * replace swaps out any emoji fragment already in the frame, so calling this again does not
     * stack fragments.
     */
    private void setEmojiconFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(true))
                .commit();
    }

    // no internet message
    private void showAlertYesNo2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("No Internet ").setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent HomeIntent = new Intent(VideoPosting.this, MainActivity.class);
                HomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT <= 22)
                    CameraOneFragment.removeCamera();
                startActivity(HomeIntent);
            }
        }).setNeutralButton("retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                post_detail_video.performClick();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the stickers of one sticker category, whose id is passed as the first parameter. I/O
     * errors return an empty string, which fails JSON parsing in onPostExecute and leaves the list
     * unchanged.
     */
    private class StickerList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String stickerURL = "http://media-api.example/app_api/new_v_api.php?do=catg_sticker_list&catg_id=" + params[0];
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
            } catch (IOException e) {
                // do nothing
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
            try {
                if (result != null) {
                    JSONObject parentJsonObject = new JSONObject(result);
                    // ResponseCode "1" replaces stickerfd with the returned stickers. "2" empties
                    // the list and refreshes the row only if there was something to remove. Any
                    // other code leaves the list as it was.
                    if (parentJsonObject.has("ResponseCode")) {
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            JSONArray videoJsonArray = parentJsonObject.getJSONArray("Stickers_list");
                            if (stickerfd != null && stickerfd.size() > 0) {
                                stickerfd.clear();
                            }
                            for (int i = 0; i < videoJsonArray.length(); i++) {
                                JSONObject jsonObject = videoJsonArray.getJSONObject(i);
                                StickerFeed sticker = new StickerFeed();
                                sticker.setStickerID(jsonObject.getString("cat_stk_id"));
                                sticker.setStickerImage(jsonObject.getString("sticker_image"));
                                stickerfd.add(sticker);
                            }
                            stickerAdapter.notifyDataSetChanged();
                        } else if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("2")) {
                            if (stickerfd != null && stickerfd.size() > 0) {
                                stickerfd.clear();
                                stickerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (JSONException je) {

            }
        }
    }

    /**
     * Loads the sticker categories for the tab row. It marks the first tab as current, appends the
     * tabs to stickerTabFeed, and then loads the stickers of that first tab.
     */
    private class StickerTabList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asyncRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String stickerURL = "http://media-api.example/app_api/new_v_api.php?do=Sticker_category";
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
            } catch (IOException e) {
                // do nothing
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
            if (result != null) {
                try {
                    JSONObject parentJsonObject = new JSONObject(result);
                    if (parentJsonObject.has("ResponseCode")) {
                        if (parentJsonObject.getString("ResponseCode").equalsIgnoreCase("1")) {
                            JSONArray childJsonArray = parentJsonObject.getJSONArray("Category_details");
                            for (int i = 0; i < childJsonArray.length(); i++) {
                                JSONObject jsonObject = childJsonArray.getJSONObject(i);
                                StickerFeed sf = new StickerFeed();
                                sf.setStickerTabId(jsonObject.getString("id"));
                                sf.setStickerTabImage(jsonObject.getString("catg_image"));
                                if (i == 0) {
                                    sf.setTabCurrentPos(true);
                                } else {
                                    sf.setTabCurrentPos(false);
                                }
                                stickerTabFeed.add(sf);
                            }
                            stickerTabAdapter.notifyDataSetChanged();
                            if (stickerTabFeed.size() > 0) {
                                // This chained request is not stored in stickerListTask, so
                                // loadSticker cannot cancel it.
                                new StickerList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerTabFeed.get(0).getStickerTabId());
                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            asyncRunning = false;
        }
    }

    /**
     * Mode "1" fetches the video categories, and any other mode fetches the current user's user
     * list for tagging. result[0] echoes the mode so onPostExecute can send the body to the
     * matching parser and hide the matching progress bar. On any exception the body is "".
     */
    private class LoadData extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... args) {
            String contentAsString[] = new String[2];
            contentAsString[0] = args[0];
            HttpURLConnection conn = null;
            try {
                URL url = null;
                if (args[0].equalsIgnoreCase("1")) {
                    url = new URL("http://media-api.example/app_api/new_v_api.php?do=post_video_category");
                } else {
                    // The user id comes from default shared preferences. With no id stored, the
                    // request is sent with an empty user_id.
                    prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    url = new URL("http://media-api.example/app_api/new_app_service.php?do=AllUser_list&user_id=" + prefs1.getString("id", ""));
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                contentAsString[1] = responseServer(is);
                Log.i(TAG, "URL: " + url);
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                contentAsString[1] = "";
            } finally {
                conn.disconnect();
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (result[0].equalsIgnoreCase("1")) {
                parseCategoryData(result[1]);
                cat_progressBar.setVisibility(View.GONE);
            } else {
                parseTagData(result[1]);
                tag_progressBar.setVisibility(View.GONE);
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Used for both video categories and taggable users. For users, catID holds the user id, and
     * tagUserName holds the username.
     */
    public class Category {
        String catName = "";
        String catImagePath = "";
        String catID = "";
        Boolean selectd = false;
        String tagUserName = "";

        public Boolean getSelected() {
            return selectd;
        }

        public void setSelected(Boolean selectd) {
            this.selectd = selectd;
        }

        public String getCatID() {
            return catID;
        }

        public void setCatID(String catID) {
            this.catID = catID;
        }

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public String getCatImagePath() {
            return catImagePath;
        }

        public void setCatImagePath(String catImagePath) {
            this.catImagePath = catImagePath;
        }

        public String getTagUserName() {
            return tagUserName;
        }

        public void setTagUserName(String tagUserName) {
            this.tagUserName = tagUserName;
        }
    }
}
