/*
 * Reads and writes app settings as typed values in one private SharedPreferences file named by the
 * app_name string resource. Every getter and setter opens that same file, so a value written by a
 * setter is returned by the matching getter under the same key. Setters use commit, which writes
 * synchronously on the calling thread before returning. Getters supply defaults when a key is
 * absent: speed 1, size 2, hissing off, notification on, both snake counts 1, pet CAT.
 */
package com.pelrario.virtualpets.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrario.virtualpets.R;

public class SettingsStore {

    /**
     * Method to get the SPEED config from shared preferences
     *
     * @param context The context is needed to fetch the SharedPreferences object
     * @return configured speed, default 1
     */
    public static int getSpeed(Context context) {
        // The file name comes from a string resource, so changing app_name makes every getter read
        // a different, empty file and return defaults.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("speed", 1);
    }

    /**
     * Method to determine the SIZE of the pets
     *
     * @param context
     * @return Size configured (integer) Default returned is 2
     */
    public static int getSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Default 2 selects the full-height size in Sprite.sizeRect; values other than 0, 1 or 2
        // become medium there.
        return prefs.getInt("size", 2);
    }

    /**
     * Method to determine if the sound of the snakes is enabled or not
     *
     * @param context
     * @return Corresponding boolean value depending if the snakes hiss or not
     */
    public static boolean isHissing(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // SpriteAnimator rechecks this when each delayed hiss message fires, so switching it off
        // also silences hisses already scheduled.
        return prefs.getBoolean("hissing", false);
    }

    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Unlike hissing, this defaults to enabled when the key has never been written.
        return prefs.getBoolean("notification", true);
    }

    public static void setSpeed(Context context, int speed) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // No range check; any int is stored as given.
        editor.putInt("speed", speed);
        // commit blocks until the write finishes; its boolean result is not checked.
        editor.commit();
    }

    public static void setSize(Context context, int size) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("size", size);
        editor.commit();
    }

    public static void setHissing(Context context, boolean hissing) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("hissing", hissing);
        editor.commit();
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("notification", enabled);
        editor.commit();
    }

    public static void setSnakeCount(Context context, int count) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // This key differs from the background count key only by its suffix, so the two counts are
        // stored separately.
        editor.putInt("numberofsnakeinsnackwallpaper", count);
        editor.commit();
    }

    public static int getSnakeCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Returns 1 until setSnakeCount has been called.
        return prefs.getInt("numberofsnakeinsnackwallpaper", 1);
    }

    public static void setSnakeBackgroundCount(Context context, int count) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("numberofsnakeinsnackwallpaperbackground", count);
        editor.commit();
    }

    public static int getSnakeBackgroundCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("numberofsnakeinsnackwallpaperbackground", 1);
    }

    public static void setPetType(Context context, PetType pet) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored as the enum constant name, for example "SNAKE", which getPetType parses back.
        editor.putString("selectedPetType", pet.toString());
        editor.commit();
    }

    public static PetType getPetType(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // An absent key yields "CAT"; an unrecognised stored string also falls back to CAT through
        // parse.
        return PetType.parse(prefs.getString("selectedPetType", PetType.CAT.toString()));
    }
}
