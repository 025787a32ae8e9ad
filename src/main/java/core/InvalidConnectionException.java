package core;

/**
 * Signals that the connection that was established between the pins of two components is invalid.
 */
public final class InvalidConnectionException extends SException {

    /**
     * Creates a new invalid connection exception without a message.
     */
    public InvalidConnectionException() {
    }

    /**
     * Creates a new invalid connection exception with a custom description message.
     * @param msg Description message describing the fault details for the caught exception.
     */
    public InvalidConnectionException(String msg) {
        // Only the message is kept; the pins involved are not stored, so name them in msg if they
        // are needed.
        super(msg);
    }

}
