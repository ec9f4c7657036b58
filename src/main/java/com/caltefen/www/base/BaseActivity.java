/*
 * Serves as the base for the app's activities. onCreate creates a progress dialog and sets the
 * layout when the subclass implements LayoutProvider. It then calls initObject, setOnclick and
 * invocationMethod in that order, and registers with the default EventBus when the subclass
 * implements EventBusProvider. onDestroy undoes that registration under the same check. Helpers
 * set up linear RecyclerView layouts, start activities with the dialog dismissed, hide the
 * keyboard, show a custom centred toast and handle the volume keys.
 */
package com.caltefen.www.base;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.R;
import com.caltefen.www.base.dialog.ProgressBarDialog;
import com.caltefen.www.base.interfaces.EventBusProvider;
import com.caltefen.www.base.interfaces.LayoutProvider;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends FragmentActivity {
    protected ProgressBarDialog mProgressBarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the hooks run, so initObject and later code can already use it.
        mProgressBarDialog = new ProgressBarDialog(this);
        // The layout is set before initObject so views can be looked up there; subclasses without
        // LayoutProvider must set their own.
        if (this instanceof LayoutProvider) {
            setContentView(((LayoutProvider) this).thisLayoutId());
        }
        initObject();
        setOnclick();
        invocationMethod();
        // Registration happens only after all three hooks have finished, so no event reaches a
        // half-initialised activity.
        if (this instanceof EventBusProvider) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the same instanceof test as in onCreate, so only activities that were registered
        // get unregistered.
        if (this instanceof EventBusProvider) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract void initObject();
    protected abstract void setOnclick();
    protected abstract void invocationMethod();

    /**
     * 设置线性布局管理器
     * @param mRecyclerView
     * @param orientation : 布局方向
     */
    protected void setLinearLayoutManager(RecyclerView mRecyclerView,int orientation){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(orientation);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    protected void startAc(Intent intent){
        // The progress dialog is dismissed first so it is not left showing over the next screen.
        mProgressBarDialog.dismiss();
        startActivity(intent);

    }

    protected void startActivityfinish(Intent intent){
        mProgressBarDialog.dismiss();
        startActivity(intent);
        finish();
    }

    /**
     * 隐藏软键盘
     * @param context
     * @param et : 输入框EditText
     */
    protected void hideSoftInput(Context context, EditText et){
        // Any failure, such as a null et, is printed instead of thrown.
        try{
            InputMethodManager imm = (InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * 自定义toast布局展示
     * @param content
     */
    protected void toastMessage(String content) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_style, null);

        TextView tv_toast_content = view.findViewById(R.id.tv_toast_content);
        tv_toast_content.setText(content);

        Toast toast = new Toast(getApplicationContext());
        // Centred, then shifted by 12 and 20 pixels from the centre.
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setDuration(Toast.LENGTH_SHORT);   //设置时长
        toast.setView(view);

        toast.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume down lowers the DTMF stream with the system volume UI and consumes the key.
        // Volume up is consumed after only a log, so it changes nothing. All other keys go to the
        // default handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.i("TAG", "onKeyDown: 按下音量减少键");
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                setVolumeControlStream(AudioManager.STREAM_DTMF);
                audioManager.adjustStreamVolume(AudioManager.STREAM_DTMF, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.i("TAG", "onKeyDown: 按下音量增大键");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
