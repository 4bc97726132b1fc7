/*
 * Tests LocalFileActivity, the picker that lists the device's files by kind and lets the user
 * choose up to a "max" count. TABS maps each tab index to the fragment class shown at that index.
 * page selects a tab and waits until its list is loaded or shows its empty text. The first test
 * registers media through TestMedia and checks that each tab lists only usable files of its kind.
 * It then checks the selection limit from a chat and the result the picker returns. The second
 * test opens the picker directly with max 2 and checks counting, the size sum and the send
 * button's state.
 */
package com.lorbeza.com.cn.social;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.activity.ChatActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.study.fileselectlibrary.LocalFileActivity;
import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.bean.FileItem;
import com.study.fileselectlibrary.fragment.AudioFragment;
import com.study.fileselectlibrary.fragment.BaseFragment;
import com.study.fileselectlibrary.fragment.DocumentFragment;
import com.study.fileselectlibrary.fragment.OtherFragment;
import com.study.fileselectlibrary.fragment.PictureFragment;
import com.study.fileselectlibrary.fragment.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local file picker (issue 8, job 4) and its selection rules. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    /**
     * The order must match the picker's TabLayout, since page uses one index both for getTabAt and
     * for the fragment lookup.
     */
    private static final List<Class<? extends BaseFragment>> TABS = java.util.Arrays.asList(VideoFragment.class,
            AudioFragment.class, PictureFragment.class, DocumentFragment.class, OtherFragment.class);

    /**
     * Each test starts from Jobs.start() and then installs TestMedia before adding its own files.
     */
    @Before
    public void setUp() throws Exception {
        Jobs.start();
        TestMedia.install();
    }

    /** Job 4, from a chat (max 1): each tab lists its kind of the device's files, one pick, its size, a second refused, send returns it. */
    @Test
    public void pickALocalFile() throws Exception {
        TestMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", 5000, 1_700_000_100L);
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "old.mp3", "audio/mpeg", 2000, 1_600_000_000L);
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "new.mp3", "audio/mpeg", 2000, 1_700_000_000L);
        // song.ogg, .hidden.jpg, the zero-byte empty.jpg and gone.zip, whose file is deleted after
        // it is registered, are all expected to be missing from the tabs.
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.ogg", "audio/ogg", 2000, 1_700_000_000L);
        TestMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "rose.jpg", "image/jpeg", 3000, 1_700_000_000L);
        TestMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ".hidden.jpg", "image/jpeg", 3000, 1_700_000_000L);
        TestMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "empty.jpg", "image/jpeg", 0, 1_700_000_000L);
        TestMedia.add(MediaStore.Files.getContentUri("external"), "care.pdf", "application/pdf", 4000, 1_700_000_000L);
        TestMedia.add(MediaStore.Files.getContentUri("external"), "notes.txt", "text/plain", 100, 1_700_000_000L);
        // The media record remains, but its file no longer exists on disk.
        new File(TestMedia.add(MediaStore.Files.getContentUri("external"), "gone.zip", "application/zip", 100, 1L).getPath()).delete();

        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        ChatActivity chat = Social.openChat(home, "bob");
        chat.findViewById(com.lorbeza.com.cn.R.id.action_more).performClick();
        LocalFileActivity picker = Jobs.next(chat, LocalFileActivity.class);
        TextView title = (TextView) picker.findViewById(R.id.tv_title);
        assertEquals("我的文件", title.getText().toString());
        // With nothing chosen, the title reads "我的文件" and send is disabled.
        assertFalse(picker.findViewById(R.id.bt_send).isEnabled());

        // The audio tab lists newest first: new.mp3, dated 1_700_000_000, comes before old.mp3,
        // dated 1_600_000_000.
        String[] expected = {"[clip.mp4]", "[new.mp3, old.mp3]", "[rose.jpg]", "[care.pdf]", "[notes.txt]"};
        for (int tab = 0; tab < 5; tab++) assertEquals(expected[tab], names(page(picker, tab)));
        // TestMedia.walkedOn records the thread that read the files; it must not be the main
        // thread.
        assertNotEquals("the files are read off the main thread", android.os.Looper.getMainLooper().getThread(), TestMedia.walkedOn);

        Social.tap(page(picker, 2), 0);
        assertEquals("已选1个", title.getText().toString());
        // The size line shows the selected file's 3000 bytes as formatted by Formatter.
        assertEquals(Formatter.formatFileSize(picker, 3000), ((TextView) picker.findViewById(R.id.tv_size)).getText().toString());
        assertTrue(picker.findViewById(R.id.bt_send).isEnabled());
        // Selection counts across tabs: with max 1 already used by the picture, a document is
        // refused with a toast and the count stays at 1.
        Social.tap(page(picker, 3), 0);
        assertEquals("发送文件数量不可超过1个！", ShadowToast.getTextOfLatestToast());
        assertEquals("已选1个", title.getText().toString());

        picker.findViewById(R.id.bt_send).performClick();
        // Send ends the picker with result code 200 and the chosen items in the "file" extra.
        assertEquals(200, shadowOf(picker).getResultCode());
        ArrayList<FileItem> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("file");
        assertEquals(1, chosen.size());
        assertEquals("rose.jpg", chosen.get(0).getName());
        // The returned path is expected to be rose.jpg in the app's files directory.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rose.jpg").getPath(), chosen.get(0).getPath());
    }

    /** Selection rules: up to max, untick frees a place and lowers count and size, none left disables send. */
    @Test
    public void selectionLimits() throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            TestMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg", 1000, 1_700_000_000L);
        }
        // Started directly with max 2, not from a chat, so the limit differs from the chat's 1.
        LocalFileActivity picker = Social.start(LocalFileActivity.class, new Intent().putExtra("max", 2));
        TextView title = (TextView) picker.findViewById(R.id.tv_title);
        TextView size = (TextView) picker.findViewById(R.id.tv_size);
        ListView list = page(picker, 2);
        Social.tap(list, 0);
        Social.tap(list, 1);
        Social.tap(list, 2);
        assertEquals("发送文件数量不可超过2个！", ShadowToast.getTextOfLatestToast());
        assertEquals("已选2个", title.getText().toString());
        assertEquals(Formatter.formatFileSize(picker, 2000), size.getText().toString());
        // The refused third file stays unticked, and the size stays 2 × 1000 bytes.
        assertFalse(((CheckBox) Social.row(list, 2).findViewById(R.id.cb)).isChecked());

        // Unticking the first file frees a place: the count drops to 1 and the size to 1000 bytes,
        // so c.jpg is then accepted.
        Social.tap(list, 0);
        assertEquals("已选1个", title.getText().toString());
        assertEquals(Formatter.formatFileSize(picker, 1000), size.getText().toString());
        Social.tap(list, 2);
        assertEquals("已选2个", title.getText().toString());
        Social.tap(list, 1);
        Social.tap(list, 2);
        // With nothing left selected, the title goes back to "我的文件" and send is disabled again.
        assertEquals("我的文件", title.getText().toString());
        assertFalse(picker.findViewById(R.id.bt_send).isEnabled());
    }

    /** The picker's tab, once its files are loaded: its list. */
    static ListView page(LocalFileActivity picker, int tab) throws Exception {
        ((TabLayout) picker.findViewById(R.id.tl)).getTabAt(tab).select();
        Social.layout();
        // The fragment is found by the class TABS gives for this index.
        BaseFragment fragment = Social.fragment(picker, TABS.get(tab));
        ListView list = (ListView) fragment.getView().findViewById(R.id.lv);
        TextView empty = (TextView) fragment.getView().findViewById(R.id.tv_empty);
        // The wait ends when the list has rows or the empty text is visible, so a tab with no
        // files also returns.
        Jobs.waitUntil(() -> list.getAdapter() != null && (list.getAdapter().getCount() > 0 || empty.getVisibility() == android.view.View.VISIBLE));
        return list;
    }

    /** Hands the picker's result back to the screen that opened it. */
    static void returnTo(Activity opener, LocalFileActivity picker) {
        // The opener receives the picker's own intent, result code and result data, and the main
        // looper then runs the work this posts.
        shadowOf(opener).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        // Each item is a FileItem; the names joined by toString give the "[a, b]" form the tests
        // compare.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileItem) list.getAdapter().getItem(i)).getName());
        return names.toString();
    }
}
