/*
 * Walks the items tab as a user would: it picks a type in ItemFragment, checks the grid that
 * ItemActivity shows, then opens an item's detail and follows its related items. Several checks
 * recreate a screen to prove that its fragment comes back once rather than being added again.
 */
package com.netease.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    final App app = new App();

    ActivityController<ItemActivity> openType(int type) {
        MainActivity main = app.toMain();
        // Index 1 is the items tab, in the order MainActivity adds its tabs.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        app.settle();
        shadowOf(MainScreenTest.list(main, "ItemFragment")).performItemClick(type);
        return app.started(main, ItemActivity.class, -1);
    }

    static GridView grid(ItemActivity items) {
        // ItemActivity adds its grid fragment to the content view, so the fragment is found by
        // container id.
        return ((ItemGridFragment) items.getSupportFragmentManager().findFragmentById(android.R.id.content)).mGridView;
    }

    static List<String> names(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Bundle) adapter.getItem(i)).getString("name"));
        return names;
    }

    static String shown(ItemDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * The table holds rows of views, each tagged with its item's id under R.id.item_id; the ids
     * are collected row by row.
     */
    static List<String> related(ItemDetailActivity detail, int table) {
        List<String> ids = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) detail.findViewById(table);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++)
                ids.add((String) row.getChildAt(i).getTag(R.id.item_id));
        }
        return ids;
    }

    @Test
    public void typeZeroListsEverySoldItem() {
        ItemActivity items = openType(0).get();
        assertEquals("全部", items.getSupportActionBar().getTitle());
        // Type 0 lists all eight items of the database.
        assertEquals(Arrays.asList("铁剑", "皮甲", "法杖", "草鞋", "药水", "破甲剑", "秘法靴", "圣剑"), names(grid(items)));
    }

    @Test
    public void aTypeListsOnlyItsItemsAlsoWhenRecreated() {
        ActivityController<ItemActivity> items = openType(1);
        assertEquals("攻击", items.get().getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("铁剑", "破甲剑", "圣剑"), names(grid(items.get())));
        // After recreation, the restored fragment must still show the same three items.
        items.recreate();
        app.settle();
        assertEquals(Arrays.asList("铁剑", "破甲剑", "圣剑"), names(grid(items.get())));
    }

    @Test
    public void itemDetailShowsTooltipAndRelatedItemsAndOpensThemAlsoWhenRecreated() {
        ItemActivity items = openType(1).get();
        // Position 1 in the type-1 grid is 破甲剑, the second of the three names above.
        shadowOf(grid(items)).performItemClick(1);
        ActivityController<ItemDetailActivity> controller = app.started(items, ItemDetailActivity.class, -1);
        controller.recreate();
        // Advances the main looper by 100 ms so that delayed posts on the detail screen run too.
        app.wait(100);
        ItemDetailActivity detail = controller.get();
        // A single child means the recreated screen did not add a second detail fragment.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.fragment_item)).getChildCount());

        assertEquals("破甲剑", shown(detail));
        String html = shadowOf((WebView) detail.findViewById(R.id.item_des)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<span style=\"color:#ffcc00\">破甲剑</span><br />攻击力"));
        assertEquals(Arrays.asList("1001", "1002"), related(detail, R.id.item_demmand_table));
        assertEquals(Arrays.asList("1008"), related(detail, R.id.item_use_table));

        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.item_use_table)).getChildAt(0)).getChildAt(0).performClick();
        app.wait(100);
        assertEquals("圣剑", shown(detail));
        assertEquals(Arrays.asList("1006", "1001"), related(detail, R.id.item_demmand_table));

        // Back first steps back to the previous item within this screen instead of leaving it.
        detail.onBackPressed();
        app.wait(100);
        assertEquals("破甲剑", shown(detail));
    }
}
