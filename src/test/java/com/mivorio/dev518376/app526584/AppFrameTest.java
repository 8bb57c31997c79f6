/*
 * Robolectric tests of the shared screen frame: the action bar's title, visibility and Up arrow,
 * and where Up leads. The first test asks the package manager for this package's launcher entries,
 * builds each one, and checks that it shows its manifest label as the title with no Up arrow. The
 * second builds the pager screen, presses Up, and checks which screen is started and how.
 */
package com.mivorio.dev518376.app526584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the Up arrow from the action bar's display-option bits, masking out
     * DISPLAY_HOME_AS_UP.
     */
    private static boolean showsUp(AppCompatActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void theLauncherStartsTheTwoTopScreensWithoutUp() throws Exception {
        // The launcher query is limited to this package, so only the app's own entry screens are
        // listed.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> screens = new ArrayList<>();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            screens.add(entry.activityInfo.name);
            AppCompatActivity screen = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(AppCompatActivity.class)).setup().get();
            assertEquals(entry.loadLabel(app.getPackageManager()).toString(), screen.getSupportActionBar().getTitle().toString());
            assertTrue(screen.getSupportActionBar().isShowing());
            assertFalse(showsUp(screen));
        }
        // The entries must come back in exactly this order, so adding a launcher activity or
        // reordering the manifest breaks this assertion.
        assertEquals(Arrays.asList(Gallery72231.class.getName(), Website646089.class.getName()), screens);
    }

    @Test
    public void upFromThePagerReturnsToTheGrid() {
        Gallery72231_Content pager = Robolectric.buildActivity(Gallery72231_Content.class).setup().get();
        assertTrue(showsUp(pager));

        shadowOf(pager).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(pager).getNextStartedActivity();
        assertEquals(Gallery72231.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings back the existing grid instead of stacking a new one, and the pager
        // must finish itself so it does not stay under the grid.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(pager.isFinishing());
    }
}
