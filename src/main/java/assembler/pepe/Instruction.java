package assembler.pepe;

import assembler.AbstractInstruction;

/**
 * A PEPE-16 instruction: one 16-bit word, laid out as
 * <pre>
 *  15..12 codop1    group 0..13
 *  11..8  codop2    operation within the group, or a register (groups 7-10, 12, 13)
 *   7..4  oper1     first register
 *   3..0  oper2     second register, 4-bit constant, shift count or bit number
 *   7..0  oper      8-bit constant, word offset or trap number
 *  11..0  longOper  12-bit word offset (groups 2-4)
 * </pre>
 * The static decoders serve ModulePEPE16; an instance disassembles one word for the code views.
 * The mnemonic tables are shared with pepas.
 */
public class Instruction extends AbstractInstruction {

	static final String[] REGISTERS = { "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9",
			"R10", "RL", "SP", "RE", "BTE", "TEMP" };
	static final String[] AUX_REGISTERS = { "RCN", "RCCD", "RCCI", "RCMV", "RTP", "RPID", "RGCD",
			"RGCI", "RGTD", "RGTI", "RP1", "RP2" };
	/** Group 1, by condition. */
	static final String[] JUMPS = { "JZ", "JNZ", "JN", "JNN", "JP", "JNP", "JC", "JNC", "JV", "JNV",
			"JA", "JNA", "JLT", "JLE", "JGT", "JGE" };
	/** Groups 5 and 6, by codop2; null is no operation. */
	static final String[][] OPERATIONS = {
			{ "ADD", "ADD", "ADDC", "SUB", "SUB", "SUBB", "CMP", "CMP", "MUL", "DIV", "MOD", "NEG",
					"SHRA", "SHLA" },
			{ "AND", "OR", "NOT", "XOR", "TEST", "BIT", "SET", "CLR", "CPL", "SHR", "SHL", null, "ROR",
					"ROL", "RORC", "ROLC" } };
	/**
	 * Operands of groups 5 and 6: R is Rd, Rs; K is Rd and a constant -8..7; N is Rd and a count or
	 * bit number 0..15; D is Rd alone.
	 */
	static final String[] OPERANDS = { "RKRRKRRKRRRDNN", "RRDRRNNNNNN-NNNN" };

	public Instruction() {
	}

	public static int codop1(int opcode) {
		return (opcode >> 12) & 0xF;
	}

	public static int codop2(int opcode) {
		return (opcode >> 8) & 0xF;
	}

	public static int oper1(int opcode) {
		return (opcode >> 4) & 0xF;
	}

	public static int oper2(int opcode) {
		return opcode & 0xF;
	}

	public static int oper(int opcode) {
		return opcode & 0xFF;
	}

	public static int longOper(int opcode) {
		return opcode & 0xFFF;
	}

	/**
	 * Byte offset of groups 7 and 9 as ModulePEPE16 (ldof, stof) decodes the oper2 field: a
	 * signed word offset, -16..14 bytes.
	 */
	static int offset(int field) {
		return signed(field, 4) << 1;
	}

	/**
	 * Sign-extends the low bits of a field.
	 */
	static int signed(int field, int bits) {
		return (field << (32 - bits)) >> (32 - bits);
	}

	public void setOpCode(int opcode) {
		this.opcode = opcode & 0xFFFF;
	}

	/**
	 * The target's label, or its address, of a jump by offset words.
	 */
	private String target(int offset) {
		int t = (address + 2 + 2 * offset) & 0xFFFF;
		Object label = (symbols == null) ? null : symbols.get(t);
		return (label == null) ? String.format("0x%04X", t) : label.toString();
	}

	private static String memory(int base, String index) {
		return "[" + REGISTERS[base] + index + "]";
	}

	private static String memory(int base, int offset) {
		return memory(base, offset == 0 ? "" : (offset > 0 ? "+" : "") + offset);
	}

	/**
	 * The disassembly, in pepas's syntax; a word that is no instruction reads WORD 0x....
	 */
	public String toString() {
		int c2 = codop2(opcode), o1 = oper1(opcode), o2 = oper2(opcode);
		String rd = REGISTERS[c2], r1 = REGISTERS[o1], r2 = REGISTERS[o2];
		switch (codop1(opcode)) {
			case 0:
				switch (c2) {
					case 0: return "NOP";
					case 1: return "TRAP " + oper(opcode);
					case 2: return "CALL " + r2;
					case 3: return "CALLF " + r2;
					case 4: return "RTS";
					case 5: return "RTSF";
					case 6: return "RFE";
					case 7: return "JMP " + r2;
				}
				break;
			case 1:
				return JUMPS[c2] + " " + target(signed(oper(opcode), 8));
			case 2: return "JMP " + target(signed(longOper(opcode), 12));
			case 3: return "CALL " + target(signed(longOper(opcode), 12));
			case 4: return "CALLF " + target(signed(longOper(opcode), 12));
			case 5:
			case 6:
				int g = codop1(opcode) - 5;
				if ((c2 >= OPERATIONS[g].length) || (OPERATIONS[g][c2] == null))
					break;
				String name = OPERATIONS[g][c2] + " " + r1;
				switch (OPERANDS[g].charAt(c2)) {
					case 'R': return name + ", " + r2;
					case 'K': return name + ", " + signed(o2, 4);
					case 'N': return name + ", " + o2;
					default: return name;
				}
			case 7: return "MOV " + rd + ", " + memory(o1, offset(o2));
			case 8: return "MOV " + rd + ", " + memory(o1, "+" + r2);
			case 9: return "MOV " + memory(o1, offset(o2)) + ", " + rd;
			case 10: return "MOV " + memory(o1, "+" + r2) + ", " + rd;
			case 11:
				switch (c2) {
					case 0: return "MOVB " + r1 + ", [" + r2 + "]";
					case 1: return "MOVB [" + r1 + "], " + r2;
					case 2: return "MOVBS " + r1 + ", [" + r2 + "]";
					case 3: return "MOV " + r1 + ", " + r2;
					case 4:
						if (o1 < AUX_REGISTERS.length)
							return "MOV " + AUX_REGISTERS[o1] + ", " + r2;
						break;
					case 5:
						if (o2 < AUX_REGISTERS.length)
							return "MOV " + r1 + ", " + AUX_REGISTERS[o2];
						break;
					case 6: return "MOV " + r1 + ", USP";
					case 7: return "MOV USP, " + r2;
					case 8: return "SWAP " + r1 + ", " + r2;
					case 9: return "SWAP " + r1 + ", [" + r2 + "]";
					case 10: return "PUSH " + r1;
					case 11: return "POP " + r1;
					case 12: return "PUSHR";
					case 13: return "POPR";
				}
				break;
			case 12: return String.format("MOVL %s, 0x%02X", rd, oper(opcode));
			case 13: return String.format("MOVH %s, 0x%02X", rd, oper(opcode));
		}
		return String.format("WORD 0x%04X", opcode);
	}

}
