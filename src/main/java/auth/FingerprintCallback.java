/*
 * Outcome callbacks of a fingerprint check: success, failure, error, invalidated key.
 */
package auth;

public interface FingerprintCallback {
    void onSuccess();

    void onFailed();

    void onError(int errorCode, CharSequence errString);

    void onKeyInvalidated();
}
