package app.secure;

/** Which bundled public key CryptoUtils.rsaWrap uses. */
public enum KeyPurpose {
    RSA_LOGIN
}
