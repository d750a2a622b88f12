/*
 * A test-side content provider registered under the "media" authority, serving image files that
 * tests write into the app's cache directory. install clears the shared static list and registers
 * the provider, so it must run before add. add writes an 8x8 PNG and returns a content Uri whose
 * last segment is the file's one-based position in that list. query and openFile map that segment
 * back to the file. pick builds a result whose ClipData carries the chosen Uris and delivers it to
 * the activity as an OK result for the given picker intent.
 */
package ru.evdenix.skidkaru;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery for the tests: the MediaStore images provider ("media") with image files
 * the test puts there, and the user's choice in the picker.
 */
public class Gallery extends ContentProvider {

    /**
     * Static because Robolectric creates the provider instance while tests add images through
     * static methods; list index plus one is the id in each Uri.
     */
    private static final List<File> images = new ArrayList<>();

    public static void install() {
        // The static list outlives a single test, so clearing it makes ids start again at 1.
        images.clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** Puts a small PNG of one solid colour in the gallery and gives its MediaStore Uri. */
    public static Uri add(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        images.add(file);
        // The id is the list size after adding: the third image gives .../media/3, which file()
        // maps back to index 2.
        return Uri.parse("content://media/external/images/media/" + images.size());
    }

    /** The user picks these images in the picker the activity opened with the given intent. */
    public static void pick(Activity activity, Intent pickIntent, Uri... uris) {
        Intent data = new Intent();
        // newRawUri needs a first item, so at least one Uri must be passed; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        ClipData clip = ClipData.newRawUri("images", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        data.setClipData(clip);
        // Robolectric matches pickIntent against what the activity started for result and calls
        // its onActivityResult with RESULT_OK and this data.
        Shadows.shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, data);
    }

    private static File file(Uri uri) {
        // A last segment that is not a number throws NumberFormatException; a number outside
        // 1..size throws IndexOutOfBoundsException.
        return images.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the "_data" column with the absolute file path comes back, one row, whatever
        // projection, selection or sort is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The requested mode is not used; the file always opens read-only.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
