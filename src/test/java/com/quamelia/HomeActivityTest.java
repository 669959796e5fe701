package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void firstLaunchListsBundledHomeAndStoresSubPage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Member Benefits", ((ScreenElement) list.getAdapter().getItem(1)).getTitle());
        assertNotNull(new FileHandler(activity).getScreen("benefits.plist"));
    }
}
