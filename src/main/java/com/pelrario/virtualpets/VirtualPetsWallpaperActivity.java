/*
 * Shows the live wallpaper screen. It shows an interstitial ad on entry and again on back when one
 * is loaded, opens the wallpaper settings screen, and sends the user to the system live wallpaper
 * picker.
 */
package com.pelrario.virtualpets;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dexati.adclient.AdManager;
import com.pelrario.virtualpets.service.MyWallpaperService;

import java.io.IOException;

public class VirtualPetsWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_pets_wallpaper);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The interstitial is shown only when already loaded; otherwise the screen opens without
        // one.
        if(AdManager.isInterstitialLoaded(this.getApplication())){
            AdManager.showInterstitial();
        }
    }

    @Override
    public void onBackPressed() {
        if(AdManager.isInterstitialLoaded(this.getApplication())){
            AdManager.showInterstitial();
        }
        // Back always proceeds after any interstitial, so the ad does not block leaving.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Goes to the parent activity declared for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickSettings(View view) {

        Intent lIntent = new Intent(this, WallpaperSettingActivity.class);
        startActivity(lIntent);
    }

    public void onClickEnableWallpaper(View view) {
        WallpaperManager manager = WallpaperManager.getInstance(this);

        try {
            // Resets the current wallpaper before the picker opens. An IOException is only logged,
            // and the picker still opens.
            manager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent;
        // Above API 16 the intent previews MyWallpaperService directly; API 16 and below get the
        // generic live wallpaper chooser.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, MyWallpaperService.class));
        } else {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivity(intent);
    }
}
