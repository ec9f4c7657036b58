/*
 * A password prompt that shows its labels in the saved language and reports button taps to its
 * owner through callOnclick. On creation it binds its views and asks a ParsswordPresenter for
 * language data, which arrives in languageSuccess and fills the hint, buttons and input
 * placeholder. Neither button closes the dialog itself; the owner decides when to dismiss it.
 */
package com.caltefen.www.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltefen.www.R;
import com.caltefen.www.home.dialog.parssword.presenter.ParsswordPresenter;
import com.caltefen.www.home.dialog.parssword.view.IParsswordView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

public class ParsswordDialog extends Dialog implements View.OnClickListener, IParsswordView {
    private Context context;
    TextView tv_dialog_hint;
    TextView tv_password_cancel;
    TextView tv_password_confirm;
    EditText et_password_content;

    private ParsswordPresenter mParsswordPresenter;
    private callOnclick callOnclick;

    public ParsswordDialog(Context context,callOnclick callOnclick) {
        super(context, R.style.dialog);
        this.context = context;
        this.callOnclick = callOnclick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_parssword);
        tv_password_cancel = findViewById(R.id.tv_password_cancel);
        tv_dialog_hint = findViewById(R.id.tv_dialog_hint);
        tv_password_confirm = findViewById(R.id.tv_password_confirm);
        et_password_content = findViewById(R.id.et_password_content);

        tv_password_cancel.setOnClickListener(this);
        tv_password_confirm.setOnClickListener(this);

        // The presenter is created after the views are bound, because languageSuccess writes
        // straight into them.
        mParsswordPresenter = new ParsswordPresenter(this);
        mParsswordPresenter.language(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_password_cancel) {
            callOnclick.cancel();
        } else if (id == R.id.tv_password_confirm) {
            // The text is passed as typed, including an empty string. The field is not cleared, so
            // it stays filled if the same dialog is shown again.
            callOnclick.confirm(et_password_content.getText().toString());
        }

    }

    @Override
    public void languageSuccess(LanguageBean languageBean) {
        tv_dialog_hint.setText(languageBean.getPassword());
        tv_password_cancel.setText(languageBean.getCancel());
        tv_password_confirm.setText(languageBean.getCheck());
        et_password_content.setHint(languageBean.getEnter_password());
    }

    public interface callOnclick{
        void cancel();
        void confirm(String password);
    }
}
