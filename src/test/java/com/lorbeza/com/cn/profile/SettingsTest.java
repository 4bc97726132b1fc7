/*
 * Covers the settings screen's update check, the update download and the cache cleaning.
 * openSettings launches the app and goes through the mine tab to SettingActivity. In the first
 * test, the server offers a version newer than the installed one, so the update dot appears.
 * Tapping the update row then shows a dialog, and confirming it starts AppUpdateActivity, which
 * saves the package and starts an install intent. The second test raises the installed versionCode
 * to the offered one. The third test writes files into three cache locations, then checks the
 * shown size before and after cleaning.
 */
package com.lorbeza.com.cn.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.AppUpdateActivity;
import com.lorbeza.com.cn.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

import static com.lorbeza.com.cn.profile.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: Settings checks for an update and installs it; Settings clears the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit calls this before each test, so Jobs.start() runs once per test.
     */
    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    /**
     * Opens Settings without logging in: home, then the mine tab, then the R.id.security entry,
     * and returns the SettingActivity that this last click started.
     */
    private static SettingActivity openSettings() throws Exception {
        Activity home = AppStart.launch();
        click(home.findViewById(R.id.mine));
        click(home.findViewById(R.id.security));
        return Jobs.next(home, SettingActivity.class);
    }

    @Test
    public void newerVersionShowsTheDotAndInstallDownloadsThePackage() throws Exception {
        SettingActivity settings = openSettings();
        View dot = settings.findViewById(R.id.iv_update_hint);
        // The update check answers asynchronously, and the dot turns visible only after the answer
        // names a newer version, so this wait also waits for the check.
        Jobs.waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        tap(settings, "版本更新");
        // Tapping the row hides the dot before the dialog appears.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "版本更新 1.1.0"));
        // Confirming closes the dialog and hands over to AppUpdateActivity.
        click(dialog.findViewById(R.id.btnOk_dialog_update));
        assertFalse(dialog.isShowing());

        AppUpdateActivity update = Jobs.next(settings, AppUpdateActivity.class);
        // The test waits for the update activity to finish and then expects its install intent, so
        // finishing marks the end of the download.
        Jobs.waitUntil(update::isFinishing);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(update.getExternalCacheDir(), "update.apk");
        // ZipFile cannot open a truncated archive, so finding the entry shows that the whole
        // package was saved.
        try (ZipFile zip = new ZipFile(apk)) { // the package the stand-in serves, whole
            assertNotNull(zip.getEntry("stand-in.txt"));
        }
    }

    @Test
    public void upToDateAppShowsNoDotAndSaysSo() throws Exception {
        // The mutable PackageInfo lets the test change the installed versionCode before
        // SettingActivity reads it.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionCode = 2; // the version the server offers
        SettingActivity settings = openSettings();
        // Nothing visible changes when the answer is up to date, so the test polls the private
        // appUpdate field, which is filled in once the answer arrives.
        Jobs.waitUntil(() -> ReflectionHelpers.getField(settings, "appUpdate") != null); // the server's answer is in
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.iv_update_hint).getVisibility());
        tap(settings, "版本更新");
        assertEquals("已是最新版", toast());
        // An up-to-date app shows only the toast and never a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cleaningDropsTheShownSizeToWhatIsLeft() throws Exception {
        Activity home = AppStart.launch();
        // The three files total 3000 + 300000 + 1000 = 304000 bytes, spread over the Volley cache,
        // the external cache and a folder in external storage.
        write(new File(home.getCacheDir(), "volley/cached-answer"), 3000);
        write(new File(home.getExternalCacheDir(), "update.apk"), 300_000);
        write(new File(Environment.getExternalStorageDirectory(), "com_xy_magic/note.txt"), 1000);
        click(home.findViewById(R.id.mine));
        click(home.findViewById(R.id.security));
        SettingActivity settings = Jobs.next(home, SettingActivity.class);
        String shown = text(settings, R.id.tv_cache_size); // counts all three places the cleaning empties
        // Example: 304000 bytes is 296.875 KB, and 296.875 × 1024 = 304000; a larger value is also
        // accepted, since other cache content adds to the total. The shown text is passed as the
        // failure message.
        assertTrue(shown, shown.endsWith("KB") && Double.parseDouble(shown.replace("KB", "")) * 1024 >= 304_000);

        tap(settings, "清除缓存");
        assertEquals("您已成功清理缓存", toast());
        assertFalse(new File(home.getExternalCacheDir(), "update.apk").exists());
        // After cleaning, update.apk is gone and the size reads "0.0B".
        assertEquals("0.0B", text(settings, R.id.tv_cache_size));
    }

    /**
     * Creates any missing parent folders, then writes size zero bytes, so the file's length is
     * exactly size.
     */
    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }
}
