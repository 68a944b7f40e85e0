package com.telritec.mobile.common.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.telritec.mobile.common.exception.ExternalStorageUnmountedException;
import com.telritec.mobile.library.R;

import java.io.File;
import java.util.Locale;

/**
 * Helper to get app data.
 */
public class AppHelper {
    /**
     * Accepted values of the conf_feature_locale resource.
     */
    private static final String fr_BE = "fr_BE";
    private static final String nl_BE = "nl_BE";
    private static final String fr_FR = "fr_FR";

    private static Locale sLocale;

    private static File sDownloadsDirectory;

    /**
     * Get the locale according to the config
     *
     * @param context the context
     * @return Locale
     */
    public static Locale getLocale(Context context) {
        // After the first call with a context, the locale is cached for the whole process, and
        // later resource changes are not read again.
        if (sLocale != null) {
            return sLocale;
        }else if (context == null){
            // Not cached, so a later call with a context still reads the configuration.
            return Locale.getDefault();
        }else {

            String locale = context.getResources().getString(R.string.conf_feature_locale);

            if (AppHelper.fr_BE.equals(locale)) {
                sLocale = new Locale("fr", "BE");
            } else if (AppHelper.nl_BE.equals(locale)) {
                sLocale = new Locale("nl", "BE");
            } else if (AppHelper.fr_FR.equals(locale)) {
                sLocale = Locale.FRANCE;
            } else {
                // Any unrecognised or empty value falls back to fr-BE.
                sLocale = new Locale("fr", "BE");
            }
            return sLocale;
        }
    }

    /**
     * Check network is available
     *
     * @param context the context
     * @return boolean true if the network available
     */
    public static boolean isNetworkConnection(Context context) {
        boolean isNetworkConnection = false;
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        // Only networks typed WIFI or MOBILE count; a connection of any other type makes this
        // return false.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }

        isNetworkConnection = haveConnectedWifi || haveConnectedMobile;

        return isNetworkConnection;
    }

    /**
     * Check if it LargeScreen or xLargeScreen
     *
     * @param context the context
     * @return true if LargeScreen or xLargeScreen
     */
    public static boolean isLargeOrXLargeScreen(Context context) {
        return context.getResources().getBoolean(R.bool.is_LargeScreen) ||
                context.getResources().getBoolean(R.bool.is_xLargeScreen);
    }

    /**
     * Get the download directory of downloads directory of the application.
     * Files stored in this directory are auto deleted on application uninstall (but persistent on application update)
     * @param context the context of the application
     * @return the downloads directory
     */
    public static File getDownloadDirectory(Context context){
        // Returns null when external storage is unavailable, whereas getDownloadsDirectory throws
        // instead.
        ContextWrapper contextWrapper = new ContextWrapper(context);
        //get the application specific downloads directory on the external storage
        File file = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return file;
    }

    /**
     * check if the external storage is available for read and write
     *
     * @return boolean true if the external storage is available
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * check if the external storage is availabe for read
     *
     * @return boolean true if the external storage is available
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Retrieve and initialize the download directory for the app.
     * It use the absolute path for the filesystem, use this method carefully
     * @param context the context of the application to retrieve the application directory
     * @return the download directory of the application
     * @throws ExternalStorageUnmountedException if the download directory can't be open
     */
    private static File initDownloadsDirectoryAbsolutePath(Context context) throws ExternalStorageUnmountedException {
        if (isExternalStorageWritable()){

            ContextWrapper contextWrapper = new ContextWrapper(context);
            //get the application specific downloads directory on the external storage
            File downloadsAbsoluteDirectory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // getExternalFilesDir can return null even when the state reports mounted.
            if (downloadsAbsoluteDirectory == null){
                throw new ExternalStorageUnmountedException();
            }
            return downloadsAbsoluteDirectory;
        }else {
            throw new ExternalStorageUnmountedException();
        }
    }

    /**
     * Retrieve the download directory of the application
     * @param context the context of the application
     * @return the downloads directory of the application
     * @throws ExternalStorageUnmountedException if the downloads directory can't be open
     */
    public static File getDownloadsDirectory(Context context) throws ExternalStorageUnmountedException {
        // Once found, the directory is cached and never rechecked, even if storage is later
        // unmounted. Failures are not cached, so the next call retries.
        if (sDownloadsDirectory == null){
            try {
                sDownloadsDirectory = initDownloadsDirectoryAbsolutePath(context);
            } catch (ExternalStorageUnmountedException e) {
                throw new ExternalStorageUnmountedException();
            }
        }
        return sDownloadsDirectory;
    }
}
