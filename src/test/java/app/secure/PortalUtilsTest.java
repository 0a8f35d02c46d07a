/*
 * Robolectric tests for PortalUtils' request envelope and for its handling of login answers.
 * decryptEnvelope does the server side of buildEncodedParams, so the first test can read the JSON
 * the app would send. The second test feeds login JSON to applyLoginData, then checks the shared
 * ThisApplication.sessionManager and the login type, which later saves and clears change.
 */
package app.secure;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import selronor.randstad.com.selronor.classes.cPortLoginRequestData;
import selronor.randstad.com.selronor.global.ThisApplication;

@RunWith(RobolectricTestRunner.class)
public class PortalUtilsTest {

    /** What the portal server does with a request: RSA-unwrap key and IV with its private key, then AES-decrypt. */
    private static String decryptEnvelope(String envelope) throws Exception {
        // The PEM armour lines and all whitespace are stripped, leaving plain Base64 of a PKCS#8
        // key.
        String pem = new String(Files.readAllBytes(Paths.get("stubs/portalserver/private_key.pem")), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(pem)));
        JsonObject json = JsonParser.parseString(envelope).getAsJsonObject();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        // One RSA cipher decrypts both fields in turn: Key holds the AES key and Salt holds the
        // IV, both in URL-safe Base64.
        byte[] aesKey = rsa.doFinal(Base64.decode(json.get("Key").getAsString(), Base64.URL_SAFE));
        byte[] iv = rsa.doFinal(Base64.decode(json.get("Salt").getAsString(), Base64.URL_SAFE));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        // The Data field is AES-CBC with PKCS5 padding over the UTF-8 JSON of the request.
        return new String(aes.doFinal(Base64.decode(json.get("Data").getAsString(), Base64.URL_SAFE)), StandardCharsets.UTF_8);
    }

    @Test
    public void encodedParamsCarryTheRequestFieldsForTheServersPrivateKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        cPortLoginRequestData request = new cPortLoginRequestData(context);
        request.tp = 1;
        request.UserName = "kunde";
        // The non-ASCII letters check that the password survives the encoding as UTF-8.
        request.Password = "Geheim äöü";

        String envelope = PortalUtils.buildEncodedParams(context, request);

        // The regex pulls the Data value out of the raw envelope text. It must hold no '+', '/' or
        // newline, which means URL-safe Base64 with no line wrapping.
        String data = envelope.replaceAll(".*\"Data\":\"([^\"]*)\".*", "$1");
        assertEquals(false, data.contains("+") || data.contains("/") || data.contains("\n"));
        JsonObject sent = JsonParser.parseString(decryptEnvelope(envelope)).getAsJsonObject();
        assertEquals(1, sent.get("tp").getAsInt());
        assertEquals("kunde", sent.get("UserName").getAsString());
        assertEquals("Geheim äöü", sent.get("Password").getAsString());
        // The test never sets BuildNr or CultureCode, so they come from the request built with the
        // context or from the encoding.
        assertEquals("1290", sent.get("BuildNr").getAsString());
        assertEquals("de-DE", sent.get("CultureCode").getAsString());
    }

    @Test
    public void loginDataStartsTheTreeWhereTheServerSaysAndDecidesTheNextLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppState sm = ThisApplication.sessionManager;
        // With an empty KundenID, the navigation points at the branch: tree level -1, the branch
        // id as the selected id, and userType 0.
        PortalUtils.applyLoginData(context, new JSONObject("{\"SessionID\":\"s-1\",\"VollerName\":\"Anna Berger\",\"UserTyp\":0,"
                + "\"SelectedNavigation\":{\"NiederID\":\"nl-muc\",\"Niederlassung\":\"München\",\"KundenID\":\"\"}}"), true);

        assertEquals("s-1", sm.getSessionId());
        assertEquals("s-1", sm.getCachedId());
        assertEquals(-1, sm.treeLevel);
        assertEquals("nl-muc", sm.treeSelectedId);
        assertEquals("nl-muc", sm.branchId);
        assertEquals("", sm.customerId);
        assertEquals(0, sm.userType);
        // With nothing saved for a quick login the type is 0; a saved PIN id makes it 2, as
        // checked further down.
        assertEquals(0, PortalUtils.getLoginType(context));

        // A non-empty KundenID moves the tree down to level 0 on that customer and sets userType
        // to 1.
        PortalUtils.applyLoginData(context, new JSONObject("{\"SessionID\":\"s-2\",\"SelectedNavigation\":"
                + "{\"NiederID\":\"nl-muc\",\"KundenID\":\"kd-100\",\"KundenName\":\"Müller\"}}"), true);
        assertEquals(0, sm.treeLevel);
        assertEquals("kd-100", sm.treeSelectedId);
        assertEquals("kd-100", sm.customerId);
        assertEquals(1, sm.userType);

        PortalUtils.savePinId(context, "stored");
        assertEquals(2, PortalUtils.getLoginType(context));
        // Both clears run here, in this order, before the checks that follow.
        PortalUtils.clearSession(context);
        PortalUtils.clearLoginData(context);
        assertEquals(0, PortalUtils.getLoginType(context));
        assertEquals("s-2", sm.getSessionId()); // the profile logout drops only the quick login
    }
}
