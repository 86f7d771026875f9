/*
 * Tests the sprites package on a 300 by 500 area. SpriteMath is checked for off-screen placement,
 * heading angle and first-only removal, and Sprite for sizing by mode. SpriteAnimator must keep
 * its sprite count by replacing a sprite that leaves the area. Sprites are built from two 64 by 32
 * frames, and the animator's private sprites list is read by reflection.
 */
package com.pelrario.virtualpets.sprites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrario.virtualpets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpriteAnimatorTest {

    private static final RectF AREA = new RectF(0, 0, 300, 500);

    private static Sprite sprite(int sizeMode) {
        // Two 64 by 32 frames give a 2:1 aspect ratio, which the sizing test expects to be kept.
        return new Sprite(Arrays.asList(new Rect(0, 0, 64, 32), new Rect(64, 0, 128, 32)), 300, 500, sizeMode);
    }

    @Test
    public void positionOffscreenPutsTheRectJustPastEachSideCentred() {
        RectF top = SpriteMath.positionOffscreen(new RectF(0, 0, 40, 20), 0, AREA);
        // A 40 by 20 rect is centred on the crossing axis, at (300 - 40) / 2 = 130 and (500 - 20)
        // / 2 = 240. Top and bottom leave a 10 px gap: the bottom at -10, the top at 510. Left and
        // right sit flush at 0 and 300.
        assertEquals(new RectF(130, -30, 170, -10), top);
        RectF bottom = SpriteMath.positionOffscreen(new RectF(0, 0, 40, 20), 1, AREA);
        assertEquals(new RectF(130, 510, 170, 530), bottom);
        RectF left = SpriteMath.positionOffscreen(new RectF(0, 0, 40, 20), 2, AREA);
        assertEquals(new RectF(-40, 240, 0, 260), left);
        RectF right = SpriteMath.positionOffscreen(new RectF(0, 0, 40, 20), 3, AREA);
        assertEquals(new RectF(300, 240, 340, 260), right);
    }

    @Test
    public void angleDegreesTurnsClockwiseOnScreenFromThePositiveXAxis() {
        // The y axis points down, so (0, 1) is 90 degrees; the positive x axis gives 360 rather
        // than 0.
        assertEquals(360, SpriteMath.angleDegrees(new PointF(1, 0)), 1e-9);
        assertEquals(90, SpriteMath.angleDegrees(new PointF(0, 1)), 1e-9);
        assertEquals(180, SpriteMath.angleDegrees(new PointF(-1, 0)), 1e-9);
        assertEquals(270, SpriteMath.angleDegrees(new PointF(0, -1)), 1e-9);
    }

    @Test
    public void removeHiddenRemovesOnlyTheFirstSpriteOutsideTheArea() {
        Sprite shown = sprite(1), hidden = sprite(1), alsoHidden = sprite(1);
        shown.getRect().offsetTo(0, 0);
        hidden.getRect().offsetTo(5000, 5000);
        alsoHidden.getRect().offsetTo(-5000, -5000);
        List<Sprite> sprites = new ArrayList<>(Arrays.asList(shown, hidden, alsoHidden));

        // As with the other package's helper, only the first hidden sprite is removed per call and
        // true is returned.
        assertTrue(SpriteMath.removeHidden(AREA, sprites));
        assertEquals(Arrays.asList(shown, alsoHidden), sprites);
        sprites.remove(alsoHidden);
        assertFalse(SpriteMath.removeHidden(AREA, sprites));
    }

    @Test
    public void sizeModeSizesTheSpriteFromTheCanvasHeight() {
        // Modes 0, 1 and 2 give widths of half, three quarters and all of the 500 px canvas
        // height; mode 9 falls back to 375, the same as mode 1. Each height is half the width,
        // matching the frames' 2:1 aspect.
        float[] widths = {250, 375, 500, 375};
        int[] modes = {0, 1, 2, 9};
        for (int i = 0; i < modes.length; i++) {
            RectF rect = sprite(modes[i]).getRect();
            assertEquals(widths[i], rect.width(), 0.01);
            assertEquals(widths[i] / 2, rect.height(), 0.01);
        }
    }

    @Test
    public void animatorKeepsItsSpriteCountReplacingASpriteThatLeaves() {
        SpriteAnimator animator = new SpriteAnimator(false);
        animator.setup(RuntimeEnvironment.getApplication(), R.drawable.fish_sheet, 300, 500, 4, 2);
        // The live list, so changes made by draw show up here.
        List<Sprite> sprites = ReflectionHelpers.getField(animator, "sprites");
        Sprite first = sprites.get(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));

        first.getRect().offsetTo(0, 0);
        animator.draw(canvas);
        // While the sprite is on screen, draw keeps the same single sprite.
        assertEquals(Arrays.asList(first), sprites);

        first.getRect().offsetTo(5000, 5000);
        animator.draw(canvas);
        assertEquals(1, sprites.size());
        // Once it is far outside the area, draw replaces it: the count is still 1, but the sprite
        // is a different object.
        assertNotSame(first, sprites.get(0));
    }
}
