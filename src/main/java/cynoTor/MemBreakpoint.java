/*
 * Memory-watch breakpoint: isActive reads one word at a fixed address, compares it with a value
 * using one of six operators, and fires only when the comparison turns true.
 */
package cynoTor;

import core.IBreakpoint;

import modules.ModuleExtensionAddressableWords;

public class MemBreakpoint implements IBreakpoint {

	/**
	 * Indexed by the sign constants below, so the operator codes must stay in this order for
	 * toString.
	 */
	static final String[] signs = new String[] {"==","!=",">","<",">=","<="};
	static final int EQUAL = 0;
	static final int NOTEQ = 1;
	static final int MORE  = 2;
	static final int LESS  = 3;
	static final int MOREEQ  = 4;
	static final int LESSEQ  = 5;
	
	boolean breaked=false;
	boolean oldresult=false;
	
	int value;
	ModuleExtensionAddressableWords element;
	int address;
	int sign;

	public MemBreakpoint(ModuleExtensionAddressableWords element, int address, int value, int sign) {
		this.element = element;
		this.address = address;
		this.value   = value;
		this.sign    = sign;
	}
	@Override
	public boolean isActive() {
		boolean result = false;
		int sig = element.getValue(address,1,true);
		switch (sign) {
			case EQUAL: result = (sig ==  value); break;
			case NOTEQ: result = (sig != value); break;
			case LESS:  result = (sig < value);  break;
			case MORE:  result = (sig > value);  break;
			case LESSEQ:result = (sig <= value); break;
			case MOREEQ:result = (sig >= value); break;
		}
		// Edge-triggered: e.g. for == 5, readings of 5, 5, 3, 5 return true, false, false, true.
		if (oldresult==result) return false;
		else {
			oldresult=result;
			return result;
		}
	}
	
	private String rightJustify (String str, int width ) {
	    while (str.length()< width) str = "0"+str;
	    return str.toUpperCase();
	  }

	@Override
	public String toString() {
		// Prints in lowercase hex, e.g. address 0x1F, value 10 and sign 0 give "Break when
		// [1f]==a".
		return 	"Break when ["+Integer.toHexString(address)+"]"+signs[sign]+Integer.toHexString(value);
	}
}
