/*
 * Builds a user's history through the API: a phone login, claiming the tickets of the first
 * new-user task, and a chapter bought with coins. It then opens ActHistoryActivity twice. With
 * isTask true the activity lists ticket records, and without it pay records. The rows helper
 * flattens the title and each row's name, description and amount into one string, with pipes
 * between rows and slashes between fields.
 */
package com.seldelin.read.acthis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.service.UserApi;
import com.seldelin.read.testutil.StubServerRule;
import com.seldelin.read.testutil.StubServerRule.Reply;
import com.seldelin.read.welfare.WelfareTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActHistoryActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private static final String USER = "13800000031";

    /** The rows' name, description and amount texts, once the list has loaded. */
    private static String rows(Intent intent) {
        // Each call builds a fresh activity for its intent. The list fills later, so the adapter
        // is read only once it has rows.
        ActHistoryActivity activity = Robolectric.buildActivity(ActHistoryActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.novel_popularity_listview);
        StubServerRule.await(() -> list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder(((TextView) activity.findViewById(R.id.tvTitNovel)).getText());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no recycled view inflates every row, so rows beyond the visible ones are
            // read too.
            View row = adapter.getView(i, null, list);
            text.append("|").append(((TextView) row.findViewById(R.id.task_name)).getText())
                    .append("/").append(((TextView) row.findViewById(R.id.task_des)).getText())
                    .append("/").append(((TextView) row.findViewById(R.id.get_tickets)).getText());
        }
        return text.toString();
    }

    @Test
    public void listsTheUsersTaskAndPayRecords() {
        // a phone login finishes the first task, whose tickets are taken; a chapter is bought
        Reply<Object> login = new Reply<>();
        UserApi.login(USER, "c", "mobile", login::set);
        MissUser user = (MissUser) login.get();
        LoginManager.saveUser(user);
        Reply<List<WelfareTask>> tasks = new Reply<>();
        UserApi.getNewUserTasks(USER, tasks::set);
        Reply<String> claimed = new Reply<>();
        UserApi.getTicketsByTask(tasks.get().get(0).userTaskId, claimed::set);
        claimed.get();
        // Fifty coins are enough for the 12-coin chapter purchase to go through.
        rule.server.setBalance(USER, 0, 50);
        Reply<String> bought = new Reply<>();
        UserApi.minusCoins(USER, "12", "1001001", "第一章", bought::set);
        bought.get();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActHistoryActivity.class);
        assertEquals("书券记录|首次登录/用手机号登录一次/+20书券", rows(new Intent(intent).putExtra("isTask", true)));
        String pay = rows(intent);
        // Only the start of the first row and the end of the last row are checked. The description
        // between them is left unchecked.
        assertEquals("充值记录|第一章/", pay.substring(0, pay.indexOf('/') + 1));
        // The 12 coins spent show as "+12元" in the amount field.
        assertEquals("/+12元", pay.substring(pay.lastIndexOf('/')));
    }
}
