/*
 * Connects the search screen to the Search model: it asks the model for language data and passes
 * the result to the view.
 */
package com.caltefen.www.search.presenter;

import android.content.Context;

import com.caltefen.www.search.mode.interfaces.UserSearch;
import com.caltefen.www.search.mode.service.Search;
import com.caltefen.www.search.view.ISearchView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

public class SearchPresenter {

    private ISearchView scanView;
    private UserSearch userScan;

    public SearchPresenter(ISearchView scanView) {
        this.scanView = scanView;
        // Each presenter creates its own Search model, which keeps no state between calls.
        userScan = new Search();
    }

    public void language(Context context) {
        // The anonymous listener only forwards the bean to the view, on whatever thread the model
        // calls it.
        userScan.languageData(context, new ICallLanguageListener() {
            @Override
            public void languageSuccess(LanguageBean languageBean) {
                scanView.languageSuccess(languageBean);
            }
        });
    }
}
