/*
 * Static helpers for an Android call library: they copy bundled asset files out to storage, hash a
 * string to lowercase MD5 hex, and turn text values received as strings into the library's enum
 * types. Each converter compares its input with a fixed set of exact, case-sensitive strings. For
 * null or unmatched input it returns a default constant, so a converter never returns null. The
 * two asset-copy helpers share no state: copyFromAssetsToStorage logs and swallows failures, while
 * the instance method copyFile reports the outcome through its boolean result.
 */
package com.cyrero.servpro.byod.api.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.cyrero.servpro.byod.api.CallReleasedCause;
import com.cyrero.servpro.byod.api.CallState;
import com.cyrero.servpro.byod.api.StackOriginState;
import com.cyrero.servpro.byod.api.StackOriginValue;
import com.cyrero.servpro.byod.api.StackReasonService;
import com.cyrero.servpro.byod.api.StackReasonSeverity;
import com.cyrero.servpro.byod.api.StackReasonValue;
import com.cyrero.servpro.byod.api.StackSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Log tag for the debug and error lines that copyFromAssetsToStorage writes.
     */
    public static String TAG="SqualeLibrary";
	/**
	 * @brief copy one filename from Asset to a file.
	 * 
	 * @param context
	 *            -  context
	 * @param SourceFile
	 *            - the source file - must be a file in asset.
	 * @param DestinationFile
	 *            - the dest file
	 */
	public static void copyFromAssetsToStorage(Context context, String SourceFile, String DestinationFile) {
		// Both streams are opened in the try-with-resources header, so each is closed when the
		// block exits, even on failure. Any exception, such as a missing asset or an unwritable
		// destination, is logged and swallowed, and the method returns normally either way.
		try (InputStream IS = context.getAssets().open(SourceFile);
	        OutputStream OS = new FileOutputStream(DestinationFile)) {
	
	        // Copy the bits from instream to outstream
	        copyStream(IS, OS);
			// Reached only when copyStream returned without throwing, so this line is logged for
			// completed copies.
			Log.d(TAG,"copyFromAssetsToStorage src="+SourceFile+",DestinationFile="+DestinationFile);

	        OS.flush();
	        OS.close();
	        IS.close();			
		} catch (Exception ex) {
			Log.e(TAG, "copyFromAssetsToStorage failed", ex);
		}
	}

	/**
	 * Reads up to 5120 bytes per pass and writes exactly the count returned, so a short final read
	 * is not padded. For example, a 12000-byte asset read in full chunks goes out as 5120, 5120
	 * and 1760 bytes, and the loop ends when read returns -1 at end of stream. IOExceptions
	 * propagate to the caller.
	 */
	private static void copyStream(InputStream Input, OutputStream Output)
			throws IOException {
		byte[] buffer = new byte[5120];
		int length = Input.read(buffer);
		while (length > 0) {
			Output.write(buffer, 0, length);
			length = Input.read(buffer);
		}
	}
	
	/**
     * copy one filename from Asset to a file.
     *
     * @param context     -  context
     * @param sourceFileName - the source file - must be a file in asset.
     * @param destFileName  - the dest file
     */
	public boolean copyFile(Context context, String sourceFileName, String destFileName ) {

        // Stays false unless every step inside the try completes.
        boolean success = false;

		AssetManager assetManager = context.getAssets();

		File destFile = new File(destFileName);
		// mkdirs creates every missing directory level, and its result is ignored. A parent
		// directory that already exists is fine.
		File destParentDir = destFile.getParentFile();
		destParentDir.mkdirs();

		// The parent directories are created before this point because FileOutputStream fails when
		// the destination directory is missing. try-with-resources closes both streams on every
		// exit path.
		try (InputStream in = assetManager.open(sourceFileName);
			OutputStream out = new FileOutputStream(destFile)) {

			// A 1 KB buffer; read returns -1 at end of stream, and only the bytes actually read
			// are written each pass.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			in.close();
			out.flush();
			out.close();
            // Set only after the copy and the closes succeed; any exception skips it, prints the
            // stack trace and leaves the result false.
            success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

        return success;

	}

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. If the MD5 algorithm is not available, the input string is returned unchanged.
     */
    public static String encodeMD5(String value) {
		// Starts as the input, so the value is still returned as is when the digest step throws.
		String output=value;
		try {
			  // Create MD5 Hash
			  MessageDigest digest = MessageDigest.getInstance("MD5");
			  digest.update(value.getBytes());
			  byte[] messageDigest = digest.digest();
	
			  // Create Hex String
			  StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
			  // b & 0xff turns the signed byte into 0..255 before formatting, so byte -1 becomes
			  // "ff" and not a sign-extended value. %02x pads byte 10 to "0a", and 16 digest bytes
			  // give 32 characters.
			  for (byte b : messageDigest)
			      hexString.append(String.format("%02x", b & 0xff));
	
			  output=hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return output;
	}
	
	// Stack Reason Processing

	public static StackSource convertStackSourceFromString(String value) {
		
		// Matching is exact and case-sensitive: "rtp" gives SS_RTP, but "RTP", null or any other
		// text falls through to SS_SIP, the same value as "sip".
		if (value != null) {
			if ("sip".equals(value)) 
				return StackSource.SS_SIP;
			if ("rtp".equals(value)) 
				return StackSource.SS_RTP;
		}
        return StackSource.SS_SIP;
	}
	
	/**
	 * Null or unmatched input gives SOV_STACK, the same value as "stack".
	 */
	public static StackOriginValue convertStackOriginValueFromString(String value) {
		
		if (value != null) {
			if ("stack".equals(value)) 
				return StackOriginValue.SOV_STACK;
			if ("user".equals(value)) 
				return StackOriginValue.SOV_USER;
			if ("service".equals(value)) 
				return StackOriginValue.SOV_SERVICE;
		}

        return StackOriginValue.SOV_STACK;
	}

	/**
	 * Unmatched or null input gives SOS_UNKNOWN, a value that no input string maps to directly.
	 */
	public static StackOriginState convertStackOriginStateFromString(String value) {
		
		if (value != null) {
			if ("inserv".equals(value)) 
				return StackOriginState.SOS_INSERV;
			if ("outserv".equals(value)) 
				return StackOriginState.SOS_OUTSERV;
			if ("registerok".equals(value)) 
				return StackOriginState.SOS_REGISTER_OK;
			if ("registernok".equals(value)) 
				return StackOriginState.SOS_REGISTER_NOK;
			if ("unregisterok".equals(value)) 
				return StackOriginState.SOS_UNREGISTER_OK;
			if ("unregisternok".equals(value)) 
				return StackOriginState.SOS_UNREGISTER_NOK;
			if ("succeed".equals(value)) 
				return StackOriginState.SOS_SUCCEED;
			if ("failed".equals(value)) 
				return StackOriginState.SOS_FAILED;
		}

        return StackOriginState.SOS_UNKNOWN;
	}

	
	/**
	 * The fallback equals the "warning" result, so an unlisted severity such as "critical" is
	 * reported as SRS_WARNING.
	 */
	public static StackReasonSeverity convertStackReasonSeverityFromString(String value) {
		
		if (value != null) {
			if ("major".equals(value)) 
				return StackReasonSeverity.SRS_MAJOR;
			if ("minor".equals(value)) 
				return StackReasonSeverity.SRS_MINOR;
			if ("warning".equals(value)) 
				return StackReasonSeverity.SRS_WARNING;
		}

        return StackReasonSeverity.SRS_WARNING;
	}
	
	/**
	 * Reason Value
	 */
	public static StackReasonValue convertStackReasonValueFromString(String value) {
		// "unknown" and the fallback both give SRV_UNKNOWN, so an unrecognised reason cannot be
		// told apart from an explicit "unknown".
		if (value != null) {
		    if ("normal".equals(value)) 
			    return StackReasonValue.SRV_NORMAL;
		    if ("parameter".equals(value)) 
			    return StackReasonValue.SRV_PARAMETER;
		    if ("internal".equals(value)) 
			    return StackReasonValue.SRV_INTERNAL;
		    if ("network".equals(value)) 
			    return StackReasonValue.SRV_NETWORK;
		    if ("authentication".equals(value)) 
			    return StackReasonValue.SRV_AUTHENTICATION;
		    if ("config".equals(value)) 
			    return StackReasonValue.SRV_CONFIG;
		    if ("remotenetwork".equals(value)) 
			    return StackReasonValue.SRV_REMOTE_NETWORK;
            if ("server".equals(value)) 
                return StackReasonValue.SRV_SERVER;
		    if ("unknown".equals(value)) 
			    return StackReasonValue.SRV_UNKNOWN;
		}
        return StackReasonValue.SRV_UNKNOWN;
	}
	
	/**
	 * Reason Service
	 */
	public static StackReasonService convertStackReasonServiceFromString(String value) {
		
		// Each keyword is compared as a whole string, so "refer" and "transfer" map to different
		// services; null or unlisted input gives SRSERV_UNKNOWN.
		if (value != null) {
			if ("makecall".equals(value)) 
				return StackReasonService.SRSERV_MAKECALL;
			if ("release".equals(value)) 
				return StackReasonService.SRSERV_RELEASE;
			if ("take".equals(value)) 
				return StackReasonService.SRSERV_TAKE;
			if ("deflect".equals(value)) 
				return StackReasonService.SRSERV_DEFLECT;
			if ("hold".equals(value)) 
				return StackReasonService.SRSERV_HOLD;
			if ("reject".equals(value)) 
				return StackReasonService.SRSERV_REJECT;
			if ("transfer".equals(value)) 
				return StackReasonService.SRSERV_TRANSFER;
			if ("senddtmf".equals(value)) 
				return StackReasonService.SRSERV_SEND_DTMF;
            if ("mute".equals(value))
                return StackReasonService.SRSERV_MUTE;
            if ("conference".equals(value))
                return StackReasonService.SRSERV_CONFERENCE;
            if ("refer".equals(value))
                return StackReasonService.SRSERV_REFER;
			if ("unknown".equals(value)) 
				return StackReasonService.SRSERV_UNKNOWN;
		}
		return StackReasonService.SRSERV_UNKNOWN;
	}

    /**
     * Unlike the stack converters above, these compare uppercase names, so "active" in lowercase
     * falls through to CS_UNKNOWN.
     */
    public static CallState convertCallStateFromString(String value) {
    if (value != null) {
        if ("UNKNOWN".equals(value))
            return CallState.CS_UNKNOWN;
        if ("OFF_HOOK".equals(value))
            return CallState.CS_OFF_HOOK;
        if ("IDLE".equals(value))
            return CallState.CS_IDLE;
        if ("RELEASING".equals(value))
            return CallState.CS_RELEASING;
        if ("DIALING".equals(value))
            return CallState.CS_DIALING;
        if ("RINGING_OUTGOING".equals(value))
            return CallState.CS_RINGING_OUTGOING;
        if ("RINGING_INCOMING".equals(value))
            return CallState.CS_RINGING_INCOMING;
        if ("ACTIVE".equals(value))
            return CallState.CS_ACTIVE;
        if ("HELD".equals(value))
            return CallState.CS_HELD;
     }
        return CallState.CS_UNKNOWN;
}

    /**
     * Whole-string equals keeps "PICKED_UP" and "PICKED_UP_TANDEM" distinct whatever order they
     * are checked in; null or unlisted causes give CRC_UNKNOWN.
     */
    public static CallReleasedCause convertCallReleasedCauseFromString(String value) {
        if (value != null) {
            if ("ABANDONED".equals(value))
                return CallReleasedCause.CRC_ABANDONED;
            if ("ALL_TRUNK_BUSY".equals(value))
                return CallReleasedCause.CRC_ALL_TRUNK_BUSY;
            if ("BUSY".equals(value))
                return CallReleasedCause.CRC_BUSY;
            if ("CLEARED".equals(value))
                return CallReleasedCause.CRC_CLEARED;
            if ("CONFERENCED".equals(value))
                return CallReleasedCause.CRC_CONFERENCED;
            if ("INVALID_NUMBER".equals(value))
                return CallReleasedCause.CRC_INVALID_NUMBER;
            if ("FORWARDED".equals(value))
                return CallReleasedCause.CRC_FORWARDED;
            if ("PICKED_UP".equals(value))
                return CallReleasedCause.CRC_PICKED_UP;
            if ("REDIRECTED".equals(value))
                return CallReleasedCause.CRC_REDIRECTED;
            if ("TRANSFERRED".equals(value))
                return CallReleasedCause.CRC_TRANSFERRED;
            if ("UNKNOWN".equals(value))
                return CallReleasedCause.CRC_UNKNOWN;
            if ("PICKED_UP_TANDEM".equals(value))
                return CallReleasedCause.CRC_PICKED_UP_TANDEM;
        }
        return CallReleasedCause.CRC_UNKNOWN;
    }

}
