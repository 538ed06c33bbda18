/*
 * The path is read once, when the class loads, from the external storage root.
 */
package com.zenreren.qmw.util;

import android.os.Environment;

public class StoragePaths {

    /**
     * 应用在外部存储上的目录, 以"/"结尾
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qmw/";
}
