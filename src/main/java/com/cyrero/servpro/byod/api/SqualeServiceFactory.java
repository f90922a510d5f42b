package com.cyrero.servpro.byod.api;

import android.content.Context;
import android.util.Log;

import com.cyrero.servpro.byod.api.impl.SqualeServiceImpl;

/**
 * The factory to instantiate the Squale Service.
 * 
 */
public class SqualeServiceFactory {
	/**
	 * Static and never reset, so the default path below is applied at most once per process, and
	 * never after an explicit setCfgFilePath.
	 */
	private static boolean cfgFilePathSetted = false;

	/***
	 * Create the Squale Service.
	 * 
	 * @param context
	 *            application context
	 * @param callBack
	 *            callback to call when event received
	 * @return created Squale Service
	 */
	public static ISqualeService createSqualeService(Context context, ISqualeCallback callBack) {

		// The configuration path is set before the service is created and initialised.
		if (!cfgFilePathSetted) {
			setCfgFilePath(context.getExternalFilesDir(null).getPath(), "");
		}
		
		SqualeServiceImpl mSqualeService = SqualeServiceImpl.createSqualeService();
		mSqualeService.init(context, callBack);
		
		Log.d("SqualeByod", "Squale Byod Service Created");
		
		return mSqualeService;
	}

	/**
	 * Set the path for configuration files.
	 * 
	 * @param cfgFilePath
	 *            the path of the files
	 * @param context
	 *            a context description, only logged
	 */
    public static void setCfgFilePath(String cfgFilePath, String context) {

		Log.d("SqualeByod", "setCfgFilePath cfgFilePath=" + cfgFilePath + ",context=" + context);
		
        ((com.cyrero.squale.api.impl.SqualeServiceImpl) com.cyrero.squale.api.impl.SqualeServiceImpl.getInstance())
                .setCfgFilePath(cfgFilePath);
        
        // Set even when the caller picks the path, so createSqualeService keeps that path.
        cfgFilePathSetted =  true;
    }

    /**
     * Set the path for log files.
     * 
     * @param logFilePath
     *            the path of the files
     */
    public static void setLogFilePath(String logFilePath) {
        ((com.cyrero.squale.api.impl.SqualeServiceImpl) com.cyrero.squale.api.impl.SqualeServiceImpl.getInstance())
                .setLogFilePath(logFilePath);
    }
    
    /**
     * Set the name of the configuration file.
     * 
     * @param cfgFileName
     *            the name of the file
     */
    public static void setCfgFileName(String cfgFileName) {
        ((com.cyrero.squale.api.impl.SqualeServiceImpl) com.cyrero.squale.api.impl.SqualeServiceImpl.getInstance())
                .setCfgFileName(cfgFileName);
    }

}
