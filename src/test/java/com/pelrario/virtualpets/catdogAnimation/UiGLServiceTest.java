/*
 * Robolectric tests for the cat and dog overlay service, built on shadowed media players. Before
 * each test every .webm asset is indexed by its offset in the apk, so a player opened from a file
 * descriptor gets that clip's name as its data source. Each MediaPlayer created is added to a
 * list, so player n is the nth clip played. startWithSurface starts the service, gives its
 * TextureView overlay a surface and runs the main looper; complete then fires a player's
 * completion and lets the next clip begin. The tests check single overlay, notification, clip
 * order and transform, rebuilding after a rejected clip, and stop and destroy cleanup.
 */
package com.pelrario.virtualpets.catdogAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.pelrario.virtualpets.R;
import com.pelrario.virtualpets.VirtualPetsPrankNotificationActivity;
import com.pelrario.virtualpets.service.ServiceActions;
import com.pelrario.virtualpets.settings.PetType;
import com.pelrario.virtualpets.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UiGLServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Players in creation order; index n is the nth clip the service played.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Asset start offset in the apk mapped to the clip's file name.
     */
    private final Map<Long, String> clips = new HashMap<>();

    /** Names each clip by its offset in the resource apk; every clip lasts a second. */
    @Before
    public void playClipsFromAssets() throws IOException {
        for (String clip : context.getAssets().list("")) {
            if (clip.endsWith(".webm")) {
                // Clips opened through openFd share one file, so the start offset is what tells
                // them apart.
                clips.put(context.getAssets().openFd(clip).getStartOffset(), clip);
            }
        }
        // The service's file-descriptor data source is turned into the clip name, so clip() can
        // match players to assets.
        DataSource.setFileDescriptorTransform((fd, offset) -> clips.get(offset));
        // A MediaInfo of (1000, 0) also gives a preparation delay of 0, so asynchronous
        // preparation completes on the next looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    public static Intent action(String action) {
        return new Intent().setAction(action);
    }

    /**
     * These are the views the service has added to the shadow window manager, that is, its
     * overlays.
     */
    public static List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns the asset whose data source equals that player's, or null if the player was given
     * none of the indexed clips.
     */
    private String clip(int player) {
        for (String clip : clips.values()) {
            if (DataSource.toDataSource(clip).equals(shadowOf(players.get(player)).getDataSource())) {
                return clip;
            }
        }
        return null;
    }

    /** Starts the pet, hands the overlay its surface and lets the first clip start. */
    private ServiceController<UiGLService> startWithSurface(PetType pet) {
        SettingsStore.setPetType(context, pet);
        // Create, then onStartCommand with a START intent and start id 1.
        ServiceController<UiGLService> controller =
                Robolectric.buildService(UiGLService.class, action(ServiceActions.START)).create().startCommand(0, 1);
        TextureView view = (TextureView) overlays().get(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // Passes the new surface to the service as a 100 by 200 TextureView listener callback.
        controller.get().onSurfaceTextureAvailable(texture, 100, 200);
        // Idling runs the posted work and the preparation, so player 0 is playing when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void complete(int player) {
        // Fires the completion as if the clip ended; the idle lets the service create and start
        // the next player.
        shadowOf(players.get(player)).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void catOverlayShowsOnceNotifiesAndAlternatesItsFlippedClips() {
        ServiceController<UiGLService> controller = startWithSurface(PetType.CAT);
        // A second START leaves one overlay.
        controller.withIntent(action(ServiceActions.START)).startCommand(0, 2);
        assertEquals(1, overlays().size());

        // With notifications on by default, the service runs in the foreground, and the
        // notification's tap opens the prank menu.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.tap_to_stop), shadowOf(notification).getContentText());
        assertEquals(VirtualPetsPrankNotificationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The first cat clip may be either of the two; the check below expects the second player
        // to play the other one.
        String first = clip(0);
        assertTrue(players.get(0).isPlaying());
        complete(0);
        assertEquals(first.equals("cat_top_to_bottom.webm") ? "cat_left_to_right2.webm" : "cat_top_to_bottom.webm", clip(1));
        assertTrue(players.get(1).isPlaying());
        // A transform other than the identity matrix shows that the second clip is drawn flipped.
        assertTrue(!((TextureView) overlays().get(0)).getTransform(null).equals(new Matrix()));
        complete(1);
        // The third player repeats the first clip, so the cat alternates between two clips.
        assertEquals(first, clip(2));
    }

    @Test
    public void dogCyclesItsSixClipsWithoutANotificationWhenOff() {
        // With notifications off, no foreground notification is recorded.
        SettingsStore.setNotificationEnabled(context, false);
        ServiceController<UiGLService> controller = startWithSurface(PetType.DOG);
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());

        // The fixed order of the dog clips; the first clip may be any of them, so the check counts
        // from where it is found.
        List<String> cycle = Arrays.asList("left_to_right2.webm", "right_to_left4.webm", "left_to_right3.webm",
                "left_to_right5.webm", "left_to_right6.webm", "left_to_right_to_left7.webm");
        int start = cycle.indexOf(clip(0));
        // Six completions wrap around once: starting at index 4 the clips go 5, 0, 1, 2, 3 and
        // back to 4.
        for (int i = 1; i <= 6; i++) {
            complete(i - 1);
            assertEquals(cycle.get((start + i) % 6), clip(i));
        }
    }

    @Test
    public void rejectedClipRebuildsTheOverlay() {
        // With no media info, the shadow rejects every data source, so the first clip fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        startWithSurface(PetType.CAT);
        View rejected = overlays().get(0);
        // Running 10 ms of main-looper time lets the service take down the failed overlay and add
        // a new one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals(1, overlays().size());
        // Still one overlay, but a new view replaces the rejected one.
        assertNotSame(rejected, overlays().get(0));
    }

    @Test
    public void stopStopsAndDestroyReleasesOverlayAndPlayer() {
        ServiceController<UiGLService> controller = startWithSurface(PetType.DOG);
        // A STOP intent makes the service stop itself.
        controller.withIntent(action(ServiceActions.STOP)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Destroy removes the overlay and releases the player, which leaves it in the END state.
        controller.destroy();
        assertEquals(0, overlays().size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
