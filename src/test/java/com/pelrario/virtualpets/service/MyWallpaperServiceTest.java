/*
 * Runs the wallpaper service's engine against a surface holder backed by a 120 by 200 bitmap, with
 * native graphics and Robolectric's paused main looper. The test checks four things: the engine
 * draws the fish background when it becomes visible, keeps posting frames while looper time
 * advances, starts a sprite and adds another when touched, and posts nothing once hidden.
 * BitmapHolder holds the state the assertions read: each lockCanvas clears the bitmap, and each
 * unlockCanvasAndPost counts a frame and records whether the fish colour appeared. The engine gets
 * onCreate, onSurfaceCreated, onSurfaceChanged and onVisibilityChanged in that order before any
 * frame is checked.
 */
package com.pelrario.virtualpets.service;

import static com.pelrario.virtualpets.service.SnakeServiceTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelrario.virtualpets.R;
import com.pelrario.virtualpets.settings.SettingsStore;
import com.pelrario.virtualpets.sprite.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {

    /** A surface whose canvas is a bitmap's; it counts the frames posted and whether one showed the colour. */
    private static class BitmapHolder implements SurfaceHolder {
        /**
         * Sized to match the 120 by 200 dimensions the test passes to onSurfaceChanged, so
         * getSurfaceFrame and the reported size agree.
         */
        final Bitmap bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        final int colour;
        int frames;
        boolean colourShown;

        BitmapHolder(int colour) {
            this.colour = colour;
        }

        @Override public Canvas lockCanvas() {
            // Clearing on every lock means a frame can only show the colour if that frame drew it,
            // not through pixels left from an earlier frame.
            bitmap.eraseColor(Color.TRANSPARENT);
            return new Canvas(bitmap);
        }
        @Override public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }
        @Override public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
            // The or-assignment keeps the flag true once any frame showed the colour, so later
            // frames without it do not reset it.
            colourShown |= shows(bitmap, colour);
        }
        @Override public Rect getSurfaceFrame() {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return null; }
    }

    /**
     * Advances the paused main looper's clock by the given milliseconds and runs every callback
     * posted for that span, which is how delayed redraws get a chance to run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void drawsTheChosenBackgroundAndSpritesUntilHiddenAndATouchStartsASprite() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore.setSnakeCount(context, 2);
        SettingsStore.setSnakeBackgroundCount(context, 2);
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        BitmapHolder holder = new BitmapHolder(SnakeServiceTest.FISH);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 120, 200);
        engine.onVisibilityChanged(true);

        // Exactly one frame is expected from becoming visible alone, before any looper time has
        // passed.
        assertEquals(1, holder.frames);
        // The top-left pixel of the drawn frame must equal the top-left pixel of the decoded
        // fish_background resource.
        assertEquals(BitmapFactory.decodeResource(context.getResources(), R.drawable.fish_background).getPixel(0, 0),
                holder.bitmap.getPixel(0, 0));
        idle(4000);
        // More than 50 frames in 4000 ms means frames were posted at an average interval under 80
        // ms.
        assertTrue(holder.frames > 50);
        assertTrue(holder.colourShown);

        // Reads the private spriteManager field of the engine and then its private sprites list by
        // reflection; the list is the live one, so later size changes show up in it.
        List<Sprite> sprites = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "spriteManager"), "sprites");
        Sprite sprite = sprites.get(0);
        int count = sprites.size();
        RectF at = sprite.getPosition();
        // A down event at the sprite's centre, with down time, event time and meta state all 0.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        assertTrue(sprite.isActive());
        // The touch must add exactly one sprite on top of starting the touched one.
        assertEquals(count + 1, sprites.size());

        engine.onVisibilityChanged(false);
        // Snapshot taken after hiding; if any frame were posted during the following second of
        // looper time, the count would differ.
        int frames = holder.frames;
        idle(1000);
        assertEquals(frames, holder.frames);
    }
}
