/*
 * Callback that receives either a version name string or an error message.
 */
package com.caltefen.www.utils.languageUtils.intertaces;

/**
 * 获取最新版本
 */

public interface ICallVersionNameListener {

  void versionNameSuccess(String versionName);
  void versionNameFail(String errorMsg);
}
