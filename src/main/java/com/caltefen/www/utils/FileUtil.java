/*
 * Saves and loads an ArrayList by Java serialization to a named file in the app's private files
 * directory. saveData writes the whole list as one serialized object, and readData reads that
 * object back, so the list's elements must be Serializable. Both methods catch and log I/O
 * failures instead of throwing.
 */
package com.caltefen.www.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * 功能：文件工具類
 */
public class FileUtil {

    private FileUtil() {  }


    /**
     * 寫記錄文件
     */
    public static void saveData(Context context , ArrayList data,String file) {
        Log.e("123456","文件寫入");
        try {
            // getInnerSDCardPath returns the app's internal files directory, not external storage.
            File f = new File(getInnerSDCardPath(context), file);
            if(f.exists()){
                f.mkdir();
            }
            // FileOutputStream is opened without append, so each save truncates the file and
            // replaces the previous list entirely.
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            Log.e("123456","文件寫入成功");
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("123456",e+"");
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            Log.e("123456",e+"");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("123456",e+"");
        }
    }

    /**
     * 讀記錄文件
     */
    public static ArrayList readData(Context context ,String file) {
        ArrayList arrayList = null;
        try {
            File f = new File(getInnerSDCardPath(context), file);
            if(f.exists()){
                f.mkdir();
            }
            FileInputStream fis = new FileInputStream(f);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The cast is unchecked, and the list holds whatever element types were saved.
            arrayList = (ArrayList)  ois.readObject();
            Log.e("123456","文件讀取成功"+arrayList.size());
            ois.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null when the file is missing or reading fails, so callers must check for null.
        return arrayList;

    }

    /**
     * 獲取內置SD卡路徑
     */
    public static String getInnerSDCardPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }




}
