/*
 * Passes localized text from a Parssword model to an IParsswordView. The presenter builds its own
 * Parssword, and language(context) forwards each LanguageBean the model reports straight to the
 * view.
 */
package com.caltefen.www.home.dialog.parssword.presenter;

import android.content.Context;

import com.caltefen.www.home.dialog.parssword.mode.Parssword;
import com.caltefen.www.home.dialog.parssword.mode.interfaces.UserParssword;
import com.caltefen.www.home.dialog.parssword.view.IParsswordView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

public class ParsswordPresenter {

	private IParsswordView parsswordView;
	private UserParssword userParssword;

	public ParsswordPresenter(IParsswordView view) {
		parsswordView = view;
		userParssword = new Parssword();
	}

	/**
	 * The view hears only through languageSuccess. If the model never invokes the listener, the
	 * view keeps its current text. The thread the callback arrives on is the model's choice.
	 */
	public void language(Context context){
		userParssword.languageData(context, new ICallLanguageListener() {
			@Override
			public void languageSuccess(LanguageBean languageBean) {
				parsswordView.languageSuccess(languageBean);
			}
		});
	};
}
