// Stand-in for libffmpeg's FFmpeg (com.github.hiteshsondhi88.libffmpeg: execute(String, handler)
// and execute(String[], handler)), which is not served. Instead of the Android-built binary it runs
// the machine's own `ffmpeg` (Debian's package, found on PATH) with the command's arguments, one
// command at a time, on a background thread, and reports through the handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /** Nothing to unpack: reports onSuccess if ffmpeg is on PATH, else onFailure; then onFinish. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean found = findBinary() != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found) handler.onSuccess();
                else handler.onFailure();
                handler.onFinish();
            }
        });
    }

    /** Runs ffmpeg with cmd split at spaces (runs of spaces count as one), as execute(String[], handler). */
    public void execute(String cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        String trimmed = cmd.trim();
        execute(trimmed.isEmpty() ? new String[0] : trimmed.split(" +"), handler);
    }

    /**
     * Runs ffmpeg with the arguments cmd. Reports onStart, then onProgress for each output line,
     * then onSuccess or onFailure by the exit code, then onFinish.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            running = true;
        }
        final List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // Nothing is typed in: a question from ffmpeg (e.g. overwrite?) reads end of input.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    reader.close();
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.toString());
                    success = false;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    output.append(e.toString());
                    success = false;
                }
                running = false;
                final String result = output.toString();
                final boolean ok = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) handler.onSuccess(result);
                        else handler.onFailure(result);
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    private static File findBinary() {
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, BINARY);
            if (file.isFile() && file.canExecute()) return file;
        }
        return null;
    }
}
