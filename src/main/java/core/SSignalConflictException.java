/*
 * Final concrete SException that passes its message through unchanged.
 */
package core;

public final class SSignalConflictException extends SException {
	public SSignalConflictException() {
		super();
	}

	public SSignalConflictException(String msg) {
		super(msg);
	}
}
