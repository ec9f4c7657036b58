/*
 * Shows an indeterminate progress spinner as the dialog's whole content, styled by the app's
 * dialog theme. onCreate builds the ProgressBar, so the spinner exists from the first time the
 * dialog is shown.
 */
package com.caltefen.www.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.caltefen.www.R;

/**
 * A dialog that shows a spinning progress bar while work is under way.
 */
public class ProgressBarDialog extends Dialog {

    public ProgressBarDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
