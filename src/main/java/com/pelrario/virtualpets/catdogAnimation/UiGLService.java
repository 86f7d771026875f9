/*
 * Plays bundled webm cat or dog animations one after another in a full-screen translucent system
 * overlay, kept running by an optional foreground notification. A START intent adds the overlay
 * once; its TextureView calls onSurfaceTextureAvailable, which stores the surface size and calls
 * startVideo, which picks the cat or dog path from SettingsStore. Each path creates a MediaPlayer
 * that decodes into the VideoRenderer's video texture and picks the next asset, at random the
 * first time and from a fixed successor table after that. On completion it releases the player and
 * calls startVideo again. An IllegalArgumentException while setting up the player posts a delayed
 * handler message that rebuilds the overlay so a fresh surface restarts playback, while teardown
 * in onSurfaceTextureDestroyed and onDestroy releases the player, renderer and descriptor.
 */
package com.pelrario.virtualpets.catdogAnimation;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.pelrario.virtualpets.R;
import com.pelrario.virtualpets.VirtualPetsPrankNotificationActivity;
import com.pelrario.virtualpets.settings.PetType;
import com.pelrario.virtualpets.settings.SettingsStore;
import com.pelrario.virtualpets.catdogAnimation.renderer.VideoRenderer;
import com.pelrario.virtualpets.service.ServiceActions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * Implements the TextureView listener itself, so overlays rebuilt by the handler can register this
 * same service as their listener.
 */
public class UiGLService extends Service implements TextureView.SurfaceTextureListener {

    private WindowManager mWindowManager;
    private View mOverlayView;
    private LayoutInflater mInflater;
    private WindowManager.LayoutParams params;
    /**
     * Set only by onSurfaceTextureAvailable and passed to the VideoRenderer constructor and
     * setVideoSize; both stay 0 until the first surface arrives.
     */
    private int surfaceWidth, surfaceHeight;
    private MediaPlayer mMediaPlayer;
    /**
     * Descriptor of the clip being played; each start overwrites it, and completion, error paths
     * and teardown close it.
     */
    private AssetFileDescriptor fileDescriptor;
    /**
     * isPrepared becomes true only after onPrepared has started playback, so teardown calls stop()
     * only on a prepared player; the flip flags toggle each time the cat path uses the matching
     * matrix.
     */
    private boolean isPrepared = false, horizontalFlipped = false, verticalFlipped= false;

    private boolean redrawPending;
    private VideoRenderer renderer;
    private TextureView textureView;
    /**
     * Applied in the cat path's onPrepared; left null for clips without a flip, which leaves the
     * TextureView untransformed.
     */
    private Matrix videoTransform;
    /**
     * Null until the first clip, so the first pick is random; afterwards the switch tables map it
     * to the successor clip, and it survives surface recreation so the sequence continues.
     */
    private String mCurrentVideo;
    /**
     * Mutable copy of one array below, chosen in onCreate by pet type and shuffled in place on the
     * first pick; if the pet type is neither CAT nor DOG it stays null.
     */
    private ArrayList<String> mPriorityList;


    private static final String[] mCatPriorityList = {
            "cat_left_to_right2.webm",
            "cat_top_to_bottom.webm",

    };
    /**
     * Order matches the successor cycle in startDogVideo: each entry leads to the next, and the
     * last leads back to the first.
     */
    private static String[] mDogPriorityList = {
            "left_to_right2.webm",
            "right_to_left4.webm",
            "left_to_right3.webm",
            "left_to_right5.webm",
            "left_to_right6.webm",
            "left_to_right_to_left7.webm",

    };

    /**
     * Prevents repeated START intents from adding a second overlay window; set only after addView
     * succeeds.
     */
    private boolean mAddedOverlayView = false;



    /**
     * Runs 10 ms after a player setup failure: it releases the renderer, swaps the overlay for a
     * freshly inflated one with the same params, and the new TextureView's
     * onSurfaceTextureAvailable starts a video again. Any exception is swallowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try{

                if (renderer != null) {

                    // The renderer must be null so the next start builds one for the new
                    // SurfaceTexture, since the start methods only create a renderer when none
                    // exists.
                    renderer.release();
                    renderer = null;
                }

                mWindowManager.removeView(mOverlayView);
                mOverlayView = mInflater.inflate(R.layout.main, null);
                textureView = mOverlayView.findViewById(R.id.surface);
                // Inside the anonymous callback, plain this would be the callback, so the outer
                // service is named explicitly.
                textureView.setSurfaceTextureListener(UiGLService.this);
                mWindowManager.addView(mOverlayView, params);
            }
            catch(Exception e){

            }

            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Pet type is read once here for the list, but startVideo reads it again on every clip, so
        // a later change picks the other path while this list stays the same.
        if (SettingsStore.getPetType(this) == PetType.CAT) {
            mPriorityList = new ArrayList<>(Arrays.asList(mCatPriorityList));
        } else if (SettingsStore.getPetType(this) == PetType.DOG) {
            mPriorityList = new ArrayList<>(Arrays.asList(mDogPriorityList));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as the system delivers when restarting a sticky service, stops the
        // service instead of showing the overlay.
        if(intent != null){
            if (intent.getAction().equals(ServiceActions.START)) {
                // Repeated START intents re-post the notification but never add a second overlay.
                if (!mAddedOverlayView) {
                    addOverlayView();
                }
                showForegroundNotification();

            } else if (intent.getAction().equals(ServiceActions.STOP)) {
                stopForeground(true);
                stopSelf();
                return START_STICKY;
            }
        }else {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }


        return START_STICKY;
    }

    private void showForegroundNotification() {
        // With notifications disabled, startForeground is never called and the service runs
        // without a notification.
        if (SettingsStore.isNotificationEnabled(this)) {

            Intent notificationIntent = new Intent(this, VirtualPetsPrankNotificationActivity.class);
            // Both stop extras go to the activity opened when the notification is tapped.
            notificationIntent.putExtra("com.pelrario.snakeprank.service.action.stopPrank", true);
            notificationIntent.putExtra(ServiceActions.STOP, true);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // and refresh its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(notificationIcon())
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent).setContentText(getString(R.string.tap_to_stop)).build();
            // Notification id 999 marks the ongoing notification that stopForeground(true) later
            // removes.
            startForeground(999, notification);
        }
    }

    private int notificationIcon() {
        // Lollipop and later get the dedicated white icon; earlier releases use the launcher icon.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.icon_lollipop : R.mipmap.ic_launcher;
    }

    @Override
    public void onDestroy() {
        try {

            // Pending rebuild messages are dropped first, so the handler cannot re-add an overlay
            // after it is removed below.
            handler.removeCallbacksAndMessages(null);

            if (mWindowManager != null && mOverlayView != null) {
                mWindowManager.removeView(mOverlayView);
                mOverlayView = null;
            }

            if (mMediaPlayer != null) {
                // Clearing the listeners before reset keeps onPrepared or onCompletion from
                // starting another clip on a player being released.
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnCompletionListener(null);
                if (isPrepared) {
                    mMediaPlayer.stop();
                    isPrepared = false;
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            // All releases share one try, so an exception skips the remaining steps, but finally
            // still clears the overlay flag.
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }

        } catch (Exception exception) {

        } finally {

            mAddedOverlayView = false;
        }
        super.onDestroy();
    }

    private void addOverlayView() {

        // Inflated with no parent because the WindowManager becomes the parent through addView.
        mOverlayView = mInflater.inflate(R.layout.main, null);
        textureView = mOverlayView.findViewById(R.id.surface);
        textureView.setSurfaceTextureListener(this);

        // Full-screen, non-focusable and non-touch-modal, so input reaches the apps beneath; the
        // translucent format lets the screen show through transparent pixels.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER;
        // Keeps the overlay in portrait, which the flip matrices' display-metric pivots rely on.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.x = 0;
        params.y = 0;
        try {
            // If addView throws, the flag stays false, so the next START tries again.
            mWindowManager.addView(mOverlayView, params);
            mAddedOverlayView = true;
        } catch (Exception exception) {

        }

    }

    private void startVideo(final SurfaceTexture surfaceTexture) {
        // Nothing plays if the TextureView has no surface or the pet type is neither CAT nor DOG.
        if (textureView.isAvailable()){
            if(SettingsStore.getPetType(this) == PetType.CAT){
                startCatVideo(surfaceTexture);
            }else if(SettingsStore.getPetType(this) == PetType.DOG) {
                startDogVideo(surfaceTexture);
            }
        }
    }

    private void startCatVideo(final SurfaceTexture surfaceTexture) {

        // We create a new VideoRenderer if the old one is null
        if (renderer == null) {
            // One renderer is reused across clips; the surfaceTexture argument only matters when
            // it is first created.
            renderer = new VideoRenderer(this, surfaceTexture, surfaceWidth, surfaceHeight);
        }
        // Creates a new MediaPlayer
        mMediaPlayer = new MediaPlayer();

        // Reset for each clip, so only the matrices chosen in the switch apply.
        videoTransform = null; String currentVideo = null;

        try {

            if (mCurrentVideo == null) {
                // A nanoTime seed gives a different first clip on each run.
                long seed = System.nanoTime();
                Collections.shuffle(mPriorityList, new Random(seed));
                currentVideo = mPriorityList.get(0);
            } else {

                // The two listed clips alternate, and each flag toggles after use, so the flips
                // alternate too. Example: after left_to_right2 the first top_to_bottom gets
                // verticalFlipMatrix(false), a 180° rotation; the next one gets
                // verticalFlipMatrix(true), an upside-down mirror.
                switch (mCurrentVideo) {
                    case "cat_left_to_right2.webm":
                        currentVideo = "cat_top_to_bottom.webm";
                        videoTransform = verticalFlipMatrix(verticalFlipped);
                        verticalFlipped = !verticalFlipped;
                        break;
                    case "cat_top_to_bottom.webm":
                        currentVideo = "cat_left_to_right2.webm";
                        videoTransform = horizontalFlipMatrix(horizontalFlipped);
                        horizontalFlipped = !horizontalFlipped;
                        break;
                    // These cases and default handle names not in mCatPriorityList and lead to a
                    // clip without a transform.
                    case "cat_bottom_to_top.webm":
                        currentVideo = "cat_top_to_bottom.webm";
                        break;
                    case "cat_right_to_left4.webm":
                        currentVideo = "cat_bottom_to_top.webm";
                        break;
                    default:
                        currentVideo = "cat_top_to_bottom.webm";
                        break;

                }

            }
            // Stored before opening the asset, so a failure below still advances the sequence on
            // the next attempt.
            mCurrentVideo = currentVideo;

            // Gets the AssetFileDescriptor of the .webm video
            fileDescriptor = getAssets().openFd(currentVideo);
            isPrepared = false;

            // Sets the data source of the MediaPlayer
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());

            // Renders the video into the texture of the VideoRenderer
            Surface surface = new Surface(renderer.getVideoTexture());
            // The player decodes into the renderer's video texture, not directly into the
            // TextureView's SurfaceTexture.
            mMediaPlayer.setSurface(surface);
            // The player keeps its own reference to the surface, so this one is released now.
            surface.release();

            // Applies the flip transform and starts playback once prepared
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Set only at prepare time, so each clip's flip takes effect when it starts
                    // showing.
                    textureView.setTransform(videoTransform);
                    mp.start();
                    isPrepared = true;
                }
            });

            // Prepares the MediaPlayer Async
            mMediaPlayer.prepareAsync();

            // Sets the size of the video
            renderer.setVideoSize(surfaceWidth, surfaceHeight);

            // Sets an OnCompletionListener that closes the MediaPlayer and the AssetFileDescriptor if the
            // video finished playback. The next video is then started
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("Inside", "onCompleted");
                    if (mp != null) {
                        try {
                            mp.reset();
                            mp.release();
                            // At this point the field still refers to this clip's descriptor,
                            // because the next openFd runs only inside startVideo below.
                            fileDescriptor.close();
                            System.gc();
                        } catch (IOException ex) {

                        }

                    }
                    // Chains clip after clip until a teardown clears this listener.
                    startVideo(surfaceTexture);
                }
            });
            // Success returns here, so the throw at the end is reached only after an IOException
            // such as a missing asset.
            return;
        } catch (IOException e) {

        } catch (IllegalArgumentException exception) {
            // For an IllegalArgumentException the player is released and an overlay rebuild is
            // scheduled 10 ms later; the rebuilt surface restarts playback.
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    fileDescriptor.close();
                    System.gc();
                } catch (IOException ex) {

                }
            }
            handler.sendEmptyMessageDelayed(0, 10);
            return;
        }

        throw new RuntimeException("Could not open input video!:" + currentVideo);
    }


    private void startDogVideo(final SurfaceTexture surfaceTexture) {

        // We create a new VideoRenderer if the old one is null
        if (renderer == null) {
            renderer = new VideoRenderer(this, surfaceTexture, surfaceWidth, surfaceHeight);
        }

        // The dog path uses no transform and leaves videoTransform as it was.
        mMediaPlayer = new MediaPlayer();
        String currentVideo = null;

        try {

            if (mCurrentVideo == null) {
                long seed = System.nanoTime();
                Collections.shuffle(mPriorityList, new Random(seed));
                currentVideo = mPriorityList.get(0);
            } else {

                // Fixed cycle through all six assets, for example left_to_right6 leads to
                // left_to_right_to_left7, which leads back to left_to_right2.
                switch (mCurrentVideo) {
                    case "left_to_right2.webm":
                        currentVideo = "right_to_left4.webm";
                        break;
                    case "right_to_left4.webm":
                        currentVideo = "left_to_right3.webm";
                        break;
                    case "left_to_right3.webm":
                        currentVideo = "left_to_right5.webm";
                        break;
                    case "left_to_right5.webm":
                        currentVideo = "left_to_right6.webm";
                        break;
                    case "left_to_right6.webm":
                        currentVideo = "left_to_right_to_left7.webm";
                        break;
                    case "left_to_right_to_left7.webm":
                        currentVideo = "left_to_right2.webm";
                        break;
                    default:
                        currentVideo = "left_to_right2.webm";
                        break;
                }


            }
            mCurrentVideo = currentVideo;

            // Gets the AssetFileDescriptor of the .webm video
            fileDescriptor = getAssets().openFd(currentVideo);
            isPrepared = false;

            // Sets the data source of the MediaPlayer
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());

            // Renders the video into the texture of the VideoRenderer
            Surface surface = new Surface(renderer.getVideoTexture());
            mMediaPlayer.setSurface(surface);
            // The player keeps its own reference to the surface, so this one is released now.
            surface.release();

            // Starts playback once prepared
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    isPrepared = true;
                }
            });

            // Prepares the MediaPlayer Async
            mMediaPlayer.prepareAsync();

            // Sets the size of the video
            renderer.setVideoSize(surfaceWidth, surfaceHeight);

            // Sets an OnCompletionListener that closes the MediaPlayer and the AssetFileDescriptor if the
            // video finished playback. The next video is then started
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        try {
                            mp.reset();
                            mp.release();
                            fileDescriptor.close();
                            System.gc();
                        } catch (IOException ex) {

                        }

                    }
                    startVideo(surfaceTexture);
                }
            });
        } catch (IOException e) {
            // Unlike the cat path, an IOException is rethrown here directly.
            throw new RuntimeException("Could not open input video!:" + currentVideo);
        } catch (IllegalArgumentException exception) {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    fileDescriptor.close();
                    System.gc();
                } catch (IOException ex) {
                }
            }
            // Same recovery as the cat path: rebuild the overlay after 10 ms.
            handler.sendEmptyMessageDelayed(0, 10);
        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A surface is now ready, so any pending rebuild is cancelled before playback starts.
        handler.removeCallbacksAndMessages(null);
        surfaceWidth = width;
        surfaceHeight = height;
        startVideo(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            if (mMediaPlayer != null) {
                // Same ordered teardown as onDestroy; the renderer is nulled so the next available
                // surface gets a new one, while mCurrentVideo is kept.
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnCompletionListener(null);
                if (isPrepared) {
                    mMediaPlayer.stop();
                    isPrepared = false;
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
            System.gc();

        } catch (Exception exception) {

        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Restarts playback only when a redraw was flagged, then clears the flag.
        if (redrawPending) {
            startVideo(surface);
            redrawPending = false;
        }
    }

    /**
     * Pivots on the screen center from display metrics, using integer division. True gives a
     * left-right mirror; false gives scale(-1,-1), a 180° rotation. Example: on a 1080x1920 screen
     * the pivot is (540,960), so x=0 maps to x=1080.
     */
    private Matrix horizontalFlipMatrix(boolean horizontalFlipped) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Matrix matrix = new Matrix();
        if (horizontalFlipped) {
            matrix.setScale(-1, 1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        } else {
            matrix.setScale(-1, -1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        }
        return matrix;
    }

    /**
     * Same pivot as above; true mirrors top to bottom with scale(1,-1), and false gives the 180°
     * rotation.
     */
    private Matrix verticalFlipMatrix(boolean verticalFlipped) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Matrix matrix = new Matrix();

        if (verticalFlipped) {
            matrix.setScale(1, -1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        } else {
            matrix.setScale(-1, -1, displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        }
        return matrix;
    }

}
