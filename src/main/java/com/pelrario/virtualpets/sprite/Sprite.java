package com.pelrario.virtualpets.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * One animated sprite: it spawns off screen, travels in a straight line, loops its frames, and
 * once started stands still until a 5 second timer marks it timed out.
 */
public class Sprite {

    // Graphics
    private List<Rect> frames;

    // Layout
    private RectF position;
    private PointF velocity;
    private RectF bounds;
    private float speed;
    private float rotation;

    // Playback
    private int frameCount;
    private int frameIndex;
    private boolean active = false;
    private boolean timedOut;
    private final int variant;

    float scale = 1.5f;

    private Handler timer;

    private int startFrame = -1;

    public int direction;
    private boolean horizontal;

    /**
     * Builds a sprite from a list of frame rects in a sprite sheet.
     *
     * @param frames the set of rect frames in the sprite sheet
     * @param w the canvas width to fit the sprite to
     * @param h the canvas height to fit the sprite to
     * @param variant the variant of the sprite to use
     * @param frameCount the number of frames looped until the sprite is touched
     * @param horizontal whether this sprite spawns only from the top or bottom edge
     * @param speed the speed at which this sprite should travel
     */
    public Sprite (List<Rect> frames, float w, float h, int variant, int frameCount,
                   boolean horizontal, float speed) {
        // The Handler is created on the constructing thread, which therefore needs a Looper; any
        // message sets timedOut.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                timedOut = true;
                return true;
            }
        };
        timer = new Handler(callback);


        this.speed = speed;
        this.horizontal = horizontal;
        this.frameCount = frameCount;

        this.variant = variant;
        bounds = new RectF(0, 0, w, h);

        // Set to frameCount so that start() begins playback at the first frame past the idle loop.
        this.startFrame = frameCount;
        this.frames = frames;

        // The first frame fixes the aspect ratio, so frames must be non-empty; resizeRect then
        // replaces the size.
        position = new RectF(0, 0, scale *this.frames.get(0).width(), scale * this.frames.get(0).height());
        placeOnScreen();
        initPlayback();
        initEffects();
    }

    public RectF getPosition() {
        return position;
    }

    private void initPlayback () {}

    private void initEffects () {}

    public float getRotation() { return rotation; }

    private void placeOnScreen() {
        // set the edge to spawn on
        if (horizontal) {
            direction = SpriteUtils.randomSide();
        }
        else {
            direction = SpriteUtils.randomEdge();
        }
        // resize it for the screen
        resizeRect();
        // move off screen to start
        position = SpriteUtils.moveOffScreen(position, direction, bounds);
        // set its velocity and rotation
        velocity = SpriteUtils.spawnVelocity(direction, speed, position, bounds);
        // Computed once at spawn; start() zeroes the velocity but keeps this rotation.
        rotation = SpriteUtils.velocityToRotation(velocity);
        Log.e ("rect" , position.toString()) ;
    }

    /**
     * The width is 10% of the screen height and the height keeps the frame's aspect, both times
     * scale. For example, on a 1000 tall screen with a 40x20 frame: 100 by 50, scaled to 150 by
     * 75.
     */
    private void resizeRect () {
        // size the sprite relative to the screen height
        float width = 0;
        switch (variant) {
            case 0:
                width = bounds.height()*0.1f;
                break;
            case 1:
                width = bounds.height()*0.1f;
                break;
            case 2:
                width = bounds.height()*0.1f;
                break;
            default:
                width = bounds.height()*0.1f;
                break;
        }
        float aspectRatio = position.height()/position.width();
        float height = width*aspectRatio;

        position.set(0, 0, scale*width, height*scale);
    }

    private void advanceFrame() {
        // advance one frame
        position.offset(velocity.x, velocity.y);

        // loop if not active
        if (frameIndex == frameCount-1) {
            // After start() frameCount is the full sheet size, so an active sprite plays through
            // to the last frame and holds there.
            if (!active) {
                frameIndex = 0;
            }
        }

        // progress playback
        else {
            ++frameIndex;
        }
    }

    public void draw (Canvas canvas, Bitmap sheet) {
        // get the next frame
        advanceFrame();

        canvas.save();
        // Rotation is about the sprite's center, and save/restore keeps it from affecting later
        // draws.
        canvas.rotate(rotation, position.centerX(), position.centerY());

        // draw the current frame at the current position
        canvas.drawBitmap(sheet, frames.get(frameIndex), position, null);
        canvas.restore();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Stops the sprite, plays the frames after the idle loop, and after 5 seconds it becomes
     * eligible for removal.
     */
    public void start(boolean touched) {
        active = touched;
        // reset velocity to stand still
        velocity.x = velocity.y = 0;

        // reset playback
        frameIndex = startFrame - 1;
        frameCount = frames.size();

        // Start the timer
        timer.sendEmptyMessageDelayed(0, 5000);
    }

    public boolean isTimedOut() {
        return timedOut;
    }

}
