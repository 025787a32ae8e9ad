/*
 * A breakpoint that compares the last signal of a value with a constant, using an operator index
 * from 0 to 4 that also picks the symbol in compares; an unknown index always compares false.
 * isActive reports only edges: it returns true only when the comparison turns true after being
 * false. With EQUAL 5 and signals 3, 5, 5, 7, 5, it returns false, true, false, false, true.
 */
package application;

import connections.Connection;

import core.IBreakpoint;
import core.IValue;

class ValueBreakpoint implements IBreakpoint {
	private static final String[] compares = { "==", ">", "<", ">=", "<=" };
	public static final int EQUAL = 0;
	public static final int MORE = 1;
	public static final int LESS = 2;
	public static final int MOREEQ = 3;
	public static final int LESSEQ = 4;

	private IValue elem;
	private int compsign;
	private int value;
	private boolean oldresult = false;

	public ValueBreakpoint(IValue elem, int compsign, int value) {
		this.elem = elem;
		this.compsign = compsign;
		this.value = value;
	}

	public boolean isActive() {
		boolean result = false;
		int sig = elem.getLastSignal();
		switch (compsign) {
		case EQUAL:
			result = (sig == value);
			break;
		case MORE:
			result = (sig > value);
			break;
		case LESS:
			result = (sig < value);
			break;
		case MOREEQ:
			result = (sig >= value);
			break;
		case LESSEQ:
			result = (sig <= value);
			break;
		}
		if (oldresult == result)
			return false;
		else
			oldresult = result;
		return result;
	}

	public String toString() {
		// The cast requires elem to be a Connection, and only its first pin is printed.
		return "Break when " + ((Connection) elem).getPins()[0] + compares[compsign] + value;
	}

}
