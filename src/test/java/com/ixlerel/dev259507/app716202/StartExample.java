/*
 * Walks every launcher activity the manifest declares for this package and skips entries whose
 * class is absent from the build. For each one it opens the screen, waits for rows, clicks the
 * first row and waits until the AudioService reports Playing. It then prints the title, each row's
 * texts, the now-playing line and play state. It also saves a PNG of the window and requires the
 * pause button to be visible. The run fails if no screen was opened, or if any screen fails its
 * waits or its check.
 */
package com.ixlerel.dev259507.app716202;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the host: opens every screen of the build from its launcher entry
 * (as the manifest declares them), plays its first station from the stand-in radio server, prints
 * what the screen shows and saves a picture of it in target/start/.
 * Run: mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @AfterClass
    public static void stopServer() {
        ScreenTestSupport.stopServer();
    }

    @Test
    public void openEveryScreenAndPlayItsFirstStation() throws Exception {
        ScreenTestSupport host = new ScreenTestSupport();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Relative to the working directory; the mkdirs result is ignored, so a missing directory
        // only shows later as a "none (...)" picture line.
        File pictures = new File("target/start");
        pictures.mkdirs();
        int opened = 0;
        // Only entries of this package with MAIN and LAUNCHER are found, in the order the package
        // manager returns them.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            String name = entry.activityInfo.name;
            Class<? extends Activity> screen;
            try {
                // Only ClassNotFoundException is caught, so an entry missing from the build is
                // skipped, while one that is not an Activity throws from asSubclass.
                screen = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(name + ": not in the build yet");
                continue;
            }
            // try-with-resources closes each controller, ending that screen before the next one
            // opens.
            try (ActivityController<? extends Activity> controller =
                         Robolectric.buildActivity(screen, new Intent(launcher).setClassName(app, name)).setup()) {
                AppCompatActivity activity = (AppCompatActivity) controller.get();
                RecyclerView rows = activity.findViewById(R.id.recycler);
                // Any row count above zero is enough; rows is effectively final so the lambda can
                // read it.
                host.idleUntil(name + " lists its stations", () -> rows.getChildCount() > 0);
                rows.getChildAt(0).performClick();
                // Looked up for each screen after its first row is clicked.
                AudioService service = host.service(AudioService.class);
                host.idleUntil(name + " plays", () -> service.getState() == AudioService.PlaybackState.Playing);
                View pause = activity.findViewById(R.id.pause);
                System.out.println(activity.getSupportActionBar().getTitle() + " (" + screen.getSimpleName() + ")");
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Each row gets a fresh list, so texts never carry over between rows.
                    System.out.println("  row " + i + ": " + String.join(" | ", texts(rows.getChildAt(i), new ArrayList<>())));
                }
                System.out.println("  now playing: " + ((TextView) activity.findViewById(R.id.track_title)).getText()
                        + "  " + ((TextView) activity.findViewById(R.id.time_current)).getText());
                System.out.println("  play state: " + (pause.getVisibility() == View.VISIBLE ? "pause button shown" : "play button shown")
                        + ", service " + service.getState());
                // The picture is named after the screen's simple class name, so each screen has
                // its own file.
                System.out.println("  picture: " + savePicture(activity, new File(pictures, screen.getSimpleName() + ".png")));
                // Checked after printing, so the output of a failing screen is still shown.
                assertEquals(View.VISIBLE, pause.getVisibility());
                opened++;
            }
        }
        // Counts only screens that passed every check; zero means no launcher entry was found in
        // the build.
        assertTrue("no screen in the build", opened > 0);
    }

    /**
     * Collects non-empty TextView texts depth-first in child order, including text subclasses such
     * as buttons; empty TextViews and other leaf views add nothing.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Draws the window with Robolectric's native graphics; some machines cannot render. */
    private static String savePicture(Activity activity, File file) {
        try {
            View root = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size; a zero width or height makes createBitmap
            // throw, which the catch below turns into the returned line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (Throwable e) {
            return "none (" + e + ")";
        }
    }
}
