/*
 * Concrete SException that passes its message through unchanged.
 */
package core;

public class SParserException extends SException {
	public SParserException() {
		super();
	}

	public SParserException(String msg) {
		super(msg);
	}
}
