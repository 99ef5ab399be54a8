/*
 * Boots the application under Robolectric and checks what its startup leaves behind: the static
 * instance, the AppConfig values taken from the package and resources, the book cache path, the
 * layoutStyle setting and a database that opens for writing.
 */
package com.seldelin.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.missu.base.manager.SettingsManager;
import com.missu.base.util.AppConfig;
import com.seldelin.read.db.DbHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RhythmAppTest {

    @Test
    public void applicationStartsWithItsConfigStoreAndDatabase() {
        RhythmApp app = (RhythmApp) RuntimeEnvironment.getApplication();
        assertSame(app, RhythmApp.instance);
        assertEquals("com.seldelin.read", AppConfig.packageName);
        assertEquals(1, AppConfig.versionCode);
        assertEquals(app.getString(R.string.app_name), AppConfig.appName);
        // Only the suffix is fixed; the leading cache directory comes from the runtime.
        assertTrue(AppConfig.bookPath.endsWith("/cache/book/"));
        // The default passed is false, so this passes only if startup wrote true.
        assertTrue(SettingsManager.getInstance().getBoolean("layoutStyle", false));
        assertTrue(DbHelp.getHelper(app).getWritableDatabase().isOpen());
    }
}
