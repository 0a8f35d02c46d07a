package login;

/** Login state of a stored user (BenutzerRow); no caller names a state. */
public enum LoginState {
}
