/*
 * A standalone main starts an ApiServer, passes its URL to the app and runs Run under Robolectric,
 * printing failure traces and exiting with 0 or 1. Run opens the launcher activity and then uses
 * follow to keep opening every activity the app starts, so current is always the screen reached
 * last. The optional steps accept the first-start popup and log in through the login form before
 * the result is recorded. The texts of a showing popup and then of the screen are printed
 * depth-first, and the screen with the popup drawn over it is written as a PNG.
 */
package com.alneren.android.pynoo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would (README): the stand-in API server on 127.0.0.1, then the launcher
 * activity under Robolectric's native graphics; prints the visible text of the screen it reaches and
 * writes target/start.png. -Dsteps=accept,login takes the first-start consent and logs in.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer().start();
        // A system property carries the URL because Run's application lives in Robolectric's own
        // class loader, where static fields set here are not seen.
        System.setProperty("pynoo.api.url", server.url());
        server.proxyPictureHosts();
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit code lets a script tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start itself, run by Robolectric (not a test: surefire does not pick this name up). */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        /**
         * Replaced by open each time follow reaches a new screen; every step and the final print
         * use it.
         */
        private Activity current;

        @Test
        public void start() throws Exception {
            List<String> steps = new ArrayList<>();
            // An absent property gives a single empty step, which matches nothing; "accept, login"
            // gives "accept" and "login" after trimming.
            for (String step : System.getProperty("steps", "").split(",")) {
                steps.add(step.trim());
            }
            launch();
            if (steps.contains("accept")) {
                // The consent popup must already be showing here, or getContentView is called on
                // null.
                popup().getContentView().findViewById(R.id.rl_ok).performClick();
                follow();
            }
            if (steps.contains("login")) {
                ((EditText) current.findViewById(R.id.etUserNameForLogin)).setText("shopowner");
                ((EditText) current.findViewById(R.id.etPasswordForLogin)).setText("123456");
                current.findViewById(R.id.tvLoginForLogin).performClick();
                follow();
            }
            PopupWindow popup = popup();
            // The latest popup may have been dismissed, so only a showing one is printed.
            boolean popupShown = popup != null && popup.isShowing();
            System.out.println("== " + current.getClass().getSimpleName() + (popupShown ? " with a popup" : ""));
            printTexts(popupShown ? popup.getContentView() : null);
            printTexts(current.getWindow().getDecorView());
            screenshot(current.getWindow().getDecorView(), new File("target/start.png"));
        }

        private void launch() {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // follow runs right after, since the launcher may pass on to another screen at once.
            open(intent);
            follow();
        }

        @SuppressWarnings("unchecked")
        private void open(Intent intent) {
            try {
                // The activity class comes from the intent's component, so an intent without one
                // fails here.
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // visible() and the focus change make the activity drawn and focused, as on a
                // phone, so isShown and draw give what the user would see.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
                controller.windowFocusChanged(true);
                current = controller.get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Lets the screen settle (HTTP answers, timers) and follows the screens it starts. */
        private void follow() {
            // Each round moves the looper clock 100 ms, for timers, and sleeps 25 ms of real time,
            // for HTTP threads.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                try {
                    Thread.sleep(25);
                } catch (InterruptedException ignored) {
                }
                // Starts through the application are checked first, then those of the current
                // activity.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(current).getNextStartedActivity();
                }
                // Intents for other packages are consumed but never opened, so current stays on
                // the app's screen.
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    open(next);
                    // Resetting the counter gives the new screen the full 40 rounds, at least 4 s
                    // of looper time, to settle in turn.
                    i = 0;
                }
            }
        }

        private static PopupWindow popup() {
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }

        private static void printTexts(View view) {
            // isShown is false when this view or any parent is not visible, so hidden branches are
            // skipped whole.
            if (view == null || !view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    System.out.println(text.toString().trim());
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static void screenshot(View view, File file) throws Exception {
            // createBitmap rejects a zero width or height, so an unlaid view still gives a 1x1
            // image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill gives transparent areas of the window a plain background in the PNG.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            PopupWindow popup = popup();
            if (popup != null && popup.isShowing()) {
                // The popup's content is drawn at the canvas origin, not at its position on
                // screen.
                popup.getContentView().draw(canvas);
            }
            // Creates the target directory when it does not exist yet.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getPath());
        }
    }
}
