package com.cyrero.squale.api.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * @class Utils
 * @brief Helper methods exposed what is needed by the SDK interface and the main Service.
 */
public class Utils {


    /**
     * Get Android API Level.
     *
     * @return the core value in which the device is based.
     */
    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Check if current ANDROID API level is equal or higher than the source level.
     *
     * @param lvl
     *            Reference Android Level to check with the current device one.
     * @return boolean Result Of Compatibility Check (true if compatible, false else).
     */
    public static boolean isApiCompatible(int lvl) {

        // For example, on API 21, isApiCompatible(19) and isApiCompatible(21) are true, and
        // isApiCompatible(23) is false.
        return (Build.VERSION.SDK_INT >= lvl);
    }

    /**
     * Copy source fileName from assets to a destination.
     *
     * @param context
     *            Application Context
     * @param src
     *            Source filename
     * @param destination
     *            Destination file path
     */
    public static void copyFromAssetsToStorage(Context context, String src, String destination) {

        // Every failure, including a missing asset, is logged and swallowed, so callers get no
        // signal. copyFile() reports the result as a boolean instead.
        try (InputStream in = context.getAssets().open(src);
             OutputStream out = new FileOutputStream(destination)) {

            copyStream(in, out);

            Log.d("Squale Interface", "copyFromAssetsToStorage src=" + src + ",DestinationFile=" + destination);

            out.flush();
            out.close();
            in.close();

        } catch (Exception e) {

            Log.e("Squale Interface", "copyFromAssetsToStorage failed", e);

        }

    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 5 * 1024;
        byte[] bytes = new byte[buffer_size];

        // Ends when read() stops returning a positive count, which is -1 at end of stream.
        for (int count = is.read(bytes); count > 0; count = is.read(bytes)) {
            os.write(bytes, 0, count);
        }
    }

    /**
     * Copy file from assets folder to the specified destination file
     *
     * @param sourceFileName
     *            the name of the file in assets folder to copy
     * @param destFileName
     *            the destination file path; its parent directory is created if needed
     * @return true on success, false on error.
     */
    public boolean copyFile(Context context, String sourceFileName, String destFileName) {

        // Stays false unless every step up to closing both streams succeeds.
        boolean ret = false;

        AssetManager assetManager = context.getAssets();

        File destinationFile = new File(destFileName);
        File destinationDir = destinationFile.getParentFile();

        destinationDir.mkdirs();

        try (InputStream in = assetManager.open(sourceFileName);
             OutputStream out = new FileOutputStream(destinationFile)) {

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

            ret = true;

        } catch (Exception e) {

            Log.e("Squale Interface", "copyFile failed", e);

        }

        return ret;

    }

    /**
     * @name Android Specific Utils.
     * @{
     *
     *     $Secure Random Generator In byte to simplify messaging logic
     *
     */
    public static byte[] getRandomBytes(int len) {
        // A new SecureRandom for each call. len 0 gives an empty array, and a negative len throws
        // NegativeArraySizeException.
        SecureRandom sr = new SecureRandom();
        byte[] data = new byte[len];
        sr.nextBytes(data);
        return data;
    }
/* @} */

}
