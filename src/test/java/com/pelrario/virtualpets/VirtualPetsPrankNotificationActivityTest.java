/*
 * Robolectric tests for the prank menu: its toolbar and promo strip, restarting whichever pet
 * service is running, and where each button, result and navigation leads. Running services are
 * faked by giving the ActivityManager shadow a list of components before the activity opens. Its
 * buttons are reached by id or by layout position, and started activities and services are read
 * from the shadows in order. Results and permission callbacks are fed in directly to check that
 * setup opens or the menu closes only when they allow it.
 */
package com.pelrario.virtualpets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.pelrario.virtualpets.catdogAnimation.UiGLService;
import com.pelrario.virtualpets.service.ServiceActions;
import com.pelrario.virtualpets.service.SnakeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualPetsPrankNotificationActivityTest {

    /**
     * setup() runs onCreate, so any service restart happens before the test reads the started
     * services.
     */
    private static ActivityController<VirtualPetsPrankNotificationActivity> open() {
        return Robolectric.buildActivity(VirtualPetsPrankNotificationActivity.class).setup();
    }

    /**
     * Replaces the shadow's running-service list with one entry for each class, in the order
     * given.
     */
    private static void runningServices(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
            infos.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void opensWithToolbarPromoStripAndNoServiceToRestart() {
        AppCompatActivity menu = open().get();

        ActionBar bar = menu.getSupportActionBar();
        assertEquals("Virtual Pets", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ViewGroup strip = menu.findViewById(R.id.adViewBottom);
        // The bottom strip holds six promo views, and the first one is described as "Baby in
        // Phone".
        assertEquals(6, strip.getChildCount());
        assertEquals("Baby in Phone", strip.getChildAt(0).getContentDescription());
        // With no running services, opening the menu starts nothing.
        assertEquals(null, nextService());
    }

    @Test
    public void restartsTheRunningPetServiceUiGLServiceFirst() {
        // Both services are listed, yet only UiGLService is restarted; the null check after it
        // confirms no second start.
        runningServices(SnakeService.class, UiGLService.class);
        open();
        Intent restart = nextService();
        assertEquals(UiGLService.class.getName(), restart.getComponent().getClassName());
        assertEquals(ServiceActions.ACTION_START, restart.getAction());
        assertEquals(null, nextService());

        // The new list replaces the old one, so only SnakeService counts as running for the second
        // menu.
        runningServices(SnakeService.class);
        open();
        assertEquals(SnakeService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void setUpButtonOpensSetupForResultAndClosesOnlyOnOk() {
        Activity menu = open().get();
        menu.findViewById(R.id.startSnakeAnnimationButton).performClick();

        ShadowActivity.IntentForResult setup = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(SetUpVirtualPetsActivity.class.getName(), setup.intent.getComponent().getClassName());
        // The setup screen is opened for a result with request code 500.
        assertEquals(500, setup.requestCode);
        // A cancelled result leaves the menu open, and only RESULT_OK finishes it.
        shadowOf(menu).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!menu.isFinishing());
        shadowOf(menu).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void wallpaperButtonOpensTheWallpaperScreen() {
        Activity menu = open().get();
        // Child 2 of the root layout is the wallpaper button.
        MainActivityTest.child(menu, 2).performClick();
        assertEquals(VirtualPetsWallpaperActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upOpensMainAndBackCloses() {
        Activity menu = open().get();
        // android.R.id.home is the toolbar's up item; it opens MainActivity and finishes the menu.
        menu.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        Activity other = open().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void overlayPermissionResultOpensSetupOnlyWhenOverlaysAreAllowed() {
        Activity menu = open().get();
        // Code 400 with empty arrays: setup opens only if overlays are allowed, which the shadow
        // reports as false until set.
        menu.onRequestPermissionsResult(400, new String[0], new int[0]);
        assertEquals(null, shadowOf(menu).getNextStartedActivity());

        // Once overlays are allowed, the same callback opens the setup screen.
        ShadowSettings.setCanDrawOverlays(true);
        menu.onRequestPermissionsResult(400, new String[0], new int[0]);
        assertEquals(SetUpVirtualPetsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
