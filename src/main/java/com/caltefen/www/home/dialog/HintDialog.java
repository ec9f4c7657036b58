/*
 * A dialog with a message and a single button that dismisses it; the caller supplies both texts
 * through setText.
 */
package com.caltefen.www.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltefen.www.R;

public class HintDialog extends Dialog implements View.OnClickListener {
    TextView tv_dialog_hint;
    TextView tv_hint_ok;


    public HintDialog(Context activity) {
        super(activity, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint);
        tv_dialog_hint = findViewById(R.id.tv_dialog_hint);
        tv_hint_ok = findViewById(R.id.tv_hint_ok);
        tv_hint_ok.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hint_ok) {
            dismiss();
        }
    }

    /**
     * Views are bound in onCreate, so this works only after the dialog has been created. Before
     * that, both fields are still null.
     */
    public void setText(String hint,String ok){
        tv_dialog_hint.setText(hint);
        tv_hint_ok.setText(ok);
    }
}
