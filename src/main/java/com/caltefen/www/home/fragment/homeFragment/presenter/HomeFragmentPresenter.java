/*
 * Connects the home fragment view to its model. It creates its own FragmentHome, forwards calls to
 * start and stop the animation, and passes loaded language strings back to the view through
 * IHomeFragmentView.
 */
package com.caltefen.www.home.fragment.homeFragment.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.caltefen.www.home.fragment.homeFragment.mode.FragmentHome;
import com.caltefen.www.home.fragment.homeFragment.mode.interfaces.UserHomeFragment;
import com.caltefen.www.home.fragment.homeFragment.view.IHomeFragmentView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

public class HomeFragmentPresenter {

    private UserHomeFragment userHome;
    private IHomeFragmentView homeView;


    public HomeFragmentPresenter(IHomeFragmentView homeView) {
        this.homeView = homeView;
        // The model is built here, not passed in, so the presenter always works with FragmentHome.
        userHome = new FragmentHome();
    }

    public void language(Context context){


        // The listener only hands the bean on to the view. If loading fails, the view hears
        // nothing.
        userHome.languageData(context, new ICallLanguageListener() {
            @Override
            public void languageSuccess(LanguageBean languageBean) {
                homeView.languageSuccess(languageBean);
            }
        });
    }


    public void startObjectAnimator(Context context, ImageView imageView){


        userHome.startObjectAnimator(context,imageView);

    }


    public void cancelObjectAnimator(Context context, ImageView imageView){


        userHome.cancelObjectAnimator(context,imageView);

    }

}
