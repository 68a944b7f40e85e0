package com.telritec.mobile.news.entity.enums;

/**
 * Enum to obtain the download errors codes.
 *
 */
public enum DownloadResult {
    /** To know if all conditions are ok for the download */
	OK,

    /** To know if the current download newspaper is already in download */
    CURRENT_NEWSPAPER_ALREADY_IN_DOWNLOAD,

    /** To know if other newspaper is already in download */
    OTHER_NEWSPAPER_IN_DOWNLOAD,

	/** To know that there is no network connection available */
	NO_NETWORK,

	/** To know that external storage is unavailable */
	STORAGE_NOT_MOUNTED,

	/** To known that device requirement are missing before launching downloading */
	MISSING_APPLICATIONS_REQUIREMENTS,

	/** default unknown value **/
	UNKNOWN

}
