/*
 * Shows a swipeable pager of photos bundled as app assets and listed in the
 * Gallery72231_photo_files array, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. The pager adapter builds one PhotoViewerFragment per array entry and keeps
 * weak references to them, which the caption toggle and the page-change callbacks use to push the
 * shared captionsVisible flag to pages. Sharing copies the asset into private storage and offers
 * it through a content URI. Setting wallpaper first checks the storage permission, then either
 * offers an ATTACH_DATA chooser for a copy saved under the public Pictures folder or writes the
 * asset to WallpaperManager directly. A WALLPAPER_CHANGED receiver, registered in onCreate and
 * unregistered in onDestroy, shows the success toast only while wallpaperPending is set.
 */
package com.mivorio.dev518376.app526584;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery72231_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created once in the constructor, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Static, so one helper is shared by every instance; it is read only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    int selectedIndex;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set true in the constructor and not changed anywhere in this class, so onCreate always
     * honours the index_position extra.
     */
    private boolean restoreIndex;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Has two jobs: it seeds captionsVisible on a fresh launch, and while it is false
     * onCreateOptionsMenu removes the captions item.
     */
    private boolean captionsEnabledByDefault;
    /**
     * True only between a direct WallpaperManager write and the next WALLPAPER_CHANGED broadcast,
     * so the success toast appears only for wallpapers this activity set.
     */
    private boolean wallpaperPending;
    /**
     * Caption state shared by every page: getItem passes it to new fragments, the toggle flips it,
     * and it is saved and restored under "CaptionState".
     */
    private boolean captionsVisible;
    /**
     * Read later by the rationale dialog's listener, so the deferred request uses the same code 2
     * that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * Null until onCreate, which fills it before attaching the adapter so that fragments built by
     * getItem get the shared cache.
     */
    private ImageCache imageCache;

    public Gallery72231_Content() {
        this.selectedIndex = -1;
        this.restoreIndex = true;
        // Read once per instance, so the menus reflect the UriLauncher setting as it stood when
        // the activity was constructed.
        this.wallpaperEnabled = !UriLauncher.isWallpaperDisabled();
        this.shareEnabled = true;
        this.captionsEnabledByDefault = false;
        this.wallpaperChangedReceiver = new WallpaperChangedReceiver();
        this.wallpaperPending = false;
        this.captionsVisible = this.captionsEnabledByDefault;
        this.imageCache = null;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery72231_activity_title);
        // A restored activity with no CaptionState key shows captions (default true), while a
        // fresh launch starts from captionsEnabledByDefault, which is false here.
        final boolean hasSavedState = bundle != null;
        boolean captionState;
        if (hasSavedState) {
            captionState = bundle.getBoolean("CaptionState", true);
        } else {
            captionState = this.captionsEnabledByDefault;
        }
        this.captionsVisible = captionState;
        // Must come before the adapter is created, because getItem hands this cache to every new
        // fragment.
        this.imageCache = ImageCache.getInstance(this);
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperChangedReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // Makes this activity receive onPageScrolled and onPageSelected, which keep the caption
        // state consistent across pages.
        this.pager.setOnPageChangeListener(this);
        // The caller picks the starting page with the index_position extra; no extras or a value
        // of -1 leave the pager on page 0, and false jumps there without a scroll animation.
        if (this.restoreIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int position;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            } else {
                position = -1;
            }
            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }
        AdManager.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * Loads the same CONTENT banner into the same container as onCreate when the base class asks
     * for a later ad load.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * The photo_main layout must contain the pager and contentAdLayout views that onCreate looks
     * up and casts.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    public void onStart() {
        super.onStart();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            // Uses the same default of true as onCreate when the key is absent, so both restore
            // paths agree.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Written after super so this key sits alongside whatever the base class saves.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Supplies the parent activity class names from a string-array resource for the base class
        // to use.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            // Code 2 must match the code used in requestStorageThenSetWallpaper. The arrays are
            // empty when the request is interrupted. It acts on the page showing when the result
            // arrives, not when it was requested.
            case 2: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Sets the page showing now, because the user may have swiped while the
                        // permission dialog was open.
                        this.setAsWallpaper(this.pager.getCurrentItem());
                    }
                }
            }
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // With captionsEnabledByDefault false, the captions item is always removed, so the
            // toggle below is reachable only if that default changes.
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Added in code with the R.id.share id, which is the id onOptionsItemSelected checks.
            final MenuItem add = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (add != null) {
                // Always shown, which keeps share in the toolbar rather than the overflow menu.
                add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                add.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.captions: {
                // The current page is updated with userToggled true, and every other live fragment
                // is updated with false.
                this.captionsVisible = (!this.captionsVisible);
                final int currentItem = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // fragmentRefs is keyed by position; entries for destroyed pages or collected
                    // fragments give null and are skipped.
                    final WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisibility(this.captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.share: {
                // A null chooser means the share copy failed, and the tap then does nothing.
                final Intent shareChooser = this.createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    this.startActivity(shareChooser);
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                this.requestStorageThenSetWallpaper();
                return true;
            }
        }
    }

    /**
     * The actions are told apart by group id (1 wallpaper, 3 share); every item id is 0, so
     * onContextItemSelected dispatches on getGroupId.
     */
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        // Any other group, or a current item of -1, goes to the base class.
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.wallpaperEnabled) {
                        this.requestStorageThenSetWallpaper();
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (this.shareEnabled) {
                        final Intent shareChooser = this.createShareChooser(currentItem);
                        if (shareChooser != null) {
                            this.startActivity(shareChooser);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Takes one of three paths: with the permission granted it sets the wallpaper at once; when a
     * rationale is due it shows a dialog first; otherwise it requests the permission with code 2
     * and onRequestPermissionsResult finishes the job.
     */
    private void requestStorageThenSetWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Any other button closes the dialog without requesting.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery72231_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery72231_Content.this.permissionRequestCode);
                        }
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
            return;
        }
        else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    protected boolean isParentReachable() {
        // The parent is reachable only when the shared helper reports the "material" flag as
        // enabled.
        return Gallery72231_Content.activityHelper.isEnabled(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart; any other style is returned
        // unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    // Copies the photo asset to a uniquely named file in the public pictures folder and asks the media scanner to index it.
    private static Uri saveImage(final Context context, final int position, final boolean isWallpaper) {
        final String galleryPhotoAssetPath = getGalleryPhotoAssetPath(context, position);
        File targetFile = null;
        if (galleryPhotoAssetPath != "") {
            final Uri assetUri = Uri.parse(galleryPhotoAssetPath);
            if (assetUri != null) {
                final String lastPathSegment = assetUri.getLastPathSegment();
                final String substring = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String baseName;
                String extension;
                // In wallpaper mode the name becomes "wallpaper" plus the asset's extension, so
                // "sunset.png" leads to wallpaper.png or, if that exists, wallpaper1.png;
                // setAsPicture takes this path because it passes wallpaperEnabled, which it has
                // already checked is true.
                if (isWallpaper) {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        baseName = "wallpaper";
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    extension = ".jpg";
                    baseName = "image";
                }
                else {
                    extension = substring;
                    baseName = lastPathSegment;
                }
                File file;
                // From API 8 the platform supplies the public Pictures directory; before that the
                // same path is built from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Ice Cream Wallpapers");
                }
                else {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ice Cream Wallpapers");
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
                final String absolutePath = file.getAbsolutePath();
                String uniqueFilePath;
                if (absolutePath != null) {
                    uniqueFilePath = uniqueFilePath(absolutePath, baseName, extension);
                }
                else {
                    uniqueFilePath = null;
                }
                Uri uri;
                if (uniqueFilePath != null) {
                    uri = Uri.parse(uniqueFilePath);
                    if (uri != null) {
                        targetFile = new File(uri.getPath());
                    }
                }
                else {
                    uri = null;
                }
                if (targetFile != null) {
                    try {
                        copyAssetToFile(context.getResources().getAssets().openFd(galleryPhotoAssetPath), targetFile);
                        // The media scanner broadcast lets MediaStore index the new file, and
                        // getMediaStoreUri then looks the file up there.
                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // Removes the partly written file when the copy fails.
                        targetFile.delete();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore row whose _data column equals the file's path and builds a content
     * URI from its _id, so _id 42 gives EXTERNAL_CONTENT_URI/42. With no row and an existing file
     * it inserts a row holding only the path; otherwise it returns null.
     */
    private static Uri getMediaStoreUri(final Context context, final File file) {
        final String path = file.getAbsolutePath();
        final Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { path }, null);
        if (query != null && query.moveToFirst()) {
            final Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(query.getInt(query.getColumnIndex("_id"))));
            query.close();
            return uri;
        }
        if (query != null) {
            query.close();
        }
        if (file.exists()) {
            final ContentValues values = new ContentValues();
            values.put("_data", path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static String uniqueFilePath(final String directory, final String baseName, final String extension) {
        int n = 0;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        while (file.exists()) {
            ++n;
            fileName = baseName + n + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    private Intent createShareChooser(final int position) {
        if (this.shareEnabled) {
            final Intent shareIntent = this.buildShareIntent(position);
            if (shareIntent != null) {
                // Wrapping the intent in a chooser shows the app picker with the share_using
                // title.
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    private Intent buildShareIntent(final int position) {
        if (!this.shareEnabled) {
            return null;
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        final String galleryPhotoAssetPath = getGalleryPhotoAssetPath(this, position);
        if (galleryPhotoAssetPath != "") {
            // The copy keeps the asset's extension but takes a millisecond timestamp as its name,
            // so each share writes a new file in private storage.
            final String extension = galleryPhotoAssetPath.substring(galleryPhotoAssetPath.lastIndexOf("."));
            final String fileName = System.currentTimeMillis() + extension;
            final File file = new File(this.getFilesDir(), fileName);
            // Try-with-resources closes both streams whether the copy succeeds or fails.
            try (final InputStream open = this.getAssets().open(galleryPhotoAssetPath);
                 final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                final byte[] b = new byte[1024];
                while (true) {
                    // Copies in 1 KB chunks; a read of zero or -1 bytes ends the loop.
                    final int read = open.read(b, 0, 1024);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(b, 0, read);
                }
                final Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                // The read grant lets the receiving app read the private file through the content
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.STREAM", uri);
                return intent;
            }
            catch (Exception ex2) {
                return null;
            }
        }
        return null;
    }

    private void setAsWallpaper(final int position) {
        if (this.wallpaperEnabled) {
            // From API 9, or when ShareHelper reports attach support, the photo goes through the
            // system "set as" chooser; otherwise the asset stream is written straight to
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ShareHelper.supportsAttachData()) {
                this.setAsPicture(position);
            }
            else {
                final String galleryPhotoAssetPath = getGalleryPhotoAssetPath(this, position);
                if (galleryPhotoAssetPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast finds it; on
                        // IOException it is reset and the failure toast is shown instead.
                        this.wallpaperPending = true;
                        try (final InputStream open = this.getResources().getAssets().open(galleryPhotoAssetPath)) {
                            WallpaperManager.getInstance(this).setStream(open);
                        }
                        this.getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", galleryPhotoAssetPath);
                        AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                    }
                    catch (IOException ex2) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a copy to public storage, resolves its MediaStore content URI and offers it to apps
     * that handle ATTACH_DATA, such as wallpaper or contact-photo pickers.
     */
    private void setAsPicture(final int position) {
        if (this.wallpaperEnabled) {
            final String galleryPhotoAssetPath = getGalleryPhotoAssetPath(this, position);
            if (galleryPhotoAssetPath != "") {
                final Uri mediaStoreUri = getMediaStoreUri(this, new File(saveImage(this, position, this.wallpaperEnabled).getPath()));
                if (mediaStoreUri != null) {
                    final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The receiving app gets read and write access to the MediaStore URI for this
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    AnalyticsTracker.trackEvent("Photo", "Set picture as", galleryPhotoAssetPath);
                    AnalyticsTracker.trackAction("Photo", "Set picture as");
                    try {
                        this.startActivity(chooser);
                        return;
                    }
                    catch (ActivityNotFoundException ex) {
                        // When ShareHelper provides its own wallpaper fallback, that is shown
                        // instead of the direct write below.
                        if (ShareHelper.hasWallpaperFallback()) {
                            ShareHelper.showWallpaperFallback(this);
                            return;
                        }
                        // No activity can handle the chooser, so set the wallpaper directly.
                        try {
                            if (galleryPhotoAssetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    try (final InputStream open = this.getResources().getAssets().open(galleryPhotoAssetPath)) {
                                        WallpaperManager.getInstance(this).setStream(open);
                                    }
                                    this.getActivityTitleForAnalytics();
                                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", galleryPhotoAssetPath);
                                    AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                                    return;
                                }
                                catch (IOException ex3) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        }
                        catch (NullPointerException ex2) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. On any failure both streams are
     * closed if open and the original exception is rethrown; on success both are closed
     * afterwards, which also flushes the buffered output.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            try {
                final byte[] array = new byte[8192];
                inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                while (true) {
                    final int read = inputStream.read(array);
                    if (read == -1) {
                        break;
                    }
                    bufferedOutputStream.write(array, 0, read);
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        catch (Throwable failure) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
                throw ex3;
            }
            // Rethrows the failure from the copy itself, after any error raised while closing has
            // already been thrown.
            throw failure;
        }
        try {
            inputStream.close();
            bufferedOutputStream.close();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            throw ex2;
        }
    }

    /**
     * Maps a pager position to an asset path under Gallery72231/gallery_0/: with files
     * ["a.jpg","b.jpg","c.jpg"], position 2 gives Gallery72231/gallery_0/c.jpg. A position outside
     * the array or an empty entry gives "".
     */
    private static String getGalleryPhotoAssetPath(final Context context, final int position) {
        final String[] stringArray = context.getResources().getStringArray(R.array.Gallery72231_photo_files);
        if (position >= 0 && position < stringArray.length) {
            final String fileName = stringArray[position];
            if (!"".equals(fileName)) {
                return "Gallery72231/gallery_0/" + fileName;
            }
        }
        return "";
    }

    public void onPageScrollStateChanged(final int state) {
    }

    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        // Updates both this position and the page after it, so the two pages visible mid-swipe show
        // the same caption state.
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    public void onPageSelected(final int position) {
        // Clears the pager's focusedPageView so the newly selected page is not matched against the
        // previous page's view.
        this.pager.focusedPageView = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    /**
     * Indexes outside 0..getCount()-1 are ignored. instantiateItem returns the existing fragment
     * for the position or creates one, and records it in fragmentRefs.
     */
    private void updateFragmentCaptions(final int position, final boolean visible, final boolean userToggled) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisibility(visible, userToggled);
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery72231_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Wallpaper changes this activity did not start leave wallpaperPending false, so they show no
     * toast.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery72231_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery72231_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter creates fragments on demand and may destroy those far from the
     * current page; fragmentRefs tracks the live ones by position without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<>();
        }

        public final Fragment getItem(final int position) {
            final Resources resources = Gallery72231_Content.this.getResources();
            if (resources != null) {
                final String[] files = resources.getStringArray(R.array.Gallery72231_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery72231_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery72231_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // The files, titles and captions arrays are indexed by the same position, so
                    // titles and captions must be at least as long as files, which sets getCount.
                    return PhotoViewerFragment.newInstance("Gallery72231/gallery_0/" + files[position], titles[position], captions[position], Gallery72231_Content.this.captionsVisible, Gallery72231_Content.this.imageCache);
                }
            }
            return null;
        }

        public final Object instantiateItem(final ViewGroup viewGroup, final int position) {
            // The base class returns the existing fragment for this position or creates one
            // through getItem; the old reference is cleared before the new one replaces it.
            final Object instantiateItem = super.instantiateItem(viewGroup, position);
            if (instantiateItem != null) {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)instantiateItem;
                final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(photoViewerFragment));
            }
            return instantiateItem;
        }

        public final int getCount() {
            // Read from resources on every call, so the page count always equals the length of the
            // files array.
            return Gallery72231_Content.this.getResources().getStringArray(R.array.Gallery72231_photo_files).length;
        }

        public final void destroyItem(final ViewGroup viewGroup, final int position, final Object object) {
            super.destroyItem(viewGroup, position, object);
            // The map entry stays but its reference is cleared, so later lookups for this position
            // get null until the page is instantiated again.
            final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }
}
