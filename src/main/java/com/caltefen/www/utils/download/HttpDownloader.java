/*
 * Fetches URLs over HttpURLConnection, either as text or as a file saved through FileUtils.
 * downFile builds the target path from the last URL segment. If that file already exists it
 * returns the path at once; otherwise it streams the response into the file. getInputStreamFromUrl
 * hands the open stream to the caller, who must close it. Each call overwrites the shared url
 * field.
 */
package com.caltefen.www.utils.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

    private URL url = null;


    /**
     * readLine drops line terminators, so "a\nb" comes back as "ab". On any failure, whatever was
     * read so far is returned, which is an empty string if nothing was read.
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            buffer = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String downFile(String urlStr, String path) {
        // The slash stays in fileName. For a URL ending in /x/a.apk, fileName is "/a.apk", so path
        // "apk" yields basePah plus "apk/a.apk".
        int begin = urlStr.lastIndexOf("/");
        String fileName = urlStr.substring(begin);
        InputStream input = null;
        FileUtils fileUtils = new FileUtils();
        String dir = fileUtils.getBasePah() + path + fileName;
        try {
            // An existing file counts as downloaded, so nothing is fetched and its content is not
            // compared with the server.
            if (fileUtils.isFileExist(path + fileName)) {
                return dir;
            } else {
                url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                input = conn.getInputStream();
                int filesize = conn.getContentLength();
                File resultFile = fileUtils.write2SDFromInput(path, fileName, input, filesize);
                // A null file means the copy never got a target or failed.
                if (resultFile == null) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dir;
    }


    public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        InputStream inputStream = urlConn.getInputStream();
        urlConn.getContentLength();
        return inputStream;
    }
}
