/*
 * Taps the first item of a two-column grid of four twice. After each tap, item D must move out
 * from its place in five steps of STEP_MS, then back again, while the tapped item A stays still.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.BoxRect;
import com.welmerex.gaea.client.core.page.PageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGridViewTest {
    @Test
    public void tapsMoveTheItemsOutByFifthsAndBack() throws Exception {
        File page = File.createTempFile("grid", ".uixml");
        Files.writeString(page.toPath(), "<html><body><grid cols='2'><div>A</div><div>B</div><div>C</div><div>D</div></grid></body></html>");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GaeaAndroid.class).setData(Uri.parse(page.getPath()));
        GaeaAndroid app = Robolectric.buildActivity(GaeaAndroid.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PageFrame frame = app.getCurrentFrame();
        AnimatedGridView grid = (AnimatedGridView) frame.getPage().body.children.get(0);
        BoxRect[] home = new BoxRect[4];
        for (int n = 0; n < 4; n++) {
            home[n] = new BoxRect(grid.items.get(n).rect);
        }
        int x = home[0].x + home[0].width / 2, y = home[0].y + home[0].height / 2;
        // In a 2 by 2 grid, item 3 (D) lies below and to the right of the centre of item 0, where
        // the tap lands.
        assertTrue(home[3].x > x && home[3].y > y);
        // Pass 0 expands the grid and pass 1 collapses it.
        for (int back = 0; back < 2; back++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            assertTrue(grid.isAnimating);
            for (int step = 1; step <= 5; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimatedGridView.STEP_MS));
                BoxRect r = grid.items.get(3).rect;
                int out = back == 0 ? step : 5 - step;
                // Each step moves D by half its centre's distance from the tap, split into fifths:
                // a centre 300 px right of the tap gives 300 / 2 = 150 in integer division, then
                // 30 per step, so x grows by 30, 60, up to 150, and on the way back by 120 down to
                // 0.
                assertEquals(home[3].x + out * Math.round((home[3].x + home[3].width / 2 - x) / 2 / 5.0), r.x);
                assertEquals(home[3].y + out * Math.round((home[3].y + home[3].height / 2 - y) / 2 / 5.0), r.y);
                assertEquals(home[0].x, grid.items.get(0).rect.x);
            }
            // One more step ends the animation; the grid is expanded only after the first pass,
            // and the tapped item stays selected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimatedGridView.STEP_MS));
            assertFalse(grid.isAnimating);
            assertEquals(back == 0, grid.isExpanded);
            assertEquals(0, grid.selectedIndex);
        }
        assertEquals(home[3].x, grid.items.get(3).rect.x);
    }
}
