package app.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class EncodingUtils {

    /** URL-safe Base64 without line breaks (the form the portal server reads). */
    public static String encodeUrlBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decodeBase64String(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
