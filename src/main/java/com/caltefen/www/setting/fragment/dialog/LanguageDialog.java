/*
 * Shows a two-choice language picker. Tapping either entry stores "chinese" or "english", closes
 * the dialog and passes the choice to the ICallLanguage listener registered through
 * setOnclickSure. That listener has to be set before the user taps.
 */
package com.caltefen.www.setting.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltefen.www.R;
import com.caltefen.www.registeredLogin.ICallLanguage;

public class LanguageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Holds the constructor value until a tap overwrites it. A click on any other view leaves it
     * unchanged, so the original value is what the listener receives.
     */
    private String language;

    public LanguageDialog(Context context,String language) {
        super(context, R.style.dialog);
        this.context = context;
        this.language = language;
    }

    TextView tv_dialog_language_chinese,tv_dialog_language_english;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language_login);
        tv_dialog_language_chinese = findViewById(R.id.tv_dialog_language_chinese);
        tv_dialog_language_english = findViewById(R.id.tv_dialog_language_english);
        setonclick();
    }

    private void setonclick(){
        tv_dialog_language_chinese.setOnClickListener(this);
        tv_dialog_language_english.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_dialog_language_chinese:
                language = "chinese";
                break;
            case R.id.tv_dialog_language_english:
                language = "english";
                break;
            default:
                break;
        }
        // The dialog is dismissed before the callback runs, so the listener acts with the picker
        // already closing.
        dismiss();
        callLanguage.sure(language);
    }

    private ICallLanguage callLanguage;

    /**
     * Must be called before a tap, because onClick calls the listener directly.
     */
    public void setOnclickSure(ICallLanguage listener) {
        this.callLanguage = listener;
    }


}
