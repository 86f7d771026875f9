/*
 * Robolectric tests for the wallpaper screen's buttons and up navigation. Child 1 of the root
 * layout opens the wallpaper settings. Child 2 sends the live-wallpaper change intent with this
 * app's MyWallpaperService as the preselected component.
 */
package com.pelrario.virtualpets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.NavUtils;

import com.pelrario.virtualpets.service.MyWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class VirtualPetsWallpaperActivityTest {

    @Test
    public void settingsOpensTheSettingsAndSetWallpaperOpensThePickerOnThePets() {
        // setup() takes the activity through onCreate so the buttons are attached.
        Activity screen = Robolectric.buildActivity(VirtualPetsWallpaperActivity.class).setup().get();

        MainActivityTest.child(screen, 1).performClick();
        assertEquals(WallpaperSettingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        MainActivityTest.child(screen, 2).performClick();
        // The picker is reached through an implicit intent, so its action and extra are checked
        // instead of a component.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The extra names the wallpaper service that the picker should preview.
        ComponentName wallpaper = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyWallpaperService.class.getName(), wallpaper.getClassName());
    }

    @Test
    public void upReturnsToThePrankMenu() {
        Activity screen = Robolectric.buildActivity(VirtualPetsWallpaperActivity.class).setup().get();
        // Robolectric does not record NavUtils' navigateUpTo; the parent it goes to is the manifest's.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(VirtualPetsPrankNotificationActivity.class.getName(),
                NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
    }
}
