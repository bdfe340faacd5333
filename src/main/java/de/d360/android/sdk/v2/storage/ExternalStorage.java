/*
 * Persists the device id and person id as one-line text files in a per-customer folder on external
 * storage, with the SDK's shared preferences as a backup copy. Every file operation builds the
 * same folder path from the external storage root, DATA_DIR and a customer hash taken from the API
 * key when the singleton is created. A read that finds no value falls back to the
 * shared-preferences value, writes it back to storage and reads again, so getters and has-checks
 * can create files as a side effect. Setters write both copies, or remove only the file when given
 * null.
 */
package de.d360.android.sdk.v2.storage;

import android.os.Environment;

import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Store Persisted Data
 * DATA_DIR (plus the customer hash) on external storage contains one file per persisted value,
 * named after its key (e.g. "deviceId", "personId").
 */

public class ExternalStorage {

    /**
     * Created lazily by getInstance. The customer hash is computed once at that point, so an API
     * key set later does not change the folder.
     */
    private static ExternalStorage instance = null;
    public static final String DEVICE_ID = "deviceId";
    public static final String PERSON_ID = "personId";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String DATA_DIR = "/.d360data";
    /**
     * Either empty, so files sit directly in DATA_DIR, or a slash followed by the second
     * dash-separated segment of the API key.
     */
    private String customerHash = "";

    private ExternalStorage() {

        if (D360SdkInternalCore.getApiKey() != null) {
            final String[] apiKey = D360SdkInternalCore.getApiKey().split("-");
            // For a key "aa-bb-cc" the split gives three parts and customerHash becomes "/bb". A
            // key with no dash leaves it empty.
            if (apiKey.length >= 2) {
                customerHash = "/" + apiKey[1];
            }
        }

    }

    /**
     * Checks only that the folder and the file exist. Unlike read and save, it skips the
     * permission and mount checks.
     */
    private boolean fileExists(String filename) {
        Boolean bFileExists = false;

        File storage = Environment.getExternalStorageDirectory();
        File dir = new File (storage.getAbsolutePath() + DATA_DIR + customerHash);

        if (dir.exists()) {
            File persistent = new File(dir, filename);
            if (persistent.exists()) {
                bFileExists = true;
            }
        }

        return bFileExists;
    }


    public static ExternalStorage getInstance() {
        if (instance == null) {
            instance = new ExternalStorage();
        }

        return instance;
    }


    /**
     * Access Methods
     */

    private String read(String filename) {
        // Returns the first line of the file. It returns null when storage is not readable, the
        // folder or file cannot be read, an I/O error occurs, or that first line is empty.
        String text = null;

        if (isExternalStorageReadable()) {
            File storage = Environment.getExternalStorageDirectory();
            File dir = new File (storage.getAbsolutePath() + DATA_DIR + customerHash);

            if (dir.canRead()) {
                File persistent = new File(dir, filename);

                if (persistent.canRead()) {

                    try {
                        FileInputStream fin = new FileInputStream (persistent);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                        // Only the first line is kept. save writes the value without a line break,
                        // so a value containing a line break would come back cut at it.
                        text = reader.readLine();
                        reader.close();
                        // An empty file or empty first line is treated the same as a missing
                        // value, so the getters then try the shared-preferences fallback.
                        if (text != null && text.isEmpty()) {text = null;}
                    } catch (FileNotFoundException e) {
                        D360Log.e("(ExternalStorage#read()) Requested file not found");
                    } catch (IOException e) {
                        D360Log.e("(ExternalStorage#read()) Problem while writing file to storage");
                    }
                } else {
                    D360Log.i("(ExternalStorage#read()) File not readable: " + filename);
                }
            } else {
                D360Log.i("(ExternalStorage#read()) Directory not found");
            }
        }

        return text;
    }

    /**
     * Returns true only when the folder and the file are both readable and the delete itself
     * succeeds. A missing file gives false.
     */
    private boolean remove(String filename) {
        boolean success = true;

        File storage = Environment.getExternalStorageDirectory();
        File dir = new File (storage.getAbsolutePath() + DATA_DIR + "/" + customerHash);
        if (!dir.canRead()  ) {
            success = false;
        }

        File persistent = new File(dir, filename);
        if (!persistent.canRead()  ) {
            success = false;
        }

        if (success) {
            success = persistent.delete();
        }

        return success;
    }

    /**
     * Deletes only the top-level DATA_DIR folder. File.delete does not remove a folder that still
     * holds files or customer subfolders; in that case this call has no effect.
     */
    public static void removeDirs(){
        File storage = Environment.getExternalStorageDirectory();
        File dir = new File (storage.getAbsolutePath() + DATA_DIR);
        dir.delete();
    }

    /**
     * Copies the device id from shared preferences into the storage file. It returns true when a
     * non-null id was found and storage was writable at the moment save was called. save reports
     * no result, so true does not depend on the write itself succeeding.
     */
    private boolean restoreDeviceIdFromSharedPreferences(){
        boolean success = false;
        String deviceId = null;
        if ( D360SdkInternalCore.getD360SharedPreferences() != null){
            deviceId = D360SdkInternalCore.getD360SharedPreferences().getDeviceId();
        }
        if (deviceId != null){
            if (isExternalStorageWritable()){
                D360Log.d("ExternalStorage#restoreDeviceIdFromSharedPreferences()) Restoring Device Id");
                save(DEVICE_ID, deviceId);
                success = true;
            }
        }
        return success;
    }


    /**
     * Same fallback as restoreDeviceIdFromSharedPreferences, applied to the person id under the
     * PERSON_ID file name.
     */
    private boolean restorePersonIdFromSharedPreferences(){
        boolean success = false;
        String personId = null;
        if ( D360SdkInternalCore.getD360SharedPreferences() != null){
            personId = D360SdkInternalCore.getD360SharedPreferences().getPersonId();
        }
        if (personId != null){
            if (isExternalStorageWritable()){
                D360Log.d("ExternalStorage#restorePersonIdFromSharedPreferences()) Restoring Person Id");
                save(PERSON_ID, personId);
                success = true;
            }
        }
        return success;
    }


    /**
     * Creates the folder and the file if needed, then overwrites the file with text, because
     * FileOutputStream truncates earlier content. Every failure is logged and swallowed, and the
     * caller gets no signal.
     */
    private void save(String filename, String text) {

        if(isExternalStorageWritable()) {
            File storage = Environment.getExternalStorageDirectory();
            File dir = new File (storage.getAbsolutePath() + DATA_DIR + customerHash );
            boolean dirExists = dir.exists();

            if (!dirExists) {
                dirExists = dir.mkdirs();
                if (dirExists) {
                    dirExists = dir.exists();
                } else {
                    D360Log.e("(ExternalStorage#save()) Can't create new directory");
                }
            }

            if (dirExists) {
                File persistent = new File(dir, filename);

                // If createNewFile fails, this is only logged. The FileOutputStream below still
                // attempts to open, and so create, the file.
                if (!persistent.exists()) {
                    try {
                        if (!persistent.createNewFile()) {
                            D360Log.e("(ExternalStorage#save()) Can't create new file");
                        }
                    } catch (IOException e) {
                        D360Log.e("(ExternalStorage#save()) IOException caught");
                    }
                }

                try {
                    FileOutputStream fos = new FileOutputStream (persistent);
                    PrintWriter writer = new PrintWriter(fos);
                    // Written without a trailing newline, so read's readLine returns exactly this
                    // text.
                    writer.print(text);
                    writer.flush();
                    writer.close();
                    fos.close();
                } catch (FileNotFoundException e) {
                    D360Log.e("(ExternalStorage#save()) Requested file not found");
                } catch (IOException e) {
                    D360Log.e("(ExternalStorage#save()) Problem while writing file to storage");
                }
            }
        }

    }


    /**
     * Getters
     */

    public String getDeviceId() {
        // If the file yields nothing, the shared-preferences copy is written to storage and the
        // file is read a second time. A null result means neither source had a value or storage
        // could not be used.
        String result = read(DEVICE_ID);
        if (result == null && restoreDeviceIdFromSharedPreferences()){
            result = read(DEVICE_ID);
        }
        return  result;
    }

    public String getPersonId() {
        String result = read(PERSON_ID);
        if (result == null && restorePersonIdFromSharedPreferences()){
            result = read(PERSON_ID);
        }
        return  result;
    }

    /**
     * Unlike getDeviceId, this checks only that the file exists, so an existing empty file counts
     * as present even though getDeviceId returns null for it. A missing file triggers the restore,
     * which may create the file.
     */
    public Boolean hasDeviceId() {
        Boolean exists = fileExists(DEVICE_ID);
        if (!exists) {
            exists = restoreDeviceIdFromSharedPreferences();
        }
        return exists;
    }

    public Boolean hasPersonId() {
        Boolean exists = fileExists(PERSON_ID);
        if (!exists) {
            exists = restorePersonIdFromSharedPreferences();
        }
        return exists;
    }

    /**
     * Debug mode is switched on by the mere presence of a file named "developer" in the customer
     * folder. Its contents are never read.
     */
    public boolean isDeveloperDebug() {
        return fileExists("developer");
    }

    /**
     * Both storage checks require the write-external-storage permission first. Reading then
     * accepts a mounted or read-only mounted state, while isExternalStorageWritable accepts only a
     * fully mounted one.
     */
    public Boolean isExternalStorageReadable() {
        Boolean result = false;

        String state = Environment.getExternalStorageState();
        result = D360SdkInternalCore.checkPermission(PERMISSION_WRITE_EXTERNAL_STORAGE);
        if (result) {
            result = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        return result;
    }

    public Boolean isExternalStorageWritable() {
        Boolean result = false;

        String state = Environment.getExternalStorageState();
        result = D360SdkInternalCore.checkPermission(PERMISSION_WRITE_EXTERNAL_STORAGE);
        if (result) {
            result = Environment.MEDIA_MOUNTED.equals(state);
        }

        return result;
    }


    /**
     * Setters
     */

    public void setDeviceId(String deviceId){
        // A null value deletes only the storage file. The shared-preferences copy is not touched
        // here.
        if (deviceId == null) {
            remove(DEVICE_ID);
        } else {
            // Storage is written first, then the value is mirrored into shared preferences when
            // they are available, which keeps the fallback copy in step.
            save(DEVICE_ID, deviceId);
            if ( D360SdkInternalCore.getD360SharedPreferences( )!= null) {
                D360SdkInternalCore.getD360SharedPreferences().setDeviceId(deviceId);
            }
        }
    }

    public void setPersonId(String personId){
        // Follows the same rule as setDeviceId, for the person id.
        if (personId == null) {
            remove(PERSON_ID);
        } else {
            save(PERSON_ID, personId);
            if ( D360SdkInternalCore.getD360SharedPreferences( )!= null) {
                D360SdkInternalCore.getD360SharedPreferences().setPersonId(personId);
            }
        }
    }

}
