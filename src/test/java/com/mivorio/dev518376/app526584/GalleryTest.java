/*
 * Robolectric tests of the gallery grid, the photo pager, and the wallpaper and share flows, all
 * run against the three bundled photo assets. Before each test, setUp grants storage write access
 * and installs a media store that records the file paths it is given. startGrid waits until the
 * recycler holds all three cells, and helpers read page fragments through the pager adapter and
 * unwrap chooser intents. Wallpaper tests check the bytes copied into an album folder under public
 * Pictures against the asset bytes, along with the media row ids and the intents that are started.
 */
package com.mivorio.dev518376.app526584;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The three bundled photos in grid order: cell i shows photo i+1, as the wallpaper and share
     * tests assume.
     */
    private static final String PHOTO_1 = "Gallery72231/gallery_0/photo_1.jpg";
    private static final String PHOTO_2 = "Gallery72231/gallery_0/photo_2.jpg";
    private static final String PHOTO_3 = "Gallery72231/gallery_0/photo_3.jpg";
    /**
     * Content URI prefix of the asset provider; appending an asset path names that asset, as the
     * share test checks.
     */
    private static final String ASSET_PROVIDER = "content://com.mivorio.dev518376.app526584.provider.FileAssetProvider/";
    /**
     * Choice indexes handed to TestSupport.longPressAndChoose for the wallpaper and share
     * context-menu entries.
     */
    private static final int WALLPAPER = 0;
    private static final int SHARE = 1;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the wallpaper flow copies photos into; tests read its files and, after a refusal,
     * check that it was never made.
     */
    private final File album = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Ice Cream Wallpapers");
    /**
     * Records the paths inserted into the media store; a path's list index plus one is its row id
     * in the returned URI, as the wallpaper test shows.
     */
    private TestSupport.PathMediaStore mediaStore;

    @Before
    public void setUp() {
        // Granted up front so the wallpaper copy runs without a prompt; the refusal test denies it
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mediaStore = TestSupport.PathMediaStore.install();
    }

    private Gallery72231 startGrid() throws InterruptedException {
        Gallery72231 grid = Robolectric.buildActivity(Gallery72231.class).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Thumbnails and cells arrive asynchronously, so this waits until all three cells are laid
        // out before any test touches them.
        TestSupport.idleUntil(() -> recycler.getChildCount() == 3);
        return grid;
    }

    /**
     * getChildAt counts laid-out children, which matches adapter position here only because all
     * three cells fit on screen.
     */
    private static View cell(Gallery72231 grid, int position) {
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
    }

    private static PhotoViewerFragment page(Gallery72231_Content pager, int position) {
        // Reads the page fragment that the adapter holds a reference to at that position; the page
        // must already have been created.
        return (PhotoViewerFragment) pager.pagerAdapter.fragmentRefs.get(position).get();
    }

    /**
     * Checks that the started intent is a chooser and returns the intent it wraps.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Reads the whole stream into memory and closes it, so callers can pass a freshly opened
     * stream.
     */
    private static byte[] bytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    private byte[] asset(String path) throws IOException {
        return bytes(app.getAssets().open(path));
    }

    /** The comment in onCreate: 1920x1080 gives 6 columns of 320 px. */
    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void gridShowsAThumbnailInEachCellSizedFromTheDisplay() throws InterruptedException {
        Gallery72231 grid = startGrid();
        RecyclerView recycler = grid.findViewById(R.id.recycler);

        assertEquals(6, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Every cell must have a 320 px wide thumbnail with a drawable set and its tag cleared,
        // not just a drawable that happened to appear.
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = cell(grid, i).findViewById(R.id.thumbnail);
            TestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
            assertEquals(320, thumbnail.getLayoutParams().width);
            assertNotNull(thumbnail.getDrawable());
            assertNull(thumbnail.getTag());
        }
        // The content ad layout stays hidden in this setup.
        assertEquals(View.GONE, grid.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void tapOpensThePagerOnThatPhotoAndSwipingShowsTheOthers() throws InterruptedException {
        Gallery72231 grid = startGrid();
        // Robolectric records the start but does not launch it, so the recorded intent is built
        // into a real pager below.
        cell(grid, 1).performClick();
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery72231_Content.class.getName(), opened.getComponent().getClassName());

        Gallery72231_Content pager = Robolectric.buildActivity(Gallery72231_Content.class, opened).setup().get();
        // The pager opens on the tapped position, 1.
        assertEquals(1, pager.pager.getCurrentItem());
        View second = page(pager, 1).getView();
        assertEquals("Green square", ((TextView) second.findViewById(R.id.title)).getText().toString());
        // Captions start hidden unless saved state says otherwise.
        assertEquals(View.GONE, second.findViewById(R.id.title).getVisibility());
        ImageView photo = second.findViewById(R.id.photo);
        TestSupport.idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());

        // Idling the main looper after the switch lets the pager create page 2's view before it is
        // read.
        pager.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View third = page(pager, 2).getView();
        assertEquals("Blue triangle", ((TextView) third.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue triangle on pale blue.", ((TextView) third.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.GONE, third.findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void aRestoredPagerKeepsItsCaptionState() {
        // The pager is built step by step instead of with setup() so that the saved bundle reaches
        // both create and restoreInstanceState.
        Bundle saved = new Bundle();
        saved.putBoolean("CaptionState", true);
        Gallery72231_Content pager = Robolectric.buildActivity(Gallery72231_Content.class, new Intent(app, Gallery72231_Content.class))
                .create(saved).start().restoreInstanceState(saved).resume().visible().get();

        View page = page(pager, 0).getView();
        // With CaptionState restored as true, page 0 shows its title and caption, and saving
        // writes the flag back unchanged.
        assertEquals(View.VISIBLE, page.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption).getVisibility());
        Bundle out = new Bundle();
        pager.onSaveInstanceState(out);
        assertTrue(out.getBoolean("CaptionState"));
    }

    /** The first copy's row is already indexed and found; the next copy takes a free name and is inserted. */
    @Test
    public void longPressSetAsWallpaperCopiesThePhotoAndOffersIt() throws Exception {
        // Index 0 in the path list becomes row id 1 in the attach URI checked below.
        mediaStore.paths.add(new File(album, "wallpaper.jpg").getAbsolutePath());
        Gallery72231 grid = startGrid();

        // Long-pressing cell 1 must copy PHOTO_2 byte for byte into wallpaper.jpg and offer it
        // through an ATTACH_DATA chooser.
        TestSupport.longPressAndChoose(cell(grid, 1), WALLPAPER);
        assertArrayEquals(asset(PHOTO_2), Files.readAllBytes(new File(album, "wallpaper.jpg").toPath()));
        Intent attach = chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
        // Still one path, so the existing row was reused rather than inserted twice.
        assertEquals(1, mediaStore.paths.size());

        TestSupport.longPressAndChoose(cell(grid, 2), WALLPAPER);
        // wallpaper.jpg is taken, so PHOTO_3 goes to wallpaper1.jpg; that path lands at index 1
        // and comes back as row id 2.
        File second = new File(album, "wallpaper1.jpg");
        assertArrayEquals(asset(PHOTO_3), Files.readAllBytes(second.toPath()));
        assertEquals(second.getAbsolutePath(), mediaStore.paths.get(1));
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), chosen(shadowOf(grid).getNextStartedActivity()).getData());
    }

    @Test
    public void aRefusedStoragePermissionSetsNothing() throws Exception {
        // Denying storage while asking for a rationale makes the app show its explanation dialog
        // before it requests the permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery72231 grid = startGrid();
        TestSupport.longPressAndChoose(cell(grid, 0), WALLPAPER);

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Accepting the rationale must lead to a request for storage write access with request
        // code 2.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Robolectric records the system permission request as a started activity; taking it off
        // the queue here lets the later null check see only what the app starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());

        // A denied reply must leave the album folder uncreated and start nothing.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(album.exists());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void withNoSetAsAppTheWallpaperPickerOpens() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws, so the app
        // must choose a handler that exists.
        shadowOf(app).checkActivities(true);
        // Registers one activity that handles SET_WALLPAPER in the default category, which
        // implicit starts require; no activity handles ATTACH_DATA.
        ComponentName picker = new ComponentName("com.example.wallpapers", "com.example.wallpapers.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        Gallery72231 grid = startGrid();

        TestSupport.longPressAndChoose(cell(grid, 0), WALLPAPER);
        // With ATTACH_DATA unresolved, the app must fall back to the picker.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoSetAsAppNorPickerTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        // No handlers are registered, so neither the attach chooser nor the picker can start.
        shadowOf(app).checkActivities(true);
        Gallery72231 grid = startGrid();

        TestSupport.longPressAndChoose(cell(grid, 0), WALLPAPER);
        // The bitmap must be set through WallpaperManager, and two change broadcasts must still
        // yield exactly one success toast.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCopySetsNothing() throws Exception {
        // A plain file where the album folder belongs makes the copy fail, so nothing is offered
        // and no media row is added.
        album.getParentFile().mkdirs();
        assertTrue(album.createNewFile());
        Gallery72231 grid = startGrid();

        TestSupport.longPressAndChoose(cell(grid, 0), WALLPAPER);
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertTrue(mediaStore.paths.isEmpty());
    }

    @Test
    public void longPressShareSendsThePhotoThroughTheAssetProvider() throws Exception {
        Gallery72231 grid = startGrid();
        TestSupport.longPressAndChoose(cell(grid, 0), SHARE);

        // The share chooser wraps ACTION_SEND whose stream is the asset-provider URI for PHOTO_1.
        Intent send = chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(ASSET_PROVIDER + PHOTO_1), photo);
        // Through the content resolver, the provider must serve the asset's bytes, the image/jpeg
        // type, and a row giving the file name and byte size.
        assertArrayEquals(asset(PHOTO_1), bytes(app.getContentResolver().openInputStream(photo)));
        assertEquals("image/jpeg", app.getContentResolver().getType(photo));
        try (Cursor row = app.getContentResolver().query(photo, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_1.jpg", row.getString(row.getColumnIndex("_display_name")));
            assertEquals(asset(PHOTO_1).length, row.getLong(row.getColumnIndex("_size")));
        }
    }

    @Test
    public void theAssetProviderRefusesAMissingAsset() {
        // A missing asset must throw FileNotFoundException carrying the app's unable_to_open_file
        // text with the URI, and a query must return a row without a size column.
        Uri missing = Uri.parse(ASSET_PROVIDER + "Gallery72231/gallery_0/missing.jpg");
        try {
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            fail("a missing asset opened");
        } catch (FileNotFoundException e) {
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        try (Cursor row = app.getContentResolver().query(missing, null, null, null, null)) {
            assertEquals(-1, row.getColumnIndex("_size"));
        }
    }

    @Test
    public void pagerShareSendsAPrivateCopyThroughTheFileProvider() throws Exception {
        // index_position 2 opens the pager on the third photo.
        Gallery72231_Content pager = Robolectric.buildActivity(Gallery72231_Content.class,
                new Intent(app, Gallery72231_Content.class).putExtra("index_position", 2)).setup().get();
        // a copy that can't be written offers nothing
        File files = pager.getFilesDir();
        // Replacing the files directory with a plain file makes the private copy fail.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(pager).clickMenuItem(R.id.share);
        assertNull(shadowOf(pager).getNextStartedActivity());
        // Restores the directory before the share that should succeed.
        assertTrue(files.delete() && files.mkdir());

        shadowOf(pager).clickMenuItem(R.id.share);

        Intent send = chosen(shadowOf(pager).getNextStartedActivity());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's provider authority and carries a read grant, so the
        // receiving app can open it.
        assertEquals("com.mivorio.dev518376.app526584.provider", photo.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The private copy must hold PHOTO_3's bytes, the page that was on screen.
        assertArrayEquals(asset(PHOTO_3), bytes(app.getContentResolver().openInputStream(photo)));
    }

    @Test
    public void pagerLongPressSetsThePageOnScreenAsWallpaper() throws Exception {
        Gallery72231_Content pager = Robolectric.buildActivity(Gallery72231_Content.class,
                new Intent(app, Gallery72231_Content.class).putExtra("index_position", 2)).setup().get();
        // Long-pressing the photo on the visible page must copy PHOTO_3 into wallpaper.jpg and
        // offer it through an ATTACH_DATA chooser.
        TestSupport.longPressAndChoose(page(pager, 2).getView().findViewById(R.id.photo), WALLPAPER);

        assertArrayEquals(asset(PHOTO_3), Files.readAllBytes(new File(album, "wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(pager).getNextStartedActivity()).getAction());
    }
}
