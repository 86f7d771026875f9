/*
 * Launcher screen whose only action starts the prank menu activity. openPrankMenu takes a View,
 * which is the signature an XML onClick handler needs.
 */
package com.pelrario.virtualpets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen: one button that opens the prank menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void openPrankMenu(View view) {
        Intent lIntent = new Intent(this, VirtualPetsPrankNotificationActivity.class);
        startActivity(lIntent);
    }
}
