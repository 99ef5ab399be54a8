/*
 * Robolectric test that the category tab's novel list still fills when the native ad request
 * yields nothing. Both ad channel settings are switched on before MainActivity starts, the third
 * tab is clicked, and the test waits until the native-ad error event appears in the logs under the
 * MobclickAgent tag. Then every row of the list must be a novel from the data file, none with the
 * ad id.
 */
package com.seldelin.read.adam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.R;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void categoryListAsksForNativeAdsAndShowsItsNovelsWhenNoneCome() {
        SettingsManager.getInstance().putString("ad_channel", "1");
        SettingsManager.getInstance().putString("sy_channel", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabView.findViewById(R.id.layout3).performClick();
        ListView list = (ListView) main.findViewById(R.id.list_city_hot);
        // The ListView's adapter is wrapped for headers; the wrapped adapter holds only the novel
        // rows.
        final ListAdapter novels = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The error event is the sign the ad request finished, so the list is checked only after
        // it.
        StubServerRule.await(() -> ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(l -> l.msg.equals("event sy_native_error")));
        assertEquals(8, novels.getCount()); // every novel of the data file, no ad rows
        for (int i = 0; i < novels.getCount(); i++) {
            assertTrue(!"-10000".equals(((NovelModel) novels.getItem(i)).articleid));
        }
    }
}
