/*
 * Runs the app's start-up path headless: main starts the local school backend, runs the start test
 * through JUnitCore, prints each failure's trace and exits with 0 on success or 1 on any failure.
 * The test builds MainActivity, takes the Intent it fired and builds that activity with the same
 * Intent. It then drains the main looper, prints every visible text and renders the window into a
 * PNG. printTexts walks the view tree depth-first.
 */
package com.example.baoguangtiyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the backend replacement, then the launcher activity under Robolectric, followed to the screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        school.SchoolServer.start();
        // runClasses honours the class annotations, so the test runs under Robolectric with the
        // backend started on the line above.
        Result r = JUnitCore.runClasses(AppStart.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity only routes, and the Intent it started names the screen to follow; if it
        // started none, next is null and the following line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work posted to the main looper during setup, such as UI updates from background
        // callbacks, before the tree is read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The window is sized by the Config qualifiers, 360x640 dp at xhdpi (density 2), so
        // 720x1280 px; NATIVE graphics mode lets draw fill a real bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot system property can override the default path target/screen.png; mkdirs
        // creates the folder before the stream opens.
        File out = new File(System.getProperty("screenshot", "target/screen.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("png: " + out.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field falls back to its hint so input boxes still print what they ask for;
            // a view with neither prints nothing.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                System.out.println("  " + s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
