/*
 * Lets the user choose between two wallpapers, snake (1) and fish (2). The starting choice comes
 * from SettingsStore.getSnakeCount, is kept in selectedWallpaper while the user taps, and is
 * written back when Save is pressed, which also finishes the screen. A banner AdView is loaded in
 * onCreate and is paused, resumed and destroyed along with the activity.
 */
package com.pelrario.virtualpets;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrario.virtualpets.settings.SettingsStore;

public class WallpaperSettingActivity extends AppCompatActivity {

    /**
     * Holds 1 or 2 after a tap. On open it holds whatever getSnakeCount returned, which may be
     * neither value.
     */
    private int selectedWallpaper;
    private ImageView snakeImageView;
    private ImageView fishImageView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        snakeImageView = findViewById(R.id.imageview_snakewallpaper);
        fishImageView = findViewById(R.id.imageview_fishwallpaper);

        // Must run after both image views are found, because selectWallpaper sets their images.
        selectWallpaper(SettingsStore.getSnakeCount(this));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves exactly like the back button.
                this.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickSnakeWallpaper(View view) {

        selectWallpaper(1);
    }

    public void onClickFishWallpaper(View view) {

        selectWallpaper(2);
    }

    // 1 = snake, 2 = fish
    private void selectWallpaper(int wallpaperIndex) {

        selectedWallpaper = wallpaperIndex;
        // Both images are reset first so that at most one shows as selected. Any value other than
        // 1 or 2 leaves both in their normal state.
        snakeImageView.setImageResource(R.drawable.btn_snake_normal);
        fishImageView.setImageResource(R.drawable.btn_fish_normal);

        switch (wallpaperIndex) {

            case 1:
                snakeImageView.setImageResource(R.drawable.btn_snake_selected);
                break;

            case 2:
                fishImageView.setImageResource(R.drawable.btn_fish_selected);
                break;
        }
    }

    public void OnClickSave(View view) {

        // The background count is written only for 1 or 2, while setSnakeCount below writes
        // selectedWallpaper whatever it holds. For example, choosing fish writes 2 to both
        // settings.
        if (selectedWallpaper == 1) {
            SettingsStore.setSnakeBackgroundCount(this, 1);
        } else if (selectedWallpaper == 2) {
            SettingsStore.setSnakeBackgroundCount(this, 2);
        }

        SettingsStore.setSnakeCount(this, selectedWallpaper);
        finish();
    }

    @Override
    public void onPause() {
        // The view lookup may find nothing, so each lifecycle call is guarded against null.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            // The ad is destroyed before super.onDestroy tears down the activity.
            adView.destroy();
        }
        super.onDestroy();
    }
}
