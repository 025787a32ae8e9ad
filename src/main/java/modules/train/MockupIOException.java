package modules.train;

/**
 * Thrown when the link to the physical train track mockup cannot be opened.
 */
public class MockupIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public MockupIOException(String message) {
		super(message);
	}
}
