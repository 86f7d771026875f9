/*
 * Robolectric test for the wallpaper choice screen. Each choice is read by the resource id of the
 * image shown, which is the selected or normal button image. Clicking one image selects it and
 * resets the other, and child 3 of the root layout saves the choice and closes the screen.
 */
package com.pelrario.virtualpets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.pelrario.virtualpets.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingActivityTest {

    /**
     * Returns the drawable resource id the shadow recorded for the ImageView's current image.
     */
    private static int shown(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredChoiceAndSavesTheNewOne() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored count of 2 is the fish choice, and it is written before the screen opens so
        // onCreate shows fish as selected.
        SettingsStore.setSnakeCount(context, 2);
        Activity screen = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
        assertEquals(R.drawable.btn_snake_normal, shown(screen, R.id.imageview_snakewallpaper));
        assertEquals(R.drawable.btn_fish_selected, shown(screen, R.id.imageview_fishwallpaper));

        // Each click marks one image as selected and the other as normal.
        screen.findViewById(R.id.imageview_snakewallpaper).performClick();
        assertEquals(R.drawable.btn_snake_selected, shown(screen, R.id.imageview_snakewallpaper));
        assertEquals(R.drawable.btn_fish_normal, shown(screen, R.id.imageview_fishwallpaper));
        screen.findViewById(R.id.imageview_fishwallpaper).performClick();
        assertEquals(R.drawable.btn_snake_normal, shown(screen, R.id.imageview_snakewallpaper));
        assertEquals(R.drawable.btn_fish_selected, shown(screen, R.id.imageview_fishwallpaper));
        // Child 3 of the root layout saves the choice and closes the screen.
        MainActivityTest.child(screen, 3).performClick();

        assertEquals(2, SettingsStore.getSnakeCount(context));
        // The one fish choice sets both the sprite count and the background count to 2.
        assertEquals(2, SettingsStore.getSnakeBackgroundCount(context));
        assertTrue(screen.isFinishing());
    }
}
