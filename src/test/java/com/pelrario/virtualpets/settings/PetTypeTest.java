/*
 * Checks two fallbacks to CAT: PetType.parse maps an exact constant name to that constant and an
 * unknown or null name to CAT, and SettingsStore.getPetType returns CAT both with nothing stored
 * and with an unrecognised stored string.
 */
package com.pelrario.virtualpets.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelrario.virtualpets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PetTypeTest {

    @Test
    public void anUnknownOrMissingNameReadsAsCat() {
        assertEquals(PetType.FISH, PetType.parse("FISH"));
        assertEquals(PetType.CAT, PetType.parse("HAMSTER"));
        assertEquals(PetType.CAT, PetType.parse(null));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(PetType.CAT, SettingsStore.getPetType(context));
        // Writes straight into the preferences file named after app_name under the key
        // selectedPetType, bypassing SettingsStore, to store a value no pet type matches.
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putString("selectedPetType", "hamster").commit();
        assertEquals(PetType.CAT, SettingsStore.getPetType(context));
    }
}
