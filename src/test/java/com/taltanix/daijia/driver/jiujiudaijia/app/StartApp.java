/*
 * Runs the app from its splash screen under Robolectric with the local API server and follows one
 * screen change. It can then log in and follow one more change. After queued work settles, it
 * prints the reached screen's class and every visible text or hint, depth first. It then draws the
 * window's decor view into a bitmap saved as PNG, using native graphics mode so the drawing
 * produces real pixels. The server is stopped in finally whether the run succeeds or throws.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.LoginActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The start (README): launches SplashActivity under DriverApp with the server stand-in running, follows
 * where it leads (logging in when -Dlogin=account:password is given), prints the screen it reached and
 * what it shows, and writes a PNG of it to target/start.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
            // Empty by default, so without the property the run stays on whatever screen the
            // splash led to.
            String login = System.getProperty("login", "");
            // The account is the text before the first colon and the password is everything after
            // it, so driver:pa:ss logs in driver with pa:ss.
            if (screen instanceof LoginActivity && login.contains(":")) {
                ((EditText) screen.findViewById(R.id.login_account)).setText(login.split(":")[0]);
                ((EditText) screen.findViewById(R.id.login_password)).setText(login.split(":", 2)[1]);
                screen.findViewById(R.id.login_login).performClick();
                // Waits up to ten seconds for the log-in reply to start a screen. peek leaves the
                // intent queued so follow can take it. On timeout, follow returns the log-in
                // screen itself.
                long end = System.currentTimeMillis() + 10000;
                while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                screen = follow(screen);
            }
            // About a second of idling lets replies and timers posted by the final screen update
            // it before it is printed and drawn.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(root);
            // The bitmap takes the decor view's laid-out width and height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } finally {
            server.stop();
        }
    }

    /** Opens the screen the given one started, if it started one. */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        // Loads the class named in the intent's component and opens it with that same intent, so
        // its extras reach the new screen.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void print(View view) {
        // Views that are not visible are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Prints the text, or the hint in brackets when the text is empty. An empty field with
            // hint Password prints [Password], and a view with neither prints nothing.
            if (text.length() > 0 || hint != null) {
                System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
