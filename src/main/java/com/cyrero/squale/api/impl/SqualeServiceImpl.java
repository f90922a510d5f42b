/*
 * Acts as the single entry point of the client API. getInstance hands out one lazily built object.
 * start(Context) picks a config directory, copies default assets into it, initialises the native
 * layer with the call, audio and voip-stat managers, and registers broadcast receivers. stop()
 * tears this down and drops the singleton. Most public methods forward to one of the managers or
 * to SqualeNative, and silently do nothing while that manager is null. The config path and file
 * name are static, so they outlive stop() and any new instance, and must be set before start() to
 * take effect.
 */
package com.cyrero.squale.api.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import com.cyrero.squale.api.ISqualeAudioListener;
import com.cyrero.squale.api.ISqualeCallListener;
import com.cyrero.squale.api.ISqualeService;
import com.cyrero.squale.api.ISqualeSubscribeNotifyListener;
import com.cyrero.squale.api.ISqualeVoipStatListener;
import com.cyrero.squale.api.SqualeNotificationSettings;
import com.cyrero.squale.api.SqualeService;
import com.cyrero.squale.api.listeners.NetworkReceiverNotifier;
import com.cyrero.squale.api.receivers.ReceiversManager;
import com.cyrero.squale.api.utils.Utils;

import java.io.File;

/**
 * The core of client API, it offers to developer a number of action.
 */
public class SqualeServiceImpl extends SqualeNativeInterface implements ISqualeService {
  public static final String TAG = "Squale Interface";

  /**
   * Built on the first getInstance call and reset to null by stop(), so the next getInstance after
   * a stop returns a fresh object.
   */
  private static SqualeServiceImpl _instance = null;

  private  ReceiversManager receiversManager = null;

  private Context applicationContext = null;
  private SqualeCallManager squaleCallManager = null;
  private SqualeAudioManager squaleAudioManager = null;
  private SqualeSubscribeManager squaleSubscribeNotifyManager = null;
  private SqualeVoipStatManager squaleVoipStatManager = null;

  /**
   * Static, so it survives stop() and new instances; while null, initSqualeService chooses the
   * directory itself, and once set, that choice is skipped on every later start.
   */
  private static String cfgFilePath = null;
  /**
   * Name of the asset copied as ua.cnf; when null, the asset named ua.cnf is used instead.
   */
  private static String cfgFileName = null;

  /**
   * Makes repeated start() or stop() calls no-ops until the opposite call has run.
   */
  private boolean isStarted = false;
  private NetworkReceiverNotifier networkReceiverNotifier = null;

  static { SqualeNative.initNative(); }

  /**
   * Only the call and voip-stat managers can be built here, so their listeners can be registered
   * before start(); the audio manager needs the Context that start() receives.
   */
  public SqualeServiceImpl() {
    this.squaleCallManager = new SqualeCallManager(this);
    // Audio manager can be only initialized if a context exists
    // It's done later in start().
    this.squaleVoipStatManager = new SqualeVoipStatManager();
  }

  /**
   * Gets the instance of ISqualeService implementation
   * @return an instance of ISqualeService
   */
  static public ISqualeService getInstance() {
    if (null == _instance) {
      _instance = new SqualeServiceImpl();
    }
    return _instance ;
  }

  /**
   * Prepares the config directory and default files, then hands the path and the three managers to
   * the native layer; start() calls it before starting the call manager and registering receivers.
   */
  private void initSqualeService(Context context, SqualeCallManager squaleManager,
                                 SqualeAudioManager squaleAudioManager,
                                 SqualeVoipStatManager squaleVoipStatManager)  {
    // The directory is chosen only while no path is known, either on the first start in the
    // process or when setCfgFilePath was not called.
    if(cfgFilePath == null) {
      File fData = Environment.getDataDirectory();
      Log.d(TAG, "fData=" + fData.getAbsolutePath());

      File fExt = Environment.getExternalStorageDirectory();
      String state = Environment.getExternalStorageState();
      Log.d(TAG, "fExt=" + fExt.getAbsolutePath() + ",ExternalStorageState=" + state);

      // With external storage mounted, the directory is <external root>/squale, created by mkdirs;
      // otherwise the app-private directory named squale from Context.getDir is used.
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        cfgFilePath = fExt.getAbsolutePath() + File.separator + "squale";
        File ExDir = new File(cfgFilePath);
        ExDir.mkdirs();
      } else {
        File fInt = context.getDir("squale", Context.MODE_PRIVATE);
        Log.d(TAG, "Internal directory=" + fInt.getAbsolutePath());
        cfgFilePath = fInt.getAbsolutePath();
      }
    }
    File f = new File(cfgFilePath);
    // If the path is not a directory, only an error is logged: no file is copied and no native
    // init runs, though start() has already set isStarted.
    if (!f.isDirectory()) {
      Log.e(TAG, "File " + cfgFilePath + " doesn't exist or is not a directory");
    } else {
      // Ensures the path ends with a separator, so the plain concatenations below and in
      // removeCfgFiles work; for example "/x/squale" becomes "/x/squale/" and the target
      // "/x/squale/ua.cnf".
      if (!cfgFilePath.endsWith("/")) {
        cfgFilePath += File.separator;
      }
      String destinationFile = cfgFilePath + "ua.cnf";
      Log.d(TAG, "destinationFile=" + destinationFile);
      File f1 = new File(destinationFile);
      // Existing files are never overwritten, so an edited ua.cnf on storage is kept; cfgFileName
      // only matters when ua.cnf is absent, and the copy is still stored as ua.cnf.
      if (!f1.exists()) {
        if (cfgFileName == null) {
          Utils.copyFromAssetsToStorage(context, "squale" + File.separator + "ua.cnf", destinationFile);
        } else {
          Utils.copyFromAssetsToStorage(context, "squale" + File.separator + cfgFileName, destinationFile);
        }
      } else {
        Log.i(TAG,"destinationFile= " + destinationFile + " already exists. not overwritten");
      }
      destinationFile = cfgFilePath + "ring.wav";
      File f2 = new File(destinationFile);
      if (!f2.exists()) {
        Utils.copyFromAssetsToStorage(context, "squale" + File.separator + "ring.wav", destinationFile);
      } else {
        Log.i(TAG,"destinationFile= " + destinationFile + " already exists. not overwritten");
      }
      destinationFile = cfgFilePath + "amusic.wav";
      File f3 = new File(destinationFile);
      if (!f3.exists()) {
        Utils.copyFromAssetsToStorage(context, "squale" + File.separator + "amusic.wav", destinationFile);
      } else {
        Log.i(TAG,"destinationFile= " + destinationFile + " already exists. not overwritten");
      }
      destinationFile = cfgFilePath + "bip.wav";
      File f4 = new File(destinationFile);
      if (!f4.exists()) {
        Utils.copyFromAssetsToStorage(context, "squale" + File.separator + "bip.wav", destinationFile);
      } else {
        Log.i(TAG,"destinationFile= " + destinationFile + " already exists. not overwritten");
      }
      destinationFile = cfgFilePath + "CLASSIC3.wav";
      File f5 = new File(destinationFile);
      if (!f5.exists()) {
        Utils.copyFromAssetsToStorage(context, "squale" + File.separator + "CLASSIC3.wav", destinationFile);
      } else {
        Log.i(TAG,"destinationFile= " + destinationFile + " already exists. not overwritten");
      }
      String logFileNameFile = cfgFilePath + "log4cxx.xml";
      File f6 = new File(logFileNameFile);
      if (!f6.exists()) {
        Utils.copyFromAssetsToStorage(context, "squale" + File.separator + "log4cxx.xml", logFileNameFile);
      } else {
        Log.i(TAG,"destinationFile= " + logFileNameFile + " already exists. not overwritten");
      }

      // Runs only after every default file is in place, and stores the separator-terminated path
      // back into cfgFilePath before the native init with the managers.
      SqualeNative.initBreakpad(cfgFilePath);
      setCfgFilePath(cfgFilePath);

      init(squaleManager, squaleAudioManager, squaleVoipStatManager);
      Log.d(TAG, "native implemented");
    }
  }

  /**
  * {@inheritDoc}
  */
  public void start(Context applicationContext) {
      // Launch the SqualeService
      if (!isStarted) {
        // Each start builds a new audio manager, network notifier and subscribe manager; the call
        // manager from the constructor is reused.
        isStarted = true;
        this.applicationContext=applicationContext;

        // Native init must run before squaleCallManager.start and the receivers; the subscribe
        // manager comes last, so subscribePackage has no effect until this block finishes.
        AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        // Initialization of network receiver notifier
        this.networkReceiverNotifier = new NetworkReceiverNotifier();
        // Initialization of audio and voipStat managers
        this.squaleAudioManager = new SqualeAudioManager(audioManager, this);
        // Keeps the manager built in the constructor, so voip-stat listeners added before start()
        // stay; a start after stop() builds a new one.
        if (this.squaleVoipStatManager == null)
          this.squaleVoipStatManager = new SqualeVoipStatManager();
        // Initialize the native interface
        initSqualeService(applicationContext, squaleCallManager, squaleAudioManager, squaleVoipStatManager);

        // Start the managers
        squaleCallManager.start(applicationContext, squaleAudioManager);

        // Initialize listeners on network and call changes
        initBroadcastReceivers(applicationContext);

        // Initialize the subscribe event manager
        this.squaleSubscribeNotifyManager = new SqualeSubscribeManager();
      }

  }

  /**
  * {@inheritDoc}
  */
  public void stop() {
    // Order: calls are cleared and the native side destroyed first, then the receivers are
    // unregistered and each manager is stopped.
    if (isStarted) {
      isStarted = false;
      clearAllCalls();
      destroy();

      unregisterBroadcastReceivers();

      // setApplyConfig dereferences this notifier, so it must not be called after stop() until the
      // next start().
      networkReceiverNotifier = null;

      squaleCallManager.stop();
      squaleAudioManager.stop();

      squaleSubscribeNotifyManager.stop();
      squaleSubscribeNotifyManager = null;

      squaleVoipStatManager.stop();
      // The voip-stat manager is dropped so a later start() builds a new one; listeners registered
      // before that are ignored.
      squaleVoipStatManager = null;

      // Static fields cfgFilePath and cfgFileName are not reset, so the next instance reuses the
      // same directory.
      _instance = null;

      applicationContext = null;
      Log.d(TAG,"[SqualeServiceImpl:stop]");
    }
  }

  /**
   * {@inheritDoc}
   */
  public void addCallListener(ISqualeCallListener callback) {
    // The call manager exists from construction, so call listeners can be registered before
    // start().
    if (squaleCallManager != null) {
      squaleCallManager.getListeners().addListener(callback);
    }
  }
  /**
   * {@inheritDoc}
   */
  public void removeCallListener(ISqualeCallListener callback) {
    if (squaleCallManager != null) {
      squaleCallManager.getListeners().removeListener(callback);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void displayCallListener() {
    if (squaleCallManager != null) {
      squaleCallManager.getListeners().displayListener();
    }
  }
  /**
   * {@inheritDoc}
   */
  public void removeAllCallListener() {
    if (squaleCallManager != null) {
      squaleCallManager.getListeners().removeAllListener();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void addAudioListener(ISqualeAudioListener callback) {
    // The audio manager exists only once start() has run, so audio listener calls before that are
    // silently skipped.
    if (squaleAudioManager != null) {
      squaleAudioManager.getListeners().addListener(callback);
    }
  }
  /**
   * {@inheritDoc}
   */
  public void removeAudioListener(ISqualeAudioListener callback) {
    if (squaleAudioManager != null) {
      squaleAudioManager.getListeners().removeListener(callback);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void displayAudioListener() {
    if (squaleAudioManager != null) {
      squaleAudioManager.getListeners().displayListener();
    }
  }
  /**
   * {@inheritDoc}
   */
  public void removeAllAudioListener() {
    if (squaleAudioManager != null) {
      squaleAudioManager.getListeners().removeAllListener();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void getAudioInfo () {
    if (squaleAudioManager != null) {
      squaleAudioManager.getAudioInfo();
    }
  }

  /**
   * Creates the receivers manager, initializes its receivers and registers them.
   */
  public void initBroadcastReceivers(Context applicationContext) {
    // Needs start() to have built squaleAudioManager first, since the receivers get both managers.
    receiversManager = new ReceiversManager(squaleAudioManager, squaleCallManager);
    receiversManager.initReceivers(applicationContext);
    registerBroadcastReceivers();
  }

  /**
   * The null check makes unregistering before any receivers were created a no-op.
   */
  public synchronized void unregisterBroadcastReceivers() {
    if (receiversManager != null) {
      receiversManager.unregisterReceivers();
    }
  }

  public synchronized void registerBroadcastReceivers() {
    if (receiversManager != null) {
      receiversManager.registerReceivers();
    }
  }
  

  public Context getApplicationContext() { return applicationContext; }

  /**
   * {@inheritDoc}
   */
  public void setAecAllowed(boolean value) {
    if (squaleAudioManager != null) {
      squaleAudioManager.setAecAllowed(value);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean isAecAllowed() {
    // Reports false when no audio manager exists, as isLoudSpeakerEnabled and isBluetoothEnabled
    // do below.
    return (null != squaleAudioManager) && squaleAudioManager.isAecAllowed();
  }

  /**
   * {@inheritDoc}
   */
  public void setCfgFilePath(String path) {
    // Called before start(), this replaces the automatic directory choice; the path must already
    // be a directory, or native init is skipped.
    cfgFilePath = path;
    SqualeNative.Squale_SetCfgFilePath(path, "");
  }
  public void setClientOTC(boolean value) {
    SqualeNative.Squale_SetClientOTC(value);      
  }

  public void setLogFilePath(String path) {
    SqualeNative.Squale_SetLogFilePath(path);
  }

  /**
   * {@inheritDoc}
   */
  public void setCfgFileName(String fileName){
    // Must be called before start() and only affects the copy when ua.cnf is missing from the
    // config directory.
    cfgFileName = fileName;
    SqualeNative.Squale_SetCfgFileName(cfgFileName);
  }

  /**
   * {@inheritDoc}
   */
  public void setApplyConfig() {
    // Needs networkReceiverNotifier, which exists only between start() and stop().
    SqualeNative.Squale_SetApplyConfig();

    //Here, we activate Network receiver notifier to enable Notify Network change to listeners
    this.networkReceiverNotifier.notifyListenerActivateNetworkReceiver(true);
  }

  public static String getSqualeVersion()
  {
    return SqualeNative.Squale_GetSqualeVersion();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isLoudSpeakerEnabled(){
    return (null != squaleAudioManager) && squaleAudioManager.isLoudSpeakerEnabled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isBluetoothEnabled(){
    return (null != squaleAudioManager) && squaleAudioManager.isBluetoothEnabled();
  }

  /**
   * {@inheritDoc}
   */
  public void increaseMicrophoneVolume(){
    if(squaleAudioManager != null)
      squaleAudioManager.increaseMicrophoneVolume();
  }

  /**
   * {@inheritDoc}
   */
  public void decreaseMicrophoneVolume(){
    if(squaleAudioManager != null)
      squaleAudioManager.decreaseMicrophoneVolume();
  }

  /**
   * {@inheritDoc}
   */
  public void setMicrophoneVolume(int value){
    if(squaleAudioManager != null)
      squaleAudioManager.setMicrophoneVolume(value);
  }

  /**
   * {@inheritDoc}
   */
  public void registerNotification() {
    // Both the settings and the context come from static getters on SqualeService; if either is
    // null, nothing is registered.
    SqualeNotificationSettings squaleNotif= SqualeService.getNotificationInstance();
    Context context = SqualeService.getServiceContext();
    if (context != null && squaleNotif != null)
      squaleNotif.registerNotification(context);
  }

  /**
   * {@inheritDoc}
   */
  public void unregisterNotification() {
    SqualeNotificationSettings squaleNotif = SqualeService.getNotificationInstance();
    Context context = SqualeService.getServiceContext();
    if (context != null && squaleNotif != null)
      squaleNotif.unregisterNotification(context);
  }

  /**
   * Deletes ua.cnf, ring.wav, amusic.wav and log4cxx.xml, and relies on cfgFilePath already
   * carrying the trailing separator added in initSqualeService.
   */
  public void removeCfgFiles() {

    String dstfile;
    dstfile = cfgFilePath + "ua.cnf";
    File f1 = new File(dstfile);
    if (f1.exists()) {
      f1.delete();
      Log.i(TAG,"destinationFile= " + dstfile + " removed");
    }
    dstfile = cfgFilePath + "ring.wav";
    File f2 = new File(dstfile);
    if (f2.exists()) {
      f2.delete();
      Log.i(TAG,"destinationFile= " + dstfile + " removed");
    }
    dstfile = cfgFilePath + "amusic.wav";
    File f3 = new File(dstfile);
    if (f3.exists()) {
      f3.delete();
      Log.i(TAG,"destinationFile= " + dstfile + " removed");
    }
    dstfile = cfgFilePath + "log4cxx.xml";
    File f5 = new File(dstfile);
    if (f5.exists()) {
      f5.delete();
      Log.i(TAG,"destinationFile= " + dstfile + " removed");
    }
  }

  public NetworkReceiverNotifier getNetworkReceiverNotifier(){
    return networkReceiverNotifier;
  }

  /**
   * {@inheritDoc}
   */
  public void subscribePackage(String eventPackage, String version,
                               String filter, String accept, ISqualeSubscribeNotifyListener listener, String cb_string) {
    // The native subscription is made only when cb_string is new and the listener non-null; a
    // repeated cb_string reaches the native side again only after it is unsubscribed.
    if (squaleSubscribeNotifyManager != null && cb_string != null)  {
      if (squaleSubscribeNotifyManager.addSubscribePackage(cb_string, listener)) {
        ISubscribeNotifyCallback cb;
        cb = squaleSubscribeNotifyManager.getSqualeCallbackFromListener(cb_string);
        if (cb != null) {
          squaleNative.Squale_SubscribePackage(eventPackage, version, filter, accept, cb);
          Log.d(TAG, "[SqualeServiceImpl:subscribePackage] cb:" + cb);
        }
      }
      squaleSubscribeNotifyManager.displaySubscribePackage();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void unsubscribePackage(String eventPackage, String cb_string) {
    // The native unsubscribe runs only when cb_string was registered; eventPackage is passed as
    // given and not matched against that entry.
    if (squaleSubscribeNotifyManager != null && cb_string != null)  {
      if (squaleSubscribeNotifyManager.removeSubscribePackage(cb_string)) {
        squaleNative.Squale_UnsubscribePackage(eventPackage);
        Log.d(TAG, "[SqualeServiceImpl:unsubscribePackage] eventpkg:" + eventPackage);
      }
      squaleSubscribeNotifyManager.displaySubscribePackage();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void print(String section, int level, String message) {
    // Goes straight to the native layer with no started check.
    squaleNative.Squale_Print(section, level, message);
  }

  /**
   * {@inheritDoc}
   */
  public void addVoipStatListener(ISqualeVoipStatListener callback) {
    // Works before start(), because the constructor builds this manager; after stop() it is null
    // until the next start().
    if (squaleVoipStatManager != null) {
      squaleVoipStatManager.getListeners().addListener(callback);
    }
  }
  /**
   * {@inheritDoc}
   */
  public void removeVoipStatListener(ISqualeVoipStatListener callback) {
    if (squaleVoipStatManager != null) {
      squaleVoipStatManager.getListeners().removeListener(callback);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void displayVoipStatListener() {
    if (squaleVoipStatManager != null) {
      squaleVoipStatManager.getListeners().displayListener();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void removeAllVoipStatListener() {
    if (squaleVoipStatManager != null) {
      squaleVoipStatManager.getListeners().removeAllListener();
    }
  }
}
