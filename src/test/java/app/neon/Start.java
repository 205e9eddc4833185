/*
 * When run as a program, main hands this class to JUnit so that Robolectric can build an Android
 * environment, then exits with the number of failures, zero on success. The single test finds the
 * launcher activity through the package's launch intent instead of naming it, then starts it and
 * waits for the images to load. It draws the decor view into a bitmap saved as PNG and prints each
 * adapter entry with its position.
 */
package app.neon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the launcher activity under Robolectric, lets it settle,
 * writes target/screen.png and prints the grid's entries. Not a test; the test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is the failure count, so scripts can treat any nonzero value as a failed
        // run.
        System.exit(result.getFailureCount());
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest's launcher entry, so the run follows whichever
        // activity the manifest launches.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        NeonFragment fragment = (NeonFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Glide decodes on its own threads and hands the thumbnails to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        // Setup has laid out the decor view, so its size is the window's. NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the run needs a target folder in the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/screen.png");
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            System.out.println(i + ": " + fragment.adapter.getItem(i));
        }
    }
}
