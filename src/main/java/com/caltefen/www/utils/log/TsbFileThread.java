/*
 * Appends one log entry to a per-day text file on a background thread. Each constructor call
 * stores the path, tag, message, throwable and priority in the instance and at once starts an
 * AsyncTask on a shared pool of three threads. The task reads those fields, builds the entry and
 * writes it. Writes from all instances run under one class-wide lock, so entries from concurrent
 * tasks do not interleave in the file. The static helpers format timestamps for both the entry
 * header and the file name.
 */
package com.caltefen.www.utils.log;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TsbFileThread {
  private String logPath = "";
  private String tag = "";
  private String msg = "";
  private Throwable tr = null;
  private String priority = "";
  //创建一个固定大小数量为3的线程池，线程池中最多有３个线程在工作
  private static ExecutorService fixedThreadPool = null;

  static{
    // Shared by every instance; once three tasks are running, further tasks wait in the pool's
    // queue.
    fixedThreadPool = Executors.newFixedThreadPool(3);
  }

  public TsbFileThread(String path, String tag, String msg, Throwable tr, String priority) {
    this.logPath = path;
    this.tag = tag;
    this.msg = msg;
    this.tr = tr;
    this.priority = priority;
    // The write starts as soon as the object is built, so the fields above must already be set,
    // and the caller makes no further call.
    FileAsyncTask fat = new FileAsyncTask();
    fat.executeOnExecutor(fixedThreadPool);
  }

  /**
   * 转换异常信息为string字符串
   * @param stackTrace
   * @return
   */
  private static StringBuilder transformStackTrace(StackTraceElement[] stackTrace) {
    StringBuilder sb = new StringBuilder();
    for (StackTraceElement element : stackTrace) {
      // Each frame ends with CRLF, matching the line endings used in the entry body.
      sb.append(element.toString() + "\r\n");
    }
    return sb;
  }

  /**
   * 时间戳转日期格式字符串
   * @param milli 时间戳
   * @param fromat 转换格式
   * @return
   */
  public static String millisToStringFilename(long milli, String fromat) {
    String a = millisToStringDate(milli, fromat);
    // Spaces, hyphens and colons become underscores, so yyyy-MM-dd output takes the form
    // yyyy_MM_dd.
    return a.replaceAll("[- :]", "_");
  }

  /**
   * 时间戳转日期格式字符串 格式：yyyy-MM-dd HH:mm:ss
   * @param milli 时间戳
   * @return
   */
  public static String millisToStringDate(long milli) {
    return millisToStringDate(milli, "yyyy-MM-dd HH:mm:ss");
  }

  /**
   * 时间戳转日期格式字符串
   * @param milli 时间戳
   * @param fromat 转换格式
   * @return
   */
  public static String millisToStringDate(long milli, String fromat) {
    // A fresh SimpleDateFormat per call means no instance, which is not thread-safe, is shared
    // between pool threads.
    SimpleDateFormat sdf = new SimpleDateFormat(fromat, Locale.getDefault());
    return sdf.format(new Date(milli));
  }

  private class FileAsyncTask extends AsyncTask<String, Integer, String> {

    public FileAsyncTask() {
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        // The lock is on the class, not the instance, so only one task across all TsbFileThread
        // objects creates directories and appends at a time.
        synchronized (FileAsyncTask.class) {
          // Ensures the date-based file name below is joined to the directory with a separator.
          if (!logPath.endsWith(File.separator)) {
            logPath = logPath + File.separator;
          }
          File fl = new File(logPath);
          if (!fl.exists()) {
            fl.mkdirs();
          }
          // One file per local day, named from the current date with underscores, for example
          // logPath/yyyy_MM_dd.txt.
          String logFileFullPath = logPath + millisToStringFilename(System.currentTimeMillis(), "yyyy-MM-dd") + ".txt";
          File logFile = new File(logFileFullPath);
          OutputStream os = null;
          try {
            if (!logFile.exists()) {
              logFile.createNewFile();
            }
            // Append mode keeps entries already written to the same day's file.
            os = new FileOutputStream(logFile, true);
            // Entry layout: timestamp line, then [priority][tag]: line, then the user message,
            // then the throwable's message and stack trace only when one was given.
            StringBuilder logMsg = new StringBuilder().append(millisToStringDate(System.currentTimeMillis()))
                    .append("\r\n")
                    .append("[" + priority + "]")
                    .append("[" + tag + "]:")
                    .append(" \r\n")
                    .append("User Message: ")
                    .append(msg)
                    .append("\r\n")
                    .append(tr == null ? "" :
                            "Throwable Message: " + (tr.getMessage())
                                    + ("\r\n")
                                    + ("Throwable StackTrace: ")
                                    + (transformStackTrace(tr.getStackTrace())))
                    .append("\r\n");
            // Encoded as UTF-8 whatever the platform's default charset is.
            os.write(logMsg.toString().getBytes("utf-8"));
            os.flush();
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            if (os != null) {
              try {
                os.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      } catch (Exception e) {
        // Errors are only printed to stderr and are never passed back to the caller.
        e.printStackTrace();
      }
      return null;
    }
  }
}
