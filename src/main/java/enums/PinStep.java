package enums;

/** The steps of the PIN registration (PinRegistrationFragment). */
public enum PinStep {
    /**
     * Keep steps in running order; ordinal() and values() follow this declaration.
     */
    FIRST_CHECK, SECOND_CHECK, PASSWORD_CHECK, FINALIZE
}
