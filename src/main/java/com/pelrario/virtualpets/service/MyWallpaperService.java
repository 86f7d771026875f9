/*
 * Live wallpaper that draws the stored background with a sprite sheet animated over it, redrawn on
 * a handler loop. The engine starts drawing once it is visible and has a surface. It stops on
 * hide, surface loss or destroy. Each start rebuilds the SpriteManager and background from
 * SettingsStore, so changed settings show the next time it becomes visible. A snake count of 2
 * picks the fish sheet and a background count of 2 picks the fish background. Touches are passed
 * on to the sprites while they exist.
 */
package com.pelrario.virtualpets.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pelrario.virtualpets.R;
import com.pelrario.virtualpets.settings.SettingsStore;
import com.pelrario.virtualpets.sprite.SpriteManager;

/**
 * Live wallpaper: the chosen background with snakes (1) or fish (2) crawling over it.
 */
public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new PetsEngine();
    }

    private class PetsEngine extends Engine {
        /**
         * Delay between frames in milliseconds: 40 ms gives about 25 frames per second.
         */
        private static final int FRAME_DELAY = 40;

        /**
         * The handler is bound to the looper of the thread that builds the engine, so drawFrame
         * runs there.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        private SurfaceHolder holder;
        private SpriteManager spriteManager;
        private Bitmap background;
        private boolean visible;
        /**
         * Surface bounds; the background is scaled to fill this rectangle.
         */
        private final Rect frame = new Rect();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this call the engine gets no onTouchEvent and the sprites never see touches.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The holder and size are only known from here, so a start that comes before this
            // point draws nothing.
            this.holder = holder;
            frame.set(0, 0, width, height);
            // A resize while visible rebuilds the sprites for the new width and height.
            if (visible) {
                startDrawing();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                startDrawing();
            } else {
                stopDrawing();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Clearing visible here keeps a later onSurfaceChanged from restarting the loop on a
            // dead surface.
            visible = false;
            stopDrawing();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            visible = false;
            stopDrawing();
            super.onDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // spriteManager is null whenever drawing is stopped, so touches are dropped then.
            if (spriteManager != null) {
                spriteManager.handleTouch(event);
            }
        }

        /**
         * Sets up the sprites for the stored choices, so a change in the settings shows the next
         * time the wallpaper is visible.
         */
        private void startDrawing() {
            // Stopping first leaves only one posted drawRunner and recycles the old sprites before
            // new ones are made.
            stopDrawing();
            // Visibility can come before the first onSurfaceChanged; in that case nothing is drawn
            // until that call arrives.
            if (holder == null) {
                return;
            }
            // The count 2 picks the fish sheet; any other value picks snakes.
            boolean fish = SettingsStore.getSnakeCount(MyWallpaperService.this) == 2;
            spriteManager = new SpriteManager();
            spriteManager.setup(MyWallpaperService.this, fish ? R.drawable.fish_sheet : R.drawable.snake_sheet,
                    frame.width(), frame.height(), SettingsStore.getSpeed(MyWallpaperService.this), 4, 2, 4, false);
            boolean fishBackground = SettingsStore.getSnakeBackgroundCount(MyWallpaperService.this) == 2;
            background = BitmapFactory.decodeResource(getResources(),
                    fishBackground ? R.drawable.fish_background : R.drawable.snake_background);
            drawFrame();
        }

        private void stopDrawing() {
            // Removing the pending runnable ends the loop, because drawFrame is only reached
            // through it or from startDrawing.
            handler.removeCallbacks(drawRunner);
            if (spriteManager != null) {
                spriteManager.recycle();
                spriteManager = null;
            }
        }

        private void drawFrame() {
            // lockCanvas can return null, for example while the surface is not ready; that frame
            // is then skipped.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(background, null, frame, null);
                spriteManager.draw(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
            // This reposts even when no canvas was drawn, so the loop keeps trying until
            // stopDrawing removes it.
            handler.postDelayed(drawRunner, FRAME_DELAY);
        }
    }
}
