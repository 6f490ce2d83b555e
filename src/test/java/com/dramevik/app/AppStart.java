package com.dramevik.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevik.app.activities.SplashScreenActivity;
import com.dramevik.server.AppServer;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the server replacement, then the app from its launcher screen under Robolectric,
 * following each screen the app starts and running the services it starts. For each screen it prints
 * the class and visible texts and writes target/screens/NN-ClassName.png. Run it with: mvn test -Dtest=AppStart [-Dlogin=id=1,activeScreen=5]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Does the device's part: the installed app has a signing certificate, as on a phone;
     * starts the server replacement and points the JVM's proxy setting at it.
     */
    public static AppServer startServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dramevik.app").signatures = new Signature[]{new Signature("0a0b")};
        AppServer server = AppServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** The server replacement, started and stopped around each test as a JUnit rule. */
    public static class Server extends ExternalResource {
        public AppServer server;

        @Override
        protected void before() throws Exception {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** A call to the server replacement as another device makes it: "script?do=...&...". */
    public static String call(String query) throws Exception {
        try (InputStream in = new URL("http://sampleapp.example/sample_api/" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper for the given time, letting background tasks post back. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Saves a login as the app keeps it: "id=1,activeScreen=5" (numbers for activeScreen, strings for the rest). */
    public static void saveLogin(String login) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String pair : login.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals("activeScreen")) editor.putInt(kv[0], Integer.parseInt(kv[1]));
            else if (kv[0].equals("FBlogin")) editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            else editor.putString(kv[0], kv[1]);
        }
        editor.commit();
    }

    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        AppServer server = startServer();
        saveLogin(System.getProperty("login", ""));
        Application app = RuntimeEnvironment.getApplication();
        Intent next = new Intent(app, SplashScreenActivity.class);
        for (int n = 1; next != null && n <= 5; n++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
                if (service.getComponent() != null) Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            run(5000);
            String name = String.format("%02d-%s", n, cls.getSimpleName());
            System.out.println("screen " + name + ": " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
            screenshot(activity, new File("target/screens/" + name + ".png"));
            next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }
}
