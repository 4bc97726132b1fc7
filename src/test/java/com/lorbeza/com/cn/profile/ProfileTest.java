/*
 * Before each test, puts one 32×32 magenta PNG into the device's image store, then edits a fresh
 * account's profile: nickname, email and an avatar picked from the photo wall. The wall's result
 * code and intent are read from its shadow and handed to the detail page with receiveResult. After
 * saving, the test reads the stored user, returns to Home to see the new nickname and avatar,
 * reopens the profile to see the saved fields, and checks the stored password.
 */
package com.lorbeza.com.cn.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.PhotoWallActivity;
import com.lorbeza.com.cn.activity.UserdetailActivity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.social.TestMedia;
import com.lorbeza.com.cn.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static com.lorbeza.com.cn.profile.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the profile (Mine avatar) with an avatar picked from the device's pictures. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        Jobs.start();
        TestMedia.install();                                // the device's pictures: one photo
        // TestMedia.add returns the file behind the new media record, which is then filled with
        // real PNG bytes so the picture can be decoded.
        File flower = TestMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "flower.png", "image/png", 0, 1_700_000_000L);
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(flower)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void editedNicknameEmailAndAvatarAreSavedAndShown() throws Exception {
        String mobile = newAccount();
        HomeActivity home = Jobs.logIn(AppStart.launch(), mobile, "123456");
        click(home.findViewById(R.id.mine));
        click(home.findViewById(R.id.ivHeadImg_fragment_profile));
        UserdetailActivity detail = Jobs.next(home, UserdetailActivity.class);
        assertEquals(mobile, text(detail, R.id.tv_mobile));
        // The nickname field stays disabled until edit (编辑) is tapped.
        assertFalse(detail.findViewById(R.id.tv_nickname).isEnabled());

        tap(detail, "编辑");
        ((EditText) detail.findViewById(R.id.tv_nickname)).setText("花匠");
        ((EditText) detail.findViewById(R.id.tv_email)).setText("gardener@example.com");
        click(detail.findViewById(R.id.rl_head_img));
        PhotoWallActivity wall = Jobs.next(detail, PhotoWallActivity.class);
        GridView grid = wall.findViewById(R.id.gridview_photo_wall);
        // The grid fills asynchronously; with the single photo from setUp it settles at one item.
        Jobs.waitUntil(() -> grid.getAdapter().getCount() == 1);
        shadowOf(grid).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        // The request intent only names the wall; the result intent from the wall carries the
        // picked picture.
        shadowOf(detail).receiveResult(new Intent(detail, PhotoWallActivity.class), Activity.RESULT_OK, shadowOf(wall).getResultIntent());
        assertTrue(((ImageView) detail.findViewById(R.id.iv_head_img)).getDrawable() instanceof BitmapDrawable); // shown at once
        tap(detail, "保存");
        // Save (保存) finishes the detail page once the update returns, and only then is the "update
        // successful" toast checked.
        Jobs.waitUntil(detail::isFinishing);
        assertEquals("更新成功", toast());

        UsersVO saved = UserUtils.getUser(home);
        assertEquals("花匠", saved.getNickname());
        // The stored avatar is a server path starting with M00/, so the upload completed before
        // the user was saved.
        assertTrue(saved.getHeadPortrait().startsWith("M00/"));
        comeBack(home);
        assertEquals("花匠", text(home, R.id.tv_nick));
        ImageView head = home.findViewById(R.id.ivHeadImg_fragment_profile);
        // The avatar on Home is loaded asynchronously, so the test polls until a bitmap replaces
        // whatever showed before.
        Jobs.waitUntil(() -> head.getDrawable() instanceof BitmapDrawable);

        click(head);
        detail = Jobs.next(home, UserdetailActivity.class);
        assertEquals("花匠", text(detail, R.id.tv_nickname));
        assertEquals("gardener@example.com", text(detail, R.id.tv_email));
        // The profile save must keep the password in the form des gives for the login password.
        assertEquals(des("123456"), saved.getPassword()); // the next start still logs in by itself
    }
}
