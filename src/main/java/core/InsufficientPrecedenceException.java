package core;

/**
 * Signals that an element cannot be marked as modified by a caller whose evaluation precedence is not higher than
 * the precedence of that element.
 */
public final class InsufficientPrecedenceException extends SException {

    /**
     * Creates a new insufficient precedence exception without a message.
     */
    public InsufficientPrecedenceException() {
    }

    /**
     * Creates a new insufficient precedence exception with a custom description message.
     * @param msg Description message describing the fault details for the caught exception.
     */
    public InsufficientPrecedenceException(String msg) {
        // Element.setModified(Element) throws the message-less form when the caller's precedence
        // is not strictly above the target's.
        super(msg);
    }

}
