package com.pelrario.virtualpets.sprites;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;
import java.util.Random;

/**
 * SpriteMath centralises the Sprite placement, movement and angle math.
 */
public class SpriteMath {
    /**
     * Shared scratch objects avoid allocation per frame, but make these methods unsafe to call
     * from more than one thread at once.
     */
    private static Matrix scratchMatrix = new Matrix();
    private static RectF scratchRect = new RectF();

    /**
     * Choose any side of the canvas
     *
     * @return a random value between 0 (top) and 3 (right)
     */
    public static int randomSide() {
        return new Random().nextInt(4);
    }

    /**
     * Position this sprite somewhere outside the bounds
     *
     * @param rect   container to position
     * @param side   Side of screen - 0 top, 1 bottom, 2 left, 3 right
     * @param bounds Rect of the drawing area
     * @return an offset rect that only touches, or just off the edge
     * of the drawing surface
     */
    public static RectF positionOffscreen(RectF rect, final int side, final RectF bounds) {
        switch (side) {
            case 0: //top
                // The top offset depends on the rect's own centre values, which with offsetTo's
                // origin-based rect lifts it at least its full height above the top edge.
                rect.offsetTo(
                        bounds.centerX() - (rect.centerX()),
                        -(rect.centerX() + rect.centerY()));
                break;
            case 2: // left
                // Left and right placements put the rect just outside that edge, vertically
                // centred.
                rect.offsetTo(-rect.width(),
                        bounds.centerY() - (rect.centerY()));

                break;
            case 1: // bottom
                rect.offsetTo(
                        bounds.centerX() - (rect.centerX()),
                        bounds.height() + (rect.centerX() - rect.centerY()));
                break;
            case 3: // right
                rect.offsetTo(bounds.width(),
                        bounds.centerY() - (rect.centerY()));
                break;
        }
        return rect;
    }

    /**
     * Determine if the current sprites are off screen yet and are to be removed.
     * The first sprite found off screen is removed from the list.
     *
     * @param bounds  Rect of the drawing area
     * @param sprites List of current sprites
     * @return true  if an offscreen sprite had to be removed from the
     * list - this allows the SpriteAnimator to add a new one.
     */
    public static boolean removeHidden(RectF bounds, List<Sprite> sprites) {
        boolean removed = false;
        for (int i = 0; i < sprites.size(); i++) {


            scratchMatrix.reset();
            // The check uses the rotated bounding box, so a sprite counts as hidden only when no
            // part of its turned outline overlaps the area.
            scratchMatrix.postRotate(sprites.get(i).getRotation(), sprites.get(i).getRect().centerX(), sprites.get(i).getRect().centerY()); //rotate around the sprite's center
            scratchMatrix.mapRect(scratchRect, sprites.get(i).getRect());


            if (!scratchRect.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
                // Stops after one removal so the index stays valid after the list shrinks.
                sprites.remove(i);
                removed = true;
                break;
            }
        }

        return removed;
    }


    /**
     * Rotation for a sprite moving along the given step
     *
     * @param pos step of the sprite
     * @return clockwise angle of pos, in degrees, minus 180
     */
    public static float angleFromPoint(final PointF pos) {
        // Scaling by 100 keeps the direction; subtracting 180 matches the sheet's drawn facing. A
        // step of (1, 0) gives 0 minus 180, so minus 180 degrees.
        return (float) SpriteMath.angleDegrees(new PointF(pos.x * 100, pos.y * 100)) - 180;
    }

    /**
     * Clockwise angle on screen from the positive x axis to position.
     *
     * @param position Position of the point, relative to (0,0)
     * @return angle of position in degrees
     */
    public static double angleDegrees(final PointF position) {
        // Negating y converts screen coordinates, where y grows downward, to the math convention
        // for atan2.
        double angle = Math.atan2(-position.y, position.x);
        // Maps atan2's range of minus pi to pi to 0 to 2 pi measured clockwise on screen; a point
        // straight down (0, 1) gives 90 degrees.
        if (angle < 0) {
            angle = Math.abs(angle);
        } else {
            angle = 2 * Math.PI - angle;
        }
        return Math.toDegrees(angle);
    }


    /**
     * Linear movement from the entry side towards a random point
     * beyond the opposite side of the screen.
     *
     * @param side   side of screen we wish to enter in from
     * @param speed  speed factor; larger values give larger steps
     * @param rect   Used to determine the entry step with the given side
     * @param bounds bounds of the animator canvas
     * @return point to determine entry angle and speed
     */
    public static PointF randomEntryStep(int side, float speed, RectF rect, RectF bounds) {

        PointF step = new PointF();
        Random rg = new Random();
        switch (side) {
            case 1: //bottom, go up past the top
                // Target x lies in the half of the screen opposite the sprite's centre, giving a
                // diagonal path. nextInt throws if the half width is under 1.
                float targetX = (rect.centerX() > bounds.centerX()) ? rg.nextInt((int) bounds.centerX()) :
                        bounds.centerX() + rg.nextInt((int) bounds.centerX());
                float targetY = -rect.height();
                // Dividing by height over speed makes the crossing take about height/speed
                // frames; with height 1200 and speed 3, 400 frames.
                step.x = (targetX - rect.centerX()) / (bounds.height() / speed);
                step.y = (targetY - rect.bottom) / (bounds.height() / speed);
                break;
            case 0: //top
                targetX = (rect.centerX() > bounds.centerX()) ? rg.nextInt((int) bounds.centerX()) :
                        bounds.centerX() + rg.nextInt((int) bounds.centerX());
                targetY = bounds.height() + rect.height();
                step.x = (targetX - rect.centerX()) / (bounds.height() / speed);
                step.y = (targetY - rect.bottom) / (bounds.height() / speed);
                break;
            case 2: //left
                float right = bounds.width() + rect.width();
                // nextInt throws if half the canvas height is under 1.
                float centerY = (rect.centerY() > bounds.centerY()) ? rg.nextInt((int) bounds.centerY()) :
                        bounds.centerY() + rg.nextInt((int) bounds.centerY());
                // Horizontal entries scale by width, so travel time follows the screen width.
                step.x = (right - rect.centerX()) / (bounds.width() / speed);
                step.y = (centerY - rect.bottom) / (bounds.width() / speed);
                break;
            case 3: //right
                float left = -rect.width();
                centerY = (rect.centerY() > bounds.centerY()) ? rg.nextInt((int) bounds.centerY()) :
                        bounds.centerY() + rg.nextInt((int) bounds.centerY());
                step.x = (left - rect.centerX()) / (bounds.width() / speed);
                step.y = (centerY - rect.bottom) / (bounds.width() / speed);
                break;
        }
        return step;
    }
}
