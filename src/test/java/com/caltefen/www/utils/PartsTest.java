/*
 * Checks, one at a time, the small pieces the screens and services depend on: a hint dialog,
 * broadcast receivers that post to EventBus, the alarm sound service, toast throttling, file and
 * log writers, a bar chart, status code lookups and defaults chosen by phone model. For the charge
 * test this object subscribes to EventBus itself and collects each posted message.
 */
package com.caltefen.www.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.bluetoothOperation.SingASongService;
import com.caltefen.www.home.dialog.HintDialog;
import com.caltefen.www.tfLite.MobileStatus;
import com.caltefen.www.tfLite.PositionStatus;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.log.TsbFileThread;
import com.caltefen.www.utils.views.BarGraphView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts that the app's screens and services call on.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Filled only while this object is registered with EventBus, holding each posted
     * MessageEvent's text in order.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getMessage());
    }

    @Test
    public void hintDialogShowsItsTextAndOkClosesIt() {
        HintDialog dialog = new HintDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        dialog.show();
        dialog.setText("请先解绑", "确定");
        assertEquals("请先解绑", ((TextView) dialog.findViewById(R.id.tv_dialog_hint)).getText().toString());
        dialog.findViewById(R.id.tv_hint_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bothChargeReceiversPostChargingOnAcOrUsbOnly() {
        // Registered only around the receiver calls and unregistered before the assert, so no
        // later post can reach events.
        EventBus.getDefault().register(this);
        // The loop feeds AC, then USB, then not plugged to both receivers. Each must post 22 for
        // the first two and nothing for 0, which gives exactly four entries.
        for (int plugged : new int[]{BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB, 0}) {
            Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
            new com.caltefen.www.broadcastReceiver.ChargeReceiver().onReceive(Host.app(), battery);
            new com.pellera.demo.receiver.ChargeReceiver().onReceive(Host.app(), battery);
        }
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList("22", "22", "22", "22"), events);
    }

    @Test
    public void singASongServicePlaysTheAlarmUntilItIsStopped() {
        // Every media source reports a 300 ms duration with no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ServiceController<SingASongService> service = Robolectric.buildService(SingASongService.class).create().startCommand(0, 1);
        // The player is reached through the service's mMediaPlayerUtil field and then that
        // object's player field.
        MediaPlayer player = (MediaPlayer) Host.get(Host.get(service.get(), "mMediaPlayerUtil"), "player");
        assertTrue(player.isPlaying());
        // Moving to the end at 300 and firing completion must leave the player playing, so the
        // alarm starts over until it is stopped.
        shadowOf(player).setCurrentPosition(300);
        shadowOf(player).invokeCompletionListener();
        assertTrue(player.isPlaying());
        // started again while it plays, it plays on
        service.startCommand(0, 2);
        assertTrue(player.isPlaying());
        // Destroying the service must release the player into the END state.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void theSameToastWithinTwoSecondsIsNotMadeAgain() {
        // MyToast keeps its last toast in the static field toast. Repeating the same text right
        // away reuses that toast, while a new text creates another one.
        MyToast.showShort(Host.app(), "first");
        Toast first = MyToast.toast;
        MyToast.showShort(Host.app(), "first");
        assertSame(first, MyToast.toast);
        MyToast.showShort(Host.app(), "second");
        assertNotSame(first, MyToast.toast);
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsAndLogsAreWrittenToFiles() throws Exception {
        // A list saved under the name records reads back as the same list in the same order.
        FileUtil.saveData(Host.app(), new ArrayList<>(Arrays.asList("A", "B")), "records");
        assertEquals(Arrays.asList("A", "B"), FileUtil.readData(Host.app(), "records"));

        File logs = new File(Host.app().getFilesDir(), "logs");
        // Constructing the thread alone starts the write of one entry to a file named after
        // today's date under logs. The test therefore waits for that file to exist and be
        // non-empty.
        new TsbFileThread(logs.getPath(), "Alarm", "tag lost", null, "E");
        File day = new File(logs, TsbFileThread.millisToStringFilename(System.currentTimeMillis(), "yyyy-MM-dd") + ".txt");
        Host.waitFor(() -> day.exists() && day.length() > 0);
        // An entry holds the level and tag in brackets, then CRLF, then the user message.
        assertTrue(new String(Files.readAllBytes(day.toPath()), "UTF-8").contains("[E][Alarm]: \r\nUser Message: tag lost"));

        // The no-argument constructor is made accessible so a LogUtil can be built here.
        Constructor<LogUtil> newLog = LogUtil.class.getDeclaredConstructor();
        newLog.setAccessible(true);
        newLog.newInstance().writeBleLog("connected");
        // BLE lines go under shields/<date>/ble.txt in the public Documents folder, each ending
        // with ->message and CRLF.
        File ble = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "shields/"
                + TsbFileThread.millisToStringFilename(System.currentTimeMillis(), "yyyy-MM-dd") + "/ble.txt");
        Host.waitFor(() -> ble.length() > 0);
        assertTrue(new String(Files.readAllBytes(ble.toPath()), "UTF-8").endsWith("->connected\r\n"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barGraphDrawsEachColumnToItsHeight() {
        // Native graphics mode makes draw produce real pixels, which the asserts then read back
        // from the bitmap.
        BarGraphView graph = new BarGraphView(Host.app(), null);
        // Three columns with values 2500, 35000 and 0, drawn in a 1080 by 1920 view.
        graph.setColumnInfo(new int[]{2500, 35000, 0});
        graph.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        graph.draw(new Canvas(bitmap));
        int primary = Host.app().getColor(R.color.colorPrimary);
        // the rows are labelled 10000 apart, 81 px each: 2500 rises 20 px and 35000 half the axis
        assertEquals(primary, bitmap.getPixel(325, 540));
        assertNotEquals(primary, bitmap.getPixel(325, 520));
        assertEquals(primary, bitmap.getPixel(575, 300));
        assertNotEquals(primary, bitmap.getPixel(575, 250));
        // The zero column leaves no fill even close to the axis.
        assertNotEquals(primary, bitmap.getPixel(825, 500));
    }

    @Test
    public void statusCodesNameTheirStates() {
        assertEquals(MobileStatus.WALK, MobileStatus.parseType(3));
        // parseType returns null for a code it doesn't know, and PositionStatus matching is case
        // sensitive, so "Warn" gives null.
        assertEquals(null, MobileStatus.parseType(9));
        assertEquals(PositionStatus.WARN, PositionStatus.parseType("warn"));
        assertEquals(null, PositionStatus.parseType("Warn"));
        assertEquals(2, MobileStatus.count(Arrays.asList(MobileStatus.WALK, MobileStatus.STOP, MobileStatus.WALK), MobileStatus.WALK));
    }

    @Test
    public void alarmDefaultsFollowThePhoneModel() {
        // For the default model, index 10 of the parameters is 53. For ALN-AL80 it is 56, and
        // index 0 is 18.
        assertEquals(53, SystemUtil.getParamByModel()[10]);
        org.robolectric.shadows.ShadowBuild.setModel("ALN-AL80");
        assertEquals(56, SystemUtil.getParamByModel()[10]);
        assertEquals(18, SystemUtil.getParamByModel()[0]);
    }
}
