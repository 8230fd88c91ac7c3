/*
 * Caches an AdvertiseList as a Java-serialized file in the app's private file storage and reads it
 * back. getAdData and setAdData fix the file name to AD_KEY and hand off to readObject and
 * saveObject. Those open the file through the Context, wrap it in object streams and close both
 * streams in finally blocks. All I/O errors are caught, so callers get null or false instead of an
 * exception. The read and write methods are static synchronized, so they share the class lock and
 * a read never overlaps a write.
 */
package com.lenovo.lsf.lenovoid.advertise;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LocalAdvertiseData {
    /**
     * File name, relative to the app's private files directory, under which the list is stored.
     */
    private static final String AD_KEY = "AdvertiseList_123";

    public static synchronized AdvertiseList getAdData(Context context) {
        return (AdvertiseList) readObject(context, AD_KEY);
    }

    public static synchronized void setAdData(Context context, AdvertiseList ad) {
        // A null list is ignored, so the previous cache stays in place rather than being cleared.
        if (ad != null) {
            saveObject(context, ad, AD_KEY);
        }
    }

    public synchronized static boolean saveObject(Context context, Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean flag = false;
        try {
            // Opened without append, so any existing file is replaced by the new object.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after the write and flush succeed; any failure above leaves false.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (Exception e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }
        return flag;

    }

    public synchronized static Serializable readObject(Context context, String file) {
        // A missing file returns null at once, without opening a stream.
        if (!isExistDataCache(context, file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Serializable ad = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            ad = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // a stale cache written by an incompatible class version is discarded
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (Exception e) {
            }
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
            }
        }
        return ad;
    }

    public static boolean isExistDataCache(Context context, String cachefile) {
        boolean exist = false;
        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    private LocalAdvertiseData() {
    }
}
