/*
 * Unchecked exception that carries a message together with the cause it wraps; its Companion holds
 * nothing and cannot be built elsewhere.
 */
package app.error;

public class WrappedException extends RuntimeException {


    public static final Companion        companion        = new Companion();



    public WrappedException( String message,  Throwable e ) {
        super( message, e );

    }


    public static final class Companion {

        private Companion() {}
    }

}
