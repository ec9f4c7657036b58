/*
 * Drives the app headlessly under Robolectric. The launch path and runMain differ in who runs the
 * app's code. The launch path does everything on the test thread, advancing the paused main looper
 * explicitly. runMain runs a class's static main on a daemon thread while the test thread keeps
 * advancing the main looper, so work posted to it still runs.
 */
package com.caltefen.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltefen.www.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: not a test (surefire's default run leaves it out), but the host's
 * part of starting the app. Robolectric builds DemoApp, this launches HomeActivity as Android's
 * launcher would, grants what the app asks for, prints the texts on screen and saves a PNG of the
 * screen to target/screens/home.png. With -Dstart.main=CLASS it runs that class's main() in the
 * host for -Dstart.seconds (10 by default), printing the log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's Log output to the console, so the app's logging appears in the run.
        ShadowLog.stream = System.out;
        String main = System.getProperty("start.main", "");
        // An empty property, which is the default, selects the launch path.
        if (!main.isEmpty()) {
            runMain(main, Integer.getInteger("start.seconds", 10));
            return;
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
        // setup() drives create, start, postCreate, resume and visible, so the window is attached
        // and laid out before drawing.
        Activity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Only the most recent permission request is granted; when there was none, the empty array
        // grants nothing.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? new String[0]
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Advances the main looper's clock by one second, so delayed tasks posted during startup
        // run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        File png = new File("target/screens/home.png");
        png.getParentFile().mkdirs();
        // Sized from the decor view's laid-out dimensions; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown checks this view and all its ancestors, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void runMain(String main, int seconds) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                // Passing null to invoke works because main is static. The cast to Object passes
                // the empty array as main's single argument instead of spreading it as varargs.
                Class.forName(main).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // As a daemon thread, it lets the JVM exit even if main never returns.
        thread.setDaemon(true);
        thread.start();
        // The long literal keeps the product in long arithmetic; the default of 10 seconds gives
        // 10000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // The main looper runs only when this thread idles it. Each 100 ms step advances it,
            // then sleeps in real time so the background thread can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
