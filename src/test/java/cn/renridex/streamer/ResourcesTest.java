/*
 * Checks that the hand-written R agrees with the resources the build produced. Reflection visits
 * every int field of every nested R class except styleable. Each field's name and type are looked
 * up among the built resources. Where a match exists, the ids must be equal and the id must
 * resolve back to the same name. At least one field must match, and app_name must read "Streamer".
 */
package cn.renridex.streamer;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each resource that aapt built under a name of the hand-written R has R's id. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void givenIdsResolveToResourcesOfTheSameName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int resolved = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            // styleable holds attribute arrays and index positions, not resource ids.
            if (typeName.equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                // Skips fields that are not ints, such as int[].
                if (f.getType() != int.class) continue;
                int id = f.getInt(null);
                // Style fields use underscores where the resource name has dots, so Theme_App is
                // looked up as Theme.App.
                String name = typeName.equals("style") ? f.getName().replace('_', '.') : f.getName();
                int built = res.getIdentifier(name, typeName, "cn.renridex.streamer");
                if (built == 0) continue; // not built yet
                assertEquals(typeName + "." + f.getName(), built, id);
                assertEquals(name, res.getResourceEntryName(id));
                resolved++;
            }
        }
        // Without this check the test would pass even if no resource had been built at all.
        assertTrue(resolved > 0);
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Streamer", c.getString(R.string.app_name));
    }
}
