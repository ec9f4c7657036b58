/*
 * Connects the alarm-setting view to its model. Each public method passes the view's request to
 * the UserAlarm implementation along with anonymous listeners, and those listeners forward each
 * result straight to the matching IAlarmView method. The presenter holds no data beyond its two
 * references and adds no logic. It does not switch threads, so view callbacks run on whatever
 * thread the model uses to call back.
 */
package com.caltefen.www.setting.fragment.alarmSetting.presenter;

import android.content.Context;

import com.caltefen.www.setting.fragment.alarmSetting.mode.Alarm;
import com.caltefen.www.setting.fragment.alarmSetting.mode.dao.AlarmBean;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallAlarmListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallOpenWarningListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallPhoneInfoListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.ICallProgressListener;
import com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces.UserAlarm;
import com.caltefen.www.setting.fragment.alarmSetting.view.IAlarmView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

import java.util.ArrayList;

/**
 * Create one per view; the view reference is kept for the presenter's whole lifetime.
 */
public class AlarmPresenter {

                /**
                 * Always an Alarm, created in the constructor; every call goes through the
                 * UserAlarm interface.
                 */
                private UserAlarm userAlarm;
                private IAlarmView iAlarmView;

                /**
                 * The view must not be null, since every forwarding callback uses it without a
                 * check.
                 */
                public AlarmPresenter(IAlarmView alarmView) {
                                iAlarmView = alarmView;
                                userAlarm = new Alarm();
                }

                /**
                 * Type 0 asks for the list with the saved alarm selection, and any other value
                 * asks for it with the saved warning selection. The result comes back later on the
                 * view through getAllPhoneSuccess or getAllPhoneFail.
                 */
                public void getAllPhone(Context context, int type) {
                                userAlarm.getAllPhone(type, context, new ICallAlarmListener() {
                                                @Override
                                                public void getAllPhoneSuccess(ArrayList<AlarmBean> list) {
                                                                iAlarmView.getAllPhoneSuccess(list);
                                                }

                                                @Override
                                                public void getAllPhoneFail() {
                                                                iAlarmView.getAllPhoneFail();
                                                }
                                });
                }

                /**
                 * Both listener kinds are passed because the model chooses one by type. Type 1
                 * answers through getPhoneInfoSuccess with that same type, and type 2 answers
                 * through openWarningSuccess.
                 */
                public void getPhoneInfo(Context context, String progress, String id, int warningPosition, int warningDistance, int type) {
                                userAlarm.getPhoneInfo(context, progress, id, warningPosition, warningDistance, type, new ICallPhoneInfoListener() {
                                                @Override
                                                public void getPhoneInfoSuccess(int type) {
                                                                iAlarmView.getPhoneInfoSuccess(type);
                                                }

                                                @Override
                                                public void getPhoneInfoFail() {
                                                                iAlarmView.getPhoneInfoFail();
                                                }

                                                @Override
                                                public void onNotNetwork() {
                                                                iAlarmView.onNotNetwork();
                                                }
                                }, new ICallOpenWarningListener() {
                                                @Override
                                                public void openWarningSuccess() {
                                                                iAlarmView.openWarningSuccess();
                                                }

                                                @Override
                                                public void openWarningFail() {
                                                                iAlarmView.openWarningFail();
                                                }
                                });
                }

                /**
                 * Only a success callback exists, so if the labels fail to load, the view gets no
                 * call at all.
                 */
                public void language(Context context) {
                                userAlarm.languageData(context, new ICallLanguageListener() {
                                                @Override
                                                public void languageSuccess(LanguageBean languageBean) {
                                                                iAlarmView.languageSuccess(languageBean);
                                                }
                                });
                }

                /**
                 * Returns nothing directly. The view receives zeroProgress when no distance is
                 * saved, or haveProgress with the stored value.
                 */
                public void showProgress(Context context, int type) {
                                userAlarm.showProgress(context, type, new ICallProgressListener() {
                                                @Override
                                                public void zeroProgress() {
                                                                iAlarmView.zeroProgress();
                                                }

                                                @Override
                                                public void haveProgress(int progress) {
                                                                iAlarmView.haveProgress(progress);
                                                }
                                });
                }

}
