package com.caltefen.www.home;

import android.widget.TextView;

import com.caltefen.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsTheHomeTextsFromHomeJson() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals("可连接设备", ((TextView) activity.findViewById(R.id.tv_home_connectable_device)).getText().toString());
        assertEquals("搜索中...", ((TextView) activity.findViewById(R.id.tv_home_click_search)).getText().toString());
    }
}
