/*
 * Reflects over the static int fields of three R classes. For each one whose type and name the
 * loaded resources define under com.dalritra, it checks that the number matches and maps back to
 * the same type and name. Names the build doesn't define are skipped, so the final count ensures
 * at least one was checked.
 */
package com.dalritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each resource that the hand-written R classes name and the build defines has, in the resource
 * APK Robolectric loads, the number that R gives it (the pins of tools/PinIds.java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {

    @Test
    public void everyPinnedIdNamesTheSameResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int pinned = 0;
        for (Class<?> r : new Class<?>[] {com.dalritra.R.class, com.duowan.vhuya.R.class, duowan.com.sharesdk.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                String typeName = type.getSimpleName();
                // styleable holds attribute arrays and indices, not resource ids.
                if (typeName.equals("styleable")) {
                    continue;
                }
                for (Field f : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                        continue;
                    }
                    int id = f.getInt(null);
                    String where = r.getName() + "." + typeName + "." + f.getName();
                    // All three R classes are looked up in the com.dalritra package, so the
                    // libraries' resources must be merged into the app's.
                    int defined = res.getIdentifier(f.getName(), typeName, "com.dalritra");
                    // Style names use dots where Java fields have underscores; for example, field
                    // Theme_App is looked up as Theme.App.
                    if (defined == 0 && typeName.equals("style")) {
                        defined = res.getIdentifier(f.getName().replace('_', '.'), typeName, "com.dalritra");
                    }
                    if (defined == 0) {
                        continue; // the build doesn't define it
                    }
                    // Compared in hex, the usual form of resource ids, with the field's full name
                    // as the message.
                    assertEquals(where, Integer.toHexString(id), Integer.toHexString(defined));
                    assertEquals(where, typeName + "/" + f.getName(),
                            res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
                    pinned++;
                }
            }
        }
        assertTrue("pinned: " + pinned, pinned > 0);
    }
}
