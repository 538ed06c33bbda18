/*
 * Empties a directory tree while keeping the directory itself, then clears the WebView cache.
 */
package com.zenreren.qmw.share;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

public class CacheCleaner {

    /**
     * 清空目录dir和WebView的缓存
     */
    public static void clearCache(Context context, String dir) {
        deleteChildren(new File(dir));
        // Creating a WebView needs the main thread, so clearCache must be called there.
        new WebView(context).clearCache(true);
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are removed first so each folder is empty by the time delete runs; a failed
            // delete is ignored.
            deleteChildren(file);
            file.delete();
        }
    }
}
