/*
 * Checks NotificationAdapter on its own, without the Shop helpers. The adapter is placed in a
 * RecyclerView and given two items, and the test keeps every item the click listener reports. The
 * list is then measured and laid out. The second row must show that item's title, message and id,
 * and a tap on that row must report that exact item once.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenia.noorunited.ced_mageNative_activity.NotificationAdapter;
import com.alvenia.noorunited.magenative_notificationactivities.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 30: NotificationItem rows show title, message and id, and a click reports its item. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdapterTest {

    @Test
    public void rowsShowTheirItemAndReportClicks() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        NotificationAdapter adapter = new NotificationAdapter();
        list.setAdapter(adapter);
        // The image path points at no file, so these rows are checked only by their texts.
        NotificationItem sale = new NotificationItem(7, "Sale", "Half price today", "file:///none.png");
        NotificationItem order = new NotificationItem(8, "Order shipped", "Order 1001 is on its way", "file:///none.png");
        // The list is copied into a new ArrayList before setNotes gets it.
        adapter.setNotes(new ArrayList<>(Arrays.asList(sale, order)));
        List<NotificationItem> clicked = new ArrayList<>();
        // clicked::add collects every item the listener reports, so the test can count clicks as
        // well as check which item was reported.
        adapter.setOnItemClickListener(clicked::add);

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(list, 480, 800);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A RecyclerView creates and binds rows only during layout, so without this measure and
        // layout pass getChildAt would find no rows.
        list.layout(0, 0, 480, 800);

        // The LinearLayoutManager places rows in list order, so child 1 is the second item, order.
        View second = list.getChildAt(1);
        assertEquals("Order shipped", ((TextView) second.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("Order 1001 is on its way", ((TextView) second.findViewById(R.id.text_view_mesg)).getText().toString());
        // The int id 8 is shown as the text "8".
        assertEquals("8", ((TextView) second.findViewById(R.id.text_view_id)).getText().toString());
        second.performClick();
        assertEquals(1, clicked.size());
        // assertSame requires the very object passed to setNotes, not just an equal one.
        assertSame(order, clicked.get(0));
    }
}
