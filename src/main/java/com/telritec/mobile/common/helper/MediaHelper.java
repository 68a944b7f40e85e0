package com.telritec.mobile.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helper to take or choose a photo or a video. Each method starts an activity for result; the
 * chosen media comes back as the data URI of the result intent.
 */
public class MediaHelper {

    /**
     * Bytes in one megabyte, for the size limits given in megabytes.
     */
    private static final long ONE_MEGABYTE = 1024 * 1024;

    /**
     * Take a photo with a camera application
     *
     * @param activity the activity receiving the result
     * @param requestCode the request code of the result
     * @param outputUri where the camera writes the photo, or null to get it back in the result
     */
    public static void takePicture(Activity activity, int requestCode, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (outputUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Record a video with a camera application
     *
     * @param activity the activity receiving the result
     * @param requestCode the request code of the result
     * @param maxSizeInMegabytes the recording stops at this size
     */
    public static void recordVideo(Activity activity, int requestCode, int maxSizeInMegabytes) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxSizeInMegabytes * ONE_MEGABYTE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Choose a photo of the device
     *
     * @param activity the activity receiving the result
     * @param title the title of the application chooser
     * @param requestCode the request code of the result
     */
    public static void choosePicture(Activity activity, String title, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    /**
     * Choose a video of the device
     *
     * @param activity the activity receiving the result
     * @param title the title of the application chooser
     * @param requestCode the request code of the result
     * @param maxSizeInMegabytes the largest size asked for; pickers may ignore it, so the caller
     *                           checks the returned file
     */
    public static void chooseVideo(Activity activity, String title, int requestCode, int maxSizeInMegabytes) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxSizeInMegabytes * ONE_MEGABYTE);
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }
}
