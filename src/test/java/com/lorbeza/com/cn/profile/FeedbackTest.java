/*
 * Drives the feedback flow against the server: a fresh account logs in, opens the feedback page
 * from Mine, is refused an empty submission, then sends plant-type feedback and checks it through
 * both the app and the server's list. After a reply is posted straight to the server, reopening
 * the records page must show the reply text and the handled icon. Both record pages are opened
 * from the same feedback page, and each is picked up with Jobs.next.
 */
package com.lorbeza.com.cn.profile;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.AddFeedbackActivity;
import com.lorbeza.com.cn.activity.FeedbackListActivity;
import com.lorbeza.com.cn.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.lorbeza.com.cn.profile.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: feedback from Mine, help, and the list of one's feedback with the replies. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    @Test
    public void feedbackIsSentAndListedWithTheReplyOnceHandled() throws Exception {
        String mobile = newAccount();
        HomeActivity home = Jobs.logIn(AppStart.launch(), mobile, "123456");
        click(home.findViewById(R.id.mine));
        click(home.findViewById(R.id.help));
        AddFeedbackActivity page = Jobs.next(home, AddFeedbackActivity.class);
        tap(page, "提交");
        // Submit (提交) with an empty box must be refused with the "please enter content" toast
        // before any request is made.
        assertEquals("请输入内容", toast());

        click(page.findViewById(R.id.rb_plant));
        EditText content = page.findViewById(R.id.et_feedback_content);
        content.setText("叶子发黄了");
        tap(page, "提交");
        // The success toast comes asynchronously, so the test polls for it; only then must the box
        // be cleared and the send control disabled.
        Jobs.waitUntil(() -> "提交成功".equals(toast()));
        assertEquals("", content.getText().toString());
        assertFalse(page.findViewById(R.id.send).isEnabled());
        String token = token(mobile);
        // The fresh account has sent exactly one feedback, so entry 0 of the server's list is the
        // one just submitted.
        Map<?, ?> sent = (Map<?, ?>) ((List<?>) post("/feedback/list", token, "{}").get("data")).get(0);
        assertEquals("1", sent.get("type")); // the plant type picked

        tap(page, "反馈记录");
        ListView list = Jobs.next(page, FeedbackListActivity.class).findViewById(R.id.listview);
        Jobs.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("叶子发黄了", text(row(list, 0), R.id.tv_content));
        // Before any reply the response text is empty and the row shows the unhandled icon.
        assertEquals("", text(row(list, 0), R.id.tv_response));
        assertEquals(R.drawable.feedback_unhandle, icon(list));

        // The reply is addressed by the id read from the server list, and the records page is
        // opened again so the list is fetched anew.
        post("/feedback/reply", token, "{\"id\":\"" + sent.get("id") + "\",\"feedbackResponse\":\"请减少浇水\"}");
        tap(page, "反馈记录");
        ListView again = Jobs.next(page, FeedbackListActivity.class).findViewById(R.id.listview);
        Jobs.waitUntil(() -> again.getAdapter().getCount() == 1);
        assertEquals("回复: 请减少浇水", text(row(again, 0), R.id.tv_response));
        assertEquals(R.drawable.feedback_handled, icon(again));
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the first row's status image
     * was created from, so it can be compared with R.drawable ids.
     */
    private static int icon(ListView list) {
        return shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
    }
}
