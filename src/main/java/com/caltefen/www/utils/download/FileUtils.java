/*
 * Keeps files under one folder in the shared Documents directory, ending in shields, and resolves
 * every file name given to it relative to that folder. write2SDFromInput copies a stream into such
 * a file through createFile, which first makes any missing parent folders. isFileExist lets
 * callers skip work when the file is already there.
 */
package com.caltefen.www.utils.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {


    public String getBasePah() {
        return basePah;
    }

    private String basePah = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/shields/";


    /**
     * Unlike createFile, this makes no parent folders, so createNewFile throws IOException when
     * the folder is missing; an existing file is returned as it is.
     */
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(basePah + fileName);
        file.createNewFile();
        return file;
    }


    private File createFile(String fileName) {
        File file = new File(basePah + fileName);
        if (!file.exists()) {
            try {
                File folder = file.getParentFile();
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Returned even when creation failed, because the IOException is only printed.
        return file;
    }


    public boolean isFileExist(String fileName) {
        File file = new File(basePah + fileName);
        return file.exists();
    }


    /**
     * The stream is read to its end but not closed here, so the caller still owns it. path and
     * fileName are joined as given, so "apk" and "/a.apk" give shields/apk/a.apk.
     */
    public File write2SDFromInput(String path, String fileName, InputStream input, int filesize) {
        File file = null;
        FileOutputStream output = null;
        try {
            file = createFile(path + fileName);
            output = new FileOutputStream(file);
            byte[] data = new byte[4096];
            int len = 0;
            len = input.read(data);
            while (len != -1) {
                output.write(data, 0, len);
                len = input.read(data);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // a partial file is no download: it is removed, so it is neither used nor cached
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
