/*
 * Starts the overlay service through Robolectric with a chosen pet type and hissing turned on,
 * then inspects the views returned by overlays(). The snake test checks several things. A second
 * START still leaves one overlay, and its window flags let touches and focus pass through.
 * Repeated draws show the pet's loop colour. The hiss player starts only after a second of looper
 * time and ends up released after STOP and destroy. The fish test checks that no player is ever
 * created. The Before hook gives every media source a duration and records each created
 * MediaPlayer in players, which the tests count.
 */
package com.pelrario.virtualpets.service;

import static com.pelrario.virtualpets.catdogAnimation.UiGLServiceTest.action;
import static com.pelrario.virtualpets.catdogAnimation.UiGLServiceTest.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.pelrario.virtualpets.settings.PetType;
import com.pelrario.virtualpets.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnakeServiceTest {

    /** The loop rows' colours in the placeholder sheets. */
    static final int SNAKE = Color.rgb(0, 160, 0);
    /**
     * Color.rgb sets alpha to 255, and shows compares whole ARGB values exactly, so only fully
     * opaque pixels of exactly this colour match.
     */
    static final int FISH = Color.rgb(255, 140, 0);

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void hissIsPlayable() {
        // Every data source reports a 500 ms duration with no preparation delay; the create
        // listener collects every player the service makes during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Reads every pixel into one array of width times height entries and returns on the first
     * exact match; a bitmap with no matching pixel gives false.
     */
    public static boolean shows(Bitmap bitmap, int colour) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel == colour) {
                return true;
            }
        }
        return false;
    }

    /** Draws the overlay, at the size the window gave it, frame after frame until a frame shows the colour. */
    private static boolean drawsColour(View overlay, int colour) {
        // Runs pending main-looper work before the overlay's width and height are read;
        // createBitmap throws if either is still zero.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        // Gives the animation up to 100 draws to reach a frame with the colour; the bitmap is
        // cleared each time, so only the current draw counts.
        for (int frame = 0; frame < 100; frame++) {
            bitmap.eraseColor(Color.TRANSPARENT);
            overlay.draw(new Canvas(bitmap));
            if (shows(bitmap, colour)) {
                return true;
            }
        }
        return false;
    }

    private ServiceController<SnakeService> start(PetType pet) {
        SettingsStore.setPetType(context, pet);
        SettingsStore.setHissing(context, true);
        // The first start command uses flags 0 and start id 1; the tests then send later commands
        // with start ids 2 and 3 through the same controller.
        return Robolectric.buildService(SnakeService.class, action(ServiceActions.START)).create().startCommand(0, 1);
    }

    @Test
    public void snakeOverlayShowsOnceDrawsSnakesHissesAndStops() {
        ServiceController<SnakeService> controller = start(PetType.SNAKE);
        // A second START to the already running service must not add a second overlay window.
        controller.withIntent(action(ServiceActions.START)).startCommand(0, 2);
        assertEquals(1, overlays().size());
        int flags = ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).flags;
        int passThrough = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Masking keeps the check true whatever other flags are set, as long as both pass-through
        // flags are present.
        assertEquals(passThrough, flags & passThrough);

        assertTrue(drawsColour(overlays().get(0), SNAKE));
        assertEquals(1, players.size());
        // The player exists but is not yet playing right after the start; after one second of
        // looper time it must be playing.
        assertTrue(!players.get(0).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(players.get(0).isPlaying());

        controller.withIntent(action(ServiceActions.STOP)).startCommand(0, 3);
        // STOP must make the service stop itself; destroy is then driven by the controller, after
        // which the overlay list must be empty.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, overlays().size());
        // The END state means the player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void fishOverlayDrawsFishAndNeverHisses() {
        start(PetType.FISH);
        assertTrue(drawsColour(overlays().get(0), FISH));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Zero means no MediaPlayer was even constructed for the fish, not merely that one stayed
        // silent.
        assertEquals(0, players.size());
    }
}
