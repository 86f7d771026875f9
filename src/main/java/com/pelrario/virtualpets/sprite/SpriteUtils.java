/*
 * Supplies static geometry for the sprite code. It picks random spawn edges, moves a sprite just
 * off that edge, and aims its velocity at a random point past the opposite edge. It also turns
 * velocity into a drawing rotation, removes sprites that have left the screen or timed out, and
 * starts the sprite under a touch. Edge codes are shared by every method: 0 top, 1 bottom, 2 left,
 * 3 right.
 */
package com.pelrario.virtualpets.sprite;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SpriteUtils {

    /**
     * Scratch objects reused by every removeOutOfBounds call instead of allocating per sprite per
     * frame.
     */
    private static Matrix matrix = new Matrix();
    private static RectF tmpRect = new RectF();

    /**
     * @return the edge of the screen to spawn from
     */
    public static int randomEdge() {
        Random gen = new Random();
        // Returns 0 to 3, matching the edge cases in moveOffScreen and spawnVelocity.
        return gen.nextInt(4);
    }

    /**
     * @return the edge of the screen to spawn from, top or bottom only
     */
    public static int randomSide() {
        Random gen = new Random();
        // Returns only 0 or 1, so horizontal sprites spawn from the top or bottom.
        return gen.nextInt(2);
    }

    /**
     * Move off screen to one of the edge
     */
    public static RectF moveOffScreen (RectF position, int edge, RectF screen) {
        Random gen = new Random();
        // nextInt throws for a bound of 0 or less, so the screen must be at least 1 pixel wide and
        // tall. Both values are drawn although each edge uses only one.
        int randomWidth = gen.nextInt((int) screen.width());
        int randomHeight = gen.nextInt((int)screen.height());

        switch (edge) {
            case 0: // above the top edge
                // The incoming rect starts at the origin, so centerX is w/2 and centerY is h/2.
                // For a 60x40 sprite, top becomes -(30+20) = -50 and bottom -10, just above the
                // screen, and the rect is centred on randomWidth.
                position.offsetTo(randomWidth - position.centerX(), - (position.centerX() + position.centerY()));
                break;

            case 1: // below the bottom edge
                // For a 60x40 sprite on an 800-pixel-tall screen, top becomes 800 + (30-20) = 810,
                // just below the screen.
                position.offsetTo(randomWidth-position.centerX(), screen.height() + (position.centerX()-position.centerY()));
                break;

            case 2: // left of the left edge
                // Puts the rect's right edge on x = 0 and centres it vertically on randomHeight.
                position.offsetTo(-position.width(), randomHeight-position.centerY());
                break;

            case 3: // right of the right edge
                // Puts the rect's left edge on the right screen edge.
                position.offsetTo(screen.width(), randomHeight-position.centerY());
                break;
        }

        return position;
    }

    /**
     * Removes at most one sprite per call: the first whose rotated bounds miss the screen. Because
     * it runs every frame, any other sprites that have left are removed on later frames.
     */
    public static boolean removeOutOfBounds (RectF screen, List<Sprite> snakes) {
        boolean removed = false;
        for (int i = 0; i < snakes.size(); i++) {
            matrix.reset();
            // Rotating about the sprite's centre and mapping the rect gives the axis-aligned box
            // of the rotated sprite, which is what gets tested.
            matrix.postRotate(snakes.get(i).getRotation(), snakes.get(i).getPosition().centerX(), snakes.get(i).getPosition().centerY());
            matrix.mapRect(tmpRect, snakes.get(i).getPosition());
            if (!tmpRect.intersects(screen.left, screen.top, screen.right, screen.bottom)) {
                snakes.remove(i);
                removed = true;
                // drop out so that we don't have to worry about collection changing
                break;
            }
        }
        return removed;
    }



    /**
     * Like removeOutOfBounds, it removes only the first timed-out sprite and returns whether one
     * was removed.
     */
    public static boolean removeFinished (List<Sprite> snakes) {
        boolean removed = false;
        for (int i = 0; i < snakes.size(); i++) {
            if (snakes.get(i).isTimedOut()) {
                snakes.remove(i);
                removed = true;
                // drop out so that we don't have to worry about collection changing
                break;
            }
        }
        return removed;
    }

    /**
     * Get the degree from the velocity
     */
    public static float velocityToRotation (PointF velocity) {
        // Scaling by 100 does not change atan2's angle. Subtracting 180 maps (0, 360] to (-180,
        // 180]. For example, velocity (1, 0) gives 360 - 180 = 180, and (0, 1) gives 90 - 180 =
        // -90.
        return (float)vectorToDegrees(new PointF(velocity.x*100, velocity.y*100))-180;
    }

    /**
     * y is negated to turn screen coordinates, where y grows down, into maths coordinates. A
     * negative theta maps to its magnitude and a non-negative theta to 360 minus it, so the result
     * is the clockwise screen angle from +x in (0, 360]; for example, (0, 1) gives 90.
     */
    public static double vectorToDegrees(PointF vector) {
        double a = vector.x;
        double b = -vector.y;

        double theta = Math.atan2(b, a);
        if (theta < 0)
            return Math.toDegrees(Math.abs(theta));
        else
            return Math.toDegrees(2 * Math.PI - theta);
    }


    /**
     * Each component is the distance to the target divided by screen.height/speed (vertical edges)
     * or screen.width/speed (horizontal edges), so the trip takes about that many frames. With
     * height 800 and speed 2, a top spawn with bottom -10 and height 40 aims at y = 840, giving vy
     * = 850/400 = 2.125 pixels per frame.
     */
    public static PointF spawnVelocity (int edge, float speed, RectF position, RectF screen) {
        PointF velocity = new PointF();
        Random gen = new Random();

        switch (edge) {
            case 0:
                float bottomCenterX = 0;
                // The target x lies on the opposite horizontal half: [0, centerX) if the sprite
                // spawned right of centre, otherwise [centerX, width). nextInt needs centerX of at
                // least 1.
                if (position.centerX() > screen.centerX()) {
                    bottomCenterX = gen.nextInt((int)(screen.centerX()));
                } else {
                    bottomCenterX = screen.centerX() + gen.nextInt((int)(screen.centerX()));
                }
                float bottomCenterY = screen.height() + position.height();
                velocity.x = (bottomCenterX - position.centerX()) / (screen.height()/speed);
                // The vertical distance is measured from the rect's bottom edge, not its centre.
                velocity.y = (bottomCenterY - position.bottom) / (screen.height()/speed);
                break;

            case 1:
                float topCenterX = 0;
                if (position.centerX() > screen.centerX()) {
                    topCenterX = gen.nextInt((int)(screen.centerX()));
                } else {
                    topCenterX = screen.centerX() + gen.nextInt((int)(screen.centerX()));
                }
                float topCenterY = - position.height();
                velocity.x = (topCenterX - position.centerX()) / (screen.height()/speed);
                // The target lies above the screen, so vy is negative for a bottom spawn.
                velocity.y = (topCenterY - position.bottom) / (screen.height()/speed);
                break;

            case 2:
                float rightCenterY = 0;
                float rightCenterX = screen.width() + position.width();
                // The same half-swap picks the target y for side spawns, using the screen's
                // vertical centre.
                if (position.centerY() > screen.centerY()) {
                    rightCenterY = gen.nextInt((int)(screen.centerY()));
                } else {
                    rightCenterY = screen.centerY() + gen.nextInt((int)(screen.centerY()));
                }
                // Side spawns divide by width/speed, so their crossing time scales with screen
                // width rather than height.
                velocity.x = (rightCenterX - position.centerX()) / (screen.width()/speed);
                velocity.y = (rightCenterY - position.bottom) / (screen.width()/speed);
                break;

            case 3:
                float leftCenterY = 0;
                float leftCenterX = -position.width();
                if (position.centerY() > screen.centerY()) {
                    leftCenterY = gen.nextInt((int)(screen.centerY()));
                } else {
                    leftCenterY = screen.centerY() + gen.nextInt((int)(screen.centerY()));
                }
                velocity.x = (leftCenterX - position.centerX()) / (screen.width()/speed);
                velocity.y = (leftCenterY - position.bottom) / (screen.width()/speed);
                break;

        }

        return velocity;
    }

    /**
     * Start the touched sprite
     */
    public static boolean startTouchedSprite (List<Sprite> sprites, MotionEvent event) {
        // Only ACTION_DOWN can start a sprite; moves and releases always return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Iterator<Sprite> it = sprites.iterator();

            Sprite sprite;
            while(it.hasNext()) {
                sprite = it.next();

                // already started
                if (sprite.isActive()) {
                    // Active sprites are skipped, so tapping a started sprite again does not
                    // restart its timer.
                    continue;
                }

                // is it this sprite?
                if (sprite.getPosition().contains(event.getX(), event.getY())) {
                    sprite.start(true);
                    return true;
                }
            }
        }
        return false;
    }

}
