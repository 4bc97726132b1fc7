package com.lorbeza.com.cn.plants;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.GalleryActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.PlantDetailActivity;
import com.lorbeza.com.cn.fragment.PlantFragment;
import com.lorbeza.com.cn.fragment.WorldFragment;
import com.lorbeza.com.cn.util.SpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lorbeza.com.cn.plants.DevicePagesTest.idle;
import static com.lorbeza.com.cn.plants.DevicePagesTest.tap;
import static com.lorbeza.com.cn.plants.DevicePagesTest.text;
import static com.lorbeza.com.cn.plants.DevicePagesTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-13 of issue 7: the plant catalogue, the world map and the push ids. */
@RunWith(RobolectricTestRunner.class)
public class PlantsWorldTest {

    @Before
    public void setUp() throws Exception {
        // Jobs.start runs before every test, ahead of AppStart.launch.
        Jobs.start();
    }

    @After
    public void tearDown() throws Exception {
        Owner.dropPlant();
    }

    @Test
    public void plantCatalogueByLetterSearchAndDetails() throws Exception {
        // Plant 99's name starts with no letter, so it adds the '#' section at the end of the
        // catalogue.
        Owner.addPlant();
        Activity home = AppStart.launch();
        ListView sections = plantTab(home);
        assertEquals("BDFGHLMXY#", letters(sections));

        View sideBar = home.findViewById(R.id.sild_bar);
        float letterH = sideBar.getHeight() / 27f;       // A..Z, #
        // 7.5 slot heights is the middle of the slot at index 7, which is H; the letter view shows
        // while the finger is down.
        touch(sideBar, MotionEvent.ACTION_DOWN, sideBar.getWidth() / 2f, letterH * 7.5f);
        assertEquals("H", text(home, R.id.txt_dialog));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_dialog).getVisibility());
        idle();
        // H is the fifth section in B D F G H, so the list scrolls to index 4.
        assertEquals(4, sections.getFirstVisiblePosition());
        // Lifting the finger at the same point hides the letter view again.
        touch(sideBar, MotionEvent.ACTION_UP, sideBar.getWidth() / 2f, letterH * 7.5f);
        assertEquals(View.GONE, home.findViewById(R.id.txt_dialog).getVisibility());

        EditText search = home.findViewById(R.id.search_text);
        search.setText("兰");
        home.findViewById(R.id.search).performClick();
        assertEquals("DH", letters(sections));                 // 吊兰, 蝴蝶兰
        search.setText("黄金葛");                               // 绿萝's alias
        home.findViewById(R.id.search).performClick();
        assertEquals("L", letters(sections));
        search.setText("仙草");
        home.findViewById(R.id.search).performClick();
        // A name that matches nothing leaves no sections, so the joined letters are empty.
        assertEquals("", letters(sections));
        // The clear button restores the whole catalogue, plant 99's '#' included.
        home.findViewById(R.id.iv_clear).performClick();
        assertEquals("BDFGHLMXY#", letters(sections));

        PlantDetailActivity detail = detail(home, "绿萝");
        assertEquals("绿萝", text(detail, R.id.tv_plant_name));
        assertEquals("黄金葛", text(detail, R.id.tv_plant_alia));
        assertEquals("15℃～30℃", text(detail, R.id.tv_temp));
        assertEquals("40%～70%", text(detail, R.id.tv_humi));
        assertEquals("全年", text(detail, R.id.tv_grow_time));
        assertEquals("疏松肥沃的腐叶土", text(detail, R.id.tv_soil));
        // The counter reads "current/total" for the detail pager, starting at 1.
        assertEquals("1/2", text(detail, R.id.tv_number));
        ViewPager pager = detail.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals("2/2", text(detail, R.id.tv_number));
        // Both pager pictures and the head image load after the page opens, so these are waited
        // for instead of asserted.
        Jobs.waitUntil(() -> pictures(pager) == 2 && ((ImageView) detail.findViewById(R.id.iv_head_img)).getDrawable() != null);
    }

    @Test
    public void tappingAPlantsPictureOpensTheGalleryOnItsPictures() throws Exception {
        Activity home = AppStart.launch();
        plantTab(home);
        PlantDetailActivity detail = detail(home, "绿萝");
        ViewPager pager = detail.findViewById(R.id.pager);
        pager.getChildAt(0).performClick();                     // the picture shown
        GalleryActivity gallery = Jobs.next(detail, GalleryActivity.class);
        // The gallery receives the plant's picture paths, in order, in the "Images" extra, and
        // starts its counter at 1/2.
        assertEquals(Arrays.asList("upload/plant/1_1.png", "upload/plant/1_2.png"), gallery.getIntent().getStringArrayListExtra("Images"));
        assertEquals("1/2", text(gallery, R.id.count));
    }

    /** Opens the plant tab and waits for its catalogue: the sections by letter. */
    private static ListView plantTab(Activity home) throws Exception {
        // Opening the tab starts the catalogue load; the wait below ends once any section is
        // listed.
        home.findViewById(R.id.plant).performClick();
        idle();
        ListView sections = home.findViewById(R.id.list_view_user_list);
        Jobs.waitUntil(() -> sections.getCount() > 0);
        return sections;
    }

    /** Searches the plant tab's catalogue for the name and taps the first plant found: its details. */
    private static PlantDetailActivity detail(Activity home, String name) {
        // setSelection(0) before the items are populated makes the first section child 0, so its
        // grid's first cell is the first plant found.
        EditText search = home.findViewById(R.id.search_text);
        search.setText(name);
        home.findViewById(R.id.search).performClick();
        ListView sections = home.findViewById(R.id.list_view_user_list);
        sections.setSelection(0);
        idle();
        shadowOf(sections).populateItems();
        GridView grid = sections.getChildAt(0).findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Jobs.next(home, PlantDetailActivity.class);
    }

    @Test
    public void worldMapCentresOnTheLocationWithNearbyPlantsAndDevices() throws Exception {
        Map<String, Object> device = Owner.device(Owner.DEVICE);    // as if added here: on the location's spot in 北京 (131)
        device.put("lat", "39.9087");
        device.put("lon", "116.3975");
        device.put("cityCode", "131");
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        home.findViewById(R.id.world).performClick();
        idle();
        MapView map = home.findViewById(R.id.bmapView);
        Object state = map.getMap();
        // The map state's zoom field becomes 15 once the map centres on the location; it is polled
        // by reflection.
        Jobs.waitUntil(() -> ReflectionHelpers.<Float>getField(state, "zoom") == 15f);
        LatLng centre = ReflectionHelpers.getField(state, "target");
        assertEquals(39.9087, centre.latitude, 1e-9);               // -Dlorbeza.location in the pom
        assertEquals(116.3975, centre.longitude, 1e-9);
        BDLocation failed = ReflectionHelpers.callConstructor(BDLocation.class);                     // a later fix fails (airplane mode): the last city stays
        ReflectionHelpers.setField(failed, "locType", BDLocation.TypeNetWorkException);
        ReflectionHelpers.<BDAbstractLocationListener>getField(home, "locationListener").onReceiveLocation(failed);
        // A failed fix must not overwrite the saved city code, so 131 stays.
        assertEquals("131", SpUtils.getString(home, "location_city_code"));
        Set<String> plantsIn131 = new HashSet<>();
        // The set holds the stored lat and lon strings as they are, so it matches markers only
        // when those strings have four decimals.
        for (Map<String, Object> p : Owner.list("plants")) if ("131".equals(p.get("cityCode"))) plantsIn131.add(p.get("lat") + "," + p.get("lon"));
        Jobs.waitUntil(() -> markers(state).containsAll(plantsIn131));

        // The device tab swaps the plant markers for device markers, so the device's spot appears
        // and the full set of plant markers does not.
        home.findViewById(R.id.device).performClick();
        Jobs.waitUntil(() -> markers(state).contains("39.9087,116.3975"));
        assertTrue(!markers(state).containsAll(plantsIn131));
        idle();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 10);     // the device's marker, drawn just above the centre
        // The info window is taken to be the map view's last child, a Button with that label.
        Button window = (Button) map.getChildAt(map.getChildCount() - 1);
        assertEquals("InfoWindow", window.getText().toString());

        ImageLoader.getInstance().clearMemoryCache();           // plants asked for, and the page closed before the answer
        home.findViewById(R.id.plants).performClick();
        // The world fragment is removed at once with commitNow, while the plants request may still
        // be unanswered.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof WorldFragment) home.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        // The late answer then arrives with the fragment gone; the test passes only if handling it
        // does not throw.
        Owner.settle();
    }

    @Test
    public void plantPagesByTypeComeBackAndShowOnlyTheirOwnPlantsDetails() throws Exception {
        // Plant 99 makes type 1 hold five plants, which is how its page is found below.
        Owner.addPlant();
        AppStart.launch();                                       // the start sets up the image loader
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // PlantFragment is hosted on its own in a bare activity, so its pager is the only one on
        // screen.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlantFragment()).commitNow();
        ViewPager pager = host.findViewById(R.id.pager);
        Jobs.waitUntil(() -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3, false);                          // the first pages go, then come back
        idle();
        pager.setCurrentItem(0, false);
        GridView[] grid = {null};
        // Polls the pager's children for the grid with five cells whose first image has loaded.
        Jobs.waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((GridView) pager.getChildAt(i)).getCount() == 5) grid[0] = (GridView) pager.getChildAt(i);
            return grid[0] != null && grid[0].getChildCount() > 0 && ((ImageView) grid[0].getChildAt(0).findViewById(R.id.image)).getDrawable() != null;
        });
        // A 100-pixel-high grid fits only a few rows, so scrolling makes it reuse cells for later
        // positions.
        grid[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid[0].layout(0, 0, 1080, 100);                       // scrolled on a short screen: cells are reused
        // Six scrolls of 90 pixels move it 540 pixels down; position 4, plant 99, is then found
        // relative to the first visible position.
        for (int i = 0; i < 6; i++) grid[0].scrollListBy(90);
        View cell = grid[0].getChildAt(4 - grid[0].getFirstVisiblePosition());
        assertEquals("3号苗", text(cell, R.id.title));
        // Empty alias and Latin texts and no picture show that the reused cell kept nothing from
        // the plant it showed before.
        assertEquals("", text(cell, R.id.tv_alias));
        assertEquals("", text(cell, R.id.tv_latin));
        assertEquals(null, ((ImageView) cell.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void pushIdsReachTheServerOnTheNextStart() throws Exception {
        Jobs.logIn(AppStart.launch(), "13800000001", "123456");  // first start asks for the permissions, push binds; alice logs in, Home reports
        Context app = RuntimeEnvironment.getApplication();
        // The push user id is saved under a key starting with "userId:"; findFirst().get() fails
        // the test if none is there.
        String pushUser = app.getSharedPreferences("lorbeza_push", Context.MODE_PRIVATE).getAll().entrySet().stream()
                .filter(e -> e.getKey().startsWith("userId:")).findFirst().get().getValue().toString();
        String channel = app.getSharedPreferences("lorbeza_push", Context.MODE_PRIVATE).getString("channelId", null);
        Map<String, Map<String, Object>> users = Owner.backend("users");
        Jobs.waitUntil(() -> pushUser.equals(users.get("1").get("pushUserId")));
        // Removing the id means the next start must send it again for the final wait to pass.
        users.get("1").remove("pushUserId");
        ReflectionHelpers.<Map<?, ?>>getField(shadowOf(ShadowInstrumentation.getInstrumentation()), "stickyIntents").clear();   // the app's process ends
        AppStart.launch();                               // next start: push binds, alice logs in again, Home reports
        Jobs.waitUntil(() -> pushUser.equals(users.get("1").get("pushUserId")));
        // The channel id must match the one saved on the phone.
        assertEquals(channel, users.get("1").get("pushChannelId"));
    }

    /**
     * Joins each section's sort letter, read by reflection, in list order; an empty list gives "".
     */
    private static String letters(ListView sections) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sections.getCount(); i++) sb.append(ReflectionHelpers.<String>callInstanceMethod(sections.getItemAtPosition(i), "getSortLetters"));
        return sb.toString();
    }

    /**
     * Counts the pager children whose image holds a BitmapDrawable that has a bitmap.
     */
    private static int pictures(ViewGroup pager) {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.image);
            if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) n++;
        }
        return n;
    }

    /**
     * Iterates a copy of the overlays list; duplicate positions collapse into one entry in the
     * set.
     */
    private static Set<String> markers(Object state) {
        Set<String> at = new HashSet<>();
        List<Object> overlays = new ArrayList<>(ReflectionHelpers.<List<Object>>getField(state, "overlays"));
        for (Object o : overlays) {
            LatLng p = ReflectionHelpers.getField(o, "position");
            at.add(strip(p.latitude) + "," + strip(p.longitude));
        }
        return at;
    }

    /**
     * Locale.ROOT keeps '.' as the decimal point whatever the default locale; for example,
     * 39.90871 becomes "39.9087".
     */
    private static String strip(double v) {
        return String.format(java.util.Locale.ROOT, "%.4f", v);
    }
}
