/*
 * Holds logging switches: whether debug output is on (default true), whether entries are written
 * to a file (default false), and the log file directory. Setters return this so calls can be
 * chained.
 */
package com.caltefen.www.utils.log;

public class TsbLogConfig {
  private boolean debug = true; //是否调试
  private boolean logFile = false; //是否写入日志文件

  /**
   * Null until set through the three-argument constructor or the setter.
   */
  private String logFilePath; //日志文件路径

  public TsbLogConfig (){

  }
  public TsbLogConfig(boolean debug,boolean logfile,String logpath) {
    this.debug = debug;
    this.logFile = logfile;
    this.logFilePath = logpath;
  }

  public boolean isDebug() {
    return debug;
  }

  public TsbLogConfig setDebug(boolean debug) {
    this.debug = debug;
    return this;
  }

  public boolean isLogFile() {
    return logFile;
  }

  public TsbLogConfig setLogFile(boolean logFile) {
    this.logFile = logFile;
    return this;
  }

  public String getLogFilePath() {
    return logFilePath;
  }

  public TsbLogConfig setLogFilePath(String logFilePath) {
    this.logFilePath = logFilePath;
    return this;
  }
}
