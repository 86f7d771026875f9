package com.pelrario.virtualpets.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

public class Sprite {
    /**
     * A Sprite is one instance/visualisation of the spritesheet; one
     * flying cat, snake, fish or dog.
     */

    /**
     * Indicates which edge of the screen the sprite was spawned from;
     * one of 0-3: top, bottom, left, right
     */
    public int side;
    /**
     * Movement applied on each frame, in units on each axis.
     */
    private PointF step;

    /**
     * Total rotation in degrees
     */
    private float rotation;

    /**
     * Current FRAME number in the animation
     */
    private int frameIndex;

    /**
     * Outer bounds of the animation canvas
     */
    private RectF bounds;

    /**
     * Current position and size of this sprite
     */
    private RectF rect;

    /**
     * List of frames to animate through
     */
    private List<Rect> frames;

    /**
     * Rendered scale of the sprite
     */
    float scale = 1;

    /**
     * config flag to indicate which size of pet to create - small, medium, large
     */
    private final int sizeMode;

    /**
     * Get sprite's position and size
     */
    public RectF getRect() {
        return this.rect;
    }


    /**
     * @param frames   the individual "frames" to animate
     * @param width    max width when drawing
     * @param height   max height
     * @param sizeMode config flag to indicate which size of pet to create - small, medium, large
     */
    public Sprite(List<Rect> frames, float width, float height, int sizeMode) {
        this.sizeMode = sizeMode;

        bounds = new RectF(0, 0, width, height);
        this.frames = frames;
        // The first frame sets the aspect ratio that sizeRect keeps; an empty frame list throws
        // here.
        rect = new RectF(0, 0, scale * this.frames.get(0).width(), scale * this.frames.get(0).height());

        // Placement must follow the initial rect, since sizing reads its aspect ratio and
        // positioning reads its size.
        placeOnEdge();

        prepareFrames();
        resetState();
    }

    private void prepareFrames() {
    }


    private void resetState() {
    }

    public float getRotation() {
        return this.rotation;
    }


    /**
     * Position this sprite somewhere near the edge and preparing it to glide onwards
     */
    private void placeOnEdge() {
        side = SpriteMath.randomSide();
        sizeRect();

        // positionOffscreen moves this rect in place and returns the same object.
        rect = SpriteMath.positionOffscreen(rect, side, bounds);
        step = SpriteMath.randomEntryStep(side, 3.0f, rect, bounds);
        // Rotation is fixed at spawn; the step never changes afterwards, so the heading stays
        // constant.
        rotation = SpriteMath.angleFromPoint(this.step);

        Log.e("rect", rect.toString());
    }

    /**
     * Size this sprite's rect
     */
    private void sizeRect() {
        float npcSize;
        //pick a size for the rect relative to the canvas height
        switch (sizeMode) {
            case 0: //small
                npcSize = .5f * this.bounds.height();
                break;
            case 1: // medium
                npcSize = .75f * this.bounds.height();
                break;
            case 2: // large
                npcSize = 1.0f * this.bounds.height();
                break;
            default: // default to medium
                npcSize = .75f * this.bounds.height();
                break;
        }

        //keep the frame's aspect ratio
        float aspectRatio = rect.height() / rect.width();
        // Width is the chosen size and height follows the ratio, so a large pet spans the full
        // canvas height in width.
        rect.set(0, 0, npcSize * scale, npcSize * aspectRatio * scale);
    }


    private void advanceFrame() {
        //Apply step
        rect.offset(step.x, step.y);

        // Wraps to 0 after the last frame so the animation loops without going out of range.
        if (frameIndex == frames.size() - 1) {
            //loop around
            frameIndex = 0;
        } else {
            frameIndex++;
        }
    }


    /**
     * Render this frame
     *
     * @param canvas    Canvas to draw this sprite's frame upon
     * @param imageFile Image that contains the frames
     */
    public void draw(Canvas canvas, Bitmap imageFile) {

        // The frame advances before drawing, so the first frame shown is index 1 when more than
        // one frame exists.
        advanceFrame();
        //Rotate to the direction of travel
        canvas.save();
        // Rotating about the rect centre turns the sprite in place; save and restore keep the
        // rotation off other sprites.
        canvas.rotate(rotation, rect.centerX(), rect.centerY());

        canvas.drawBitmap(imageFile, frames.get(frameIndex), rect, null);

        canvas.restore();
    }
}
