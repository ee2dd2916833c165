package com.syneno.selfiecamera.mbitmusic.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

public class Utils {
    /** The last cropped photo. */
    public static Bitmap cropImg;
    /** The downloaded blend image of the chosen template. */
    public static String blend_path;
    /** The template clip's seconds, as MusicBitVideoPlayActivity found them. */
    public static String time;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The file behind a file:// uri, or the DATA column of a MediaStore content:// uri. */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only DATA is asked for, so index 0 is that column. An empty result gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
