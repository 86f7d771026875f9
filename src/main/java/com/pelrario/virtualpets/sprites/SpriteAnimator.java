package com.pelrario.virtualpets.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.pelrario.virtualpets.R;
import com.pelrario.virtualpets.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class SpriteAnimator {
    /**
     * Context given by whichever view instance is invoking it
     */
    private Context context;
    /**
     * Spritesheet holding all frames
     */
    private Bitmap sheet;

    /**
     * Drawing area in canvas units, passed to each new sprite as its bounds.
     */
    private RectF area;
    /**
     * Frames are sequentially taken from the spritesheet
     */
    private List<Rect> frames = new ArrayList<>();

    /**
     * Sprites are each an instance of the spritesheet
     */
    private List<Sprite> sprites = new ArrayList<>();

    /**
     * Plays a sound when a sprite is spawned.
     */

    private MediaPlayer hissPlayer;

    /**
     * Plays the hiss a moment after a sprite is spawned.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The setting is read again when the message arrives, so turning hissing off after a
            // spawn still silences it.
            if (SettingsStore.isHissing(context)) {
                if (hissPlayer != null)
                    hissPlayer.start();
            }
            // Returning true marks the message as handled.
            return true;
        }
    });

    /**
     * toggle to enable/disable snake hiss
     */
    private boolean hissEnabled;

    public SpriteAnimator() {
    }

    /**
     * @param hissEnabled false if you want no snake hisses
     */
    public SpriteAnimator(boolean hissEnabled) {
        this.hissEnabled = hissEnabled;
    }

    /**
     * Configure the animator - prepare frames, set up the media player
     *
     * @param context     context given by whichever view is invoking this animator
     * @param imageFile   resource reference to the spritesheet image
     * @param width       width of the drawing area
     * @param height      height of the drawing area
     * @param cols        frame width and height comes from cols/rows sliced from original img
     * @param rows        frame width and height comes from cols/rows sliced from original img
     */
    public void setup(Context context, int imageFile, int width, int height, int cols, int rows) {
        this.context = context;
        area = new RectF(0, 0, width, height);

        // Frames must be loaded before the first spawn, since Sprite reads the first frame.
        loadFrames(context, imageFile, cols, rows);

        //preload sound
        if (SettingsStore.isHissing(context) && hissEnabled) {
            // hissPlayer stays null unless both the stored setting and the constructor flag allow
            // sound.
            hissPlayer = MediaPlayer.create(context, R.raw.snakehiss01);
        }

        //Introduce the first sprite
        spawnSprite();
    }

    /*
     * Draw all sprites, using the configured spritesheet
     */
    public void draw(Canvas canvas) {

        // Spawning happens before drawing, so a sprite removed this frame is replaced in the same
        // pass.
        update();

        for (int i = 0; i < sprites.size(); i++) {
            sprites.get(i).draw(canvas, sheet);
        }
    }

    private void update() {
        spawnIfClear();
    }

    /**
     * Old sprites removed, there is space for a new one
     */
    public void spawnIfClear() {
        // At most one hidden sprite is removed per call, so at most one new sprite appears per
        // frame and the count stays constant.
        boolean spawn = SpriteMath.removeHidden(this.area, sprites);

        if (spawn) {
            spawnSprite();
        }
    }

    /**
     * Set up a single new sprite, add it to the list of current sprites
     */
    private void spawnSprite() {
        Sprite sprite = new Sprite(frames, area.width(), area.height(), SettingsStore.getSize(this.context));
        sprites.add(sprite);

        // Every spawn queues a hiss one second later; the handler skips it when no player exists.
        handler.sendEmptyMessageDelayed(0, 1000);

        // The player is created lazily if the setting was enabled after setup.
        if (SettingsStore.isHissing(this.context) && hissEnabled) {
            if (hissPlayer == null) {
                hissPlayer = MediaPlayer.create(this.context, R.raw.snakehiss01);
            }
        }
    }

    public void onTouch(MotionEvent event) {
        //touch input is ignored
    }


    /**
     * After this the frame list is empty, so a later spawn would fail until setup runs again.
     */
    public void release() {
        if (sprites != null) {
            sprites.clear();
        }
        if (frames != null) {
            frames.clear();
        }

        if (sheet != null && !sheet.isRecycled()) {
            sheet.recycle();
        }
        handler.removeCallbacksAndMessages(null);
        if (hissPlayer != null) {
            hissPlayer.release();
            hissPlayer = null;
        }
        System.gc();
    }

    /**
     * Carve up spritesheet into frames
     */
    private void loadFrames(Context context, int spritesheet, int cols, int rows) {
        sheet = BitmapFactory.decodeResource(context.getResources(), spritesheet);
        // Float sizes let frame edges spread the rounding; a 100 wide sheet with 3 columns gives
        // edges at 0, 33, 66 and 100.
        float w = sheet.getWidth();
        float h = sheet.getHeight();


        float frameWidth = w / cols;
        float frameHeight = h / rows;

        // Frames are ordered row by row, left to right, which sets the animation order.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                Rect frame = new Rect(
                        (int) (x * frameWidth),
                        (int) (y * frameHeight),
                        (int) ((x * frameWidth) + frameWidth),
                        (int) ((y * frameHeight) + frameHeight));
                frames.add(frame);
            }
        }
    }
}
