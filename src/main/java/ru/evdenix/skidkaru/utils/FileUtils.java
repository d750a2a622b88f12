package ru.evdenix.skidkaru.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * Default constructor for FileUtils class
     */
    private FileUtils() {
        /** The constructor does nothing */
    }

    /**
     * Get real File path from Uri object
     * @param context calling context
     * @param contentUri file
     * @return String value path Uri.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // Returns null when there is no cursor or it has no rows. If the Uri lacks the DATA
        // column, getColumnIndexOrThrow throws IllegalArgumentException.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }

        cursor.close();

        return result;
    }
}
