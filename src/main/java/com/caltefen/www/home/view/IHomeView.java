/*
 * View contract of the home screen. bluetoothDevice and searchBlueToothEnd match
 * ICallSerachBlueToothResult's methods, and the init pair matches ICallBlueToothStateListener's
 * two outcomes.
 */
package com.caltefen.www.home.view;

import com.caltefen.www.search.mode.dao.SearchBlueToothBean;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

import java.util.ArrayList;

/**
 * View of the home screen.
 */
public interface IHomeView {

    void blueToothInitSuccess();

    void blueToothInitFail();

    void languageSuccess(LanguageBean languageBean);

    void bluetoothDevice(ArrayList<SearchBlueToothBean> list);

    void searchBlueToothEnd();
}
