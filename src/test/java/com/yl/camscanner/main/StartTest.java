/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent within the app's own package and
 * builds it with that launch intent. It then checks which fragment sits in the container before
 * and after each switch button, and saves Home and Utils to PNG files. Native graphics mode is set
 * so that drawing produces real pixels.
 */
package com.yl.camscanner.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.yl.camscanner.R;
import com.yl.camscanner.main.fragment.Scan_F_Home;
import com.yl.camscanner.main.fragment.Scan_F_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: launches the manifest's launcher activity as Android would, draws
 * Home and Utils to target/start-home.png and target/start-utils.png, and switches back to Home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsHomeAndSwitchesToUtilsAndBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving the manifest's launcher entry tests the declared start point, which must be a
        // class loadable by name as an Activity subclass.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertTrue(shown(activity) instanceof Scan_F_Home);
        draw(activity, "start-home.png");

        tap(activity, R.id.btn_utils);
        assertTrue(shown(activity) instanceof Scan_F_Utils);
        draw(activity, "start-utils.png");

        tap(activity, R.id.btn_home);
        assertTrue(shown(activity) instanceof Scan_F_Home);
    }

    private static Object shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The fragment replace commits asynchronously, so the main looper is drained before the
        // container is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void draw(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and if the target folder is missing,
        // FileOutputStream throws and the test fails.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the absolute path so the saved image can be found after the run.
        System.out.println(file.getAbsolutePath());
    }
}
