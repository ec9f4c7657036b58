/*
 * Callback through which the home fragment's presenter hands over loaded strings.
 */
package com.caltefen.www.home.fragment.homeFragment.view;

import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

public interface IHomeFragmentView {


    void languageSuccess(LanguageBean languageBean);
}
