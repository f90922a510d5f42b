/*
 * Uploads three log files from the app's external files directory to an FTP server on its own
 * thread, with toasts on the activity's UI thread for progress and outcome. run() calls
 * uploadLogsToFTP and stores the result in path: the new remote directory on full success,
 * otherwise "error_upload". Before upload, each log passes through truncateLogFiles, which copies
 * its last 300000 bytes into one temp file that is overwritten for each log in turn. The activity
 * given to the constructor is used for every file lookup and every toast.
 */
package com.torvitec.proserv.guest;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import net.hockeyapp.android.Constants;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class UploadToFTP extends Thread {

	public Activity activity;
	/**
	 * Holds this placeholder until run() finishes, then the upload directory or "error_upload".
	 */
	public String path = "noPathDefined";

	public UploadToFTP(Activity activity) {
		if (null != activity) {
			this.activity = activity;
		}
	}

	public void run() {

		super.run();
		this.path = uploadLogsToFTP();
	}



	/**
	 * Returns the numbered remote directory only when all three stores succeed; a failed store, a
	 * rejected login or any exception leads to the failure toast and "error_upload".
	 */
	public String uploadLogsToFTP() {

		FTPClient ftp = null;
		File fileToTransfer=null;
		InputStream instream=null;

		boolean error=false;
		try {
			notifyUser("FTP UPLOAD IN PROGRESS ...");
			String hostFTP="ftp.logs.example";
			ftp = new FTPClient();
			Log.d("HockeyAPP", "trying to connecto to " + hostFTP);
			ftp.connect(hostFTP, FTP.DEFAULT_PORT);

			int reply = ftp.getReplyCode();
			// A greeting that is not 2xx ends the attempt before login; the thrown exception lands
			// in the catch below.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				throw new Exception("Exception in connecting to FTP Server");
			}
			Log.d("HockeyAPP", "trying to login with loguser username ");

			if (ftp.login("loguser", "FTP_PASSWORD")) {

				Log.d("HockeyAPP", "Login success!");

				ftp.getReplyCode();
				// Passive mode makes the client open each data connection, and it must be set
				// before the listing and the stores below.
				ftp.enterLocalPassiveMode();

				// Set file type as Binary so as to transfer binary files.
				FTPFile[] dirList = null;
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.getReplyCode();

				String directoryToCreate="/MGS/Logs/Android/"+Constants.APP_VERSION;

				// The result of makeDirectory is ignored, so an already existing version directory
				// does not stop the upload.
				ftp.makeDirectory(directoryToCreate);

				// Counting the existing subdirectories gives the next number: with 0, 1 and 2
				// present, length is 3 and the files go into .../3.
				dirList = ftp.listDirectories(directoryToCreate);

				// each upload goes into a new numbered sub-directory
				directoryToCreate = directoryToCreate + "/"+dirList.length;

				ftp.makeDirectory(directoryToCreate);

				//UPLOAD ABERS.LOG
				Log.d("HockeyAPP","uploading abers.log ...");

				// Gives either the shared temp copy or, if truncation failed, the original log.
				fileToTransfer = getAberslogFile();

				instream = new FileInputStream(fileToTransfer);


			    ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

				ftp.setControlEncoding("UTF-8");

				boolean result = ftp.storeFile(directoryToCreate+"/" +"Abers.log", instream);

				// Each stream is closed before instream is reassigned, because the finally block
				// can only close the last one.
				instream.close();

				// A failed store marks the whole upload as failed, but the remaining files are
				// still sent.
				if(result) Log.v("upload result", "Abers.log upload succeeded"); else error=true;

				// UPLOAD SIPPHONELOGTRACE.TXT
				Log.d("HockeyAPP","uploading sipphonelogTrace.txt ...");

				fileToTransfer = getSipphonelogTraceFile();

				instream = new FileInputStream(fileToTransfer);

				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
		    	result = ftp.storeFile(directoryToCreate+"/" +"sipphonelogTrace.txt", instream);
		    	instream.close();


				if(result) Log.v("upload result", "sipphonelogTrace.txt upload succeeded"); else error=true;

				//UPLOAD GUEST_SOFTPHONE.LOG
				Log.d("HockeyAPP","uploading guest_softphone.log ...");

				fileToTransfer = getGuestSoftphoneFile();

				instream = new FileInputStream(fileToTransfer);

				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
		    	result = ftp.storeFile(directoryToCreate+"/" +"guest_softphone.log", instream);
		    	instream.close();

				if(result) Log.v("upload result", "guest_softphone.log upload succeeded"); else error=true;


				// Logout and disconnect come before the error check, so a partial failure still
				// ends the session.
				ftp.logout();
				ftp.disconnect();
				if (!error) {
					notifyUser("FTP UPLOAD OK !!");
					return directoryToCreate;
				}

			} else {
				error=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			error=true;

		} finally {

				// Only the truncated copy goes; an original handed back by truncateLogFiles stays.
				if(null !=fileToTransfer && "tempFileTruncated".equals(fileToTransfer.getName())){
					fileToTransfer.delete();
				}
				try {
					if (null != instream) instream.close();
					// Covers exits that left the session open, such as an exception after connect.
					if (null != ftp && ftp.isConnected()) ftp.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		// Only failures get here, since full success returns inside the try.
		if(error){
		notifyUser("FTP UPLOAD FAILED !!");}
		return "error_upload";


	}


	private File getAberslogFile() {

		   // The three getters differ only in the file name they resolve under the app-specific
		   // external files directory.
		   String rootPath=activity.getExternalFilesDir(null).getAbsolutePath();
		   String completeFilename=rootPath+"/Abers.log";

		   File fileInput = new File(completeFilename);

		   return truncateLogFiles(fileInput);
	}

	private File getSipphonelogTraceFile() {

		   String rootPath=activity.getExternalFilesDir(null).getAbsolutePath();
		   String completeFilename=rootPath+"/sipphonelogTrace.txt";

		   File fileInput = new File(completeFilename);

		   return truncateLogFiles(fileInput);

		   }

	private File getGuestSoftphoneFile() {

		   String rootPath=activity.getExternalFilesDir(null).getAbsolutePath();
		   String completeFilename=rootPath+"/guest_softphone.log";

		   File fileInput = new File(completeFilename);

		   return truncateLogFiles(fileInput);

		   }

	// Copies the last numberOfByte bytes of fileInput to a temp file; returns fileInput itself on failure
	private File truncateLogFiles(File fileInput) {

		// Upper bound, in bytes, on each uploaded log.
		int numberOfByte=300000;

		String rootPath=activity.getExternalFilesDir(null).getAbsolutePath();
		String completeFilename=rootPath+"/tempFileTruncated";


		// Every log uses this same path, so each call overwrites the copy made for the previous
		// file.
		File returnFile = new File(completeFilename);

		FileChannel source = null;
        FileChannel destination = null;
        FileInputStream fI=null;
        FileOutputStream fO=null;
         try {
        	 fI=new FileInputStream(fileInput);
        	 fO=new FileOutputStream(returnFile);
             source = fI.getChannel();
             destination = fO.getChannel();
             long count = 0;
             long size = source.size();

			// Start offset: a 500000-byte log gives count 200000, so only its last 300000 bytes
			// are copied; logs at or under the limit are copied from offset 0.
			if(size>numberOfByte)count =Math.round(source.size()-numberOfByte);
			// size is only the maximum to copy, so the transfer stops at end of file, for example
			// 300000 bytes from position 200000 of a 500000-byte log.
			count = source.transferTo(count, size, destination);
         } catch (Exception e) {
        	 e.printStackTrace();
        	 // On failure the caller uploads the whole original, and the finally block in
        	 // uploadLogsToFTP leaves it in place because its name is not the temp name.
        	 return fileInput;
         }
         finally{
        	 try{

        	 fI.close();
        	 fO.close();
    		 source.close();
    		 destination.close();
        	 }
 			catch (Exception e){
 				return fileInput;
 			}
         }

		return returnFile ;
	}

	/**
	 * Toasts have to be shown on the UI thread, so the message is posted there from this worker
	 * thread.
	 */
	private void notifyUser(final String status) {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(activity, status, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
