package com.telritec.mobile.common.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helper to send an email through a mail application, with an optional attachment.
 */
public class EmailHelper {

    private static final String TAG = EmailHelper.class.getSimpleName();

    /**
     * Open a mail application (the user chooses it) with the message ready to be sent
     *
     * @param activity the activity starting the mail application
     * @param emailAddresses the recipients
     * @param subject the subject
     * @param content the body text
     * @param attachment the URI of the file to attach, or null for none
     */
    public static void sendEmail(Activity activity, String[] emailAddresses, String subject, String content, Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only mail applications handle this type.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            // Lets the mail application read a content URI of the app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Get the path of the file behind a URI: the path of a file URI, or the data column of a media
     * content URI
     *
     * @param context the context
     * @param uri the URI, e.g. content://media/external/video/media/12
     * @return the file path, or null if the URI gives none or cannot be read
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            // A provider without that column, or one refusing the query, gives no path.
            ExceptionHelper.handleException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
