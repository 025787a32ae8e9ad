/*
 * Abstract checked base of these exceptions, carrying an optional message.
 */
package core;

public abstract class SException extends Exception {
	public SException() {
		super();
	}

	public SException(String msg) {
		super(msg);
	}
}
