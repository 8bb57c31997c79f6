/*
 * Builds and resumes each activity the package manager resolves for the launcher intent. It then
 * lets the main looper run for about a second, draws the window's decor view into a bitmap and
 * saves it as a PNG named after the activity class. Nothing is asserted, so the run fails only if
 * an activity or the file writing throws.
 */
package com.mivorio.dev518376.app526584;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric, the Android host here: each launcher entry of the manifest is
 * started through the activity lifecycle and a screenshot of it written to target/screenshots/.
 * Run by the README's start command (mvn test -Dtest=StartApp), not by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app's own launcher entries, so nothing from other
        // packages is started.
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        File folder = new File("target/screenshots");
        folder.mkdirs();
        for (ResolveInfo entry : entries) {
            // asSubclass makes an entry whose class is not an Activity fail here with
            // ClassCastException.
            Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // The intent names the entry's class explicitly while keeping the launcher's action
            // and category.
            Activity activity = Robolectric.buildActivity(screen, new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
            // Twenty rounds of idling, 50 ms apart, give background work such as decoding up to a
            // second to post its results before the picture is taken.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View decor = activity.getWindow().getDecorView();
            // A decor view with zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File picture = new File(folder, screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + entry.activityInfo.name + ": " + picture.getAbsolutePath());
        }
    }
}
