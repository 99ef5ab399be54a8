/*
 * Opens NovelInfoActivity for a novel passed as the article extra and clicks add. The book is
 * stored in the shelf table at once with its name and last chapter, and the button becomes a
 * disabled "added" label. Afterwards exactly one addSubNum request carrying the article id reaches
 * the server.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovelInfoActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void addsTheBookToTheShelf() {
        NovelModel novel = new NovelModel();
        novel.articleid = "1002";
        novel.articlename = "北冥之海";
        // The value is copied unchanged into the shelf row's lastupadtechap field.
        novel.lastupdateChapter = "1002_3|3|第三章";
        Intent intent = new Intent(RhythmApp.instance, NovelInfoActivity.class).putExtra("article", novel);
        NovelInfoActivity info = Robolectric.buildActivity(NovelInfoActivity.class, intent).setup().get();
        Button add = (Button) info.findViewById(R.id.info_add);
        add.performClick();
        // The query runs right after the click, which shows the row is written during the click
        // itself.
        List<NovLibModel> shelf = DbHelper.query(Collections.<String, Object>singletonMap("articleid", "1002"), NovLibModel.class);
        assertEquals(1, shelf.size());
        assertEquals("北冥之海", shelf.get(0).articleName);
        assertEquals("1002_3|3|第三章", shelf.get(0).lastupadtechap);
        assertFalse(add.isEnabled());
        assertEquals(info.getString(R.string.scr_info_added), add.getText().toString());
        // The addSubNum request is sent later, off the main thread, so the test waits until
        // exactly one has arrived.
        StubServerRule.await(() -> stub.server.requests("addSubNum.action").size() == 1);
        assertTrue(stub.server.requests("addSubNum.action").get(0).contains("\"articleid\":\"1002\""));
    }
}
