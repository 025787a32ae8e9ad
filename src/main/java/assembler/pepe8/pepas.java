package assembler.pepe8;

import assembler.AbstractParser;

/**
 * Assembler for the PEPE-8: one 12-bit word per address, 256 addresses. An operation takes a
 * constant k (-128..255), a data address [a] (0..255), or for the jumps a code address (a label).
 * Data lives in another memory, so its addresses are best named with EQU. The mnemonics are
 * listed in Instruction.
 */
public class pepas extends AbstractParser {

	public pepas() {
		super(12, 8, 1);
	}

	@Override
	protected boolean isReserved(String name) {
		return false;
	}

	@Override
	protected int size(String op, String args) {
		return 1;
	}

	@Override
	protected void encode(String op, String[] a, int size) throws AsmException {
		boolean known = false;
		for (int codop = 0; codop < Instruction.NAMES.length; codop++) {
			if (!op.equals(Instruction.NAMES[codop]))
				continue;
			known = true;
			need(a, 1);
			boolean bracketed = a[0].startsWith("[") && a[0].endsWith("]");
			if (bracketed != Instruction.isAddress(codop))
				continue;
			int operand;
			if (bracketed)
				operand = value(a[0].substring(1, a[0].length() - 1), 0, 255);
			else if (codop >= 11)
				operand = value(a[0], 0, 255);
			else
				operand = value(a[0], -128, 255) & 0xFF;
			emit((codop << 8) | operand);
			return;
		}
		throw new AsmException(known ? "bad operand for " + op : "unknown instruction '" + op + "'");
	}

}
