/*
 * Parser failure; only the message constructor adds the "JSON parser: " prefix.
 */
package core;

public class SJsonParserException extends SException {
	public SJsonParserException() {
		super();
	}

	public SJsonParserException(String msg) {
		super("JSON parser: " + msg);
	}
}
