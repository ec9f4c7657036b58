/*
 * Tests SearchBlueToothActivity by delivering ACTION_FOUND broadcasts to it and checking the
 * deduplicated list. Tapping a row must stop discovery and post a MessageEvent, which the test
 * captures by registering itself on the default EventBus around the tap. HomeActivity is set up
 * before the search screen.
 */
package com.caltefen.www.search;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.home.HomeActivity;
import com.caltefen.www.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchBlueToothActivityTest {

    /**
     * With EventBus's default posting thread mode, onEvent runs inside post, so posted is set by
     * the time performClick returns.
     */
    private MessageEvent posted;

    @Subscribe
    public void onEvent(MessageEvent event) {
        posted = event;
    }

    private void found(BluetoothDevice device) {
        // The broadcast carries the device as the system's discovery broadcast does, and the idle
        // lets the receiver run.
        Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Host.idle(Duration.ofMillis(10));
    }

    @Test
    public void discoveryListsEachNamedDeviceOnceAndATapPostsItsMac() throws Exception {
        Host.newProcess();
        Robolectric.buildActivity(HomeActivity.class).setup();
        SearchBlueToothActivity activity = Robolectric.buildActivity(SearchBlueToothActivity.class,
                new Intent(Host.app(), SearchBlueToothActivity.class)).setup().get();
        assertEquals("报警器", ((TextView) activity.findViewById(R.id.tv_title_content)).getText().toString());
        assertTrue(Host.adapter().isDiscovering());

        // The duplicate 51 is listed once, the unnamed 53 is dropped and Speaker is kept, which
        // gives two rows with Speaker at position 1.
        found(Host.tag("AA:00:00:00:00:51", "ZHY-51"));
        found(Host.tag("AA:00:00:00:00:51", "ZHY-51"));
        found(Host.tag("AA:00:00:00:00:52", "Speaker"));
        found(Host.tag("AA:00:00:00:00:53", null));
        RecyclerView list = Host.layOut((RecyclerView) activity.findViewById(R.id.rv_search_blue_tooth));
        assertEquals(2, list.getAdapter().getItemCount());

        // The test is registered only around the tap, so events posted at other times do not
        // overwrite posted.
        EventBus.getDefault().register(this);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        EventBus.getDefault().unregister(this);
        assertFalse(Host.adapter().isDiscovering());
        assertEquals("5", posted.getMessage());
        // content is private on MessageEvent, so it is read through Host.get.
        assertEquals("AA:00:00:00:00:52", Host.get(posted, "content"));

        activity.findViewById(R.id.iv_left_finish).performClick();
        assertTrue(activity.isFinishing());
    }
}
