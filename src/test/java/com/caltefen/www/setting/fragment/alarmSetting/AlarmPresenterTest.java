/*
 * Tests the alarm settings path from presenter to view. AlarmPresenter answers through the
 * IAlarmView methods this class implements, which record each call in order in calls, or keep the
 * phone list in phones, so each test can check the exact sequence. The phone list is fetched from
 * the backend that BackendRule provides and fed into WarningSettingAdapter inside a real
 * RecyclerView. Level presets are checked by reading the saved preferences back. HttpConnect,
 * HttpDownloader and FileUtils are then run directly against that backend, including after it has
 * been stopped.
 */
package com.caltefen.www.setting.fragment.alarmSetting;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.BackendRule;
import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.setting.adapter.WarningSettingAdapter;
import com.caltefen.www.setting.fragment.alarmSetting.mode.dao.AlarmBean;
import com.caltefen.www.setting.fragment.alarmSetting.presenter.AlarmPresenter;
import com.caltefen.www.setting.fragment.alarmSetting.view.IAlarmView;
import com.caltefen.www.utils.download.FileUtils;
import com.caltefen.www.utils.download.HttpDownloader;
import com.caltefen.www.utils.http.HttpConnect;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AlarmPresenter with its model Alarm and the WarningSettingAdapter, and the HTTP parts under them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPresenterTest implements IAlarmView {

    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Each entry is the name of a view callback in the order it arrived, followed by its argument
     * after a space. The tests compare this against an exact list, so one extra or reordered
     * callback fails them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * This stays null until getAllPhoneSuccess delivers the list. The first test waits on it
     * before building any views.
     */
    private ArrayList<AlarmBean> phones;

    @Override
    public void getAllPhoneSuccess(ArrayList<AlarmBean> list) {
        phones = list;
    }

    @Override
    public void getAllPhoneFail() {
        calls.add("getAllPhoneFail");
    }

    @Override
    public void getPhoneInfoSuccess(int type) {
        calls.add("getPhoneInfoSuccess " + type);
    }

    @Override
    public void getPhoneInfoFail() {
        calls.add("getPhoneInfoFail");
    }

    @Override
    public void onNotNetwork() {
        calls.add("onNotNetwork");
    }

    @Override
    public void openWarningSuccess() {
        calls.add("openWarningSuccess");
    }

    @Override
    public void openWarningFail() {
        calls.add("openWarningFail");
    }

    @Override
    public void languageSuccess(LanguageBean languageBean) {
        calls.add("language " + languageBean.getSave_settings());
    }

    @Override
    public void zeroProgress() {
        calls.add("zeroProgress");
    }

    @Override
    public void haveProgress(int progress) {
        calls.add("haveProgress " + progress);
    }

    /**
     * Reads a value that the presenter stored as a double's bit pattern inside a long. The long
     * under key in the "config" file is reinterpreted bit for bit. A key that was never written
     * gives 0 bits, which reads as 0.0.
     */
    private double stored(String key) {
        return Double.longBitsToDouble(Host.app().getSharedPreferences("config", Context.MODE_PRIVATE).getLong(key, 0));
    }

    @Test
    public void thePhoneListComesFromTheBackendAndShowsTheSavedChoice() throws Exception {
        // Saved position 1 is the choice the adapter should mark, and the colour checks below rely
        // on it.
        PreferenceUtil.setIntValue(Host.app(), PreferenceSaveKey.ALARMPOSITION, 1);
        new AlarmPresenter(this).getAllPhone(Host.app(), 0);
        // The list only arrives through getAllPhoneSuccess, so nothing below may run before phones
        // is set.
        Host.waitFor(() -> phones != null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        WarningSettingAdapter adapter = new WarningSettingAdapter(activity, phones);
        int[] tapped = {-1};
        adapter.setOnItemClickListener(pos -> tapped[0] = pos);
        list.setAdapter(adapter);
        // View holders exist only after a layout pass. Before it, findViewHolderForAdapterPosition
        // returns null and the lookups below would throw.
        Host.layOut(list);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_phone_models);
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item_phone_models);
        assertEquals("ALN-AL80", first.getText().toString());
        // Row 0 is not the saved choice and is drawn gray. Row 1, the saved position, is drawn
        // orange.
        assertEquals(activity.getColor(R.color.colorgray999999), first.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.colorOrangeFF7E56), second.getCurrentTextColor());
        // The click goes on the row's rl_item_models view, and the listener must get that row's
        // adapter position back.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item_models).performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void levelPresetsSavedDistanceAndTextsReachTheView() {
        AlarmPresenter presenter = new AlarmPresenter(this);
        // With "4" and a last argument of 1, the presenter saves strength 62, medium 2.6 and
        // accuracy 5, then reports getPhoneInfoSuccess 1. With "9" the strength becomes 70.
        presenter.getPhoneInfo(Host.app(), "4", "1", 0, 0, 1);
        assertEquals(62, stored(PreferenceSaveKey.STRENGTH), 0);
        assertEquals(2.6, stored(PreferenceSaveKey.MEDIUM), 0);
        assertEquals(5, stored(PreferenceSaveKey.ACCURACY), 0);
        presenter.getPhoneInfo(Host.app(), "9", "1", 0, 0, 1);
        assertEquals(70, stored(PreferenceSaveKey.STRENGTH), 0);
        // A last argument of 2 takes the other branch. It saves 5.5 as the warning condition and
        // answers openWarningSuccess instead of getPhoneInfoSuccess.
        presenter.getPhoneInfo(Host.app(), "3", "1", 0, 0, 2);
        assertEquals(5.5, stored(PreferenceSaveKey.WARNINGCONDITION), 0);

        // This is called once before and once after a warning distance of 12 is saved. The first
        // call reports zeroProgress and the second haveProgress 12.
        presenter.showProgress(Host.app(), 0);
        PreferenceUtil.setIntValue(Host.app(), PreferenceSaveKey.WARNINGDISTANCE, 12);
        presenter.showProgress(Host.app(), 1);
        presenter.language(Host.app());
        // The expected order is the two info answers, the warning branch, both progress reports,
        // then the language text. Any further callback breaks the equality.
        assertEquals(List.of("getPhoneInfoSuccess 1", "getPhoneInfoSuccess 1", "openWarningSuccess",
                "zeroProgress", "haveProgress 12", "language 保存设置"), calls);
    }

    @Test
    public void httpAnswersFailsAndStaysQuietOffline() throws Exception {
        // Slot 0 holds a response body, slot 1 a failure message and slot 2 the offline mark, so
        // each case can be checked on its own.
        String[] got = new String[3];
        HttpConnect.CallbackResult result = new HttpConnect.CallbackResult() {
            @Override
            public void onNotNetwork() {
                got[2] = "offline";
            }

            @Override
            public void onFailure(String error) {
                got[1] = error;
            }

            @Override
            public void onResponse(Response response) {
                try {
                    got[0] = response.body().string();
                } catch (Exception e) {
                    // A body that can't be read fails the test instead of silently leaving slot 0
                    // null.
                    throw new AssertionError(e);
                }
            }
        };
        HttpConnect.getInstance().post(Host.app(), "http://api.vendor.example/prod-api/get_all_phone", new FormBody.Builder().build(), result);
        Host.waitFor(() -> got[0] != null);
        assertTrue(got[0].contains("BNE-AL00"));
        // The request goes to a local port the test expects to be closed, so it has to end in
        // onFailure.
        HttpConnect.getInstance().get(Host.app(), "http://127.0.0.1:9/", result);
        Host.waitFor(() -> got[1] != null);
        // With no active network, onNotNetwork is asserted right after get returns, with no wait.
        // The offline check therefore runs before any request is made.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HttpConnect.getInstance().get(Host.app(), "http://api.vendor.example/prod-api/get_all_phone", result);
        assertEquals("offline", got[2]);
    }

    @Test
    public void theDownloaderFetchesTextAndFilesOnce() {
        HttpDownloader downloader = new HttpDownloader();
        assertTrue(downloader.download("http://api.vendor.example/prod-api/get_all_phone").startsWith("{\"code\":200"));
        String path = downloader.downFile("http://api.vendor.example/firmware/ZHY_5.zip", "/bin");
        // The saved file must be exactly the size of the served file in stubs/files.
        assertEquals(new File("stubs/files/ZHY_5.zip").length(), new File(path).length());
        // From here on the backend no longer answers, so every result below comes from what is
        // already on disk.
        backend.backend.stop();
        // Asking again for a file already downloaded returns the same path without fetching it. A
        // file never fetched gives null.
        assertEquals(path, downloader.downFile("http://api.vendor.example/firmware/ZHY_5.zip", "/bin"));
        assertEquals(null, downloader.downFile("http://api.vendor.example/firmware/ZHY_6.zip", "/bin"));
        // a copy cut short leaves no file to be taken for a finished download later
        InputStream cut = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                // The stream yields ten bytes of value 1 and then the link error, so the copy
                // fails part way through.
                if (sent++ < 10) {
                    return 1;
                }
                throw new IOException("link lost");
            }
        };
        // The failed copy returns null, and downFile afterwards finds no ZHY_7 file to hand back.
        assertEquals(null, new FileUtils().write2SDFromInput("/bin", "/ZHY_7.zip", cut, 0));
        assertEquals(null, downloader.downFile("http://api.vendor.example/firmware/ZHY_7.zip", "/bin"));
        backend.backend = null;
    }
}
