package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.utils.ShareUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Claiming an ordinary task and sending the proof of its completion (jobs 25-28). */
public class TaskClaimTest extends TaskTestBase {

    /** [26] The agreement popup, then Task_receive: the claim is in progress. */
    @Test
    public void acceptAnOrdinaryTask() {
        signIn("33");
        RenWuCBActivity detail = open(RenWuCBActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RenWuCBActivity.class).putExtra("id", "101"));
        waitFor(() -> "帮取快递".equals(text(detail, R.id.title)) && "领取".equals(text(detail, R.id.gets)));
        assertEquals("未领取", text(detail, R.id.status));
        // a later start: the agreement comes from the preferences, not from this screen's cache
        ShareUtils.xieyi = new JSONObject();

        click(detail, R.id.gets);
        PopupWindow agreement = popup(detail, "confirmXieyi");
        assertEquals(server.store().object("content").getString("renlingrule"),
                ((android.widget.TextView) inPopup(agreement, R.id.state)).getText().toString());
        inPopup(agreement, R.id.ok).performClick();

        waitForHint("领取成功，请按要求完成任务");
        assertEquals("2", receive("101", "33").getString("status"));
        waitFor(() -> "进行中".equals(text(detail, R.id.status)) && "提交".equals(text(detail, R.id.gets)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sure).getVisibility());
    }
}
