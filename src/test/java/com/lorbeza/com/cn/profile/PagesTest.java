/*
 * Opens the app's mostly static screens and checks that each shows its title or content: contact,
 * announcement, instructions with a zoomable picture, the login, register and agreement chain
 * reached as a guest, a news page built from JSON, a two-image gallery and the message center.
 * Pages that need intent extras are built directly with Robolectric.buildActivity instead of being
 * navigated to. A second test presses back on Home with the settings screen open, cancels the exit
 * dialog once, then confirms it and checks that both screens finish.
 */
package com.lorbeza.com.cn.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.ContactUsActivity;
import com.lorbeza.com.cn.activity.GalleryActivity;
import com.lorbeza.com.cn.activity.InstructionsActivity;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.activity.MessageCenterActivity;
import com.lorbeza.com.cn.activity.RegisterActivity;
import com.lorbeza.com.cn.activity.SettingActivity;
import com.lorbeza.com.cn.activity.UserAgreementActivity;
import com.lorbeza.com.cn.activity.WattingActivity;
import com.lorbeza.com.cn.activity.WebActivity;
import com.lorbeza.com.cn.entity.NewsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.lorbeza.com.cn.profile.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: the static pages, and leaving the app from Home. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    private static void shows(Activity page, String text) {
        // Searches the whole decor view, so text in a title bar counts too; the failure message
        // names the activity class and the missing text.
        assertNotNull(page.getClass().getSimpleName() + " shows no " + text, find(page.getWindow().getDecorView(), text));
    }

    @Test
    public void staticPagesOpenWithTheirTitlesAndContent() throws Exception {
        Activity home = AppStart.launch();
        click(home.findViewById(R.id.mine));
        click(home.findViewById(R.id.contact_us));
        shows(Jobs.next(home, ContactUsActivity.class), "联系我们");
        click(home.findViewById(R.id.device));
        shows(Jobs.next(home, WattingActivity.class), "公告");
        click(home.findViewById(R.id.instructions));
        InstructionsActivity instructions = Jobs.next(home, InstructionsActivity.class);
        shows(instructions, "使用说明");
        SubsamplingScaleImageView picture = instructions.findViewById(R.id.imageView);
        // The picture must be loaded and zoomable, not just present.
        assertTrue(picture.hasImage() && picture.isZoomEnabled());

        click(home.findViewById(R.id.ivHeadImg_fragment_profile)); // a guest: login, register, the agreement
        RegisterActivity register = (RegisterActivity) open(Jobs.next(home, LoginActivity.class), R.id.register, RegisterActivity.class);
        UserAgreementActivity agreement = (UserAgreementActivity) open(register, R.id.tvSer_activity_register, UserAgreementActivity.class);
        shows(agreement, "用户协议");
        // The agreement body must equal the regist_protocol string resource exactly.
        assertEquals(agreement.getString(R.string.regist_protocol), text(agreement, R.id.agreement));

        NewsInfo news = new Gson().fromJson("{\"title\":\"春季养护\",\"org_name\":\"运营部\",\"gmt_release\":\"2024-05-01 12:00\","
                + "\"content\":\"<p>绿萝每周浇水一次 #1</p>\"}", NewsInfo.class);
        // The news item travels under the extra key "NewsInfo", as WebActivity reads it.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("NewsInfo", news)).setup().get();
        assertEquals("春季养护", text(web, R.id.title));
        assertEquals("运营部", text(web, R.id.dept));
        // The shown time drops the year of gmt_release and starts with month and day.
        assertTrue(text(web, R.id.time).startsWith("05-01 "));
        // The shadow records what was passed to loadDataWithBaseURL, so the exact HTML the page
        // built can be checked.
        String html = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>绿萝每周浇水一次 #1</p></body>"));

        ArrayList<String> images = new ArrayList<>(Arrays.asList("upload/plant/1.png", "upload/plant/1_1.png"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent().putStringArrayListExtra("Images", images))
                .setup().get();
        // The counter is one-based: index 0 of two images shows 1/2, and after setCurrentItem(1)
        // it shows 2/2.
        assertEquals("1/2", text(gallery, R.id.count));
        ViewPager pager = gallery.findViewById(R.id.vpImage_galleryactivity);
        pager.setCurrentItem(1);
        assertEquals("2/2", text(gallery, R.id.count));
        layout(pager);
        // Laying the pager out makes it create its pages; the second page's image carries its
        // position 1 as its tag.
        ImageView second = pager.findViewWithTag(1);
        Jobs.waitUntil(() -> { // Volley hands pictures over in batches, 100 ms apart
            // Each poll advances the main looper 100 ms so queued image deliveries can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return loaded(second.getDrawable());
        });

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        shows(center, "消息中心");
    }

    private static Activity open(Activity from, int id, Class<? extends Activity> page) {
        // Clicks the view with that id on from and returns the page Jobs.next yields for the given
        // class.
        click(from.findViewById(id));
        return Jobs.next(from, page);
    }

    /** A picture fetched from the server (not the placeholder the page shows meanwhile). */
    private static boolean loaded(Drawable d) {
        // A BitmapDrawable alone is not enough, so the placeholder img_default_big is ruled out by
        // its resource id.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.img_default_big;
    }

    @Test
    public void backOnHomeAsksThenClosesEveryScreen() throws Exception {
        Activity home = AppStart.launch();
        click(home.findViewById(R.id.mine));
        click(home.findViewById(R.id.security));
        SettingActivity settings = Jobs.next(home, SettingActivity.class);

        // Back on Home opens an exit dialog instead of leaving; cancel must close the dialog and
        // keep Home alive.
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(find(ask.getWindow().getDecorView(), "确定退出应用吗？"));
        click(ask.findViewById(R.id.tv_cancel));
        assertFalse(ask.isShowing() || home.isFinishing());

        home.onBackPressed();
        ask = ShadowDialog.getLatestDialog();
        click(ask.findViewById(R.id.tv_ok));
        // Confirming finishes Home and also the settings screen opened above it.
        assertTrue(home.isFinishing() && settings.isFinishing());
    }
}
