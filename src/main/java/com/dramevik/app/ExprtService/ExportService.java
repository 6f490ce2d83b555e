/*
 * Downloads remote videos to local files and, for a list of clips, scales each clip with FFmpeg
 * and joins them into one MP4, posting progress and result notifications. A single-URL request is
 * a plain download. A list is handled as a chain of steps. Each MyDownloader finishes and calls
 * downLoadData, which starts the next download or hands over to procsListVideo. procsListVideo and
 * the onFinish handler in execFFmpegBinary then call each other clip by clip until the merge runs.
 * Fields such as positionList, processList, prcIndex, frmPath, toPath, prcComplete and targetPath
 * carry state between these steps, so only one download or FFmpeg command may be in flight at a
 * time.
 */
package com.dramevik.app.ExprtService;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dramevik.app.R;
import com.dramevik.app.activities.ShareActivity;
import com.dramevik.app.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class ExportService extends Service {


    /**
     * Remote URLs of the clips to merge, taken from the "expoVideoList" extra; its size decides
     * when downloading ends and scaling begins.
     */
    ArrayList<String> exportFileList = new ArrayList<>();
    /**
     * Index in exportFileList of the clip now downloading; MyDownloader's onPostExecute advances
     * it, and it is also part of each temp file name.
     */
    int positionList = 0;
    /**
     * Local paths of downloaded clips in download order; reNameFile may replace an entry with its
     * .mp4 path, and the merge reads inputs in this order.
     */
    ArrayList<String> processList = new ArrayList<>();
    int proVideoCount = 0, prcBool = 0, prcIndex = 0;
    /**
     * Source and output of the scale command in flight; processOption sets them and onFinish reads
     * them back, so only one scale may run at a time.
     */
    String frmPath = "", toPath = "";
    FFmpeg proFfmpeg;
    /**
     * False while clips are being scaled, true once the merge command is built; onFinish uses it
     * to tell the two stages apart.
     */
    Boolean prcComplete = false;
    File exportDir, compilDir;
    SharedPreferences prefs1;
    SharedPreferences.Editor editor;
    /**
     * Final output path, either the single download's file or the merged MP4; it goes into the
     * share notification and is saved under "VideoPath".
     */
    String targetPath;
    /**
     * Every export notice posts under id, so each new notice replaces the previous one in the
     * status bar.
     */
    int id = 12, ids = 13;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs1 = PreferenceManager.getDefaultSharedPreferences(ExportService.this.getApplicationContext());
        editor = prefs1.edit();
        mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(getApplicationContext());

        Log.i("ExportService", "Start");
        //export video
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // With storage mounted, temp clips go in a CompilTemp subfolder of this folder;
            // otherwise both this and compilDir fall back to the cache dir and are one folder.
            exportDir = new File(Environment.getExternalStorageDirectory(), "/testifyDir/Export");

        } else {
            exportDir = getCacheDir();

        }
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // compiled video create
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            compilDir = new File(Environment.getExternalStorageDirectory(), "/testifyDir/Export/CompilTemp");

        } else {
            compilDir = getCacheDir();

        }
        if (!compilDir.exists()) {
            compilDir.mkdirs();
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ExportService", "onStartCommand");
        // A null intent comes when the system restarts a killed service; there is nothing to
        // export then, so it stops and asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Boolean singleVideo = intent.getBooleanExtra("singleVideo", false);
        // True means a plain download of one URL into exportDir; false means the list is
        // downloaded, scaled and merged.
        if (singleVideo) {
            String sVideoURl = intent.getStringExtra("sVideoUrl");
            Log.i("ExportService", "SingleURL : " + sVideoURl);
            new SingleDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{sVideoURl});
        } else {
            mBuilder.setContentTitle("Export in progress.").setContentText("This may take some time")
                    .setSmallIcon(R.anim.anim_notify);
            mNotifyManager.notify(id, mBuilder.build());
            // The list must hold at least one URL because get(0) is read at once; only that first
            // download starts here, and each finished one starts the next.
            exportFileList = intent.getStringArrayListExtra("expoVideoList");
            new MyDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{exportFileList.get(0)});
        }


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Downloads one URL straight into the export folder and posts the done or failed notice; the
     * result string is "1" on success and "0" on any exception.
     */
    public class SingleDownloader extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            mBuilder.setContentTitle("Export in progress.").setContentText("This may take some time")
                    .setSmallIcon(R.anim.anim_notify);
            mNotifyManager.notify(id, mBuilder.build());

        }


        @Override
        protected String doInBackground(String... f_url) {
            Log.i("ExportService", "doInBackground");

            String fileExten = getFileExtn(f_url[0]);
            // Name is TEV_, then Unix seconds, then the URL's extension, e.g. TEV_1000.mp4 for a
            // .../clip.mp4 URL fetched at second 1000.
            String exportPath = exportDir + "/TEV_" + String.valueOf(System.currentTimeMillis() / 1000) + fileExten;
            Log.i("ExportService", "exportPath: " + exportPath);
            // Kept in the field so onPostExecute, on the main thread, can put it in the
            // notification.
            targetPath = exportPath;
            String doData;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(exportPath);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                return "1";
            } catch (Exception e) {
                stopSelf();
                doData = "0";
                Log.e("ExportService: ", String.valueOf(e.getMessage()));
            } finally {
                // Closing again in finally covers the failure path; a stream may still be null if
                // the failure came before it was opened.
                Utils.closeQuietly(output);
                Utils.closeQuietly(input);
            }
            return doData;

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.i("ExportService", "onPostExecute");
            if (result.equalsIgnoreCase("1")) {

                Intent i1 = new Intent(getApplicationContext(), ShareActivity.class);
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i1.putExtra("VideoPath", "file://" + targetPath);
                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 111, i1, Intent.FLAG_ACTIVITY_NEW_TASK);
                editor.putString("VideoPath", "" + targetPath);
                editor.commit();
                mBuilder.setContentTitle("Done export").setContentIntent(pi)
                        .setContentText("your video exported in Export").setSmallIcon(R.drawable.notify_logo);
                mNotifyManager.notify(id, mBuilder.build());


            } else {
                mBuilder.setContentTitle("Export failed!!").setContentText("something went wrong!!")
                        .setSmallIcon(R.drawable.notify_logo);
                mNotifyManager.notify(id, mBuilder.build());
            }
            // Stops on both outcomes, since a single download needs no further step.
            stopSelf();
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Records a finished download and picks the next step by comparing pos with the list size.
     * Below the size, it downloads the URL at pos. Equal to the size, every clip is local and
     * scaling starts at index 0. Above it, the service stops. It always returns false. Example
     * with two URLs: after clip 0, pos 1 starts clip 1; after clip 1, pos 2 equals the size and
     * scaling begins.
     */
    private boolean downLoadData(String pathVideo, int pos, String localPath) {

        Log.i("ExportService", "downLoadData:: PathVideo:>" + pathVideo + " Position:" + pos);

        // Added before branching so the last clip is already in processList when scaling starts.
        processList.add(localPath);
        if (exportFileList.size() > pos) {
            new MyDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{pathVideo});
        } else if (exportFileList.size() == pos) {
            procsListVideo(0);
        } else {
            Log.i("ExportService", "service Stopped at Position=" + pos);
            Log.i("ExportService", "All Video Download Complete");
            stopSelf();
        }

        return false;
    }


    /**
     * Downloads one clip of the list into compilDir and returns {local path, "1" or "0"}; its
     * onPostExecute moves the chain on to the next clip.
     */
    public class MyDownloader extends AsyncTask<String, Void, String[]> {


        @Override
        protected String[] doInBackground(String... f_url) {
            {
                Log.i("ExportService", "doInBackground");
                String fileExten = getFileExtn(f_url[0]);
                String[] doData = new String[2];
                // The clip's place in the list keeps two downloads within the same second apart.
                String exportPath = compilDir + "/TEF_" + positionList + "_" + String.valueOf(System.currentTimeMillis() / 1000) + fileExten;
                Log.i("ExportService", "exportPath: " + exportPath);
                // The path is stored before downloading so a failure can still delete the partly
                // written file.
                doData[0] = exportPath;
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // download the file
                    input = new BufferedInputStream(url.openStream(), 8192);
                    output = new FileOutputStream(exportPath);
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    doData[1] = "1";

                    return doData;
                } catch (Exception e) {
                    doData[1] = "0";
                    Log.e("ExportService: ", String.valueOf(e.getMessage()));
                } finally {
                    Utils.closeQuietly(output);
                    Utils.closeQuietly(input);
                }

                return doData;
            }


        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            Log.i("ExportService", "onPostExecute");
            if (result[1] == "1") {
                positionList++;
                if (exportFileList.size() > positionList) {
                    downLoadData(exportFileList.get(positionList), positionList, result[0]);
                } else {
                    // Here positionList equals the list size, so downLoadData starts scaling and
                    // does not use this URL.
                    downLoadData(exportFileList.get(0), positionList, result[0]);
                }
            } else {
                mBuilder.setContentTitle("Export failed!!").setContentText("something went wrong!!")
                        .setSmallIcon(R.drawable.notify_logo);
                mNotifyManager.notify(id, mBuilder.build());
                // A failed clip ends the whole export: the clips already downloaded and this
                // clip's partial file are deleted.
                for (String clip : processList) {
                    new File(clip).delete();
                }
                new File(result[0]).delete();
                stopSelf();
            }

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ExportService", "service stopped");
    }

    /**
     * Scales the clip at proPos or, once proPos equals the number of clips, joins them all into
     * one MP4 in exportDir. It is first called with 0 after the downloads end, then from onFinish
     * with each next index.
     */
    private boolean procsListVideo(int proPos) {
        proFfmpeg = FFmpeg.getInstance(getApplicationContext());

        if (processList.size() > proPos) {
            Log.i("ExportService", "Processing Video : " + proPos);
            processOption("SC", processList.get(proPos));

        } else if (processList.size() == proPos) {
            Log.i("ExportService", "All Video Process Finish");
            prcComplete = true;
            loadFFmpeg();
            String vList = " ";
            // Uses a millisecond timestamp here, unlike the seconds used for single downloads.
            targetPath = exportDir + "/TEV_" + String.valueOf(System.currentTimeMillis()) + ".mp4";
            for (String vPaths : processList) {

                // Builds one input per clip, e.g. " -i a.mp4 -i b.mp4 "; the leading and trailing
                // spaces keep it apart from "-y" and "-strict".
                vList = vList + "-i " + vPaths + " ";
            }
            // concat's n must equal the number of -i inputs, and v=1:a=1 expects one video and one
            // audio stream per clip. Output is re-encoded as 25 fps MPEG-4 at 256k, with 48000
            // bit/s stereo audio at 22050 Hz.
            String mCmd = "-y" + vList + "-strict experimental -filter_complex concat=n=" + processList.size() + ":v=1:a=1 -r 25 -vcodec mpeg4 -b 256k -ab 48000 -ac 2 -ar 22050 " + targetPath;
            Log.i("ExportService", "Merge Command: " + mCmd);
            execFFmpegBinary(mCmd);

        }


        return false;
    }

    /**
     * Builds an FFmpeg command for an action code and runs it; frmPath and toPath are set first so
     * onFinish can find them. procsListVideo only passes "SC".
     */
    private void processOption(String actionCode, String localPath) {
        Log.i("ExportService", "processOption " + actionCode);

        loadFFmpeg();

        String command = actionCode;
        String resol1 = "480:480:x:y";
        frmPath = localPath;
        // A fresh random output path for each call.
        toPath = getVidRandomName();
        switch (actionCode) {

            //compress video
            case "CC":
                command = "-i " + frmPath + " -filter:v crop=" + resol1 + " -strict -2 " + getVidRandomName();
                break;
            //scale video
            case "SC":
                // Scales to 720x720 with the same encoding settings the merge uses, so every clip
                // enters concat with a matching size and format; -y overwrites toPath if it
                // exists.
                command = "-y -i " + frmPath + " -strict experimental -s 720x720 -r 25 -vcodec mpeg4 -b 256k -ab 48000 -ac 2 -ar 22050 " + toPath;
                break;
            //merge video
            case "MG":
                command = "-y -i /sdcard/videokit/123in.mp4 -i /sdcard/videokit/1234in.mp4 -strict experimental -filter_complex concat=n=2:v=1:a=1 -r 25 -vcodec mpeg4 -b 256k -ab 48000 -ac 2 -ar 22050 /sdcard/videokit/outTTT.mp4";
                break;
            // An unknown code leaves command equal to the code itself.
            default:
                break;
        }
        Log.i("ExportService", command);
        execFFmpegBinary(command);


    }

    /**
     * Asks the library to load its binary before each command; a load failure or an unsupported
     * device is only logged, and the caller still runs the command afterwards.
     */
    private void loadFFmpeg() {

        try {
            proFfmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.e("onloadFailure", "failure");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.i("ExportService", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Runs a command, and its onFinish moves the export on: during scaling to the next clip, after
     * the merge to the final notice.
     */
    private void execFFmpegBinary(final String command) {
        try {
            proFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // Set by onFailure so onFinish, which follows either outcome, knows which one
                // happened.
                boolean failed = false;

                @Override
                public void onFailure(String s) {
                    failed = true;
                    Log.e("onFailure", s);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("onSuccess", s);

                }

                @Override
                public void onProgress(String s) {
                    Log.e("onProgress", s);
                }

                @Override
                public void onStart() {
                    Log.e("onStart", "start");
                }

                @Override
                public void onFinish() {
                    Log.e("ExportService", "FInish");

                    // Before the merge, each successful finish moves the scaled output onto the
                    // downloaded clip's path; then it moves on to the next clip.
                    if (!prcComplete) {

                        // A failed scale deletes any partial output and leaves the downloaded clip
                        // in processList unchanged; either way the next index is processed, so one
                        // bad clip does not stop the merge.
                        if (!failed) {
                            reNameFile(frmPath, toPath, prcIndex);
                        } else {
                            new File(toPath).delete();
                        }
                        prcIndex++;
                        procsListVideo(prcIndex);
                    } else if (failed) {
                        mBuilder.setContentTitle("Export failed!!").setContentText("something went wrong!!")
                                .setSmallIcon(R.drawable.notify_logo);
                        mNotifyManager.notify(id, mBuilder.build());
                        stopSelf();
                    } else {

                        // Same success handling as a single download: share link, saved path, then
                        // stop.
                        Intent i1 = new Intent(getApplicationContext(), ShareActivity.class);
                        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i1.putExtra("VideoPath", "file://" + targetPath);
                        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 111, i1, Intent.FLAG_ACTIVITY_NEW_TASK);
                        editor.putString("VideoPath", "" + targetPath);
                        editor.commit();
                        mBuilder.setContentTitle("Done export").setContentIntent(pi)
                                .setContentText("your video exported in Export").setSmallIcon(R.drawable.notify_logo);
                        mNotifyManager.notify(id, mBuilder.build());
                        Log.i("ExportService", "VideoMerging Complete");
                        stopSelf();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            mBuilder.setContentTitle("Export failed!!").setContentText("something went wrong!!")
                    .setSmallIcon(R.drawable.notify_logo);
            mNotifyManager.notify(id, mBuilder.build());
        }
    }


    private String getFileExtn(String url) {

        // The result includes the dot: ".../clip.mp4" gives ".mp4". A last path part with no dot
        // gives an empty string.
        if (url.lastIndexOf(".") < url.lastIndexOf("/")) {
            return "";
        }
        return url.substring(url.lastIndexOf("."), url.length());
    }

    /**
     * Returns a random numeric .mp4 name in compilDir's parent, e.g.
     * .../testifyDir/Export/123456.mp4 when storage is mounted. nextInt(999999999) gives 0 to
     * 999999998, so the number runs from 9999 to 1000009997, within int range.
     */
    private String getVidRandomName() {

        {
            Random rn = new Random();
            int range = 999999999;
            int randomNum = rn.nextInt(range) + 9999;
            String randomName = String.valueOf(randomNum);

            String proPath = new File(compilDir.getAbsolutePath()).getParent() + "/" + randomName + ".mp4";
            return proPath;

        }


    }

    /**
     * Puts the scaled output where the downloaded clip was, keeping its base name but forcing
     * .mp4. Example: for TEF_0_42.mov, the .mov is deleted, the scaled file is renamed to
     * TEF_0_42.mp4 and processList[index] becomes that path. A clip with no extension gets .mp4
     * appended.
     */
    private void reNameFile(String fromPath, String toPath, int index) {
        Log.i("ExportService", "reNameFile");
        String tempPath = fromPath;
        String extn = getFileExtn(fromPath);
        File tempFile;
        if (!extn.equalsIgnoreCase(".mp4")) {
            tempPath = tempPath.substring(0, tempPath.length() - extn.length()) + ".mp4";
            tempFile = new File(tempPath);
            processList.set(index, tempPath);
        } else {
            tempFile = new File(tempPath);
        }


        File newName = new File(toPath);
        File oldName = new File(fromPath);
        // The original is deleted first; for a .mp4 clip, its path is the rename target itself.
        Boolean isDeleted = oldName.delete();

        // Both results are only logged, not acted on.
        Boolean isRename = newName.renameTo(tempFile);
        if (isRename) {
            Log.i("ExportService", "reNameFile success");
        }
        if (isDeleted) {
            Log.i("ExportService", "reDeleteFile success");
        }
    }

}
