/*
 * Runs a biometric prompt bound to an AES key in the Android keystore under the alias
 * "FingerCheck", so that a cipher can only be used after the user authenticates. authenticate
 * first ensures the key exists, then prepares the cipher for encryption or decryption, wraps it in
 * a CryptoObject and shows the prompt. Results reach the caller through FingerprintCallback, and
 * getCipher exposes the prepared cipher. The IV from encryption is kept in shared preferences
 * under "fpIV" and reused for decryption, and creating a new key deletes it. The context must be a
 * FragmentActivity, since prompt creation and the dialog lookups cast it.
 */
package selronor.randstad.com.selronor.view_components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricPrompt;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import auth.FingerprintCallback;
import selronor.randstad.com.selronor.R;

public class FingerprintAuthHelper {
    protected Context context;
    private String title;
    private String subtitle;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private BiometricPrompt.CryptoObject cryptoObject;

    public FingerprintAuthHelper(Context context) {
        title = "";
        subtitle = "";
        this.context = context;
    }


    /**
     * Generates a key only when the alias is missing, so repeated calls reuse the same key;
     * keystore errors are printed and not passed on.
     */
    private void createKey() {
        try {

            keyStore = KeyStore.getInstance("AndroidKeyStore");

            keyStore.load(null);

            if (!keyStore.containsAlias("FingerCheck")) {
                keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");

                // CBC with PKCS7 padding must match the transformation string built in initCipher;
                // requiring user authentication means the key can only serve a cipher operation
                // after the biometric prompt succeeds.
                KeyGenParameterSpec kgParaSpecs = new KeyGenParameterSpec.Builder("FingerCheck", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();
                keyGenerator.init(kgParaSpecs);
                keyGenerator.generateKey();
                // a new key makes the stored IV useless
                SharedPreferences.Editor editor;
                SharedPreferences tmpPref = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
                editor = tmpPref.edit();
                editor.remove("fpIV");
                editor.commit();

            }

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
        }
    }

    private String getSubtitle() {
        return subtitle.equals("") ? "um die Anmeldung zu bestätigen." : subtitle;
    }

    private String getTitle() {
        return title.equals("") ? "Fingerabdruck scannen" : title;
    }

    /**
     * Returns true whenever it returns; failures surface as the declared exceptions instead. In
     * encrypt mode the cipher picks a fresh IV, which is stored so a later decrypt call, even in
     * another app run, can rebuild the same CBC state.
     */
    private boolean initCipher(Boolean isdecrypt) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, InvalidParameterSpecException, NoSuchPaddingException {

        cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        keyStore.load(null);
        SecretKey key = (SecretKey)keyStore.getKey("FingerCheck", null);

        if (isdecrypt) {

            // decryption needs the IV saved when encrypting
            SharedPreferences tmpPref = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
            String storedIv = tmpPref.getString("fpIV","");
            // URL_SAFE must match the flag used when the IV was encoded in the encrypt branch.
            byte[] iv  = android.util.Base64.decode(storedIv, android.util.Base64.URL_SAFE);

            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

        } else {

            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Reads back the IV the cipher generated during init; decryption fails without this
            // exact value.
            byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();

            SharedPreferences tmpPref = context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = tmpPref.edit();
            editor.putString("fpIV", android.util.Base64.encodeToString(iv, android.util.Base64.URL_SAFE));
            editor.commit();


        }
        return true;
    }


    /**
     * Dismisses a prompt only while it is resumed, looking it up under the tag
     * "FingerprintDialogFragment".
     */
    public void dismissPrompt() {

        if(isPromptShowing()) {
            androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) context;
            androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
            androidx.biometric.FingerprintDialogFragment prevPrompt = (androidx.biometric.FingerprintDialogFragment) fm.findFragmentByTag("FingerprintDialogFragment");
            if(prevPrompt != null)
                prevPrompt.dismiss();
        }

    }

    public void authenticate(final FingerprintCallback callback, Boolean isdecrypt) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, InvalidParameterSpecException, NoSuchPaddingException {

        createKey();


        try {

            if (initCipher(isdecrypt)) {
                cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                // The callbacks below run on this single background thread, not the UI thread, so
                // FingerprintCallback implementations must switch threads before touching views.
                ExecutorService executor = Executors.newSingleThreadExecutor();


                final BiometricPrompt prompt = new BiometricPrompt(((androidx.fragment.app.FragmentActivity) context), executor, new androidx.biometric.BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        callback.onError(errorCode, errString);

                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        callback.onFailed();

                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        // The result is not forwarded; a caller that needs the unlocked cipher
                        // reads it through getCipher.
                        callback.onSuccess();
                    }
                });


                final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getTitle())
                        .setSubtitle(getSubtitle())
                        .setNegativeButtonText(context.getString(R.string.cancel))
                        .build();


                // Posting with zero delay defers the prompt to a later pass of the current
                // thread's message loop, after the calling code has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prompt.authenticate(promptInfo, cryptoObject);
                    }
                }, 0);

            }



        } catch (Exception exc) {

            // the key was invalidated, e.g. by newly enrolled fingerprints
            if (exc instanceof InvalidKeyException) {
                // In this branch the exception is not rethrown and the key is not deleted.
                callback.onKeyInvalidated();

            } else {

                // Any other failure removes the key, so the next createKey generates a new one and
                // clears the stored IV; the exception is then rethrown to the caller.
                try {
                    keyStore.deleteEntry("FingerCheck");
                } catch (KeyStoreException e) {
                }

                throw exc;
            }


        }





    }


    /**
     * Returns the cipher from the last initCipher call, or null before the first authenticate;
     * once the prompt succeeds it is usable in the chosen mode.
     */
    public Cipher getCipher() {
        return cipher;
    }


    /**
     * A prompt counts as showing only while its fragment is resumed, so one being torn down
     * reports false.
     */
    public boolean isPromptShowing() {

        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) context;
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        androidx.biometric.FingerprintDialogFragment prevPrompt = (androidx.biometric.FingerprintDialogFragment) fm.findFragmentByTag("FingerprintDialogFragment");
        if (prevPrompt == null) return false;
        return prevPrompt.isResumed();
    }

    /**
     * The fragment manager processes the dismiss asynchronously, so the prompt can still be
     * resumed right after the request; in that case no new prompt starts and the callback receives
     * nothing.
     */
    public void authenticateSafely(final FingerprintCallback callback, Boolean isdecrypt) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, InvalidParameterSpecException, NoSuchPaddingException {
        dismissPrompt();
        if (!isPromptShowing())
            authenticate(callback, isdecrypt);
    }

}
