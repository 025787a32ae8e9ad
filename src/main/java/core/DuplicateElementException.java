package core;

/**
 * Signals that two elements with identical IDs are used to create an element register.
 */
public final class DuplicateElementException extends SException {

    /**
     * Creates a new duplicate element exception with a header message.
     * @param ID ID of the duplicate element.
     */
    public DuplicateElementException(int ID) {
        // The ID is kept only inside the message text; the exception has no field to read it back
        // from.
        this("Element with ID = " + ID + " already exists!");
    }

    /**
     * Creates a new duplicate element exception with a custom description message.
     * @param msg Description message describing the exception.
     */
    public DuplicateElementException(String msg) {
        super(msg);
    }

}
