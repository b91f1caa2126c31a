/*
 * Holds app-wide values and mutable state as static fields: message codes, sizes and timing
 * numbers, connect-bar dimensions set at runtime, and the names of files being saved or loaded.
 * The save-name and save-path setters also write their value to SharedPreferences through the
 * static main activity, so that activity must exist before either is called. The check methods
 * report only whether a field is non-null, not whether its value is usable.
 */
package kr.co.brinoto.apps.smartrogic;

import android.content.SharedPreferences;

public class Constants {

    public final static String PREF_SAVE_FILE_NAME = "PREF_SAVE_FILE_NAME";
    public final static String PREF_SAVE_FILE_PATH = "PREF_SAVE_FILE_PATH";

    public static final int LOCKLISTSIZE = 3;
    public static final int NEWSTEPSIZE = 8;
    public static final int OLDSTEPSIZE = 6;

    /**
     * Timing values shared with callers; nothing in this class reads them.
     */
    public static final int TIME_COMMAND_DELAY = 500;
    public static final int TIME_SEND_SLEEP = 25;

    //Message of Toast
    public static final int MSG_TOAST_SAVE_SUCCESS = 0;
    public static final int MSG_TOAST_SAVE_FAILED = 1;
    public static final int MSG_TOAST_SAVE_EQUALS_NAME = 2;
    public static final int MSG_TOAST_LOAD_SUCCESS = 3;
    public static final int MSG_TOAST_LOAD_FAILED = 4;

    /**
     * Bluetooth state codes reuse the numbers 0 to 4, like the toast codes, so a handler must know
     * which group a number belongs to.
     */
    public static final int MSG_BLUETOOTH_SCANNING = 0;
    public static final int MSG_BLUETOOTH_CONECT = 1;
    public static final int MSG_BLUETOOTH_CONNECTING = 2;
    public static final int MSG_BLUETOOTH_CONNECTED = 3;
    public static final int MSG_BLUETOOTH_DISCONNECTED = 4;


    /**
     * Dialog flags are static, so they persist for the whole process and are not tied to any one
     * screen.
     */
    public static boolean FLAG_SAVE_IN_NEW_PROJECT_DIALOG = false;
    public static boolean FLAG_SAVE_IN_EXAMPLE_DIALOG = false;
    /**
     * Returns the primitive field boxed as a Boolean, so the result is never null.
     */
    public static Boolean getRotationCheck() {
        return rotationCheck;
    }
    public static void setRotationCheck(boolean rotationCheck) {
        Constants.rotationCheck = rotationCheck;
    }

    public static boolean rotationCheck = false;



    /**
     * Connect-bar dimensions stay 0 until their setters are called.
     */
    public static int mConnectBarHeight;
    public static int mConnectBarEndHeight;
    public static int mConnectBarWidth;
    public static int mConnectBarMargin;

    public static String mSaveFileName;
    public static String mLoadFileName;
    public static String mLoadExampleFile;
    public static String mFilePath;

    public static boolean FLAG_SAVE_IN_LOAD_DIALOG = false;

    public static int getConnectBarHeight() {
        return mConnectBarHeight;
    }
    public static void setConnectBarHeight(int i) {mConnectBarHeight = i;}
    public static int getConnectBarEndHeight() {
        return mConnectBarEndHeight;
    }
    public static void setConnectBarEndHeight(int i) {mConnectBarEndHeight = i;}
    public static int getConnectBarWidth() {
        return mConnectBarWidth;
    }
    public static void setConnectBarWidth(int i) {mConnectBarWidth = i;}
    public static int getConnectBarMargin() {
        return mConnectBarMargin;
    }
    public static void setConnectBarMargin(int i) {mConnectBarMargin = i;}

    /**
     * Stores the name in memory and in a preferences file named PREF_SAVE_FILE_NAME, under a key
     * of the same name; commit writes synchronously.
     */
    public static void setSaveFileName(String file){
        mSaveFileName = file;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = MainActivity.mMainActivity.getSharedPreferences(Constants.PREF_SAVE_FILE_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.PREF_SAVE_FILE_NAME, Constants.mSaveFileName);
        editor.commit();
    }

    public static String getSaveFileName(){
        return mSaveFileName;
    }
    /**
     * Returns true once any name, even an empty one, has been set; nothing in this class reads the
     * name back from preferences.
     */
    public static boolean checkSaveFileName() {
        if (mSaveFileName == null)
            return false;

        return true;
    }
    /**
     * Works like setSaveFileName, but uses its own preferences file and key, PREF_SAVE_FILE_PATH,
     * and stores the value in mFilePath.
     */
    public static void setSaveFilePath(String file){
        mFilePath = file;
        SharedPreferences sp = MainActivity.mMainActivity.getSharedPreferences(Constants.PREF_SAVE_FILE_PATH, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.PREF_SAVE_FILE_PATH, Constants.mFilePath);
        editor.commit();
    }
    public static boolean checkSaveFilePath() {
        if (mFilePath == null)
            return false;

        return true;
    }

    /**
     * Load and example names are kept in memory only, unlike the save name and path.
     */
    public static void setLoadFileName(String name){
        mLoadFileName = name;
    }

    public static String getLoadFileName(){
        return mLoadFileName;
    }
    public static boolean checkLoadFileName() {
        if (mLoadFileName == null)
            return false;

        return true;
    }
    public static void setLoadExampleFile(String name){
        mLoadExampleFile = name;
    }

    public static String getLoadExampleFile(){
        return mLoadExampleFile;
    }
    /**
     * Returns true whenever an example file name has been set, including an empty one.
     */
    public static boolean checkLoadExampleFile() {
        if (mLoadExampleFile == null)
            return false;

        return true;
    }
}
