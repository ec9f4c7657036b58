/*
 * Confirmation dialog for unlinking a device. Each show() resets the tap counter and asks
 * UnBindPresenter to load localized text. That text comes back through languageSuccess and fills
 * the tip, cancel and confirm labels. Cancel only dismisses. Confirm notifies the onCallUnBind
 * listener at most once per showing, then dismisses.
 */
package com.caltefen.www.setting.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltefen.www.R;
import com.caltefen.www.setting.fragment.dialog.unBind.presenter.UnBindPresenter;
import com.caltefen.www.setting.fragment.dialog.unBind.view.IUnBindView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

public class UnBindDialog extends Dialog implements View.OnClickListener,IUnBindView {

    private Context context;

    public UnBindDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    TextView tv_dialog_un_bind_tips, tv_un_bind_cancel, tv_un_bind_determine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_un_bind);
        tv_dialog_un_bind_tips = findViewById(R.id.tv_dialog_un_bind_tips);
        tv_un_bind_cancel = findViewById(R.id.tv_un_bind_cancel);
        tv_un_bind_determine = findViewById(R.id.tv_un_bind_determine);
        mUnBindPresenter = new UnBindPresenter(this);
        onclick();
    }

    private UnBindPresenter mUnBindPresenter;

    private void onclick(){
        tv_un_bind_cancel.setOnClickListener(this);
        tv_un_bind_determine.setOnClickListener(this);
    }

    /**
     * Counts confirm taps since the last show(). Only the tap that makes it 1 fires unBind, so a
     * quick double tap (1 then 2) cannot start a second unlink.
     */
    private int addClick = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_un_bind_cancel:
                dismiss();
                break;
            case R.id.tv_un_bind_determine:
                addClick++;
                if(addClick == 1){
                    // The listener must be set through setOnCallUnBind before the first confirm
                    // tap.
                    onCallUnBind.unBind();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public interface onCallUnBind{
        void unBind();
    }

    private onCallUnBind onCallUnBind;

    public void setOnCallUnBind(onCallUnBind onCallUnBind) {
        this.onCallUnBind = onCallUnBind;
    }

    @Override
    public void languageSuccess(LanguageBean languageBean) {
        // Called synchronously from mUnBindPresenter.language, so the labels are filled before
        // show() returns.
        tv_dialog_un_bind_tips.setText(languageBean.getYou_are_preparing_to_unlink_the_device());
        tv_un_bind_cancel.setText(languageBean.getCancel());
        tv_un_bind_determine.setText(languageBean.getCheck());
    }

    @Override
    public void show() {
        // super.show() runs first because on the first showing it triggers onCreate. onCreate
        // finds the views and builds the presenter that the next two lines rely on.
        super.show();
        addClick = 0;
        mUnBindPresenter.language(context);
    }
}
