/*
 * Robolectric tests that drive the setup screen through its widgets and check what it saves and
 * starts. Buttons are reached by id or by their position in the layout, where child 6 is start and
 * child 7 is stop. Started services are read in order from the application shadow, and each read
 * takes the next one. Stored settings are written before the activity opens, so onCreate shows
 * them.
 */
package com.pelrario.virtualpets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.pelrario.virtualpets.catdogAnimation.UiGLService;
import com.pelrario.virtualpets.service.ServiceActions;
import com.pelrario.virtualpets.service.SnakeService;
import com.pelrario.virtualpets.settings.PetType;
import com.pelrario.virtualpets.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetUpVirtualPetsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume, so onCreate has already filled
     * the widgets.
     */
    private static Activity open() {
        return Robolectric.buildActivity(SetUpVirtualPetsActivity.class).setup().get();
    }

    /**
     * The index is the view's position in the root layout.
     */
    private static void click(Activity setup, int index) {
        MainActivityTest.child(setup, index).performClick();
    }

    /**
     * Each call takes the next recorded startService intent, or null once none are left.
     */
    private Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void startSavesTheChoicesStartsTheSnakeServiceAndReturnsOk() {
        // The next lines pick the third pet (ordinal 2, SNAKE), the first size (0) and progress 4.
        Activity setup = open();
        ((RadioButton) ((RadioGroup) setup.findViewById(R.id.pet)).getChildAt(2)).performClick();
        ((RadioButton) ((RadioGroup) setup.findViewById(R.id.size)).getChildAt(0)).performClick();
        ((SeekBar) setup.findViewById(R.id.speed)).setProgress(4);
        // A click toggles each box: hissing goes from off to on, and notification, which is on by
        // default, goes to off.
        setup.findViewById(R.id.hissing).performClick();
        setup.findViewById(R.id.notification).performClick();
        click(setup, 6);

        assertEquals(PetType.SNAKE, SettingsStore.getPetType(context));
        assertEquals(0, SettingsStore.getSize(context));
        // Progress 4 plus one is saved as speed 5.
        assertEquals(5, SettingsStore.getSpeed(context));
        assertTrue(SettingsStore.isHissing(context));
        assertTrue(!SettingsStore.isNotificationEnabled(context));
        Intent start = nextService();
        // A snake goes to SnakeService, not UiGLService.
        assertEquals(SnakeService.class.getName(), start.getComponent().getClassName());
        assertEquals(ServiceActions.ACTION_START, start.getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void opensWithTheStoredChoicesAndStartsTheOverlayForADog() {
        // These are written before open() so that onCreate reads them.
        SettingsStore.setPetType(context, PetType.DOG);
        SettingsStore.setSize(context, 1);
        SettingsStore.setSpeed(context, 3);
        SettingsStore.setHissing(context, true);
        Activity setup = open();

        // DOG is ordinal 1, so the second pet button is checked, and size 1 checks the second size
        // button.
        assertTrue(((RadioButton) ((RadioGroup) setup.findViewById(R.id.pet)).getChildAt(1)).isChecked());
        assertTrue(((RadioButton) ((RadioGroup) setup.findViewById(R.id.size)).getChildAt(1)).isChecked());
        // The stored speed 3 shows as progress 2.
        assertEquals(2, ((SeekBar) setup.findViewById(R.id.speed)).getProgress());
        assertTrue(((CheckBox) setup.findViewById(R.id.hissing)).isChecked());
        // Notification was never set here, so this checks its default of on.
        assertTrue(((CheckBox) setup.findViewById(R.id.notification)).isChecked());

        click(setup, 6);
        // A dog is started through UiGLService.
        assertEquals(UiGLService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void stopSendsStopToBothPetServices() {
        Activity setup = open();
        click(setup, 7);

        // The stop intents arrive in the order they were sent: UiGLService, then SnakeService.
        Intent first = nextService();
        Intent second = nextService();
        assertEquals(UiGLService.class.getName(), first.getComponent().getClassName());
        assertEquals(SnakeService.class.getName(), second.getComponent().getClassName());
        assertEquals(ServiceActions.STOP, first.getAction());
        assertEquals(ServiceActions.STOP, second.getAction());
        // Stop leaves the setup screen open, unlike start.
        assertTrue(!setup.isFinishing());
    }
}
