/*
 * Shows a grid of square thumbnails built from bundled image assets and lets the user open a
 * photo, share it, or set it as wallpaper. onCreate sizes the thumbnails from the display,
 * attaches a ThumbnailAdapter to the RecyclerView and registers a wallpaper-change receiver. A tap
 * reaches openDetail through the ClickListener, and a long press builds a context menu whose group
 * id names the action and whose item id is the adapter position. Setting a wallpaper first secures
 * write-storage permission, possibly across a rationale dialog and the permission callback, then
 * either offers the system "set as" chooser on a MediaStore copy or writes the asset directly to
 * WallpaperManager. The wallpaperPending flag links those writes to the receiver so that one
 * success toast follows.
 */
package com.mivorio.dev518376.app526584;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery72231 extends MivorioActivity implements ClickListener {
    /**
     * Shared by all instances; in this class it is read only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Evaluated once when the class loads. It is static so the nested static ThumbnailHolder can
     * read it; when false the wallpaper menu entry is not added and both wallpaper methods return
     * at once.
     */
    private static boolean canSetWallpaper = !UriLauncher.isWallpaperDisabled();
    /**
     * Never reassigned in this class, so the share entry is always offered.
     */
    private static boolean canShare = true;
    
    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before a permission request; the rationale dialog's listener passes it on, and
     * onRequestPermissionsResult only acts on code 2.
     */
    int requestCode;

    /**
     * Holds the adapter position chosen in the context menu so that onRequestPermissionsResult can
     * finish the wallpaper action after the permission round trip.
     */
    private int pendingPosition;

    /**
     * Resolves a file to its MediaStore image URI by matching the _data column against the
     * absolute path. If no row matches, a row is inserted for an existing file, and null is
     * returned for a missing one.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        // A null cursor and an empty cursor are both treated as no match; the cursor is closed on
        // every path out of this method.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            return null;
        }
        // The row id is appended to the images collection URI, so an _id of 42 yields
        // EXTERNAL_CONTENT_URI followed by "/42".
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        cursor.close();
        return uri;
    }

    /**
     * Copies all bytes of the asset into the file, overwriting it, and closes both streams in the
     * finally block. IOExceptions are printed and rethrown, so the caller decides what to do with
     * a partial file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int len = 0;
            // read returns -1 at end of stream; only len bytes are written because the last read
            // may fill part of the 8192-byte buffer.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so copyPhotoToPictures can delete the partly written file.
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Appends a counter before the extension until no file with that name exists. With base
     * "wallpaper" and extension ".jpg", an existing wallpaper.jpg leads to wallpaper1.jpg, then
     * wallpaper2.jpg, and so on.
     */
    private static String uniqueFilePath(String filePath, String baseName, String extension) {
        String fileName = baseName + extension;
        File newFile = new File(filePath, fileName);
        int i = 0;
        while (newFile.exists()) {
            i++;
            fileName = baseName + i + extension;
            newFile = new File(filePath, fileName);
        }
        return "file://" + filePath + File.separator + fileName;
    }
    /**
     * -1 marks the theme as not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;

    /**
     * Copies the asset at the given position into the public Pictures/Ice Cream Wallpapers album
     * under a name that does not collide with existing files. It returns the file URI of the copy,
     * or null when the position has no path. A failed copy is logged and its partial file deleted,
     * so the returned URI then points to a missing file.
     */
    private Uri copyPhotoToPictures(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        File file = null;
        // getPhotoPath returns the literal "" for an empty array entry, and this identity test
        // matches that same interned literal.
        if (photoPath == "") return null;

        Uri uri = Uri.parse(photoPath);
        if (uri == null) return null;

        String lastPathSegment = uri.getLastPathSegment();
        // The extension keeps its dot, so a segment "sunset.png" gives ".png".
        String fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        String fileName = lastPathSegment;

        // Wallpaper copies are renamed "wallpaper" but keep the asset's extension. Other copies
        // keep the asset's own name, which uniqueFilePath then uses as the base name followed by
        // the extension. An empty segment falls back to "image.jpg".
        if (isWallpaper) {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                fileName = "wallpaper";
                fileExt = ".jpg";
            } else {
                fileName = "wallpaper";
                fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            }
        } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
            fileName = "image";
            fileExt = ".jpg";
        }

        File albumFile;
        // getExternalStoragePublicDirectory exists from API 8. Older devices build the same
        // Pictures subfolder from the storage root by string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            albumFile = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Ice Cream Wallpapers");
        } else {
            albumFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ice Cream Wallpapers");
        }

        // mkdirs also creates any missing parent folders.
        if (!albumFile.exists()) albumFile.mkdirs();

        String albumPath = albumFile.getAbsolutePath();
        String uniqueFilePath = albumPath;
        if (albumPath != null) {
            uniqueFilePath = uniqueFilePath(albumPath, fileName, fileExt);
        }

        Uri outUri = null;
        if (uniqueFilePath != null) {
            // file uri of the copy that will be set as wallpaper
            outUri = Uri.parse(uniqueFilePath);
            if (outUri != null) {
                file = new File(outUri.getPath());
            }
        }

        if (file != null) {
            try {
                // copy file to user storage and make it visible system-wide
                copyStream(getResources().getAssets().openFd(photoPath), file);
                // mediaScanner call to let media db know that we're here
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", outUri));
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }

        return outUri;
    }

    /**
     * Maps a grid position to an asset path under "Gallery72231/gallery_0/" using the photo_files
     * array. The thumbnails come from a different array (photo_index_files), indexed by the same
     * position. An empty entry yields "", which every caller treats as "no photo".
     */
    private String getPhotoPath(int position) {
        String[] fileArray = getResources().getStringArray(R.array.Gallery72231_photo_files);
        if (!"".equals(fileArray[position])) { 
            return "Gallery72231/gallery_0/" +fileArray[position]; 
        } else {
            return "";
        }
    }

    /**
     * Listens for WALLPAPER_CHANGED and confirms only the changes this activity started.
     */
    private class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // toast success, reset pending
            if (wallpaperPending) {
                // The flag is cleared after the toast, so later wallpaper changes do not produce
                // another toast unless a new set is started.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Edge length in pixels of each square thumbnail; computed in onCreate before the adapter is
     * built.
     */
    private int thumbnailSize = 0;
    /**
     * On API 9 and later, or when ShareHelper.supportsAttachData() holds, this hands off to setPictureAs and the
     * system "set as" flow. Otherwise it writes the asset straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (!canSetWallpaper) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ShareHelper.supportsAttachData()) {
            setPictureAs(position);
            return;
        }
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            try {
                // Raised before setStream so that it is already set when the WALLPAPER_CHANGED
                // broadcast arrives; lowered again if the write fails.
                wallpaperPending = true;
                // try-with-resources closes the asset stream whether or not setStream throws.
                try (InputStream in = getResources().getAssets().open(photoPath)) {
                    WallpaperManager.getInstance(this).setStream(in);
                }
                // the success toast is shown by the receiver once the wallpaper changes

                getActivityTitleForAnalytics();
                // The asset path serves as the event label, so events can be grouped per photo.
                AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setPictureAs(int position) {
        if (!canSetWallpaper) return;

        String photoPath = getPhotoPath(position);
        if (photoPath == "") return;

        // canSetWallpaper must be true to reach this point, so the copy is always named wallpaper,
        // wallpaper1 and so on, with the asset's extension.
        Uri contentUri = copyPhotoToPictures(position, canSetWallpaper);

        Uri mediaUri = findOrInsertMediaUri(this, new File(contentUri.getPath()));
        if (mediaUri != null) {
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(mediaUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Read and write grants let the receiving app open the media URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            final Intent attachIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK starts the chooser in its own task.
            attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();
            AnalyticsTracker.trackEvent("Photo", "Set picture as", photoPath);
            AnalyticsTracker.trackAction("Photo", "Set picture as");

            try {
                startActivity(attachIntent);
            } catch (ActivityNotFoundException e1) {
                // When no activity can handle the chooser, ShareHelper.hasWallpaperFallback() selects
                // between ShareHelper.showWallpaperFallback(this) and setting the wallpaper directly from the asset.
                if (ShareHelper.hasWallpaperFallback()) {
                    ShareHelper.showWallpaperFallback(this);
                } else {
                    // no "set as" handler available, set the wallpaper directly
                    try {
                        // Same direct write as in setAsWallpaper, including the pending flag that
                        // the receiver uses for its toast.
                        wallpaperPending = true;
                        try (InputStream in = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }
                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", photoPath);
                        AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
                    } catch (IOException e2) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e2) {
                    }
                }
            }
        }
    }

    /**
     * Shared by the two wallpaper methods and WallpaperReceiver; true only between starting a
     * direct write and the next WALLPAPER_CHANGED broadcast or a failed write.
     */
    private boolean wallpaperPending = false;
    private int pendingIndex = -1;

    @Override
	public final void openDetail(int index) { 
		try {
			Class<?> activityClass = Class.forName("com.mivorio.dev518376.app526584.Gallery72231_Content");
			Intent intent = new Intent(this, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", index);
			ActivityNavigator.startActivity(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery72231_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isEnabled(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Item ids carry the adapter position set in onCreateContextMenu; -1 equals
        // RecyclerView.NO_POSITION, and such items go to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
        // consumed with no action, and other groups go to the superclass.
        switch (groupId) {
            case 1:
                if (canSetWallpaper) {
                    requestCode = 2;
                    pendingPosition = itemId;
                    // This branch runs only while write access is missing. It returns without
                    // setting the wallpaper; the work continues in the permission callback.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the system advises explaining the request, a dialog comes first,
                        // and only its OK button triggers the request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    String msg = getString(R.string.file_save_permission_request);
                                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // The same listener serves both buttons, so only the
                                            // positive button requests the permission.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery72231.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                            }
                                        }
                                    };
                            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                        } else {
                            // The literal 2 equals the requestCode set just above, so both request
                            // paths reach the same callback branch.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                        return true;
                    }
                    // Permission is already granted, so the wallpaper is set at once for the
                    // stored position.
                    setAsWallpaper(pendingPosition);
                    return true;
                }
                return true;
            case 2:
                break;
            case 3:
                if (canShare) {
                    Intent chooser = null;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String photoPath = getPhotoPath(itemId);
                    if (photoPath != "") {
                        // The stream URI joins the provider authority and the asset path, for
                        // example ".../FileAssetProvider/Gallery72231/gallery_0/" plus the file
                        // name. The MIME type is image/jpeg whatever the extension.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev518376.app526584.provider.FileAssetProvider/" + photoPath));
                        chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                    // No chooser is built for an empty array entry, but the menu item is still
                    // reported as handled.
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                    return true;
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        // Registered before the view setup so that the receiver exists for the whole life of the
        // activity; onDestroy removes it.
        IntentFilter wallpaperIntentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        // Resolved only on the first onCreate of this instance, while themeId still holds -1.
        if (themeId == -1) {
            themeId = ThemeResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Gallery72231_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Takes a third of the shorter display side. For a 1000x1800 display: min(333, 600) =
            // 333, columnCount = 1000 / 333 = 3, and 3 < 3.003, so columnCount becomes 4.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // round the column count up so the thumbnails fill the full width
            columnCount = display.getWidth() / thumbnailSize;
            if ((double) columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // Spreads the width evenly over the columns; in the example above 1000 / 4 = 250 px
            // per thumbnail, so four columns fill the row.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // Field initializers run before onCreate, so layoutMode is 1 here and a grid is used;
            // 0 and any other value give a single-column list.
            switch (layoutMode) {
                case 0:
											layoutManager = new LinearLayoutManager(this);
                    break;
                default:
											layoutManager = new LinearLayoutManager(this);

                    break;
                case 1:
						layoutManager = new GridLayoutManager(this, columnCount); 
            }
            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the computed size for each holder and this activity as the
            // listener that thumbnail taps call.
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode, matching the grid layout manager.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // onDelayedAdLoad makes the same call, so the banner can be loaded again later.
        AdManager.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    /**
     * Number of grid columns, set in onCreate from the display width.
     */
    private int columnCount = 0;
    /**
     * 1 selects the grid layout in onCreate; no shown code changes it.
     */
    private int layoutMode = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 is handled here. A denied or empty result leaves the stored position unused;
        // other codes go to the superclass.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pendingPosition);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array, loading images through
     * the shared ImageCache. Each holder forwards taps and context-menu requests to the activity
     * through the ClickListener it was given.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            // The count comes from the index array read once in the constructor.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Uses the same "Gallery72231/gallery_0/" prefix as getPhotoPath, but the file
                // name comes from the index array.
                final String photoPath = "Gallery72231/gallery_" + "0" + "/" + photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, photoPath);
                holder.thumbnail.setTag(photoPath);
                // The cache either returns a drawable at once or receives the load task. When a
                // drawable is returned it is applied immediately and the tag is cleared.
                BitmapDrawable cachedThumbnail = imageCache.get(photoPath, imageLoadTask);
                if (cachedThumbnail != null) {
                    holder.thumbnail.setImageDrawable(cachedThumbnail);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, thumbSize, clickListener);
        }

        /**
         * Sizes the thumbnail view and routes taps and long presses for one grid cell.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ClickListener clickListener;
            public ThumbnailHolder(View v, int thumbnailSize, ClickListener l) {
                super(v);
                this.clickListener = l;

                v.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is made square, with each side equal to the size computed by
                    // the activity.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time, so it reflects the current place of the
                    // cell in the adapter.
                    int pos = getAdapterPosition();
                    clickListener.openDetail(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    // The group id selects the action in onContextItemSelected, and the item id
                    // carries the adapter position back to it.
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private ImageCache imageCache = null;
        String[] photoFiles;
        /**
         * The thumbnail list is read from this array, separate from the photo_files array that
         * getPhotoPath uses.
         */
        int photoArrayId = R.array.Gallery72231_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        private int thumbSize;
        private ClickListener clickListener;
        /**
         * Reads the file names once and fetches the shared ImageCache for this context. The
         * thumbnail size and listener are kept for every holder created later.
         */
        public ThumbnailAdapter(Context context, int thumbSize, ClickListener cl) {
            super();

            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoArrayId);
            this.thumbSize = thumbSize;
            clickListener = cl;
        }
    }
}
