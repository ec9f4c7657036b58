/*
 * Callback with a single method that is handed a LanguageBean on success.
 */
package com.caltefen.www.utils.languageUtils.intertaces;

import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

/**
 * 请求语言包接口
 */

public interface ICallLanguageListener {
  void languageSuccess(LanguageBean languageBean);
}
