package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;

import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ResponseCallback;
import selronor.randstad.com.selronor.classes.CFileUploadInfo;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cCryptResult;
import selronor.randstad.com.selronor.global.ThisApplication;

/** The portal transport (requests, responses) and what the app keeps of a login. */
public abstract class PortalUtils {

    public interface TokenCallback {
        void onTokenReceived(String token);
    }

    private static final String PREFS = "randstad.randstadtportal";
    /**
     * A cached pool gives each request its own thread with no upper limit, so responses may arrive
     * in a different order than the requests were sent.
     */
    private static final ExecutorService network = Executors.newCachedThreadPool();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putPref(Context context, String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the preferences are on
        // disk.
        prefs(context).edit().putString(key, value).commit();
    }

    private static void removePref(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    //region Requests

    /** The request object's public fields as JSON, encrypted by CryptoUtils: {"Key":…,"Salt":…,"Data":…}. */
    public static String buildEncodedParams(Context context, Object request) {
        try {
            cCryptResult result = CryptoUtils.encryptPayload(context, new Gson().toJson(request));
            return new Gson().toJson(result);
        } catch (Exception e) {
            // Any encryption or serialisation failure reaches the caller as an unchecked
            // exception; nothing is sent.
            throw new IllegalStateException("request encryption failed", e);
        }
    }

    /** POST PostData=&lt;encoded&gt; as a form to the base URL + path. */
    public static void postForm(Context context, String path, String encoded, ResponseCallback callback) {
        byte[] body;
        try {
            // Encoding the value escapes the '+', '/' and '=' that can occur in the encrypted
            // payload, so the form parser reads them back unchanged. The charset-name overload
            // declares UnsupportedEncodingException, which is an IOException.
            body = ("PostData=" + URLEncoder.encode(encoded, "UTF-8")).getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        send(path, "application/x-www-form-urlencoded; charset=UTF-8", body, callback);
    }

    public static void postRequest(Context context, String path, String body, ResponseCallback callback) {
        send(path, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), callback);
    }

    /** multipart/form-data: one text part per field, one part "File" per file. */
    public static void uploadMultipart(Context context, String path, Map<String, String> fields, List<CFileUploadInfo> files, ResponseCallback callback) {
        // The random, dash-free suffix makes it unlikely that the boundary string occurs inside a
        // field value or file.
        String boundary = "----MeinRandstad" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(field.getValue().getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            for (CFileUploadInfo file : files) {
                String name = file.FileName;
                // The extension is added unless the name already ends with it: "cv" with ".pdf"
                // becomes "cv.pdf". The check is case-sensitive, so "CV.PDF" becomes "CV.PDF.pdf".
                if (file.FileExt != null && !name.endsWith(file.FileExt)) name += file.FileExt;
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"File\"; filename=\"" + name + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(file.Data);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter has a trailing "--"; without it the server cannot tell where
            // the last part ends.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        send(path, "multipart/form-data; boundary=" + boundary, out.toByteArray(), callback);
    }

    /** Sends on a background thread; the callback gets the response on the main thread (Code -1 when nothing usable came back). */
    private static void send(final String path, final String contentType, final byte[] body, final ResponseCallback callback) {
        // The base URL is read on the calling thread, so an environment switch after this call
        // does not redirect this request.
        final String url = ThisApplication.sessionManager.getBaseUrl() + path;
        network.execute(new Runnable() {
            @Override
            public void run() {
                final DefaultResponseObj response = new DefaultResponseObj();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 15 s to connect and 60 s between reads of the response.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(60000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(body);
                    }
                    int status = connection.getResponseCode();
                    response.HttpStatusCode = String.valueOf(status);
                    // From status 400 on, the body comes from the error stream, which can be null.
                    // readAll then returns "", JSONObject rejects it, and the catch block handles
                    // it.
                    InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    JSONObject json = new JSONObject(readAll(is));
                    // A body without an int "Code" counts as unusable like a network failure.
                    // HttpStatusCode set above stays in the response.
                    response.Code = json.getInt("Code");
                    response.ErrorText = json.optString("ErrorText", "");
                    response.Obj = json.optJSONObject("Obj");
                } catch (Exception e) {
                    // A fresh response object supplies the default Code and ErrorText, so every
                    // failure reports the same values.
                    DefaultResponseObj unreachable = new DefaultResponseObj();
                    response.Code = unreachable.Code;
                    response.ErrorText = unreachable.ErrorText;
                    response.Obj = null;
                }
                // The callback runs exactly once per send, on the main thread, whether the request
                // succeeded or failed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
    }

    private static String readAll(InputStream is) throws IOException {
        if (is == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = is.read(buffer)) > 0; ) out.write(buffer, 0, n);
        is.close();
        // The body is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    public static void runOnMainThread(Context context, Runnable runnable) {
        // The runnable is always posted, never run inline, even when the caller is already on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    //endregion

    //region Login data

    /**
     * Takes over a successful login (Obj of RegisterPortalUserV6 / LoginPortalUserV6 / RegisterResult).
     * Keys read from the Obj:
     *   SessionID            the session every later request carries
     *   VollerName, Firma    user's name and company: drawer header, profile and chat sender (sm.fullName, sm.company)
     *   UserTyp              0 = may switch branch, settings, chat introducer (sm.userType)
     *   Module               1 = new employee, feedback both sides, DK in the drawer (sm.modules)
     *   HasPlanday           1 = shift planning in the drawer (sm.hasPlanday)
     *   SelectedNavigation   {NiederID, Niederlassung, KundenID, KundenName, BrandLayout}: the start of the
     *                        organisation tree (KundenID "" = branch level -1, else customer level 0)
     */
    public static void applyLoginData(Context context, JSONObject obj, boolean persist) {
        AppState sm = ThisApplication.sessionManager;
        String sessionId = AppUtils.getJsonString(obj, "SessionID", "");
        sm.setSessionId(sessionId);
        sm.setCachedId(sessionId);
        sm.fullName = AppUtils.getJsonString(obj, "VollerName", "");
        sm.company = AppUtils.getJsonString(obj, "Firma", "");
        sm.scrollToTop = true; // the home screen scrolls to the top once after a login
        // Without UserTyp the user counts as type 1, which does not get the type-0 rights.
        sm.userType = AppUtils.getJsonInt(obj, "UserTyp", 1);
        sm.modules = AppUtils.getJsonInt(obj, "Module", 0);
        sm.hasPlanday = AppUtils.getJsonInt(obj, "HasPlanday", 0);

        JSONObject nav = obj == null ? null : obj.optJSONObject("SelectedNavigation");
        String branchId = AppUtils.getJsonString(nav, "NiederID", "");
        String customerId = AppUtils.getJsonString(nav, "KundenID", "");
        sm.branchId = branchId;
        sm.branchText = AppUtils.getJsonString(nav, "Niederlassung", "");
        sm.customerId = customerId;
        sm.customerText = AppUtils.getJsonString(nav, "KundenName", "");
        // A login without a customer starts the tree at the branch: KundenID "" gives level -1
        // with the branch id selected, and any other KundenID gives level 0 with the customer
        // selected.
        sm.treeLevel = customerId.isEmpty() ? -1 : 0;
        sm.treeSelectedId = customerId.isEmpty() ? branchId : customerId;
        // Order, position and assignment selections from an earlier session are cleared so none of
        // them survives into this login.
        sm.orderId = sm.orderText = sm.positionId = sm.positionText = sm.assignmentId = sm.assignmentText = "";
        sm.brand = AppUtils.getJsonString(nav, "BrandLayout", "masterbrand");

        if (persist) {
            saveSessionId(context, sessionId);
            // The environment is stored with the session so loadConnectionMode can restore the
            // same server on the next start.
            prefs(context).edit().putInt("ConnectionMode", sm.environment).commit();
        }
    }

    public static void saveSessionId(Context context, String sessionId) {
        putPref(context, "SessionID", sessionId);
    }

    public static void clearSessionId(Context context) {
        removePref(context, "SessionID");
        ThisApplication.sessionManager.setCachedId("");
    }

    /** Forgets the stored session id (BranchListFragment's logout of the quick login); the open session goes on. */
    public static void clearSession(Context context) {
        // Unlike clearSessionId, the cached id is left as it is.
        removePref(context, "SessionID");
    }

    /** What applyLoginData kept: session id and connection mode. */
    public static void clearLoginResponse(Context context) {
        removePref(context, "SessionID");
        clearConnectionMode(context);
    }

    /** Forgets the PIN and biometric login set up on this device. */
    public static void clearLoginData(Context context) {
        clearPinId(context);
        clearBioIdV2(context);
        clearBioIdV3(context);
        clearDeviceIv(context);
    }

    /** Forgets PIN and biometric login and offers to set them up again. */
    public static void resetLogin(Context context) {
        clearLoginData(context);
        KsaCache.setKsaValue(context, null);
    }

    /** Which login a returning user gets: 0 password, 2 PIN, 3 biometric (1, the older biometric id, is no longer issued). */
    public static int getLoginType(Context context) {
        // PIN wins over biometric when both are stored. BioIdV2 is only consulted when neither
        // exists.
        if (!getPinId(context).isEmpty()) return 2;
        if (!getBioIdV3(context).isEmpty()) return 3;
        if (!getPref(context, "BioIdV2").isEmpty()) return 1;
        return 0;
    }

    /** 0 no PIN/biometric login, 1 PIN, 3 biometric, 2 a PIN whose key (the device IV) is gone: needs a reset. */
    public static int getLoginState(Context context) {
        switch (getLoginType(context)) {
            case 2:
                // A missing DeviceIV reads as "", which decodes to an empty array and yields state
                // 2.
                return getDeviceIv(context).length == 0 ? 2 : 1;
            case 1:
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    /** The PIN or biometric id this device logs in with, "" when there is none. */
    public static String getActiveCredential(Context context) {
        String pin = getPinId(context);
        // Same precedence as getLoginType. A BioIdV2 is never returned.
        return !pin.isEmpty() ? pin : getBioIdV3(context);
    }

    public static void savePinId(Context context, String encryptedPinId) {
        putPref(context, "PinID", encryptedPinId);
    }

    public static String getPinId(Context context) {
        return getPref(context, "PinID");
    }

    public static void clearPinId(Context context) {
        removePref(context, "PinID");
    }

    public static void saveBioIdV3(Context context, String id) {
        putPref(context, "BioIdV3", id);
    }

    public static String getBioIdV3(Context context) {
        return getPref(context, "BioIdV3");
    }

    public static void clearBioIdV3(Context context) {
        removePref(context, "BioIdV3");
    }

    public static void clearBioIdV2(Context context) {
        removePref(context, "BioIdV2");
    }

    public static void saveDeviceIv(Context context, byte[] iv) {
        // NO_WRAP keeps the stored string free of line breaks; getDeviceIv decodes it with the
        // same flag.
        putPref(context, "DeviceIV", Base64.encodeToString(iv, Base64.NO_WRAP));
    }

    /** The IV of the stored PinID; empty when there is none. */
    public static byte[] getDeviceIv(Context context) {
        return Base64.decode(getPref(context, "DeviceIV"), Base64.NO_WRAP);
    }

    public static void clearDeviceIv(Context context) {
        removePref(context, "DeviceIV");
    }

    public static void resetFalseLoginCount(Context context) {
        prefs(context).edit().putInt("falseLoginCount", 0).commit();
    }

    public static boolean isBiometricAvailable(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    //endregion

    //region Environment

    /** The environment kept with the last login (ConnectionMode); 99 = a connection without push redirects. */
    public static void loadConnectionMode(Context context) {
        SharedPreferences p = prefs(context);
        // Without a stored mode the current environment and server URL stay as they are.
        if (!p.contains("ConnectionMode")) return;
        int mode = p.getInt("ConnectionMode", 0);
        ThisApplication.sessionManager.environment = mode;
        // Only modes 0, 1 and 4 switch the server URL. Any other mode, such as 99, sets
        // environment but keeps the current URL.
        if (mode == 0 || mode == 1 || mode == 4) AppUtils.setServerUrl(mode, context);
    }

    public static void clearConnectionMode(Context context) {
        removePref(context, "ConnectionMode");
    }

    /** Auth0 client id of the current environment. */
    public static String getAuth0ClientId(Context context) {
        // Every environment other than 0 uses the test client id.
        return ThisApplication.sessionManager.environment == 0 ? "meinrandstad-app" : "meinrandstad-app-test";
    }

    /** Auth0 domain of the current environment. */
    public static String getAuth0Domain(Context context) {
        return ThisApplication.sessionManager.environment == 0 ? "login.portal.example" : "login.portal-test.example";
    }

    /** Deep-link scheme that brings the Auth0 result back to the app. */
    public static String getAuth0Scheme(Context context) {
        // Every environment other than 1 and 4, including 99, gets the production scheme.
        switch (ThisApplication.sessionManager.environment) {
            case 1:
                return "rsportaltstreg";
            case 4:
                return "rsportalschreg";
            default:
                return "rsportalprdreg";
        }
    }

    //endregion

    //region Device, locale, files

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static Locale getLocale(Context context) {
        return Locale.forLanguageTag(PrefsUtils.getCultureCode(context));
    }

    /** base_&lt;language&gt;.ext when the assets hold that translation, else base.ext. */
    public static String getLocalizedAssetName(Context context, String base, String ext) {
        // Only the language is used and the region is dropped: for "de-CH", base "terms" and ext
        // "html", this is "terms_de.html".
        String localized = base + "_" + getLocale(context).getLanguage() + "." + ext;
        try {
            // Opening the asset only tests that it exists; the fallback base file is not checked.
            context.getAssets().open(localized).close();
            return localized;
        } catch (IOException e) {
            return base + "." + ext;
        }
    }

    public static String getLocalizedAssetUrl(Context context, String base, String ext) {
        return "file:///android_asset/" + getLocalizedAssetName(context, base, ext);
    }

    /** The path of a picked or photographed file; content is copied into the cache under its display name. */
    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        // File URIs are returned as they are, without a copy.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Only the last name component is kept, so the copy lands directly in the cache directory.
        String name = uri.getLastPathSegment() == null ? "upload" : new File(uri.getLastPathSegment()).getName();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The provider's display name is preferred over the URI segment. A failed query keeps
            // the fallback name.
            if (c != null && c.moveToFirst() && c.getString(0) != null) name = new File(c.getString(0)).getName();
        } catch (Exception ignore) {
        }
        // A later file with the same name overwrites this copy.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            // Any failure to open, read or write, including a null input stream, is reported as
            // URISyntaxException.
            throw new URISyntaxException(uri.toString(), "no readable file");
        }
        return file.getAbsolutePath();
    }

    //endregion

    //region Services that do not run here

    /** Push token: no push service in this build, so an empty token (the callers then send no PushId). */
    public static void fetchFirebaseToken(TokenCallback callback) {
        // The callback runs synchronously on the caller's thread.
        callback.onTokenReceived("");
    }

    /** Store review prompt: no store in this build. */
    public static void requestReview(Context context, FragmentActivity activity) {
    }

    /** Screen analytics: no analytics in this build. */
    public static void onScreenShown(Context context) {
    }

    //endregion
}
