/*
 * Robolectric tests for SecureStore's int values and for KsaCache, which keeps its value in the
 * same store under the KSA key. The values survive an overwrite and a close of the store, and are
 * gone after deletion.
 */
package app.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {

    @Test
    public void storesReadsAndDeletesValues() {
        Context context = RuntimeEnvironment.getApplication();
        // A missing key returns the given default.
        assertEquals(7, SecureStore.getInt(context, "missing", 7));
        SecureStore.putInt(context, "count", 3);
        // The second put overwrites the first, so the read returns 4.
        SecureStore.putInt(context, "count", 4);
        assertTrue(SecureStore.hasKey(context, "count"));
        assertEquals(4, SecureStore.getInt(context, "count", 0));
        SecureStore.deleteValue(context, "count");
        assertFalse(SecureStore.hasKey(context, "count"));
    }

    @Test
    public void ksaCacheStartsAtZeroAndKeepsItsValueAcrossReopening() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any set, the cache reports 0 rather than null.
        assertEquals(Integer.valueOf(0), KsaCache.getKsaValue(context));
        KsaCache.setKsaValue(context, 2);
        // The store is closed between the write and the read, and the value KsaCache wrote is then
        // read straight from SecureStore under the KSA key.
        SecureStore.close(context);
        assertEquals(2, SecureStore.getInt(context, "KSA", 0));
    }
}
