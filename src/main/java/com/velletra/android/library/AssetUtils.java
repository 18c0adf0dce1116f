/*
 * Marks a folder so the media scanner skips it, by creating an empty marker file inside it.
 */
package com.velletra.android.library;

import java.io.File;
import java.io.IOException;

public class AssetUtils {

    /**
     * Puts an empty .nomedia file in the folder, so the media scanner leaves its files out of the
     * device's galleries.
     */
    public static void hideAssetDirFromMediaScanner(String dirPath) {
        try {
            // If creation fails, the error is only printed, so callers never see an exception.
            new File(dirPath, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
