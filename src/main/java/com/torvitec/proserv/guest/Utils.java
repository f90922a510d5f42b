/*
 * Copies bundled assets into storage and produces random bytes. Both copy methods use
 * try-with-resources, so their streams close even when a read or write fails, and failures are
 * logged instead of thrown.
 */
package com.torvitec.proserv.guest;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class Utils {

	/**
	 * The destination's parent directory has to exist already; if it does not, opening the output
	 * fails and is only logged, whereas copyFile creates it first.
	 */
	public static void copyFromAssetsToStorage(Context context,
			String SourceFile, String DestinationFile) {
		try (InputStream is = context.getAssets().open(SourceFile);
				OutputStream os = new FileOutputStream(DestinationFile)) {
			copyStream(is, os);
			Log.d("Squale Interface", "copyFromAssetsToStorage src="
					+ SourceFile + ",DestinationFile=" + DestinationFile);
			os.flush();
			os.close();
			is.close();
		} catch (Exception e) {
			Log.e("Squale Interface", "copyFromAssetsToStorage failed", e);
		}
	}

	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[5 * 1024];
		int read = input.read(buffer);
		// Copies chunks of up to 5120 bytes and stops when read returns -1 at end of stream.
		while (read > 0) {
			output.write(buffer, 0, read);
			read = input.read(buffer);
		}
	}

	/**
	 * Returns true only after the whole asset has been written; any failure while opening or
	 * copying leaves it false.
	 */
	public boolean copyFile(Context context, String SourceFileName,
			String DestFileName) {
		boolean result = false;

		AssetManager assetManager = context.getAssets();

		File destFile = new File(DestFileName);
		File destParentDir = destFile.getParentFile();
		destParentDir.mkdirs();

		try (InputStream in = assetManager.open(SourceFileName);
				OutputStream out = new FileOutputStream(destFile)) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses a new SecureRandom on every call; nrbytes of 0 gives an empty array and a negative
	 * value throws NegativeArraySizeException.
	 */
	public static byte[] getRandomBytes(int nrbytes) {
		SecureRandom random = new SecureRandom();
		byte bytes[] = new byte[nrbytes];
		random.nextBytes(bytes);
		return bytes;
	}

}
