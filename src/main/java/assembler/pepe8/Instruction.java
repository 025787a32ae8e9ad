package assembler.pepe8;

import assembler.AbstractInstruction;

/**
 * A PEPE-8 instruction: one 12-bit word, opcode in bits 11..8 and operand in bits 7..0. Opcodes
 * come in pairs, the first with a constant and the second with a data address in brackets:
 * <pre>
 *  0 LD k    1 LD [a]    2 ST [a]
 *  3 ADD k   4 ADD [a]   5 SUB k    6 SUB [a]
 *  7 AND k   8 AND [a]   9 OR k    10 OR [a]
 * 11 JMP a  12 JZ a     13 JN a
 * </pre>
 * The static members serve ModulePEPE8; an instance disassembles one word for the code views.
 */
public class Instruction extends AbstractInstruction {

	/** Mnemonic of each opcode; 14 and 15 are no instruction. */
	static final String[] NAMES = { "LD", "LD", "ST", "ADD", "ADD", "SUB", "SUB", "AND", "AND", "OR",
			"OR", "JMP", "JZ", "JN" };

	/** True where the operand is a data address, so the CPU reads the data memory. */
	public static boolean[] bracks = { false, true, false, false, true, false, true, false, true,
			false, true, false, false, false, false, false };

	public Instruction() {
	}

	public static int codop2(int opcode) {
		return (opcode >> 8) & 0xF;
	}

	/**
	 * True where the operand is written [a]: the data addresses and the store.
	 */
	static boolean isAddress(int codop) {
		return bracks[codop] || (codop == 2);
	}

	public void setOpCode(int opcode) {
		this.opcode = opcode & 0xFFF;
	}

	/**
	 * The disassembly, in pepas's syntax; a word that is no instruction reads WORD 0x....
	 */
	public String toString() {
		int codop = codop2(opcode), operand = opcode & 0xFF;
		if (codop >= NAMES.length)
			return String.format("WORD 0x%03X", opcode);
		if (isAddress(codop))
			return String.format("%s [0x%02X]", NAMES[codop], operand);
		Object label = ((codop < 11) || (symbols == null)) ? null : symbols.get(operand);
		if (label != null)
			return NAMES[codop] + " " + label;
		return String.format("%s 0x%02X", NAMES[codop], operand);
	}

}
