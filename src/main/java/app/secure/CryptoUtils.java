/*
 * Provides static helpers for AES encryption, with RSA wrapping of the AES key material.
 * encryptPayload makes a fresh 256-bit AES key and random 16-byte IV, encrypts the payload, and
 * passes both IV and key through rsaWrap, which reads the public key from the asset "pubkey.txt"
 * via readAssetLines. The password methods derive an AES key from the SHA-256 of the password and
 * share an IV stored through PortalUtils, so decryptWithPassword reads back what
 * encryptWithPassword saved. encryptWith and decryptWith run a caller-initialised Cipher and only
 * handle the URL-safe Base64 step.
 */
package app.secure;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import selronor.randstad.com.selronor.classes.cCryptResult;

public abstract class CryptoUtils {
    /**
     * A new key and IV per call means the same payload encrypts differently each time;
     * payload.getBytes() uses the platform default charset.
     */
    public static cCryptResult encryptPayload(Context context, String payload) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Key & IV
        KeyGenerator aesGen = KeyGenerator.getInstance("AES");
        // Key size in bits; getEncoded() then yields 32 bytes, which is what rsaWrap encrypts into
        // the Key field.
        aesGen.init(256);
        Key aesKey = aesGen.generateKey();
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        random.nextBytes(iv);

        // Encrypt
        Cipher aes = Cipher.getInstance(EncodingUtils.decodeBase64String("QUVTL0NCQy9QS0NTN1BhZGRpbmc="));
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        aes.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
        // Reads the IV back from the initialised cipher so the value wrapped into Salt is the one
        // the cipher actually uses.
        iv = aes.getIV();
        byte[] encrypted = aes.doFinal(payload.getBytes());

        cCryptResult result = new cCryptResult();
        result.Data = EncodingUtils.encodeUrlBase64(encrypted);
        // Salt carries the RSA-wrapped IV and Key the RSA-wrapped AES key; each rsaWrap call
        // re-reads and re-parses the asset.
        result.Salt = EncodingUtils.encodeUrlBase64(rsaWrap(context, iv, KeyPurpose.RSA_LOGIN));
        result.Key = EncodingUtils.encodeUrlBase64(rsaWrap(context, aesKey.getEncoded(), KeyPurpose.RSA_LOGIN));

        return result;
    }

    /**
     * SHA-256 gives 32 bytes, so the password always yields a 256-bit AES key; toDecrypt must be
     * URL-safe Base64 as produced by encryptWithPassword.
     */
    public static String decryptWithPassword(Context context, String toDecrypt, String pwd) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] pwdHash = sha.digest(pwd.getBytes());
        SecretKeySpec secretKey = new SecretKeySpec(pwdHash, 0, pwdHash.length, "AES");
        byte[] iv = PortalUtils.getDeviceIv(context);
        // With no stored IV, sixteen characters are cut from a string made only of '0', at an
        // offset from 0 to 10. For example, offset 7 takes characters 7 to 22. Any offset gives
        // the same sixteen '0' bytes.
        if (iv.length == 0) {
            final String zeros = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
            int offset = randomInRange(0, 10);
            iv = zeros.substring(offset, offset + 16).getBytes();
        }

        Cipher decryptCipher = Cipher.getInstance(EncodingUtils.decodeBase64String("QUVTL0NCQy9QS0NTN1BhZGRpbmc="));
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

        // URL_SAFE matches the alphabet used by encryptWithPassword and encryptWith.
        byte[] decrypted = decryptCipher.doFinal(android.util.Base64.decode(toDecrypt, android.util.Base64.URL_SAFE));
        return new String(decrypted);
    }

    /**
     * The cipher must already be initialised for decryption; doFinal resets it to that state, so
     * the same instance can decrypt again.
     */
    public static String decryptWith(String toDecrypt, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        byte[] decoded = android.util.Base64.decode(toDecrypt, android.util.Base64.URL_SAFE);
        byte[] decrypted = cipher.doFinal(decoded);
        return new String(decrypted);
    }

    public static String encryptWithPassword(Context context, String toEncrypt, String pwd) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] pwdHash = sha.digest(pwd.getBytes());
        SecretKeySpec secretKey = new SecretKeySpec(pwdHash, 0, pwdHash.length, "AES");
        // The stored IV is cleared first; when getDeviceIv then returns an empty array, a random
        // 16-byte IV is created and saved for decryptWithPassword to read.
        PortalUtils.clearDeviceIv(context);
        byte[] iv = PortalUtils.getDeviceIv(context);
        if (iv.length == 0) {
            iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            PortalUtils.saveDeviceIv(context, iv);
        }

        Cipher encryptCipher = Cipher.getInstance(EncodingUtils.decodeBase64String("QUVTL0NCQy9QS0NTN1BhZGRpbmc="));
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

        byte[] encrypted = encryptCipher.doFinal(toEncrypt.getBytes());
        // With URL_SAFE alone, Android's encoder keeps '=' padding and inserts line breaks, which
        // Base64.decode skips when reading it back.
        return android.util.Base64.encodeToString(encrypted, android.util.Base64.URL_SAFE);
    }

    /**
     * The cipher must already be initialised for encryption; the output uses the same URL-safe
     * encoding that decryptWith expects.
     */
    public static String encryptWith(String toEncrypt, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        byte[] encrypted = cipher.doFinal(toEncrypt.getBytes());
        return android.util.Base64.encodeToString(encrypted, android.util.Base64.URL_SAFE);
    }

    /**
     * Concatenates the asset's lines with no separators, dropping any line containing "-----", so
     * a PEM file reduces to its Base64 body. lines is created before open, so an IOException
     * returns what was read so far, or "" if open failed.
     */
    private static String readAssetLines(Context context, String file) {
        InputStream is = null;
        StringBuffer lines = null;

        try {
            AssetManager assMan = context.getAssets();

            lines = new StringBuffer();

            is = assMan.open(file);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            if (is != null) {
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // skip PEM header and footer lines
                    if (!line.contains("-----"))
                        lines.append(line);
                }
            }
        } catch (IOException e) {

        } finally {
            try {
                // If open threw, is is still null; the NullPointerException from close is absorbed
                // by the Throwable catch.
                is.close();
            } catch (Throwable ignore) {

            }
        }

        return lines.toString();
    }

    /**
     * Both bounds are inclusive: randomInRange(0, 10) draws from 11 values, 0 through 10. If max
     * is less than min, the bound passed to nextInt is not positive and it throws.
     */
    public static int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Only RSA_LOGIN loads a key. Any other purpose leaves pubKeyStr empty, and that cannot be
     * parsed into an RSA public key.
     */
    public static byte[] rsaWrap(Context context, byte[] data, KeyPurpose keyPurpose) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String pubKeyStr = "";
        switch (keyPurpose) { // NOSONAR
            case RSA_LOGIN:
                pubKeyStr = readAssetLines(context, "pubkey.txt");
                break;
        }

        // Decoded with the standard Base64 alphabet, unlike the URL-safe encoding used for
        // payloads.
        byte[] decodedPubKey = android.util.Base64.decode(pubKeyStr, android.util.Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedPubKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
        // PKCS#1 padding limits input to the modulus size in bytes minus 11. For example, a
        // 2048-bit key accepts up to 245 bytes, enough for the 32-byte AES key or the 16-byte IV.
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(data);
    }
}
