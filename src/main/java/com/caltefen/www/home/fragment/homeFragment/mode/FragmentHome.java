/*
 * Supplies the home fragment's model work: it loads that screen's translated strings from a JSON
 * asset, spins an image forever, and reports a saved search state. Language loading reads the
 * saved language setting, writes "chinese" when nothing is saved, and passes a filled LanguageBean
 * to the listener. The rotation animator is kept in a field between startObjectAnimator and
 * cancelObjectAnimator. connectedState calls its listener only when a saved integer flag is
 * non-zero.
 */
package com.caltefen.www.home.fragment.homeFragment.mode;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.caltefen.www.home.fragment.homeFragment.mode.interfaces.ICallConnectedStateListener;
import com.caltefen.www.home.fragment.homeFragment.mode.interfaces.UserHomeFragment;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome implements UserHomeFragment {

    /**
     * Only the most recently started animator is held, so cancelling stops that one alone.
     */
    private ObjectAnimator animator;

    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {

        try {

            // An empty saved value is replaced with "chinese" before the asset path is built, and
            // that choice is saved for later reads.
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals(""))
                PreferenceUtil.setStringValue(context, PreferenceSaveKey.LANGUAGE, "chinese");
            // With the default setting this reads the asset "lang/chinese/home.json".
            String url = "lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/home.json";
            JSONObject jsonObject = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext())
                    .getJson(url));
            // The asset must hold a "text" object. optString returns an empty string for any key
            // it lacks.
            JSONObject text = jsonObject.optJSONObject("text");
            LanguageBean languageBean = new LanguageBean();
            languageBean.setClick_search(text.optString("click_search"));
            languageBean.setSearching(text.optString("searching"));
            languageBean.setPlease_remove_the_currently_connected_device(text.optString("please_remove_the_currently_connected_device"));
            languageBean.setThe_device_is_currently_connected(text.optString("the_device_is_currently_connected"));
            languageBean.setOk(text.optString("ok"));
            languageBean.setConnectable_device(text.optString("connectable_device"));
            languageBean.setSearch_operation_is_currently_under_way(text.optString("search_operation_is_currently_under_way"));
            languageBean.setMy_equipment(text.optString("my_equipment"));
            languageBean.setCurrent_bluetooth_no_signal(text.optString("current_bluetooth_no_signal"));

            languageBean.setConnecting(text.optString("connecting"));
            languageBean.setConnected(text.optString("connected"));
            languageBean.setUnconnected(text.optString("unconnected"));


            languageBean.setBurglar_alarm(text.optString("burglar_alarm"));

            languageBean.setCurrently_connecting_please_wait(text.optString("currently_connecting_please_wait"));
            callLanguageListener.languageSuccess(languageBean);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void startObjectAnimator(Context context, ImageView imageView) {

        // Turns the view one full circle every 2000 ms, at a constant speed because of the linear
        // interpolator, and repeats until cancelled.
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f)
                                                      .setDuration(2000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
    }

    @Override
    public void cancelObjectAnimator(Context context, ImageView imageView) {

        // clearAnimation clears only view animations, so the ObjectAnimator has to be cancelled as
        // well.
        imageView.clearAnimation();
        // The null check allows cancelling before any animation has started.
        if (animator != null)
            animator.cancel();
    }

    @Override
    public void connectedState(Context context, ICallConnectedStateListener iCallConnectedStateListener) {
        // Any non-zero value of the saved flag triggers the callback. A missing or zero value does
        // nothing.
        if (PreferenceUtil.getIntValue(context, PreferenceSaveKey.BLUETOOTHSEARCHCOMPLETE)!=0){
            iCallConnectedStateListener.connectedState();
        }
    }
}
