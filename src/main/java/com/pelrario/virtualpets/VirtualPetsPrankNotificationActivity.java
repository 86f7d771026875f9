/*
 * Acts as a hub screen. On creation it sets up the toolbar and restarts whichever pet service is
 * already running. It also fills the bottom layout with promo entries built from parallel arrays.
 * Its buttons open the setup screen (started for result 500, which closes this screen on success)
 * or the wallpaper screen. Back shows an exit ad when one is available, and the toolbar home item
 * opens MainActivity and finishes this screen.
 */
package com.pelrario.virtualpets;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.PromoAds;
import com.pelrario.virtualpets.catdogAnimation.UiGLService;
import com.pelrario.virtualpets.service.ServiceActions;
import com.pelrario.virtualpets.service.SnakeService;

public class VirtualPetsPrankNotificationActivity extends AppCompatActivity {
    /**
     * These arrays and appImages in onCreate are parallel, ten entries each. Index i in every
     * array describes the same promoted app, so an entry must be added, removed or moved at the
     * same index in all four.
     */
    private static String[] appKeys = { "babyinphone", "parrotinphone", "santainphone", "sharkprank", "skeletonprank", "callerlocation", "cutpaste", "babydrinkmilk", "dragonprank", "elephantprank"  };
    private static String[] appTitles  = { "Baby in Phone", "Parrot in Phone", "Santa in Phone", "Shark in Phone", "Skeleton in Phone", "Caller Location", "Cut Paste Photos", "Baby Drink Milk", "Dragon in Phone", "Elephant in Phone"  };
    private static String[] appPackages  = {
            "com.pelrario.babyinphone",  // baby in phone
            "com.pelrario.parrotinphone", // parrot in
            "com.pelrario.santainphone", // santa in phone
            "com.pelrario.sharkinphone", // shark in
            "com.pelrario.skeletoninphone", // skeleton in phone.
            "com.mah.calldetailscreen", // call location
            "com.km.cutpaste.util",
            "com.pelrario.babybottledrinkingmilkprank",
            "com.mah.dragoninphone",
            "com.pelrario.elephantinphone"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_pets_prank_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Called directly from onCreate with the button view, which the method never reads. It
        // only relaunches a service that is already running and never starts one from scratch.
        restartRunningPetService(findViewById(R.id.startSnakeAnnimationButton));

        final LinearLayout adviewBottom = findViewById(R.id.adViewBottom);
        Integer[] appImages  = {
                R.drawable.babyinphone,
                R.drawable.parrotinphone,
                R.drawable.santainphone,
                R.drawable.sharkprank,
                R.drawable.skeletonprank,
                R.drawable.callerlocation,
                R.drawable.cutpaste,
                R.drawable.babydrinkmilk,
                R.drawable.dragonprank,
                R.drawable.elephantprank
        };

        // PromoAds receives the key, title, package and image arrays together, so they must stay
        // the same length and order.
        PromoAds.show(this.getApplication(), adviewBottom ,6 , appKeys, appTitles, appPackages, appImages);
    }

    @Override
    public void onBackPressed() {
        // When an exit ad is available it replaces the default back handling, so this screen is
        // not finished here.
        if(AdManager.hasExitAd(this.getApplication())){
            AdManager.showExitAd(this);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Restarts whichever pet service is already running.
     */
    public void restartRunningPetService(View view) {
        // UiGLService is checked first, so if both services are running only UiGLService is
        // restarted. If neither is running, nothing happens.
        if (isServiceRunning(UiGLService.class)) {
            launchPetService(true);
        } else if (isServiceRunning(SnakeService.class)) {
            launchPetService(false);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Home opens MainActivity explicitly rather than navigating up, and finish removes
                // this screen from the back stack.
                Intent lIntent = new Intent(this, MainActivity.class);
                startActivity(lIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 400 is acted on only on API 23 and above, where
            // Settings.canDrawOverlays exists. The setup screen opens only if overlay drawing is
            // allowed; otherwise the result is ignored.
            case 400:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        Intent lIntent = new Intent(this, SetUpVirtualPetsActivity.class);
                        startActivity(lIntent);
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void startStopVirtualPets(View view) {
        Intent lIntent = new Intent(this, SetUpVirtualPetsActivity.class);
        // Request code 500 must match the check in onActivityResult.
        startActivityForResult(lIntent, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 500 closes this screen; a cancelled setup leaves it open.
        if (resultCode == RESULT_OK && requestCode == 500) {
            finish();
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list. Each running service is matched by its fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }


    /**
     * Both branches send ACTION_START and differ only in the target service class.
     */
    private void launchPetService(boolean isUIGLService) {
        if (isUIGLService) {
            Intent intent = new Intent(this, UiGLService.class);
            intent.setAction(ServiceActions.ACTION_START);
            startService(intent);
        } else {
            Intent intent = new Intent(this, SnakeService.class);
            intent.setAction(ServiceActions.ACTION_START);
            startService(intent);
        }
    }

    /**
     * Opens the wallpaper screen without finishing this one.
     */
    public void startVirtualPetsWallpaper(View view) {
        Intent lIntent = new Intent(this, VirtualPetsWallpaperActivity.class);
        startActivity(lIntent);
    }
}
