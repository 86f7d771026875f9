/*
 * Exercises the sprite package on a 300 by 500 screen. SpriteUtils is tested for off-screen
 * placement, spawn velocity and removal. Sprite is tested for starting, drawing and timing out.
 * SpriteManager is tested for refilling, touch handling and the horizontal-mode timer. Managers
 * are built from snake_sheet with a fixed argument set, and their private sprites and speed fields
 * are read by reflection. Timed behaviour only advances when a test idles the paused main looper.
 */
package com.pelrario.virtualpets.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.pelrario.virtualpets.R;
import com.pelrario.virtualpets.service.SnakeServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteManagerTest {

    /**
     * Matches the canvas bitmap and the width and height passed to setup, so bounds checks and
     * drawing use the same area.
     */
    private static final RectF SCREEN = new RectF(0, 0, 300, 500);
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));

    private static SpriteManager manager(boolean horizontal) {
        SpriteManager manager = new SpriteManager();
        // The final argument selects horizontal mode, which only the timer tests turn on.
        manager.setup(RuntimeEnvironment.getApplication(), R.drawable.snake_sheet, 300, 500, 2, 4, 2, 4, horizontal);
        return manager;
    }

    private static List<Sprite> sprites(SpriteManager manager) {
        return ReflectionHelpers.getField(manager, "sprites");
    }

    private static Sprite sprite() {
        List<Rect> frames = new ArrayList<>();
        // Eight 64 by 32 frames side by side cover a 512 by 32 sheet, the size the draw test
        // builds so the last frame's centre lands at x 480, y 16.
        for (int i = 0; i < 8; i++) {
            frames.add(new Rect(i * 64, 0, i * 64 + 64, 32));
        }
        return new Sprite(frames, 300, 500, 2, 4, false, 2);
    }

    /** Moves every sprite to the middle of the screen, so none is culled. */
    private static void keepOnScreen(SpriteManager manager) {
        for (Sprite sprite : sprites(manager)) {
            // getPosition gives the rect the sprite itself uses, which the later equality check on
            // a started sprite relies on, so offsetting it moves the sprite to 140, 240 inside the
            // screen.
            sprite.getPosition().offsetTo(140, 240);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void newSpriteStartsJustOutsideItsEdgeAndItsVelocityCarriesItOntoTheScreen() {
        // Going by the gap formulas, edges 0 to 3 are top, bottom, left and right.
        for (int edge = 0; edge < 4; edge++) {
            RectF position = SpriteUtils.moveOffScreen(new RectF(0, 0, 40, 20), edge, SCREEN);
            assertFalse("edge " + edge, RectF.intersects(position, SCREEN));
            // Turned to its heading, a top or bottom sprite reaches half its width from its centre.
            float rotatedHalf = 20;
            float gap = edge == 0 ? -position.centerY() - rotatedHalf : edge == 1 ? position.centerY() - rotatedHalf - 500
                    : edge == 2 ? -position.right : position.left - 300;
            assertEquals("edge " + edge, 0, gap, 0.01);

            PointF velocity = SpriteUtils.spawnVelocity(edge, 2, position, SCREEN);
            // Half the screen extent along the direction of travel, divided by the speed of 2: for
            // the top edge, 500 / 2 / 2 = 125 steps, after which the centre must lie inside the
            // screen.
            float frames = (edge < 2 ? 500 : 300) / 2f / 2f;
            position.offset(velocity.x * frames, velocity.y * frames);
            assertTrue("edge " + edge, SCREEN.contains(position.centerX(), position.centerY()));
        }
    }

    @Test
    public void removeOutOfBoundsRemovesOnlyTheFirstSpriteOffScreen() {
        Sprite on = sprite(), off = sprite(), alsoOff = sprite();
        on.getPosition().offsetTo(140, 240);
        off.getPosition().offsetTo(5000, 5000);
        alsoOff.getPosition().offsetTo(-5000, 5000);
        List<Sprite> sprites = new ArrayList<>(Arrays.asList(on, off, alsoOff));

        // Only the first off-screen sprite is removed per call and true is returned; alsoOff
        // survives until a later call.
        assertTrue(SpriteUtils.removeOutOfBounds(SCREEN, sprites));
        assertEquals(Arrays.asList(on, alsoOff), sprites);
        sprites.remove(alsoOff);
        // With only an on-screen sprite left, nothing is removed and the call returns false.
        assertFalse(SpriteUtils.removeOutOfBounds(SCREEN, sprites));
        assertEquals(1, sprites.size());
    }

    @Test
    public void startedSpriteStandsStillPlaysPastItsLoopAndTimesOutAfterFiveSeconds() {
        Sprite started = sprite(), running = sprite();
        started.getPosition().offsetTo(100, 200);
        started.start(true);
        Bitmap sheet = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
        // Marks the centre of the eighth frame in red; the colour can reach the screen only if ten
        // draws advanced the animation to that frame.
        sheet.setPixel(7 * 64 + 32, 16, 0xffff0000);
        Bitmap screen = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 10; frame++) {
            started.draw(new Canvas(screen), sheet);
        }
        assertTrue(SnakeServiceTest.shows(screen, 0xffff0000));
        // After ten draws the started sprite's rect is exactly where it was put, so it did not
        // move.
        assertEquals(new RectF(100, 200, 100 + started.getPosition().width(), 200 + started.getPosition().height()),
                started.getPosition());

        List<Sprite> sprites = new ArrayList<>(Arrays.asList(running, started));
        // Four seconds in, the started sprite is not yet finished; after the fifth second it is
        // timed out and is the only one removed.
        idle(4);
        assertFalse(SpriteUtils.removeFinished(sprites));
        idle(1);
        assertTrue(started.isTimedOut());
        assertTrue(SpriteUtils.removeFinished(sprites));
        assertEquals(Arrays.asList(running), sprites);
    }

    @Test
    public void refillsOneSpritePerFrameUpToMinSprites() {
        SpriteManager manager = manager(false);
        // Setup alone creates one sprite.
        assertEquals(1, sprites(manager).size());
        // Each draw adds at most one sprite, 1 to 2 to 3, and the count stops at 3 with this
        // setup.
        for (int expected : new int[] {2, 3, 3}) {
            // Re-centring before each draw keeps culling of off-screen sprites from lowering the
            // count.
            keepOnScreen(manager);
            manager.draw(canvas);
            assertEquals(expected, sprites(manager).size());
        }
    }

    @Test
    public void touchDownInsideAnInactiveSpriteStartsItAndSpawnsAnother() {
        SpriteManager manager = manager(false);
        Sprite sprite = sprites(manager).get(0);
        RectF at = sprite.getPosition();

        // A move event, even at the centre, and a down event just outside the rect, at right + 1
        // and bottom + 1, both return false, start nothing and add no sprite.
        assertFalse(manager.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at.centerX(), at.centerY(), 0)));
        assertFalse(manager.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.right + 1, at.bottom + 1, 0)));
        assertFalse(sprite.isActive());
        assertEquals(1, sprites(manager).size());

        assertTrue(manager.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0)));
        assertTrue(sprite.isActive());
        assertEquals(2, sprites(manager).size());
        // The touched sprite stays at index 0; the spawned one is added after it.
        assertSame(sprite, sprites(manager).get(0));
    }

    @Test
    public void horizontalModeRaisesSpeedAndSpriteCountEveryFiveSeconds() {
        SpriteManager manager = manager(true);
        keepOnScreen(manager);
        manager.draw(canvas);
        assertEquals(1, sprites(manager).size());

        idle(5);
        // After five seconds the speed is 3, and the next draw adds one sprite.
        assertEquals(3f, (float) ReflectionHelpers.getField(manager, "speed"), 0);
        keepOnScreen(manager);
        manager.draw(canvas);
        assertEquals(2, sprites(manager).size());

        idle(5);
        // Another five seconds raises the speed to 4, one step per five-second tick.
        assertEquals(4f, (float) ReflectionHelpers.getField(manager, "speed"), 0);
    }

    @Test
    public void horizontalTimerDoesNotStackOnASecondSetupAndStopsOnRecycle() {
        SpriteManager manager = manager(true);
        // A second setup on the same manager; after five seconds the speed is 3, not 4, showing
        // that only one timer is ticking.
        manager.setup(RuntimeEnvironment.getApplication(), R.drawable.snake_sheet, 300, 500, 2, 4, 2, 4, true);
        idle(5);
        assertEquals(3f, (float) ReflectionHelpers.getField(manager, "speed"), 0);

        // After recycle, ten more seconds of looper time leave the speed at 3, so the timer no
        // longer fires.
        manager.recycle();
        idle(10);
        assertEquals(3f, (float) ReflectionHelpers.getField(manager, "speed"), 0);
    }
}
