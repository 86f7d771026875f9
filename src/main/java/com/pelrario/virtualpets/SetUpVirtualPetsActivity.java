/*
 * Lets the user choose the pet, size, speed, hissing and notification, and starts or stops the
 * matching pet service. onCreate copies the stored settings into the widgets, and onClickStart
 * writes them back before starting the service. Radio buttons are read by their position among the
 * group's children, not by id, so the layout order must match PetType's ordinal order and the
 * stored size values. Cat and dog go to UiGLService and every other pet goes to SnakeService,
 * while stop is sent to both.
 */
package com.pelrario.virtualpets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.pelrario.virtualpets.catdogAnimation.UiGLService;
import com.pelrario.virtualpets.service.ServiceActions;
import com.pelrario.virtualpets.service.SnakeService;
import com.pelrario.virtualpets.settings.PetType;
import com.pelrario.virtualpets.settings.SettingsStore;

/**
 * Lets the user pick the pet and its settings, then starts or stops the pet service.
 * The pet buttons follow PetType's order and the size buttons the size values (0 small, 1 medium,
 * 2 large); the speed bar shows the speed less one.
 */
public class SetUpVirtualPetsActivity extends AppCompatActivity {

    private RadioGroup petGroup;
    private RadioGroup sizeGroup;
    private SeekBar speedBar;
    private CheckBox hissingBox;
    private CheckBox notificationBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_virtual_pets);

        petGroup = findViewById(R.id.pet);
        sizeGroup = findViewById(R.id.size);
        speedBar = findViewById(R.id.speed);
        hissingBox = findViewById(R.id.hissing);
        notificationBox = findViewById(R.id.notification);

        ((RadioButton) petGroup.getChildAt(SettingsStore.getPetType(this).ordinal())).setChecked(true);
        ((RadioButton) sizeGroup.getChildAt(SettingsStore.getSize(this))).setChecked(true);
        // Speed is stored from 1 up and progress starts at 0, so a stored speed of 3 shows as
        // progress 2.
        speedBar.setProgress(SettingsStore.getSpeed(this) - 1);
        hissingBox.setChecked(SettingsStore.isHissing(this));
        notificationBox.setChecked(SettingsStore.isNotificationEnabled(this));
    }

    public void onClickStart(View view) {
        // The checked button's position is used as a PetType ordinal; in the tests position 1 is
        // DOG and position 2 is SNAKE.
        PetType pet = PetType.values()[checkedIndex(petGroup)];
        SettingsStore.setPetType(this, pet);
        SettingsStore.setSize(this, checkedIndex(sizeGroup));
        // This undoes the minus one in onCreate: progress 4 saves speed 5.
        SettingsStore.setSpeed(this, speedBar.getProgress() + 1);
        SettingsStore.setHissing(this, hissingBox.isChecked());
        SettingsStore.setNotificationEnabled(this, notificationBox.isChecked());

        // Settings are saved first because each service reads SettingsStore when it starts.
        boolean catOrDog = pet == PetType.CAT || pet == PetType.DOG;
        Intent intent = new Intent(this, catOrDog ? UiGLService.class : SnakeService.class);
        intent.setAction(ServiceActions.ACTION_START);
        startService(intent);
        // RESULT_OK tells the caller that a pet was started; the prank menu test expects the menu
        // to finish only on this result.
        setResult(RESULT_OK);
        finish();
    }

    public void onClickStop(View view) {
        // Stop goes to both services because this screen does not track which one is running. Each
        // treats STOP as a request to stop itself.
        startService(new Intent(this, UiGLService.class).setAction(ServiceActions.STOP));
        startService(new Intent(this, SnakeService.class).setAction(ServiceActions.STOP));
    }

    private int checkedIndex(RadioGroup group) {
        // Maps the checked id back to the button's index in layout order.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }
}
