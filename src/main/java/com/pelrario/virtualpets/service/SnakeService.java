/*
 * Started service that puts a full-screen, see-through overlay over other apps and animates a
 * sprite sheet on it. A START intent adds the overlay once. Any other intent, including a null
 * redelivery, stops the service, and onDestroy removes the overlay and releases the animator. The
 * overlay view sets up the animator at its first real size, then redraws itself on every frame.
 */
package com.pelrario.virtualpets.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.pelrario.virtualpets.R;
import com.pelrario.virtualpets.settings.PetType;
import com.pelrario.virtualpets.settings.SettingsStore;
import com.pelrario.virtualpets.sprites.SpriteAnimator;

/**
 * Shows snakes or fish crossing the screen in an overlay that takes neither focus nor touches.
 */
public class SnakeService extends Service {

    private WindowManager mWindowManager;
    private SpriteView mOverlayView;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only driven through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; that path
        // reaches stopSelf.
        if (intent != null && ServiceActions.START.equals(intent.getAction())) {
            // A repeated START keeps the existing overlay rather than adding a second one.
            if (mOverlayView == null) {
                addOverlayView();
            }
        } else {
            stopSelf();
        }
        return START_STICKY;
    }

    private void addOverlayView() {
        // Snakes may hiss, fish never do.
        boolean snake = SettingsStore.getPetType(this) == PetType.SNAKE;
        // Any pet other than SNAKE gets the fish sheet and an animator built with false.
        mOverlayView = new SpriteView(this, new SpriteAnimator(snake),
                snake ? R.drawable.snake_sheet : R.drawable.fish_sheet);

        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let keys and touches pass to the app
        // underneath, and TRANSLUCENT keeps the undrawn areas see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mOverlayView, params);
    }

    @Override
    public void onDestroy() {
        if (mOverlayView != null) {
            // The view is removed from the window before its animator is released, so the view
            // stops drawing first.
            mWindowManager.removeView(mOverlayView);
            mOverlayView.animator.release();
            mOverlayView = null;
        }
        super.onDestroy();
    }

    /**
     * Draws one animator frame per pass and asks for the next; the animator is set up once the
     * view knows its size.
     */
    private static class SpriteView extends View {
        private final SpriteAnimator animator;
        private final int sheet;
        /**
         * Set once the animator has been set up; onDraw draws nothing until then.
         */
        private boolean ready;

        SpriteView(Context context, SpriteAnimator animator, int sheet) {
            super(context);
            this.animator = animator;
            this.sheet = sheet;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A zero size is skipped; setup runs only at the first non-zero size, so later resizes
            // keep the first dimensions.
            if (!ready && w > 0 && h > 0) {
                animator.setup(getContext(), sheet, w, h, 4, 2);
                ready = true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (ready) {
                animator.draw(canvas);
                // Invalidating inside onDraw asks for another draw right away, which keeps the
                // animation running as long as the view is attached.
                invalidate();
            }
        }
    }
}
