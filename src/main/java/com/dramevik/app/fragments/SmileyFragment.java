/*
 * Sticker step of the video editor: loads sticker categories and stickers from the server, plays
 * the video in a looping preview, and lets the user drag an image or custom-text overlay over it
 * and limit it to a time range on a range seek bar. Most state sits in static fields shared with
 * static entry points such as setImageAsWaterMark, gallerySticker and setFontTypeface. stickerType
 * decides how Done prepares the sticker: online stickers are downloaded first, while gallery and
 * text stickers are size-capped local files. Either way the file and an x:y position go to
 * VideoProcess.invokeEditorOperation(6, ...). Custom text is saved by okClick once the price check
 * leads to a confirmed purchase or to the free-trial dialog.
 */
package com.dramevik.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.dramevik.app.MyApplication;
import com.dramevik.app.R;
import com.dramevik.app.activities.VideoProcess;
import com.dramevik.app.adapter.StickerAdapter;
import com.dramevik.app.adapter.StickerFontAdapter;
import com.dramevik.app.adapter.StickerTabAdapter;
import com.dramevik.app.common.ConnectionDetector;
import com.dramevik.app.utils.ColorPicker;
import com.dramevik.app.utils.MulliTextView;
import com.dramevik.app.utils.OpacityBar;
import com.dramevik.app.utils.SVBar;
import com.dramevik.app.utils.StickerFeed;
import com.dramevik.app.utils.StickerTypeFace;
import com.dramevik.app.utils.Utils;
import com.dramevik.app.vtool.RangeSeekBar;
import com.dramevik.app.vtool.ScalableVideoView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SmileyFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, View.OnTouchListener, RangeSeekBar.OnRangeSeekBarChangeListener, ColorPicker.OnColorChangedListener {

    static final String LifeCycle = "SmilyLife";
    View view;
    static final String TAG = SmileyFragment.class.getSimpleName();
    /**
     * path is the video path taken from the "videoPath" argument and used by the preview, the
     * metadata reads and the positioning ratio; localStickerName is the file name DownLoadSticker
     * writes and later hands to the editor.
     */
    static String path = "", localStickerName = "";
    /**
     * Duration in milliseconds reported by the MediaPlayer in onPrepared;
     * onRangeSeekBarValuesChanged compares the right thumb against it to tell a full-length
     * selection from a real sub-range.
     */
    public static int videoEndPosition;
    /**
     * Static so the static helpers pleaseVideoStop and gallerySticker can reach the preview
     * without an instance.
     */
    static ScalableVideoView video_view;

    /**
     * Overlay coordinates captured on the first drag move (isFirst guards the capture), which
     * inValidateVideoView restores when the preview is reset.
     */
    static float stickerX = 0, stickerY = 0;
    static Boolean isFirst = true;

    /**
     * Smaller of the video's width and height in pixels; Done caps sticker size at a quarter of
     * it.
     */
    static int resolution = 0;
    /**
     * Seek bar thumb values; after onPrepared they are milliseconds and are divided by 1000 to
     * give the whole-second start and end times. The temp copies keep the last selection that was
     * not the full range.
     */
    static int tempLeftProgress = 0, tempRightProgress = 0, leftProgress = 0, rightProgress;
    /**
     * genUI true means the next startVideo rebuilds the thumbnail strip and seek bar; dontWait is
     * cleared when the gallery picker is opened.
     */
    static Boolean dontWait = true, genUI = true;


    //    slice video
    static RangeSeekBar seekbarDoubleSmily;
    /**
     * Container of the slice tool, hidden while SeekbarAsynk extracts thumbnails and shown again
     * when it finishes.
     */
    static RelativeLayout main_tool_slice;
    static LinearLayout lay_load_thumb_sticker;
    static ScrollView scroll_view;
    static MulliTextView v_start_sticker, v_end_sticker, playing_at_sticker,tv_font;
    static ImageView pseudo_stick_left, pseudo_stick_right, sticker_undo, sticker_done,iv_watermark;
    static TextView tv_watermark;
    static TextView tv_preview;

    //    sticker
    static Context context;
    static Activity activity;
    GridLayoutManager gridLayoutManager;
    /**
     * Shared by reference with the sticker and tab adapters, so the fetch tasks mutate these lists
     * in place and then call notifyDataSetChanged.
     */
    static List<StickerFeed> stickerfd, stickerTabFeed;
    /**
     * Font entries for the custom-text editor: index 0 is the app default, then local .ttf files,
     * then fonts still to be downloaded; setFontTypeface indexes into this list by position.
     */
    static List<StickerTypeFace> typeFaceList;
    StickerTabAdapter stickerTabAdapter;
    static StickerAdapter stickerAdapter;
    /**
     * The category sticker fetch in flight; loadSticker cancels it before starting another.
     */
    static StickerList stickerListTask;
    RecyclerView recycle_stickers, recycle_tab_stickers, recycler_font;
    Button sel_gallery_sticker;
    Boolean isSticker = false;
    /**
     * True while StickerTabList is fetching the category list.
     */
    static Boolean asyncRunning = false;
    String sticker = "";
    /**
     * Sticker kind picked: 0 none, 1 online sticker, 2 gallery image, 3 custom text; the Done
     * button branches on it and onDestroy resets it to 0.
     */
    static int stickerType = 0;
    /**
     * URL of the chosen online sticker, downloaded only when Done is pressed.
     */
    static String remoteImagePath = "";
    /**
     * Local file for gallery and text stickers; null means no usable file, and Done then asks the
     * user to pick again.
     */
    static Uri stickerLocalPath = null;
    ConnectionDetector cn;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    ArrayList<String> paymentList = new ArrayList<>();
    /**
     * Prices from PriceList in server order; createDialog and the retry codes 6 to 8 read indexes
     * 0, 1 and 2 as daily, monthly and yearly.
     */
    ArrayList<String> priceList = new ArrayList<>();
    ArrayList<String> paymentModeList = new ArrayList<>();

    String Url = "";

    Dialog chooserDialog;

    ProgressDialog pDialog;
    Utils utils;

    RelativeLayout color_picker_relative_layout, font_relative_layout;

    /**
     * Static because the static FontDownLoader creates and dismisses it.
     */
    static ProgressDialog myDownloadDialog;

    Boolean isTextFont = false, isTextShadow = false, isTextColor = false, isTextBack = false;
    /**
     * Target size set by getTransparentBitmapCopy and read by okClick when it scales the text
     * snapshot.
     */
    int height1, width1;
    StickerFontAdapter stickerFontAdapter;
    SVBar svbar;
    OpacityBar opacitybar;
    ColorPicker picker;
    static MediaMetadataRetriever metadataRetriever;
    MulliTextView tv_color, tv_shadow, tv_background, custom_sticker_cancel, custom_sticker_ok;
    EditText edit_tv;
    /**
     * Folder on external storage that getFont scans for .ttf files and FontDownLoader saves
     * downloads into.
     */
    static File fontFolder = new File(Environment.getExternalStorageDirectory(), "/testifyDir/fonts");

    /**
     * Hides the pseudo sticks when the seek bar is touched; returning false leaves the event for
     * the RangeSeekBar itself.
     */
    private View.OnTouchListener seekTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            pseudoStickVisibility(View.GONE);
            Log.i(LifeCycle, "seekTouch");
            return false;
        }
    };

    Dialog mDialog, mDialogPay, mDialogTrial;


    /**
     * Filled with "font1" to "font22" in createMyCustomSticker; index j here pairs with the
     * preview drawable at index j of drawableImageID.
     */
    String downLoadableList[] = new String[22];
    int drawableImageID[] = {R.drawable.font1, R.drawable.font2, R.drawable.font3, R.drawable.font4,
            R.drawable.font5, R.drawable.font6, R.drawable.font7, R.drawable.font8,
            R.drawable.font9, R.drawable.font10, R.drawable.font11, R.drawable.font12,
            R.drawable.font13, R.drawable.font14, R.drawable.font15, R.drawable.font16,
            R.drawable.font17, R.drawable.font18, R.drawable.font19, R.drawable.font20,
            R.drawable.font21, R.drawable.font22, };

    /**
     * Mirrors each edit of the text field into both the dialog preview and the overlay on the
     * video.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tv_preview.setText(s);
            tv_watermark.setText(s);
        }
    };

    /**
     * Highlights the clicked tab and sets itemSelected so later color picks go to text color,
     * shadow or background; the font tab instead rebuilds the font list.
     */
    private View.OnClickListener customStickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewSelectorUI(v);
            switch (v.getId()) {
                case R.id.tv_font:

                    // Rescans the font folder so fonts downloaded since the last visit show as
                    // local entries.
                    getFont();

                    stickerFontAdapter.notifyDataSetChanged();
                    break;

                case R.id.tv_color:
                    itemSelected = 0;
                    break;

                case R.id.tv_shadow:
                    itemSelected = 1;
                    break;

                case R.id.tv_background:
                    itemSelected = 2;
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * OK starts the price check when online, which leads on to StickerBuy and okClick; Cancel
     * closes the editor and clears the overlay text.
     */
    private View.OnClickListener actionControl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.custom_sticker_ok:
                    Boolean isInternet = cn.isConnectingToInternet();
                    Log.e("isInternet", "" + isInternet);
                    // Offline goes to the retry dialog with code 1, which runs PriceList once the
                    // connection is back.
                    if (!isInternet)
                        showCloseInterruptDialog(1);
                    else
                        new PriceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.custom_sticker_cancel:
                    chooserDialog.dismiss();
                    tv_watermark.setText("");
                    break;
            }
        }
    };

    /**
     * Which property onColorChanged sets: 0 text color, 1 shadow, 2 background.
     */
    int itemSelected = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(LifeCycle, "onCreate");

        // Kept in static fields so the static methods and the static FontDownLoader can show
        // toasts, load images and inflate views.
        this.context = getActivity();
        this.activity = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(LifeCycle, "onCreateView");

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_smiley, null);

        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pDialog = new ProgressDialog(getActivity());

        iv_watermark = (ImageView) view.findViewById(R.id.iv_watermark);
        iv_watermark.setOnTouchListener(this);

        cn = new ConnectionDetector(getActivity());

        video_view = (ScalableVideoView) view.findViewById(R.id.video_view);
        stickerfd = new ArrayList<>();
        stickerTabFeed = new ArrayList<>();

        utils = new Utils();
        // getArguments returns null when no arguments were set, so this fragment needs its
        // arguments with a "videoPath" entry before onCreateView.
        path = getArguments().getString("videoPath");
        metadataRetriever = new MediaMetadataRetriever();
        // Kept open for createSeekbarUI, which reads the duration and extracts thumbnail frames
        // from it.
        metadataRetriever.setDataSource(context, Uri.parse(path));
        // parseInt throws if the file has no height or width metadata, so the video must be
        // readable here.
        int h = Integer.parseInt(metadataRetriever.extractMetadata(metadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int w = Integer.parseInt(metadataRetriever.extractMetadata(metadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        tv_watermark = (TextView) view.findViewById(R.id.tv_watermark);
        tv_watermark.setOnTouchListener(this);

        // Takes the shorter side, e.g. 1920x1080 gives 1080, so a sticker larger than 270 px is
        // scaled down on Done.
        if (h > w) {
            resolution = w;
        } else {
            resolution = h;
        }

        // Makes the first startVideo call build the thumbnail strip and seek bar.
        genUI = true;

        sel_gallery_sticker = (Button) view.findViewById(R.id.sel_gallery_sticker);
        sel_gallery_sticker.setOnClickListener(this);

//        sticker list
        LinearLayoutManager vlayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stickerAdapter = new StickerAdapter(stickerfd, context);
        recycle_stickers = (RecyclerView) view.findViewById(R.id.recycle_stickers);
        recycle_stickers.setLayoutManager(vlayoutManager);
        recycle_stickers.setAdapter(stickerAdapter);

//        online sticker tab category section
        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stickerTabAdapter = new StickerTabAdapter(stickerTabFeed, context);
        recycle_tab_stickers = (RecyclerView) view.findViewById(R.id.recycle_tab_stickers);
        recycle_tab_stickers.setLayoutManager(tabLayoutManager);
        recycle_tab_stickers.setAdapter(stickerTabAdapter);

        lay_load_thumb_sticker = (LinearLayout) view.findViewById(R.id.lay_load_thumb_sticker);

        main_tool_slice = (RelativeLayout) view.findViewById(R.id.main_tool_slice);

        scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);

        seekbarDoubleSmily = (RangeSeekBar) view.findViewById(R.id.seekbarDoubleSmily);
        v_start_sticker = (MulliTextView) view.findViewById(R.id.v_start_sticker);
        v_end_sticker = (MulliTextView) view.findViewById(R.id.v_end_sticker);

        playing_at_sticker = (MulliTextView) view.findViewById(R.id.playing_at_sticker);
        pseudo_stick_left = (ImageView) view.findViewById(R.id.pseudo_stick_left);
        pseudo_stick_right = (ImageView) view.findViewById(R.id.pseudo_stick_right);

        sticker_undo = (ImageView) view.findViewById(R.id.sticker_undo);
        sticker_done = (ImageView) view.findViewById(R.id.sticker_done);

        // One dialog object serves both the Gallery or Custom chooser and the custom-text editor;
        // each caller swaps in its own content view.
        chooserDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        sticker_done.setOnClickListener(this);
        sticker_undo.setOnClickListener(this);

        // Pseudo sticks stay visible until the user touches or changes the range.
        pseudoStickVisibility(View.VISIBLE);

        // Fetches the categories; when it finishes it loads the stickers of the first category.
        new StickerTabList().execute();

        Log.e("Device", getDeviceName());

        return view;
    }


    /**
     * Builds the range seek bar and eight thumbnails, e.g. a 16,000 ms video gives vDuration
     * 16,000,000 and tSteps 2,000,000, so frames are taken at 1,000 µs, then about every 2 s up to
     * 14 s.
     */
    public void createSeekbarUI() {
        Log.i(LifeCycle, "CreateSeekaBarUI");
        pseudoStickVisibility(View.VISIBLE);

        sticker_done.setImageResource(R.drawable.done_na);
        int vDuration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        int trimFrameTime = 0;
        try {
            // Clears thumbnails left from an earlier build before new ones are added.
            lay_load_thumb_sticker.removeAllViews();
        } catch (Exception er) {
        }
        // The metadata duration is in milliseconds and getFrameAtTime takes microseconds, hence
        // the factor 1000; onPrepared later resets the seek bar range to milliseconds.
        vDuration = vDuration * 1000;
        int tSteps = vDuration / 8;
        seekbarDoubleSmily.setRangeValues(0, vDuration);

        seekbarDoubleSmily.setOnRangeSeekBarChangeListener(this);
        seekbarDoubleSmily.setOnTouchListener(seekTouch);
        // Puts both thumbs back at the ends of the new range.
        seekbarDoubleSmily.resetSelectedValues();

        v_start_sticker.setText(getTimeForTrackFormat(0, false));
        v_end_sticker.setText(getTimeForTrackFormat(vDuration, false));

        pseudoStickVisibility(View.VISIBLE);
        new SeekbarAsynk().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trimFrameTime, tSteps);
    }

    private void pseudoStickVisibility(int vCode) {
        pseudo_stick_left.setVisibility(vCode);
        pseudo_stick_right.setVisibility(vCode);
    }

    /**
     * Frame extraction runs off the main thread; each scaled frame is published as it is ready so
     * thumbnails appear one by one, and the slice tool is shown only after all eight.
     */
    private class SeekbarAsynk extends AsyncTask<Integer, Bitmap, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            main_tool_slice.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Log.i(LifeCycle, "seekbarAsynkDonIn");
            int trimFrameTime = params[0], tSteps = params[1];

            for (int i = 0; i < 8; i++) {
                // The first frame is read at 1000 µs rather than at zero; each later frame is one
                // step further on.
                if (i != 0)
                    trimFrameTime += tSteps;
                else
                    trimFrameTime = 1000;
                Log.i(TAG, "Video Sliced Duration Frame: " + String.valueOf(trimFrameTime));
                Bitmap bitmap1 = metadataRetriever.getFrameAtTime(trimFrameTime);
                Bitmap bitmap = Utils.scaleDown(bitmap1, 96, true);
                // The full-size frame is recycled once Utils.scaleDown has run, so only the small
                // thumbnail is kept.
                bitmap1.recycle();
                publishProgress(bitmap);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
            View view = LayoutInflater.from(context).inflate(R.layout.trim_thumb, lay_load_thumb_sticker, false);
            ImageView img = (ImageView) view.findViewById(R.id.trim_video_thumb);
            img.setImageBitmap(values[0]);
            lay_load_thumb_sticker.addView(img);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            main_tool_slice.setVisibility(View.VISIBLE);
            // Scrolls to the bottom so the newly shown slice tool is on screen.
            scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }


    /**
     * A full selection (0 to videoEndPosition) turns the timer off and shows the pseudo sticks;
     * anything else stores whole-second bounds, e.g. 5,400 and 12,900 give stickerStartTime 5 and
     * stickerEndTime 12.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        leftProgress = Integer.parseInt(minValue.toString());
        rightProgress = Integer.parseInt(maxValue.toString());
        Log.i(TAG, "LeftPro : " + leftProgress + "   RightPro : " + rightProgress);
        v_start_sticker.setText(getTimeForTrackFormat(leftProgress, false));
        v_end_sticker.setText(getTimeForTrackFormat(rightProgress, false));
        // Before onPrepared sets videoEndPosition the right thumb cannot match it, so changes then
        // count as a sub-range.
        if (leftProgress == 0 && videoEndPosition == rightProgress) {
            VideoProcess.warning = false;
            VideoProcess.sticketTimerSelected = false;
            pseudoStickVisibility(View.VISIBLE);
        } else {
            VideoProcess.warning = true;
            sticker_done.setImageResource(R.drawable.edi_done);
            VideoProcess.sticketTimerSelected = true;
            VideoProcess.stickerStartTime = leftProgress / 1000;
            VideoProcess.stickerEndTime = rightProgress / 1000;
            pseudoStickVisibility(View.GONE);
            tempLeftProgress = leftProgress;
            tempRightProgress = rightProgress;
        }

    }

    /**
     * Formats milliseconds as m:ss, dropping the leftover milliseconds, e.g. 125,000 gives 2
     * minutes and 5 seconds, "2:05", or "02:05" when the two-digit flag is set.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - minutes * 1000 * 60) / 1000;
        String result = "";
        if (display2DigitsInMinsSection && minutes < 10)
            result += "0";
        result += minutes + ":";
        if (seconds < 10) {
            result += "0" + seconds;
        } else {
            result += seconds;
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sticker_undo:
                genUI = true;
                undoAllEditing();
                break;
            case R.id.sticker_done:
                Log.i(TAG, "Sticker type " + stickerType);
                // While VideoProcess.blockAPPLY is set, Done only shows a message and nothing is
                // applied.
                if (VideoProcess.blockAPPLY) {
                    Toast.makeText(context, R.string.back_block_msg, Toast.LENGTH_LONG).show();
                } else {
                    if (stickerType == 0) {
                        Toast.makeText(context, "Please select sticker first", Toast.LENGTH_LONG).show();
                    } else if (stickerType == 1) {
                        // Online sticker: pauses the preview and its ticker, discards any local
                        // sticker path, then downloads the remote image; DownLoadSticker's
                        // onPostExecute sends it to the editor.
                        genUI = true;
                        try {
                            video_view.pause();

                            try {
                                stickerHandler.removeCallbacks(stickerRunnable);
                            } catch (Exception er) {
                            }
                        } catch (Exception er) {
                            Log.i(TAG, "Exception 11 " + er.getMessage());
                        }

                        try {
                            // deleteOnExit only marks the file for removal when the VM exits; with
                            // a null path the call throws and the empty catch skips it.
                            new File(stickerLocalPath.getPath()).deleteOnExit();
                        } catch (Exception er) {
                        }
                        stickerLocalPath = null;

                        new DownLoadSticker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, remoteImagePath);
                        tv_watermark.setText("");


                    } else if ((stickerType == 2) || (stickerType == 3)) {

                        tv_watermark.setText("");
                        String position = "";
                        if (stickerLocalPath != null) {
                            genUI = true;
                            // A dragged sticker maps its on-screen pixels to video pixels through
                            // the ratio, e.g. position 100,200 with ratio 1.5 gives "150:300"; an
                            // undragged one uses the fixed expression x = 10, y =
                            // main_h-overlay_h-10.
                            if (sPositionChange) {
                                double positionRatio = getActualVideoPositioningRatio();
                                Log.i(TAG, "BeforePositioning : " + xPosition + ":" + yPosition);
                                position = (int) (xPosition * positionRatio) + ":" + (int) (yPosition * positionRatio);
                                Log.i(TAG, "AfterPositioning :" + position);
                            } else {
                                position = "10:main_h-overlay_h-10";
                            }

                            try {
                                video_view.pause();

                                try {
                                    stickerHandler.removeCallbacks(stickerRunnable);
                                } catch (Exception er) {
                                }
                            } catch (Exception er) {
                                Log.i(TAG, "Exception 10" + er.getMessage());
                            }

                            String imagePaths = stickerLocalPath.getPath();
                            // Width is measured for gallery images and height for text stickers.
                            int imageSize = getImageSize(imagePaths, stickerType);
                            Log.i(TAG, "ImagePath : " + imagePaths + "   imageSize : " + imageSize + "  resolution " + resolution);

                            // shrink the sticker to at most a quarter of the video's smaller side
                            if (imageSize > (resolution / 4)) {
                                Log.i(TAG, "ScaledownImage");
                                // Both arguments to min are equal, so ratio is simply the cap over
                                // the measured size, e.g. resolution 1080 gives a cap of 270, and
                                // size 540 gives 0.5, turning a 540x300 image into 270x150.
                                float ratio = Math.min((float) (resolution / 4.0)
                                        / imageSize, (float) (resolution / 4.0) / imageSize);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                Bitmap bitmap = BitmapFactory.decodeFile(imagePaths, options);

                                try {
                                    // The original file is deleted before the scaled copy is
                                    // written to the same path, so if writing fails the sticker is
                                    // gone and the path is cleared.
                                    new File(imagePaths).delete();
                                } catch (Exception er) {
                                }

                                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(ratio * bitmap.getWidth()), Math.round(ratio * bitmap.getHeight()), true);
                                try {
                                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                    // Text stickers are saved as PNG, which keeps transparency;
                                    // gallery images are saved as JPEG at quality 80.
                                    newBitmap.compress(stickerType == 3 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, bytes);
                                    FileUtils.writeByteArrayToFile(new File(imagePaths), bytes.toByteArray());

                                } catch (Exception er) {
                                    Log.i(TAG, "Exception 12 " + er.getMessage());
                                    stickerLocalPath = null;
                                    Toast.makeText(context, "Please select sticker again", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            VideoProcess videoProcess = new VideoProcess();
                            // Operation code 6 is the same code undoAllEditing passes to
                            // VideoProcess for this step.
                            videoProcess.invokeEditorOperation(6, imagePaths, position);
                            MyApplication.getInstance().trackEvent("Sticker fragment", "Sticker Burn", "User" + prefs1.getString("id", ""));
                        } else {
                            Toast.makeText(context, "Please select sticker again", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;
            case R.id.sel_gallery_sticker:
                openChooserDialog();
                break;
        }


    }

    /**
     * Opens the Crop library's image picker on the host activity.
     */
    private void openMyGallery() {
        Crop.pickImage(getActivity());
        dontWait = false;
    }

    /**
     * Turns the chooser dialog into the custom-text editor: refills the font names, resets the
     * overlay to white text with a transparent shadow and background, and wires the tab, color and
     * OK or Cancel listeners.
     */
    private void createMyCustomSticker() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptView = li.inflate(R.layout.custom_text_sticker_dialog, null);
        chooserDialog.setContentView(promptView);
        chooserDialog.setCancelable(true);

        typeFaceList = new ArrayList<>();

        // Builds names that match the 22 preview drawables, so getFont can pair each with its
        // image by index.
        for (int i = 0; i < 22; i++) {
            downLoadableList[i] = "font" + (i + 1);
        }

        itemSelected = 0;

        tv_preview = (TextView) chooserDialog.findViewById(R.id.tv_preview);
        edit_tv = (EditText) chooserDialog.findViewById(R.id.edit_tv);
        tv_color = (MulliTextView) chooserDialog.findViewById(R.id.tv_color);
        tv_shadow = (MulliTextView) chooserDialog.findViewById(R.id.tv_shadow);
        tv_font = (MulliTextView) chooserDialog.findViewById(R.id.tv_font);
        tv_background = (MulliTextView) chooserDialog.findViewById(R.id.tv_background);
        custom_sticker_cancel = (MulliTextView) chooserDialog.findViewById(R.id.custom_sticker_cancel);
        custom_sticker_ok = (MulliTextView) chooserDialog.findViewById(R.id.custom_sticker_ok);

        color_picker_relative_layout = (RelativeLayout) chooserDialog.findViewById(R.id.color_picker_relative_layout);
        font_relative_layout = (RelativeLayout) chooserDialog.findViewById(R.id.font_relative_layout);

        stickerFontAdapter = new StickerFontAdapter(typeFaceList, context);
        gridLayoutManager = new GridLayoutManager(context, 4);

        tv_watermark.invalidate();
        // A transparent shadow color leaves no visible shadow until the user picks one.
        tv_watermark.setShadowLayer(5, -5, -5, Color.TRANSPARENT);
        tv_watermark.setBackgroundColor(Color.TRANSPARENT);
        tv_watermark.setTextColor(Color.WHITE);
        tv_watermark.destroyDrawingCache();

        tv_preview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The preview's drawing cache is enabled so okClick can read its rendered text as a
        // bitmap.
        tv_preview.setDrawingCacheEnabled(true);
        tv_preview.destroyDrawingCache();

        recycler_font = (RecyclerView) chooserDialog.findViewById(R.id.recycler_font);
        recycler_font.setHasFixedSize(true);
        recycler_font.setLayoutManager(gridLayoutManager);
        recycler_font.setAdapter(stickerFontAdapter);

        svbar = (SVBar) chooserDialog.findViewById(R.id.svbar);
        picker = (ColorPicker) chooserDialog.findViewById(R.id.picker);
        opacitybar = (OpacityBar) chooserDialog.findViewById(R.id.opacitybar);
        picker.addSVBar(svbar);
        picker.addOpacityBar(opacitybar);
        picker.setOnColorChangedListener(this);

        tv_color.setOnClickListener(customStickerListener);
        tv_shadow.setOnClickListener(customStickerListener);
        tv_font.setOnClickListener(customStickerListener);
        tv_background.setOnClickListener(customStickerListener);
        custom_sticker_cancel.setOnClickListener(actionControl);
        custom_sticker_ok.setOnClickListener(actionControl);

        edit_tv.addTextChangedListener(textWatcher);

        chooserDialog.show();
    }

    /**
     * Offline prompt: Retry checks the connection again and reopens this dialog while still
     * offline; once online it resumes the interrupted step chosen by the code (1 price list, 2
     * purchase check, 3 free trial, 4 or 5 plans, 6 to 8 a payment at price index 0, 1 or 2).
     */
    private void showCloseInterruptDialog(final int choice) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Please support us to handle custom stickers in your videos. Please switch ON your internet to proceed.");
        alertDialog.setTitle(" Please switch ON internet");
        alertDialog.setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet) {
                    dialog.cancel();
                    showCloseInterruptDialog(choice);
                } else {
                    if (choice == 1)
                        new PriceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else if (choice == 2)
                        new StickerBuy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else if (choice == 3)
                        createDialogFreeTrial();
                    else if (choice == 4)
                        createDialog();
                    else if (choice == 5)
                        createDialog();
                    else if (choice == 6)
                        createPaymentDialog(Integer.parseInt(priceList.get(0)), "subtitles daily", "daily");
                    else if (choice == 7)
                        createPaymentDialog(Integer.parseInt(priceList.get(1)), "subtitles monthly", "month");
                    else if (choice == 8)
                        createPaymentDialog(Integer.parseInt(priceList.get(2)), "subtitles yearly", "year");
                    dialog.cancel();
                }
            }
        });
        alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Copies the pixels into a new ARGB_8888 bitmap of the same size and, as a side effect, sets
     * width1 and height1 for okClick: 90% of the size, e.g. 400x100 gives 360x90, or 75% or 65%
     * for two specific device names, the second only when VideoProcess.isCam is set.
     */
    private Bitmap getTransparentBitmapCopy(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (getDeviceName().equalsIgnoreCase("LENOVO Lenovo A6020a46")) {
            Log.e("BitmapWyup", "" + width);
            width1 = (new Double(width * 0.75)).intValue();
            height1 = (new Double(height * 0.75)).intValue();
            Log.e("BitmapWyup", "" + width);
        } else if (getDeviceName().equalsIgnoreCase("Xiaomi Mi 4i") && VideoProcess.isCam) {
            Log.e("BitmapWyup", "" + width);
            width1 = (new Double(width * 0.65)).intValue();
            height1 = (new Double(height * 0.65)).intValue();
            Log.e("BitmapWyup", "" + width);
        } else {
            width1 = (new Double(width * 0.90)).intValue();
            height1 = (new Double(height * 0.90)).intValue();
            Log.e("BitmapWnoioo", "" + width);
        }


        Log.e("BitmapW", "" + width);
        Log.e("BitmapH", "" + height);
        int[] pixels = new int[width * height];
        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Needs non-empty text; marks the sticker as custom text, snapshots the preview, scales it to
     * width1 by height1, and writes a PNG named by the current time into VideoProcess.tempDir.
     */
    private void okClick() {
        if (!edit_tv.getText().toString().equals("")) {
            stickerType = 3;
            sticker_done.setImageResource(R.drawable.edi_done);

            Bitmap custImage = tv_preview.getDrawingCache();
            custImage = getTransparentBitmapCopy(custImage);
            Bitmap custImage1 = Bitmap.createScaledBitmap(custImage, width1, height1, false);

            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                custImage1.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                String savePath = VideoProcess.tempDir + "/" + String.valueOf(System.currentTimeMillis()) + ".png";
                // The path is stored before the write so a failed write can clear it in the catch,
                // which makes Done ask for the sticker again.
                stickerLocalPath = Uri.parse(savePath);
                FileUtils.writeByteArrayToFile(new File(savePath), bytes.toByteArray());

            } catch (Exception er) {
                stickerLocalPath = null;
            }

            // Clears any image sticker so only the text overlay shows over the video.
            iv_watermark.setImageBitmap(null);
            tv_watermark.setVisibility(View.VISIBLE);
            chooserDialog.dismiss();
        } else
            Toast.makeText(context, "Nothing entered", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the picked color to the property chosen by itemSelected on both preview and overlay,
     * then rebuilds their drawing caches so okClick's snapshot shows the change.
     */
    @Override
    public void onColorChanged(int color) {
        Log.e("color", "" + color);
        switch (itemSelected) {
            case 0:
                isTextColor = true;
                tv_preview.setTextColor(color);
                tv_watermark.setTextColor(color);
                break;

            case 1:
                isTextShadow = true;
                tv_preview.setShadowLayer(5, -5, -5, color);
                tv_watermark.setShadowLayer(5, -5, -5, color);
                break;

            case 2:
                isTextBack = true;
                tv_preview.setBackgroundColor(color);
                tv_watermark.setBackgroundColor(color);
                break;

        }


        tv_preview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        tv_watermark.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        tv_preview.buildDrawingCache();
        tv_watermark.buildDrawingCache();
    }


    /**
     * Resets all four tabs to white, shades the clicked one, and shows the font grid for the font
     * tab or the color picker for any other.
     */
    private void viewSelectorUI(View view) {

        tv_color.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        tv_shadow.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        tv_font.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        tv_background.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light));

        if (view == tv_font) {
            color_picker_relative_layout.setVisibility(View.GONE);
            font_relative_layout.setVisibility(View.VISIBLE);
        } else {
            font_relative_layout.setVisibility(View.GONE);
            color_picker_relative_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reuses the layout's two text views as the Gallery and Create Custom Sticker entries; each
     * dismisses the dialog and starts its flow.
     */
    private void openChooserDialog() {
        chooserDialog.setContentView(R.layout.dialoglogout);
        TextView tvGallery = (TextView) chooserDialog.findViewById(R.id.tv_logout);
        TextView tvCustomSticker = (TextView) chooserDialog.findViewById(R.id.edit_profile_user);
        Utils.appfontCon(tvGallery, context);
        Utils.appfontCon(tvCustomSticker, context);
        tvGallery.setText("Gallery");
        tvCustomSticker.setText("Create Custom Sticker");


        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyGallery();
                chooserDialog.dismiss();
                MyApplication.getInstance().trackEvent("Sticker fragment", "Gallery", "User" + prefs1.getString("id", ""));

            }
        });


        tvCustomSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
                createMyCustomSticker();
                MyApplication.getInstance().trackEvent("Sticker fragment", "Custom Sticker", "User" + prefs1.getString("id", ""));
            }
        });
        chooserDialog.show();
    }


    /**
     * Decodes bounds only, so no pixel memory is used; returns the width for type 2 and the height
     * for any other type.
     */
    public static int getImageSize(String imagePath, int type) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return type == 2 ? options.outWidth : options.outHeight;
    }


    @Override
    public void onResume() {
        super.onResume();
        myResume();
    }

    /**
     * Stops playback and the ticker if running, then restarts the preview from the start; onResume
     * and gallerySticker both use it.
     */
    public void myResume() {
        Log.e("myResume", "myResume");

        try {
            if (video_view.isPlaying()) {
                video_view.stop();
                try {
                    stickerHandler.removeCallbacks(stickerRunnable);
                } catch (Exception er) {
                }

            }
        } catch (Exception er) {
            Log.i(TAG, "Exception 9 " + er.getMessage());
        }

        startVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(LifeCycle, "onPause");
        // Stops the preview and the ticker only when the video is playing.
        if (video_view.isPlaying()) {
            video_view.stop();
            try {
                stickerHandler.removeCallbacks(stickerRunnable);
            } catch (Exception er) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LifeCycle, "onDestroy");
        // Static sticker state outlives the fragment, so it is reset here so a new instance starts
        // with nothing selected.
        stickerType = 0;
        remoteImagePath = "";
        VideoProcess.sticketTimerSelected = false;
        try {
            stickerHandler.removeCallbacks(stickerRunnable);
        } catch (Exception er) {
        }


    }

    /**
     * Sets up a looping preview and prepares it asynchronously with this fragment as the callback;
     * setup errors are only logged. The genUI gate builds the seek bar only on the first call
     * after it was set.
     */
    public void startVideo() {
        try {
            Log.i(LifeCycle, "startVideo");
            video_view.setDataSource(path);
            video_view.setVolume(1, 1);
            video_view.setLooping(true);
            video_view.prepare(this);
        } catch (Exception er) {
            Log.i(TAG, "Exception 8 " + er.getMessage());
        }
        if (genUI) {
            genUI = false;
            createSeekbarUI();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        Log.i(LifeCycle, "MediaPlayerPrepare");
        video_view.start();
        videoEndPosition = mp.getDuration();
        stickerHandler.postDelayed(stickerRunnable, 300);
        seekbarDoubleSmily.setRangeValues(0, videoEndPosition);
        v_end_sticker.setText(String.valueOf(getTimeForTrackFormat(videoEndPosition, false)));
    }

    /**
     * Cancelling the earlier task keeps its result from landing after a newer category was chosen,
     * since a cancelled AsyncTask skips onPostExecute.
     */
    public void loadSticker(String tabID) {
        try {
            if (stickerListTask != null) {
                stickerListTask.cancel(true);
            }
            stickerListTask = new StickerList();
            stickerListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tabID);
        } catch (Exception er) {
            Log.i(TAG, "Exception 7 " + er.getMessage());
        }
    }


    /**
     * Fetches the stickers of one category; code "1" replaces the list, code "2" empties it. On an
     * IO error the empty string fails to parse, the JSONException is swallowed and the old list
     * stays.
     */
    private class StickerList extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.i(LifeCycle, "StickerListDonIn");
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String stickerURL = "http://media.example/app/new_v_api.php?do=catg_sticker_list&catg_id=" + params[0];
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
                Log.i(TAG, contentAsString);
            } catch (IOException e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {

                Log.i(TAG, "Stickers: " + s);
                try {
                    JSONObject parentJsonObject = new JSONObject(s);
                    if (parentJsonObject.has("ResponseCode")) {
                        Log.i(TAG, parentJsonObject.toString());
                        String responseCode = parentJsonObject.getString("ResponseCode");
                        if (responseCode.equalsIgnoreCase("1")) {
                            JSONArray videoJsonArray = parentJsonObject.getJSONArray("Stickers_list");
                            if (stickerfd != null && stickerfd.size() > 0)
                                stickerfd.clear();
                            for (int i = 0; i < videoJsonArray.length(); i++) {
                                JSONObject jsonObject = videoJsonArray.getJSONObject(i);
                                StickerFeed sticker = new StickerFeed();
                                sticker.setStickerID(jsonObject.getString("cat_stk_id"));
                                sticker.setStickerImage(jsonObject.getString("sticker_image"));
                                stickerfd.add(sticker);
                            }
                            stickerAdapter.notifyDataSetChanged();
                        } else if (responseCode.equalsIgnoreCase("2")) {
                            if (stickerfd != null && stickerfd.size() > 0) {
                                stickerfd.clear();
                                stickerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Selects an online sticker: the preview loads the 150x150 variant resized to 200x200, and
     * remoteImagePath is the raw path when VideoProcess.isGallery is set, the 150x150 variant when
     * isCam is set, otherwise the 200x200 one.
     */
    public static void setImageAsWaterMark(String imagePath) {
        Log.i(LifeCycle, "setImageWaterMark");
        stickerType = 1;
        stickerLocalPath = null;
        sticker_done.setImageResource(R.drawable.edi_done);
        // Splits the path, e.g. "a/b/star.png" gives base name "star" and extension "png", which
        // are put into the sized folder URLs.
        String baseName = FilenameUtils.getBaseName(imagePath);
        String extension = FilenameUtils.getExtension(imagePath);
        Log.i(LifeCycle, "setImageWaterMark" + "::" + baseName + "::" + extension);
        String ImgPath = "http://media.example/catgstkr" + "/150x150/" + baseName + "." + extension;
        String ImgPath1 = "http://media.example/catgstkr" + "/200x200/" + baseName + "." + extension;

        Log.e(LifeCycle, "setImageWaterMark" + "::" + baseName + "::" + extension + ":::" + ImgPath);


        Picasso.with(context).load(ImgPath)
                .resize(200, 200)
                .into(iv_watermark);
        if (imagePath != null) {
            if (VideoProcess.isGallery)
                remoteImagePath = imagePath;
            else if (VideoProcess.isCam)
                remoteImagePath = ImgPath;
            else
                remoteImagePath = ImgPath1;
            VideoProcess.warning = true;
        }
    }

    /**
     * Restarts the preview, then on a result shows the picked image and marks it as a gallery
     * sticker; a null path sets the type back to 0 and dims the Done button. Failures in the
     * restart are ignored.
     */
    public static void gallerySticker(Boolean isResult, Uri localpath) {
        Log.i(LifeCycle, "gallerySticker " + localpath);
        try {
            SmileyFragment smileyFragment = new SmileyFragment();
            video_view.release();
            smileyFragment.myResume();
        } catch (Exception er) {
        }
        if (isResult) {
            Log.i(TAG, localpath.toString());
            Picasso.with(context).load(localpath).into(iv_watermark);
            sticker_done.setImageResource(R.drawable.edi_done);
            stickerLocalPath = localpath;
            stickerType = 2;
            if (localpath == null) {
                stickerType = 0;
                sticker_done.setImageResource(R.drawable.done_na);
            } else {
                VideoProcess.warning = true;
            }
        } else {
            Log.i(TAG, "no result found");
        }
    }

    /**
     * Last dragged overlay position in screen pixels, used on Done when sPositionChange shows a
     * drag took place.
     */
    int xPosition = 0, yPosition = 0;
    PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
    PointF StartPT = new PointF(); // Record start position of the watermark
    Boolean sPositionChange = false;

    /**
     * Drags both overlays together so image and text stay aligned. Touch coordinates are relative
     * to the moving view, so each move adds the offset from the down point to StartPT, which then
     * advances to the new position; returning true claims the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eid = event.getAction();
        switch (eid) {
            case MotionEvent.ACTION_DOWN:
                DownPT.x = event.getX();
                DownPT.y = event.getY();
                StartPT = new PointF(iv_watermark.getX(), iv_watermark.getY());
                StartPT = new PointF(tv_watermark.getX(), tv_watermark.getY());
                Log.i(TAG, "ACTION_DOWN " + String.valueOf(event.getX()) + "  " + String.valueOf(event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                sPositionChange = true;
                PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
                iv_watermark.setX((int) (StartPT.x + mv.x));
                tv_watermark.setX((int) (StartPT.x + mv.x));

                iv_watermark.setY((int) (StartPT.y + mv.y));
                tv_watermark.setY((int) (StartPT.y + mv.y));

                StartPT = new PointF(iv_watermark.getX(), iv_watermark.getY());
                StartPT = new PointF(tv_watermark.getX(), tv_watermark.getY());

                // Each pair of assignments leaves the text overlay's coordinates in place; both
                // overlays were moved to the same spot just above.
                xPosition = (int) iv_watermark.getX();
                xPosition = (int) tv_watermark.getX();
                yPosition = (int) iv_watermark.getY();
                yPosition = (int) tv_watermark.getY();

                // Only the first move of the fragment's life stores the restore position used by
                // inValidateVideoView.
                if (isFirst) {
                    isFirst = false;
                    stickerX = iv_watermark.getX();
                    stickerX = tv_watermark.getX();

                    stickerY = iv_watermark.getY();
                    stickerY = tv_watermark.getY();
                }

                Log.i(TAG, "ACTION_MOVE " + String.valueOf(iv_watermark.getX()) + "  " + String.valueOf(iv_watermark.getY()));
                Log.i(TAG, "ACTION_MOVE tv" + String.valueOf(tv_watermark.getX()) + "  " + String.valueOf(tv_watermark.getY()));
                break;
        }
        return true;
    }

    /**
     * Asks for confirmation; OK tells VideoProcess to undo this step with code 6, and Nope just
     * closes.
     */
    private void undoAllEditing() {
        Log.i(LifeCycle, "undoAllEditing");
        AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();
        alertDialog
                .setMessage(getResources().getString(R.string.undo_warnings));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().trackEvent("Fragment", TAG, "undo");
                        VideoProcess videoProcess = new VideoProcess();
                        videoProcess.undoAllEditing(6);
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.nope),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Resets the preview: clears the warning, stops playback and the ticker, puts the overlays
     * back at the first-drag position, clears the image sticker and restarts the video.
     */
    public void inValidateVideoView() {
        VideoProcess.warning = false;
        Log.i(LifeCycle, "invalidateView");
        if (video_view != null) {

            try {
                if (video_view.isPlaying()) {
                    video_view.stop();

                    try {
                        stickerHandler.removeCallbacks(stickerRunnable);
                    } catch (Exception er) {
                    }
                }
            } catch (Exception er) {
                Log.i(TAG, "Exception 4 " + er.getMessage());
            }

        } else {
            try {
                // When the static view is gone, looks up the view with id video_view_trim in this
                // fragment's layout.
                video_view = (ScalableVideoView) getView().findViewById(R.id.video_view_trim);
            } catch (Exception er) {
                Log.i(TAG, "Exception 3 " + er.getMessage());
            }
        }


        if (!isFirst) {
            iv_watermark.setX(stickerX);
            tv_watermark.setX(stickerX);
            iv_watermark.setY(stickerY);
            tv_watermark.setY(stickerY);
        }

        iv_watermark.setImageBitmap(null);
        startVideo();
    }


    /**
     * Returns the text from the last dot onward, e.g. "x/star.png" gives ".png"; with no dot,
     * lastIndexOf is -1 and substring throws.
     */
    private String getFileExtn(String url) {
        return url.substring(url.lastIndexOf("."), url.length());
    }

    /**
     * Ratio of the video's shorter side to the window's shorter side, read from the Utils window
     * sizes, e.g. a 1280x720 video on a 1080-wide screen gives 720 / 1080 ≈ 0.667, which scales
     * drag coordinates into video pixels.
     */
    private double getActualVideoPositioningRatio() {
        Double wHeight = Double.parseDouble(String.valueOf(utils.windowHeight));
        Double wWidth = Double.parseDouble(String.valueOf(utils.windowWidth));
        Double vHeight;
        Double vWidth;
        Double wParam;
        Double vParam;
        double displRatio;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        vHeight = Double.parseDouble(retriever.extractMetadata(retriever.METADATA_KEY_VIDEO_HEIGHT));
        vWidth = Double.parseDouble(retriever.extractMetadata(retriever.METADATA_KEY_VIDEO_WIDTH));
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e(TAG, "release failed");
        }

        wParam = wHeight > wWidth ? wWidth : wHeight;
        vParam = vHeight > vWidth ? vWidth : vHeight;
        displRatio = vParam / wParam;
        Log.i(TAG, "wHeight " + wHeight + "   wWidth " + wWidth + "    vHeight " + vHeight + "   vWidth " + vWidth + "  displRatio " + displRatio);
        return displRatio;
    }

    Handler stickerHandler = new Handler();
    /**
     * Ticker on the main thread: updates the "position/duration" label and, when a time range is
     * set, shows the overlays only while the current whole second is within it, e.g. range 5 to 12
     * shows them at 12,900 ms but hides them at 13,000 ms.
     */
    Runnable stickerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reschedules itself first, so the ticker runs every 300 ms until an exception or
                // a removeCallbacks call stops it.
                stickerHandler.postDelayed(stickerRunnable, 300);
                playing_at_sticker.setText(getTimeForTrackFormat(video_view.getCurrentPosition(), false) + "/" + getTimeForTrackFormat(video_view.getDuration(), false));
                if (VideoProcess.sticketTimerSelected) {
                    if (VideoProcess.stickerStartTime <= (video_view.getCurrentPosition() / 1000) && VideoProcess.stickerEndTime >= (video_view.getCurrentPosition() / 1000)) {
                        iv_watermark.setVisibility(View.VISIBLE);
                        tv_watermark.setVisibility(View.VISIBLE);
                    } else {
                        iv_watermark.setVisibility(View.GONE);
                        tv_watermark.setVisibility(View.GONE);
                    }
                } else {
                    iv_watermark.setVisibility(View.VISIBLE);
                    tv_watermark.setVisibility(View.VISIBLE);
                }
            } catch (Exception er) {
                try {
                    stickerHandler.removeCallbacks(stickerRunnable);
                } catch (Exception e) {
                }
            }
        }


    };

    /**
     * Static hook that stops the shared preview if it is playing; errors are logged.
     */
    public static void pleaseVideoStop() {
        try {
            if (video_view.isPlaying())
                video_view.stop();
        } catch (Exception er) {
            Log.i(TAG, "Exception 1 " + er.getMessage());
        }
    }

    /**
     * Rebuilds the font list in place: the default entry, each .ttf in the font folder, then each
     * downloadable name with no local file of the same stem, e.g. a local font3.ttf hides the
     * downloadable font3.
     */
    private List<StickerTypeFace> getFont() {
        typeFaceList.clear();
        StickerTypeFace stickerDefault = new StickerTypeFace();
        stickerDefault.setTypeFaceType(0);
        typeFaceList.add(stickerDefault);

        // When the folder is missing it is created and the local scan is skipped for this call.
        if (checkExternalFontFolder()) {
            for (File f : fontFolder.listFiles()) {
                if (getFileExtn(f.getPath().toString()).equalsIgnoreCase(".ttf")) {
                    StickerTypeFace stickerTypeFace = new StickerTypeFace();
                    stickerTypeFace.setTypeFaceType(1);
                    stickerTypeFace.setTypeFaceName(f.getPath().toString());
                    typeFaceList.add(stickerTypeFace);

                }
            }
        }

        // add every downloadable font that is not stored locally yet
        for (int j = 0; j < downLoadableList.length; j++) {
            StickerTypeFace addStickerTypeFace = new StickerTypeFace();
            Boolean isMatched = false;
            try {
                // Starts at 1 to skip the default entry; any exception ends the matching for that
                // name, which is then offered for download.
                for (int k = 1; k < typeFaceList.size(); k++) {
                    String tName = typeFaceList.get(k).getTypeFaceName();
                    String fontN = downLoadableList[j];
                    String fPath = tName.substring(tName.lastIndexOf("/") + 1);
                    String nFont = fPath.substring(0, fPath.lastIndexOf('.'));
                    if (fontN.equalsIgnoreCase(nFont))
                        isMatched = true;
                }
            } catch (Exception er) {
            }
            if (!isMatched) {
                addStickerTypeFace.setTypeFaceType(2);
                addStickerTypeFace.setDrawableImageID(drawableImageID[j]);
                addStickerTypeFace.setTypeFaceName(downLoadableList[j]);
                typeFaceList.add(addStickerTypeFace);
            }
        }
        return typeFaceList;
    }


    /**
     * Reports true only if the folder already existed; otherwise it tries to create it and reports
     * false.
     */
    private Boolean checkExternalFontFolder() {
        if (fontFolder.exists()) {
            return true;
        } else {
            fontFolder.mkdirs();

        }


        return false;
    }

    /**
     * tag is a position in typeFaceList: type 0 applies the app font, type 1 loads the local file,
     * type 2 starts a download.
     */
    public static void setFontTypeface(int tag) {

        StickerTypeFace fontTypeFace = typeFaceList.get(tag);
        int type = fontTypeFace.getTypeFaceType();

        switch (type) {
            case 0:
                Utils.appfontCon(tv_preview, context);
                Utils.appfontCon(tv_watermark, context);


                break;

            case 1:


                String tName = fontTypeFace.getTypeFaceName();

                Typeface typeFace = Typeface.createFromFile(tName);
                Log.i("StickSmily ", tName);
                tv_preview.setTypeface(typeFace);
                tv_watermark.setTypeface(typeFace);

                tv_preview.invalidate();
                tv_watermark.invalidate();

                tv_preview.buildDrawingCache();

                break;

            case 2:
                Log.i(TAG, "Download Require");
                downLoadFont(fontTypeFace.getTypeFaceName(), String.valueOf(tag));

                break;

            default:
                break;
        }

    }

    public static void downLoadFont(String fontName, String position) {
        Log.i("StickSmily", "fontName : " + fontName + "  Postion : " + position);
        Log.i("StickerDetail : ", typeFaceList.toString());
        new FontDownLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fontName, position);

    }

    /**
     * Static task, so it works only through static fields: shows a spinner, saves the font as
     * <name>.ttf in the font folder, and returns the saved path (null on failure) with the list
     * position.
     */
    public static class FontDownLoader extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myDownloadDialog = new ProgressDialog(context);
            myDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            myDownloadDialog.setMessage("Downloading font... Please wait..");
            myDownloadDialog.show();

        }

        @Override
        protected String[] doInBackground(String... params) {

            String fontPath = fontFolder + "/" + params[0] + ".ttf";
            String[] upData = new String[2];
            upData[0] = fontPath;
            upData[1] = params[1];
            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL("http://media.example/app/txtfont/" + params[0] + ".ttf");

                URLConnection connection = url.openConnection();
                connection.connect();

                input = new BufferedInputStream(url.openStream(), 8192);

                output = new FileOutputStream(fontPath);

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.i(TAG, "Font download failed " + e.getMessage());
                upData[0] = null;
                // The partial file is deleted so a later getFont scan does not list it as a local
                // font.
                new File(fontPath).delete();
            } finally {
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
            }

            return upData;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            int pos = Integer.parseInt(result[1]);
            if (result[0] == null)
                Toast.makeText(context, "Font download failed", Toast.LENGTH_SHORT).show();
            // Position 0 is the default entry, so nothing is inserted there; performClick on the
            // font tab reruns getFont, which rebuilds the list with the new file as a local font.
            if (!(pos == 0) && result[0] != null) {
                Log.i("StickSmily", " position : " + result[1] + " Name : " + result[0]);
                StickerTypeFace stickerTypeFace = new StickerTypeFace();
                stickerTypeFace.setTypeFaceName(result[0]);
                stickerTypeFace.setTypeFaceType(1);
                typeFaceList.add(pos, stickerTypeFace);
                tv_font.performClick();
            }
            myDownloadDialog.dismiss();

        }
    }


    /**
     * Free-trial offer shown when the price check returns code 5; its button saves the custom
     * sticker straight away through okClick.
     */
    private void createDialogFreeTrial() {
        mDialogTrial = new Dialog(getActivity());
        mDialogTrial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogTrial.setContentView(R.layout.freetrial);
        mDialogTrial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogTrial.setCancelable(true);

        TextView tv_support = (TextView) mDialogTrial.findViewById(R.id.tv_support);
        TextView tv_content = (TextView) mDialogTrial.findViewById(R.id.tv_content);

        tv_content.setText("This feature recquires special subscription, please perform one of the actions listed below:");

        Button payBtn = (Button) mDialogTrial.findViewById(R.id.payBtn);
        Utils.appfont(payBtn, getActivity());
        Utils.appfont(tv_content, getActivity());
        Utils.appfont(tv_support, getActivity());

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClick();
                MyApplication.getInstance().trackEvent("Sticker fragment", "Custom Sticker after payment", "User" + prefs1.getString("id", ""));
                mDialogTrial.dismiss();
            }
        });
        mDialogTrial.show();

    }

    /**
     * Plan picker with three buttons priced from priceList indexes 0 to 2; each checks the
     * connection again and opens the payment page, or the retry dialog with code 6, 7 or 8.
     */
    private void createDialog() {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.sticker_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(true);

        TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);
        TextView tv_support = (TextView) mDialog.findViewById(R.id.tv_support);

        Button payBtndaily = (Button) mDialog.findViewById(R.id.btn_daily);
        Button payBtnMonthly = (Button) mDialog.findViewById(R.id.btn_monthly);
        Button payBtnYearly = (Button) mDialog.findViewById(R.id.btn_yearly);

        Utils.appfont(tv_content, getActivity());
        Utils.appfont(tv_support, getActivity());
        Utils.appfont(payBtndaily, getActivity());
        Utils.appfont(payBtnMonthly, getActivity());
        Utils.appfont(payBtnYearly, getActivity());

        payBtndaily.setText("$" + priceList.get(0) + " for one day");
        payBtnMonthly.setText("$" + priceList.get(1) + " for a month");
        payBtnYearly.setText("$" + priceList.get(2) + " for a year");

        payBtndaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet)
                    showCloseInterruptDialog(6);
                else
                    createPaymentDialog(Integer.parseInt(priceList.get(0)), "sticker daily", "daily");
            }
        });
        payBtnMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet)
                    showCloseInterruptDialog(7);
                else
                    createPaymentDialog(Integer.parseInt(priceList.get(1)), "sticker monthly", "month");
            }
        });
        payBtnYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet)
                    showCloseInterruptDialog(8);
                else
                    createPaymentDialog(Integer.parseInt(priceList.get(2)), "sticker yearly", "year");
            }
        });

        mDialog.show();

    }

    /**
     * Shows the payment web page for the chosen plan in a dialog that can't be cancelled; Done
     * closes both dialogs and runs StickerBuy to check whether the purchase went through.
     */
    private void createPaymentDialog(int amount, String product_name, String payment_mode) {
        mDialogPay = new Dialog(getActivity());
        mDialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogPay.setContentView(R.layout.webvie_dialog);
        mDialogPay.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogPay.setCancelable(false);
        Button btn_done = (Button) mDialogPay.findViewById(R.id.btn_done);

        WebView webView = (WebView) mDialogPay.findViewById(R.id.webView);
        // Only the product name and account type are URL-encoded; the user id, amount and mode are
        // added as they are.
        String paymentUrl = "http://media.example/paypal/products.php?payment&user_id=" + prefs1.getString("id", "") + "&product_name=" + URLEncoder.encode(product_name) + "&amount=" + amount + "&payment_mode=" + payment_mode + "&acnt_type=" + URLEncoder.encode("custom_stickers");
        Log.e("paymentUrl", paymentUrl);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new HelloWebViewClient());
        webView.loadUrl(paymentUrl);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogPay.dismiss();
                mDialog.dismiss();
                Boolean isInternet = cn.isConnectingToInternet();
                Log.e("isInternet", "" + isInternet);
                if (!isInternet)
                    showCloseInterruptDialog(2);
                else
                    new StickerBuy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        mDialogPay.show();
    }


    /**
     * Loads every link inside the dialog's WebView and returns true, so navigation never leaves
     * the payment dialog.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


    /**
     * Asks the server whether this user has paid for custom stickers: code "1" saves the sticker
     * via okClick, code "0" opens the plan picker.
     */
    private class StickerBuy extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.setMessage("Fetching Results");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(LifeCycle, "StickerBuy");
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String stickerURL = "http://media.example/app/vab_api.php?do=payment_mode&user_id=" + prefs1.getString("id", "") + "&account_type=custom_stickers";
                Log.i(LifeCycle, stickerURL);
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
                Log.i(TAG, contentAsString);
            } catch (IOException e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            if (s != null) {
                Log.i(TAG, "StickersBuy: " + s);
                try {
                    JSONObject parentJsonObject = new JSONObject(s);
                    if (parentJsonObject.has("ResponseCode")) {
                        Log.i(TAG, parentJsonObject.toString());
                        String responseCode = parentJsonObject.getString("ResponseCode");
                        if (responseCode.equalsIgnoreCase("1")) {
                            okClick();
                            MyApplication.getInstance().trackEvent("Sticker fragment", "Custom Sticker after payment", "User" + prefs1.getString("id", ""));
                        } else if (responseCode.equalsIgnoreCase("0")) {
                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet)
                                showCloseInterruptDialog(4);
                            else
                                createDialog();
                        }
                    }

                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Loads the sticker categories, marks the first as the current tab, then fetches the stickers
     * of that first category.
     */
    private class StickerTabList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(LifeCycle, "StickerTabList");
            asyncRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String stickerURL = "http://media.example/app/new_v_api.php?do=Sticker_category";
                Log.v(TAG, "sticker category url: " + stickerURL);
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
                Log.i(TAG, contentAsString);
            } catch (IOException io) {
                Log.i(TAG, "Exception 6 " + io.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;
        }

        @Override
        protected void onPostExecute(String contentAsString) {
            super.onPostExecute(contentAsString);
            if (contentAsString != null) {
                Log.v(TAG, "Stickers: " + contentAsString);
                try {
                    JSONObject parentJsonObject = new JSONObject(contentAsString);
                    if (parentJsonObject.has("ResponseCode")) {
                        String responseCode = parentJsonObject.getString("ResponseCode");
                        if (responseCode.equalsIgnoreCase("1")) {
                            JSONArray childJsonArray = parentJsonObject.getJSONArray("Category_details");
                            for (int i = 0; i < childJsonArray.length(); i++) {
                                JSONObject jsonObject = childJsonArray.getJSONObject(i);
                                StickerFeed sf = new StickerFeed();
                                sf.setStickerTabId(jsonObject.getString("id"));
                                sf.setStickerTabImage(jsonObject.getString("catg_image"));
                                if (i == 0)
                                    sf.setTabCurrentPos(true);
                                else
                                    sf.setTabCurrentPos(false);
                                stickerTabFeed.add(sf);
                            }
                            stickerTabAdapter.notifyDataSetChanged();
                            if (stickerTabFeed.size() > 0)
                                new StickerList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerTabFeed.get(0).getStickerTabId());
                        }
                    }
                } catch (JSONException je) {
                    Log.i(TAG, "Exception 5 " + je.getMessage());
                }
            }
            asyncRunning = false;
        }
    }


    /**
     * Downloads the online sticker into VideoProcess.tempDir under the current time plus the URL's
     * extension; on success the position is worked out as in the Done handler and the file goes to
     * the editor with code 6, while a failure does nothing visible.
     */
    private class DownLoadSticker extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            Integer isFileWriteSuccess = 0;
            Log.i(LifeCycle, "DownloadStickerDoIn");
            localStickerName = "";
            localStickerName = String.valueOf(System.currentTimeMillis()) + getFileExtn(params[0]);
            String downPath = VideoProcess.tempDir + "/" + localStickerName;

            Log.i(TAG, downPath);

            InputStream input = null;
            OutputStream output = null;
            URLConnection connection = null;
            try {

                URL url = new URL(params[0]);

                connection = url.openConnection();
                connection.connect();

                input = new BufferedInputStream(url.openStream(), 8192);

                output = new FileOutputStream(downPath);

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                isFileWriteSuccess = 1;

            } catch (Exception e) {

                isFileWriteSuccess = 0;

                Log.i(TAG, "Exception 2 " + e.getMessage());
            } finally {
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
                if (connection instanceof HttpURLConnection)
                    ((HttpURLConnection) connection).disconnect();
            }

            return isFileWriteSuccess;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result == 1) {
                VideoProcess videoProcess = new VideoProcess();
                VideoProcess.warning = false;
                String position = "";
                if (sPositionChange) {
                    double positionRatio = getActualVideoPositioningRatio();
                    Log.i(TAG, "BeforePositioning : " + xPosition + ":" + yPosition);
                    position = (int) (xPosition * positionRatio) + ":" + (int) (yPosition * positionRatio);
                    Log.i(TAG, "AfterPositioning :" + position);
                } else {
                    position = "10:main_h-overlay_h-10";
                }
                videoProcess.invokeEditorOperation(6, VideoProcess.tempDir + "/" + localStickerName, position);
                MyApplication.getInstance().trackEvent("Sticker fragment", "Sticker Burn After Postioning", "User" + prefs1.getString("id", ""));

            }

        }
    }

    /**
     * Joins maker and model unless the model already starts with the maker, e.g. "abc" and "abc
     * one" give "Abc One", while "abc" and "Z9" give "Abc Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter of each whitespace-separated word, e.g. "4g phone" gives "4G
     * Phone"; null or empty input is returned unchanged.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    /**
     * Fetches the custom-sticker prices: code "1" refills priceList from each "amount_usd" and
     * goes on to the purchase check, code "5" opens the free-trial offer; both check the
     * connection first.
     */
    private class PriceList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.setMessage("Fetching Results");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "StickerBuy");
            String contentAsString = "";
            HttpURLConnection conn = null;
            try {
                String stickerURL = "http://media.example/app/vab_api.php?do=revenue_product&product_name=custom_stickers" + "&user_id=" + prefs1.getString("id", "") + "&check=1";
                Log.i(TAG, stickerURL);
                URL sUrl = new URL(stickerURL);
                conn = (HttpURLConnection) sUrl.openConnection();
                conn.connect();
                contentAsString = utils.responseServer(conn.getInputStream());
                Log.i(TAG, contentAsString);
            } catch (IOException e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return contentAsString;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            if (s != null) {
                Log.i(TAG, "StickersBuy: " + s);
                try {
                    JSONObject parentJsonObject = new JSONObject(s);
                    if (parentJsonObject.has("ResponseCode")) {
                        Log.i(TAG, parentJsonObject.toString());
                        String responseCode = parentJsonObject.getString("ResponseCode");
                        if (responseCode.equalsIgnoreCase("1")) {
                            priceList.clear();
                            JSONArray jArray = parentJsonObject.getJSONArray("price");

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject mJsonObject = jArray.getJSONObject(i);

                                priceList.add(mJsonObject.getString("amount_usd"));
                                Log.e("Price", "" + priceList);
                            }
                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet)
                                showCloseInterruptDialog(2);
                            else
                                new StickerBuy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (responseCode.equalsIgnoreCase("5")) {
                            Boolean isInternet = cn.isConnectingToInternet();
                            Log.e("isInternet", "" + isInternet);
                            if (!isInternet)
                                showCloseInterruptDialog(3);
                            else
                                createDialogFreeTrial();
                        }
                    }

                } catch (JSONException e) {
                }
            }
        }
    }

}
