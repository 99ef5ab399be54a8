/*
 * Checks shelf editing in LibUpdaActivity opened in list mode with two stored books. Selecting a
 * grid item enables delete, and confirming removes the book from the database and the grid.
 * Deleting the last book finishes the activity. Position 0 holds the book stored with the larger
 * time value, "1001", so "2001" is the one left.
 */
package com.seldelin.read.activity;

import static com.seldelin.read.tabview.NovelLibViewTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.NovLibModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibUpdaActivityTest {

    @Test
    public void shelfEditRemovesTheChosenBooks() {
        store("2001", "锦书难寄", null, 1000L);
        store("1001", "青锋问道", null, 2000L);
        Intent intent = new Intent(RhythmApp.instance, LibUpdaActivity.class).putExtra("isList", true);
        LibUpdaActivity edit = Robolectric.buildActivity(LibUpdaActivity.class, intent).setup().get();
        GridView grid = (GridView) edit.findViewById(R.id.lib_grid);
        // Delete stays disabled until a book is selected.
        assertFalse(edit.findViewById(R.id.lib_delete).isEnabled());
        // the shelf's order: the last read first
        grid.performItemClick(null, 0, 0);
        edit.findViewById(R.id.lib_delete).performClick();
        // A deletion takes effect only through the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets posted work finish before the database and grid are read.
        ShadowLooper.idleMainLooper();
        List<NovLibModel> left = DbHelper.query(new HashMap<String, Object>(), NovLibModel.class);
        assertEquals(1, left.size());
        assertEquals("2001", left.get(0).articleId);
        assertEquals(1, grid.getAdapter().getCount());
        // removing the last book closes the edit
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        edit.findViewById(R.id.lib_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DbHelper.query(new HashMap<String, Object>(), NovLibModel.class).isEmpty());
        // Once the shelf is empty, the edit screen closes itself.
        assertTrue(edit.isFinishing());
    }
}
