package com.mivorio.dev518376.app526584;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What several tests do as a user would: wait for the app's background work, long press. */
final class TestSupport {
    /** Runs the main looper until the condition holds; the app decodes photos on other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms, about 2 s; a condition that never holds ends the wait
        // silently and leaves the failure to the caller's asserts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs what the last round posted, even when the condition already held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long presses the view and picks the context menu's item at that place. */
    static void longPressAndChoose(View view, int item) {
        view.showContextMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric the context menu shows as an AlertDialog; the cast relies on that.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item's position also serves as its id; no view is passed.
        menu.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The media store as a device gives it to this app: rows inserted by file path and found by
     * it. Robolectric's own refuses rows by path, as only newer devices do.
     */
    static final class PathMediaStore extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        static PathMediaStore install() {
            PathMediaStore store = new PathMediaStore();
            // Replaces the provider the resolver holds for the media store authority.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
            return store;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            // Ids are 1-based insert positions: the first path gets 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id"});
            // The path comes from selectionArgs[0]; an unknown path gives index -1, id 0 and an
            // empty cursor. A path inserted twice finds its first id.
            int id = paths.indexOf(selectionArgs[0]) + 1;
            if (id > 0) {
                rows.addRow(new Object[] {id});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
