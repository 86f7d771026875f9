package com.pelrario.virtualpets.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.pelrario.virtualpets.settings.DoneListener;
import com.pelrario.virtualpets.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the sprite sheet and sprite list: it keeps at least minSprites on screen, and in horizontal
 * mode it raises the speed and the sprite count every 5 seconds.
 */
public class SpriteManager {
    private int minSprites = 3;

    // Graphics
    private Bitmap spriteSheet;
    private List<Rect> frameRects = new ArrayList<Rect>();

    // Layout
    private RectF screenBounds;
    private List<Sprite> sprites = new ArrayList<Sprite>();
    private int frameCount = -1;
    private float speed = 2.0f;
    private boolean horizontal;
    private Context context;
    private DoneListener listener;

    private boolean running = true;

    private Handler timer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (running) {
                // speed up and allow one more sprite
                speed += 1;
                addMinSprites(1);
           }
            // Re-arms itself on every tick, even while running is false, so the timer runs until
            // recycle stops it.
            timer.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });
    private boolean enabled;

    public SpriteManager() {

    }

    public SpriteManager(boolean enabled) {
        this.enabled = enabled;
    }

    public void setup(Context context, int spriteSheetId, int width, int height,
                      int speed, int columns, int rows, int frameCount, boolean horizontal) {
        this.horizontal = horizontal;

        // Start with a single sprite
        if (this.horizontal) {
            // Horizontal mode starts with a single sprite and grows by one sprite and one speed
            // unit every 5 seconds.
            minSprites = 1;
            // Start the speed timer, replacing one that an earlier setup started
            timer.removeMessages(0);
            timer.sendEmptyMessageDelayed(0, 5000);
        }

        // Set screen variables and screen bounds
        this.context = context;
        this.speed = speed;
        this.screenBounds = new RectF(0, 0, width, height);

        this.frameCount = frameCount;

        // Load our sprite sheet
        loadSheet(context, spriteSheetId, columns, rows);

        // The sheet must be loaded first; spawnSprite returns early without frames or bounds.
        spawnSprite();
    }

    /**
     * Draw the sprite manager's frame
     */
    public synchronized void draw (Canvas canvas) {

        // update our sprites
        updateSprites();

        for (int i = 0; i < sprites.size(); i++) {
            sprites.get(i).draw(canvas, spriteSheet);
        }
    }

    private void updateSprites () {

        // clean up and build new sprites
        cullSprites();
    }

    public void addMinSprites(int count) {
        minSprites += count;
    }

    public void cullSprites() {
        // When any sprite leaves the screen, the listener is notified and no refill happens on
        // that tick.
        if (SpriteUtils.removeOutOfBounds(screenBounds, sprites)) {
            if (listener != null) {
                listener.onDone();
            }
        } else {
            SpriteUtils.removeFinished(sprites);
            // At most one sprite is spawned per frame, so the count climbs toward minSprites over
            // several draws.
            if (sprites.size() < minSprites) {
                spawnSprite();
            }
        }

    }

    public boolean handleTouch(MotionEvent event) {
        // Touch and draw can run on different threads, so both hold the manager's lock.
        synchronized (this) {
            if (SpriteUtils.startTouchedSprite(sprites, event)) {
                // Starting a sprite spawns an extra one, so a touch adds a sprite beyond the usual
                // refill.
                spawnSprite();
                return true;
            }
            return false;
        }
    }

    private void spawnSprite () {
        if (screenBounds == null || frameRects == null) {
            // let's wait for these
            return;
        } else if (frameRects.size() <= 0) {
            // no frames to draw
            return;
        }

        // create a sprite
        Sprite sprite = new Sprite(frameRects, screenBounds.width(), screenBounds.height(), SettingsStore.getSize(context), frameCount, horizontal, speed);
        // add it to the list
        sprites.add(sprite);
    }

    public void recycle () {
        // clean up sprites
        if (sprites != null) {
            sprites.clear();
        }
        if (frameRects != null) {
            frameRects.clear();
        }
        if (spriteSheet != null && !spriteSheet.isRecycled()) {
            spriteSheet.recycle();
        }
        timer.removeCallbacksAndMessages(null);
        // Drops the sheet and frame rects; setup must be called again before drawing.
        System.gc();
    }

    private void loadSheet(Context context, int resid, int columns, int rows) {
        spriteSheet = BitmapFactory.decodeResource(context.getResources(), resid);
        // create the rects for every frame in the sprite sheet
        float width = (float) spriteSheet.getWidth() / columns;
        float height = (float) spriteSheet.getHeight() / rows;
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                Rect rect = new Rect(
                        (int) (x * width),
                        (int) (y * height),
                        (int) (x * width + width),
                        (int) (y * height + height));
                frameRects.add(rect);
            }
        }
    }
}
