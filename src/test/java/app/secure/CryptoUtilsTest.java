/*
 * Robolectric tests for CryptoUtils' password-based encryption and the device IV that PortalUtils
 * keeps. The first test round-trips a value, then decrypts it by hand with AES-CBC, using the
 * SHA-256 of the password as the key and the stored device IV, which pins down the stored format.
 * The second test checks that a new encryption replaces the stored IV.
 */
package app.secure;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void pinIdIsStoredUnderTheSha256OfThePinWithTheDeviceIv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String stored = CryptoUtils.encryptWithPassword(context, "pin-id-4711", "1234");

        assertEquals("pin-id-4711", CryptoUtils.decryptWithPassword(context, stored, "1234"));

        // The key is the raw 32-byte SHA-256 digest of the password's UTF-8 bytes, and the stored
        // text is URL-safe Base64. Decrypting by hand with these shows that this is what
        // encryptWithPassword produces.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("1234".getBytes(StandardCharsets.UTF_8));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(PortalUtils.getDeviceIv(context)));
        assertEquals("pin-id-4711", new String(aes.doFinal(Base64.decode(stored, Base64.URL_SAFE)), StandardCharsets.UTF_8));
    }

    @Test
    public void aNewEncryptionTakesANewDeviceIv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CryptoUtils.encryptWithPassword(context, "first", "1111");
        // The IV is read right after the first encryption, because the second encryption replaces
        // it.
        byte[] firstIv = PortalUtils.getDeviceIv(context);
        String second = CryptoUtils.encryptWithPassword(context, "second", "2222");

        assertEquals(16, PortalUtils.getDeviceIv(context).length);
        assertEquals(false, java.util.Arrays.equals(firstIv, PortalUtils.getDeviceIv(context)));
        // The newer value decrypts with the IV that is now stored.
        assertEquals("second", CryptoUtils.decryptWithPassword(context, second, "2222"));
    }
}
