/*
 * Covers the heroes tab and the More tab from launch through the main screen into hero detail,
 * About and cache clearing. The helpers find fragments by the tags MainActivity gives them, then
 * read the detail screen's views and private fields.
 */
package com.netease.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.y3.widget.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    final App app = new App();

    static ListView list(MainActivity main, String tag) {
        // The tag is the fragment class's simple name, as set by MainActivity's tab listener.
        return ((ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++)
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    HeroDetailActivity openHero(int position) {
        MainActivity main = app.toMain();
        shadowOf(list(main, "HeroListFragment")).performItemClick(position);
        return app.next(main, HeroDetailActivity.class);
    }

    static String tooltip(HeroDetailActivity hero) {
        ViewGroup detail = (ViewGroup) hero.findViewById(R.id.hero_skills_detail);
        // The first child of hero_skills_detail is the WebView that shows the selected spell's
        // tooltip HTML.
        return shadowOf((WebView) detail.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void heroListListsTheDatabaseHeroes() {
        ListView heroes = list(app.toMain(), "HeroListFragment");
        assertEquals(3, heroes.getAdapter().getCount());
        assertEquals("疾风射手", heroes.getAdapter().getItem(1));
    }

    @Test
    public void heroDetailShowsTheHeroItsSpellsAndItems() {
        HeroDetailActivity hero = openHero(0);
        assertEquals("铁壁守卫", ((TextView) hero.findViewById(R.id.hero_name)).getText().toString());
        assertEquals("站在最前排承受伤害的守卫。", ((TextView) hero.findViewById(R.id.hero_info)).getText().toString());
        assertEquals("坦克", ((TextView) hero.findViewById(R.id.hero_type)).getText().toString());
        assertEquals(Arrays.asList("力量", "新手", "坦克", "控制"), texts((ViewGroup) hero.findViewById(R.id.hero_tags)));
        // The chart view keeps its values in a private field, so the field is read by reflection.
        float[] values = ReflectionHelpers.getField(hero.findViewById(R.id.hero_data), "mValues");
        assertTrue(Arrays.equals(new float[] {80, 40, 90, 50, 20}, values));
        assertNotNull(((ImageView) hero.findViewById(R.id.hero_pic)).getDrawable());

        LinearLayout spells = (LinearLayout) hero.findViewById(R.id.hero_skills_tabs);
        // One tab per spell, matching the five keys that HeroDetailActivity stores.
        assertEquals(5, spells.getChildCount());
        assertTrue(tooltip(hero).contains("盾击"));
        // Index 4 is the fifth spell tab; selecting it swaps the tooltip and marks that tab as
        // selected.
        spells.getChildAt(4).performClick();
        app.settle();
        assertTrue(tooltip(hero).contains("铁壁"));
        assertTrue(spells.getChildAt(4).isSelected());

        assertEquals(6, ((ViewGroup) hero.findViewById(R.id.hero_primary_items)).getChildCount());
    }

    /** Opens the first hero, lets the given number of AsyncTask rounds end, then goes Back. */
    void leaveHeroAfter(MainActivity main, int rounds) {
        shadowOf(list(main, "HeroListFragment")).performItemClick(0);
        // With 0 rounds, the spell query has not run when the screen is left. With 1 round, the
        // query has ended and the fragment is in place, so anything queued after that is still
        // pending. settle then runs the leftover work after destroy.
        ActivityController<HeroDetailActivity> hero = app.started(main, HeroDetailActivity.class, rounds);
        hero.get().finish();
        hero.pause().stop().destroy();
        app.settle();
    }

    @Test
    public void leavingTheHeroScreenBeforeItsQueriesEndIsSafe() {
        MainActivity main = app.toMain();
        leaveHeroAfter(main, 0);
        leaveHeroAfter(main, 1);
    }

    @Test
    public void theNoviceTagIsShownOnlyForTrue() {
        // Hero 1's tag row has no novice tag, unlike hero 0's in the detail test.
        HeroDetailActivity hero = openHero(1);
        assertEquals(Arrays.asList("敏捷", "物理输出", "远程"), texts((ViewGroup) hero.findViewById(R.id.hero_tags)));
    }

    @Test
    public void moreOpensAboutAndClearsTheCache() throws Exception {
        MainActivity main = app.toMain();
        main.getSupportActionBar().setSelectedNavigationItem(2);
        app.settle();
        ListView more = list(main, "MoreFragment");

        // Position 1 of the More list opens About; position 2 clears the cache.
        shadowOf(more).performItemClick(1);
        AboutActivity about = app.next(main, AboutActivity.class);
        String text = ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The version line is filled from the package's versionName.
        assertEquals("Y3助手\n版本 1.0", text);

        File cached = new File(main.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        shadowOf(more).performItemClick(2);
        app.settle();
        // The whole cache folder must be empty afterwards, not only the file made here.
        assertEquals(0, main.getCacheDir().listFiles().length);
        assertEquals("缓存已经清空", ShadowToast.getTextOfLatestToast());
    }
}
