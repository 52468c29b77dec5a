/*
 * Builds a real activity under Robolectric, places the share adapter in a vertically laid-out
 * RecyclerView, then feeds it three named share items after it was created with an empty list. A
 * forced measure and layout pass at a fixed size makes the view bind its rows, so the test can
 * check the item count and the label shown in the first row.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.plugin.share.InvitationCodeShareAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.share.ShareItem;
import res.ViewIds;

/** A project BaseQuickAdapter binds its rows inside a RecyclerView on a screen. */
public class AdapterTest extends AppTestBase {

    /**
     * Only the name is set; every other field keeps its default.
     */
    private static ShareItem item(String name) {
        ShareItem s = new ShareItem();
        s.setName(name);
        return s;
    }

    @Test
    public void shareAdapterBindsItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        List<ShareItem> items = new ArrayList<>();
        items.add(item("WeChat"));
        items.add(item("QQ"));
        items.add(item("Weibo"));
        // The adapter starts empty and gets its data through setNewData after it is attached, so
        // the replace-data path is what gets exercised.
        InvitationCodeShareAdapter adapter = new InvitationCodeShareAdapter(activity, new ArrayList<>());
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        adapter.setNewData(items);

        // A RecyclerView that has never been measured and laid out creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);

        assertEquals(3, adapter.getItemCount());
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        assertNotNull("first row laid out", first);
        // Row 0 should show the first item's name in its share_way view.
        assertEquals("WeChat", ((TextView) first.itemView.findViewById(ViewIds.share_way)).getText().toString());
    }
}
