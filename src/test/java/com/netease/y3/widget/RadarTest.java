/*
 * Checks where the radar shapes place their value points, and that a redraw drops the old outline.
 */
package com.netease.y3.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.netease.y3.Y3Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    @Test
    public void theFirstValueIsAtTheTopAndTheRestGoRoundTheCentre() {
        DataMapDrawable drawable = new DataMapDrawable(50, new float[] {100, 100, 0, 0, 50});
        // Each value v sits at radius 50·v/100 from (50,50), stepping 72° from the top towards the
        // left. The second value of 100 lands at (50−50·sin72°, 50−50·cos72°) = (2.45, 34.55),
        // zeros sit at the centre, and the fifth value of 50 lands at (73.78, 42.27).
        assertArrayEquals(new float[] {50, 0, 2.45f, 34.55f, 50, 50, 50, 50, 73.78f, 42.27f}, drawable.points, 0.01f);

        Y3Application.DEVICE_DENSITY = 2.1f;
        DataMap map = new DataMap(RuntimeEnvironment.getApplication());
        map.setValues(new float[] {100, 100, 0, 0, 0});
        // At density 2.1 the centre is (169.6, 180.8) and a value of 100 reaches 115.2 px. Here
        // the second value goes right: 169.6+115.2·sin72° = 279.16.
        assertArrayEquals(new float[] {169.6f, 65.6f, 279.16f, 145.2f, 169.6f, 180.8f, 169.6f, 180.8f, 169.6f, 180.8f}, map.points, 0.01f);
        // DEVICE_DENSITY is static, so it is set back to 1.0 for later tests.
        Y3Application.DEVICE_DENSITY = 1.0f;
    }

    @Test
    public void aRedrawOutlinesOnlyTheCurrentValues() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        DataMap redrawn = new DataMap(RuntimeEnvironment.getApplication());
        redrawn.setValues(new float[] {100, 100, 100, 100, 100});
        redrawn.draw(canvas);
        redrawn.setValues(new float[] {10, 10, 10, 10, 10});
        redrawn.draw(canvas);
        DataMap once = new DataMap(RuntimeEnvironment.getApplication());
        once.setValues(new float[] {10, 10, 10, 10, 10});
        once.draw(canvas);

        RectF bounds = new RectF();
        RectF expected = new RectF();
        // The second draw must rebuild mPath. If the outline of the 100s stayed in the path, its
        // bounds would be wider than those of a single draw of 10s.
        redrawn.mPath.computeBounds(bounds, true);
        once.mPath.computeBounds(expected, true);
        assertEquals(expected, bounds);
    }
}
