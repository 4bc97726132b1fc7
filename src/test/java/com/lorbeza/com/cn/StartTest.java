package com.lorbeza.com.cn;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.fragment.CommunityFragment;
import com.lorbeza.com.cn.fragment.HomeFragment;
import com.lorbeza.com.cn.fragment.MineFragment;
import com.lorbeza.com.cn.fragment.PlantsFragment;
import com.lorbeza.com.cn.fragment.WorldFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher path reaches HomeActivity as a guest, and each of its five tabs opens its page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHomeAndEachTabOpensItsPage() throws Exception {
        Jobs.start();
        Activity activity = AppStart.launch();
        assertEquals(HomeActivity.class, activity.getClass());
        assertShown(activity, HomeFragment.class);
        int[] tabs = {R.id.plant, R.id.world, R.id.community, R.id.mine, R.id.main};
        Class<?>[] pages = {PlantsFragment.class, WorldFragment.class, CommunityFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.findViewById(tabs[i]).isSelected());
            assertShown(activity, pages[i]);
        }
    }

    private static void assertShown(Activity activity, Class<?> page) {
        Fragment shown = null;
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.container) {
                assertEquals("one page at a time", null, shown);
                shown = f;
            }
        }
        assertEquals(page, shown == null ? null : shown.getClass());
        assertTrue(shown.getView().isShown());
    }
}
