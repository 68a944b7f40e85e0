package com.telritec.mobile.common.exception;

/**
 * Exception External Storage Unmounted Exception: Exception when external storage is not mounted
 */
public class ExternalStorageUnmountedException extends Exception {
}
