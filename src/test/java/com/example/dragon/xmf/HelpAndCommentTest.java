/*
 * Drives CommentActivity and ProblemActivity against canned server replies keyed by endpoint. A
 * comment must post the token, order id, rating and text, then close and toast the server's
 * message. The help list must show one numbered row per returned entry, and a tap on a row's title
 * must open or close only that row's answer.
 */
package com.example.dragon.xmf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.example.dragon.AppTest;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Commenting on a driver and the help list. */
public class HelpAndCommentTest extends AppTest {

    @Test
    public void commentPostsStarsAndTextThenCloses() throws Exception {
        // The driver name is shown on screen, and orderId is later posted as orders_id.
        Intent intent = new Intent().putExtra("avter", "").putExtra("dname", "李师傅").putExtra("orderId", "9");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        assertEquals("李师傅", text(comment, R.id.comName));
        ((RatingBar) comment.findViewById(R.id.comStars)).setRating(4);
        ((EditText) comment.findViewById(R.id.comContent)).setText("很好");
        replies.put("Orders&a=comment", "{\"code\":200,\"message\":\"评价成功\"}");
        click(comment, R.id.comSubmit);
        Map<String, String> form = sent("Orders&a=comment", 1);
        // The rating set as 4 must be posted as "4", and the token as the test base's "tok".
        assertEquals("tok|9|4|很好", form.get("token") + "|" + form.get("orders_id") + "|" + form.get("stars") + "|" + form.get("content"));
        // Closing and the toast follow the reply, so the test polls rather than asserting at once.
        waitFor(comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpListsQuestionsAndATapTogglesTheAnswer() throws Exception {
        replies.put("Help&a=getList", "{\"code\":200,\"message\":\"ok\",\"datas\":{\"list\":[{\"help_id\":\"1\",\"title\":\"怎么收费\","
                + "\"content\":\"起步价50元\"},{\"help_id\":\"2\",\"title\":\"怎么取消\",\"content\":\"点取消订单\"}]}}");
        ProblemActivity help = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) help.findViewById(R.id.problemRecycle);
        // Rows appear only after the reply is handled, so the looper is stepped 20 ms at a time
        // until both rows are bound.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 2;
        });
        View first = list.getChildAt(0), row = list.getChildAt(1);
        // Titles are numbered from 1 by position, so the second entry reads "2、".
        assertEquals("2、怎么取消", text(row, R.id.proTitleText));
        assertEquals(View.GONE, row.findViewById(R.id.contentLin).getVisibility());
        // The first row is tapped before and after the second. This shows that opening one row
        // does not close another, and that a second tap closes only its own row.
        click(first, R.id.titleRe);
        click(row, R.id.titleRe);
        assertEquals(View.VISIBLE, row.findViewById(R.id.contentLin).getVisibility());
        assertEquals("点取消订单", text(row, R.id.procontentText));
        click(first, R.id.titleRe);
        assertEquals(View.GONE, first.findViewById(R.id.contentLin).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.contentLin).getVisibility());
    }
}
