package com.lorbeza.com.cn.profile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.PhotoWallActivity;
import com.lorbeza.com.cn.activity.UserdetailActivity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** The device's media store: every picture under the pictures folder, as MediaStore lists them. */
    public static class Pictures extends ContentProvider {
        static File dir;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "mime_type"});
            for (File f : dir.listFiles()) c.addRow(new Object[]{f.getPath(), "image/png"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Jobs.start();
        Pictures.dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Pictures.dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(new File(Pictures.dir, "flower.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Pictures.class, "media");
    }

    @Test
    public void editedNicknameEmailAndAvatarAreSavedAndShown() throws Exception {
        String mobile = newAccount();
        HomeActivity home = login(mobile);
        click(home.findViewById(R.id.ivHeadImg_fragment_profile));
        UserdetailActivity detail = Jobs.next(home, UserdetailActivity.class);
        assertEquals(mobile, text(detail, R.id.tv_mobile));
        assertFalse(detail.findViewById(R.id.tv_nickname).isEnabled());

        tap(detail, "编辑");
        ((EditText) detail.findViewById(R.id.tv_nickname)).setText("花匠");
        ((EditText) detail.findViewById(R.id.tv_email)).setText("gardener@example.com");
        click(detail.findViewById(R.id.rl_head_img));
        PhotoWallActivity wall = Jobs.next(detail, PhotoWallActivity.class);
        GridView grid = wall.findViewById(R.id.gridview_photo_wall);
        Jobs.waitUntil(() -> grid.getAdapter().getCount() == 1);
        shadowOf(grid).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        shadowOf(detail).receiveResult(new Intent(detail, PhotoWallActivity.class), Activity.RESULT_OK, shadowOf(wall).getResultIntent());
        assertTrue(((ImageView) detail.findViewById(R.id.iv_head_img)).getDrawable() instanceof BitmapDrawable); // shown at once
        tap(detail, "保存");
        Jobs.waitUntil(detail::isFinishing);
        assertEquals("更新成功", toast());

        UsersVO saved = UserUtils.getUser(home);
        assertEquals("花匠", saved.getNickname());
        assertTrue(saved.getHeadPortrait().startsWith("M00/"));
        comeBack(home);
        assertEquals("花匠", text(home, R.id.tv_nick));
        ImageView head = home.findViewById(R.id.ivHeadImg_fragment_profile);
        Jobs.waitUntil(() -> head.getDrawable() instanceof BitmapDrawable);

        click(head);
        detail = Jobs.next(home, UserdetailActivity.class);
        assertEquals("花匠", text(detail, R.id.tv_nickname));
        assertEquals("gardener@example.com", text(detail, R.id.tv_email));
        assertEquals(des("123456"), saved.getPassword()); // the next start still logs in by itself
    }
}
