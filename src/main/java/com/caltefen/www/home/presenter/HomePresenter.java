/*
 * Connects the home screen to a Home model: each call here passes the model a listener that
 * forwards the result to the IHomeView given at construction. Bluetooth support becomes
 * blueToothInitSuccess or blueToothInitFail, and loaded language data goes to languageSuccess.
 */
package com.caltefen.www.home.presenter;

import android.content.Context;

import com.caltefen.www.home.mode.Home;
import com.caltefen.www.home.mode.interfaces.ICallBlueToothStateListener;
import com.caltefen.www.home.mode.interfaces.UserHome;
import com.caltefen.www.home.view.IHomeView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

public class HomePresenter {
    private IHomeView homeView;
    private UserHome userHome;
    public HomePresenter(IHomeView homeView) {
        this.homeView = homeView;
        userHome =new Home();
    }
    public void initBlueTooch(Context context){
        // Nothing here changes threads, so the view methods run on whichever thread the model
        // calls the listener from.
        userHome.initBlue(context, new ICallBlueToothStateListener() {
            @Override
            public void supportSuccess() {
                homeView.blueToothInitSuccess();
            }

            @Override
            public void supportFail() {
                homeView.blueToothInitFail();
            }
        });
    }

    public void language(Context context){
        userHome.languageData(context, new ICallLanguageListener() {
            @Override
            public void languageSuccess(LanguageBean datas) {
                homeView.languageSuccess(datas);
            }
        });
    }
}
