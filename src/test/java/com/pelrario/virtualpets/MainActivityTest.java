package com.pelrario.virtualpets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: its launch intent opens MainActivity, whose button opens the prank menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The first child of the screen's layout, in the order the layout gives. */
    static View child(Activity activity, int index) {
        // Goes by position, so reordering the layout changes which view the tests click.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void launcherOpensMainActivityWhoseButtonOpensThePrankMenu() {
        // Checks that the manifest's launcher entry points at MainActivity, not just that
        // MainActivity works.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelrario.virtualpets");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Child 0 of the layout is the prank menu button.
        child(main, 0).performClick();

        assertEquals(VirtualPetsPrankNotificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
