package assembler.pepe;

import assembler.AbstractParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assembler for the PEPE-16. Registers are R0..R15, also named RL (R11), SP (R12), RE (R13),
 * BTE (R14) and TEMP (R15); the auxiliary registers RCN..RP2 and USP appear only in MOV. Memory
 * operands are [Rb], [Rb+off] or [Rb-off] with an even byte offset -16..14, and [Rb+Ri]. A jump
 * or call to a value is relative: the word holds (target - (address + 2)) / 2. MOV Rd, value takes
 * one word (MOVL) when the value is known at that line and within -128..127, else two (MOVL, MOVH).
 * <pre>
 * 0  NOP, TRAP n (0..255), CALL Rs, CALLF Rs, RTS, RTSF, RFE, JMP Rs
 * 1  JZ JNZ JN JNN JP JNP JC JNC JV JNV JA JNA JLT JLE JGT JGE target (-128..127 words)
 * 2-4 JMP, CALL, CALLF target (-2048..2047 words)
 * 5  ADD, SUB, CMP Rd, Rs or Rd, k (-8..7); ADDC SUBB MUL DIV MOD Rd, Rs; NEG Rd;
 *    SHRA SHLA Rd, n (0..15)
 * 6  AND OR XOR TEST Rd, Rs; NOT Rd; BIT SET CLR CPL SHR SHL ROR ROL RORC ROLC Rd, n (0..15)
 * 7-10 MOV Rd, [Rb+off]; MOV Rd, [Rb+Ri]; MOV [Rb+off], Rs; MOV [Rb+Ri], Rs
 * 11 MOVB Rd, [Rs]; MOVB [Rd], Rs; MOVBS Rd, [Rs]; MOV Rd, Rs; MOV Ad, Rs; MOV Rd, As;
 *    MOV Rd, USP; MOV USP, Rs; SWAP Rd, Rs; SWAP Rd, [Rs]; PUSH Rd; POP Rd; PUSHR; POPR
 * 12, 13 MOVL Rd, k; MOVH Rd, k (k a byte, -128..255); MOV Rd, k (-32768..65535)
 * </pre>
 */
public class pepas extends AbstractParser {

	private static final Pattern INDIRECT = Pattern.compile("\\[\\s*(\\w+)\\s*\\]");
	private static final Pattern MEMORY = Pattern.compile("\\[\\s*(\\w+)\\s*(([+-])(.*))?\\]");

	public pepas() {
		super(16, 16, 2);
	}

	private static int index(String[] names, String name) {
		for (int i = 0; i < names.length; i++)
			if (name.equalsIgnoreCase(names[i]))
				return i;
		return -1;
	}

	/**
	 * Number of a register named Rn or by its alias, or -1.
	 */
	private static int register(String name) {
		if (name.matches("[Rr](1[0-5]|[0-9])"))
			return Integer.parseInt(name.substring(1));
		return index(Instruction.REGISTERS, name);
	}

	private static int aux(String name) {
		return index(Instruction.AUX_REGISTERS, name);
	}

	private static boolean isUSP(String name) {
		return name.equalsIgnoreCase("USP");
	}

	@Override
	protected boolean isReserved(String name) {
		return (register(name) >= 0) || (aux(name) >= 0) || isUSP(name);
	}

	private static int word(int group, int codop2, int oper1, int oper2) {
		return (group << 12) | (codop2 << 8) | (oper1 << 4) | oper2;
	}

	private static int reg(String operand) throws AsmException {
		int r = register(operand);
		if (r < 0)
			throw new AsmException("'" + operand + "' is not a register");
		return r;
	}

	/**
	 * Register of an operand [Rs].
	 */
	private static int indirect(String operand) throws AsmException {
		Matcher m = INDIRECT.matcher(operand);
		if (!m.matches() || (register(m.group(1)) < 0))
			throw new AsmException("expected [register], found '" + operand + "'");
		return register(m.group(1));
	}

	/**
	 * Encodes [Rb], [Rb+off] or [Rb+Ri] as oper1:oper2 with the group for a register index
	 * (indexed) or an offset (group).
	 */
	private int memory(String operand, int group, int indexed, int reg) throws AsmException {
		Matcher m = MEMORY.matcher(operand);
		if (!m.matches() || (register(m.group(1)) < 0))
			throw new AsmException("bad memory operand '" + operand + "'");
		int base = register(m.group(1));
		if ((m.group(2) != null) && m.group(3).equals("+") && (register(m.group(4).trim()) >= 0))
			return word(indexed, reg, base, register(m.group(4).trim()));
		int offset = (m.group(2) == null) ? 0 : eval(m.group(2));
		int field = (offset >> 1) & 0xF;
		if (Instruction.offset(field) != offset)
			throw new AsmException("offset " + offset + " can't be encoded");
		return word(group, reg, base, field);
	}

	/**
	 * Word offset from the next instruction to the target, in a field of bits; like the CPU's
	 * 16-bit pc, it may wrap past 0xFFFF.
	 */
	private int relative(String target, int bits) throws AsmException {
		int t = value(target, 0, 0xFFFF);
		if ((t & 1) != 0)
			throw new AsmException("odd target address " + t);
		int offset = (short) (t - (here + 2)) / 2;
		if ((offset < -(1 << (bits - 1))) || (offset >= (1 << (bits - 1))))
			throw new AsmException("target " + target + " out of reach");
		return offset & ((1 << bits) - 1);
	}

	private static boolean isValue(String operand) {
		return !operand.startsWith("[") && !isUSP(operand) && (register(operand) < 0)
				&& (aux(operand) < 0);
	}

	@Override
	protected int size(String op, String args) {
		String[] a = operands(args);
		if (op.equals("MOV") && (a.length == 2) && (register(a[0]) >= 0) && isValue(a[1])) {
			try {
				int k = eval(a[1]);
				if ((k >= -128) && (k <= 127))
					return 1;
			} catch (AsmException e) {
			}
			return 2;
		}
		return 1;
	}

	@Override
	protected void encode(String op, String[] a, int size) throws AsmException {
		int i = index(Instruction.JUMPS, op);
		if (i >= 0) {
			need(a, 1);
			emit(word(1, i, 0, 0) | relative(a[0], 8));
			return;
		}
		boolean known = false;
		for (int g = 0; g < 2; g++)
			for (i = 0; i < Instruction.OPERATIONS[g].length; i++)
				if (op.equals(Instruction.OPERATIONS[g][i])) {
					known = true;
					char kind = Instruction.OPERANDS[g].charAt(i);
					if (kind == 'D') {
						need(a, 1);
						emit(word(5 + g, i, reg(a[0]), 0));
						return;
					}
					need(a, 2);
					// ADD, SUB and CMP come twice: with a register and with a constant
					if ((kind == 'R') != (register(a[1]) >= 0))
						continue;
					int oper2 = (kind == 'R') ? register(a[1])
							: (kind == 'K') ? value(a[1], -8, 7) & 0xF : value(a[1], 0, 15);
					emit(word(5 + g, i, reg(a[0]), oper2));
					return;
				}
		if (known)
			throw new AsmException("bad operands for " + op);
		switch (op) {
			case "NOP": need(a, 0); emit(word(0, 0, 0, 0)); return;
			case "TRAP": need(a, 1); emit(word(0, 1, 0, 0) | value(a[0], 0, 255)); return;
			case "RTS": need(a, 0); emit(word(0, 4, 0, 0)); return;
			case "RTSF": need(a, 0); emit(word(0, 5, 0, 0)); return;
			case "RFE": need(a, 0); emit(word(0, 6, 0, 0)); return;
			case "JMP": jump(a, 7, 2); return;
			case "CALL": jump(a, 2, 3); return;
			case "CALLF": jump(a, 3, 4); return;
			case "MOV": mov(a, size); return;
			case "MOVL": need(a, 2); emit(word(12, reg(a[0]), 0, 0) | (value(a[1], -128, 255) & 0xFF)); return;
			case "MOVH": need(a, 2); emit(word(13, reg(a[0]), 0, 0) | (value(a[1], -128, 255) & 0xFF)); return;
			case "MOVB":
				need(a, 2);
				if (a[0].startsWith("["))
					emit(word(11, 1, indirect(a[0]), reg(a[1])));
				else
					emit(word(11, 0, reg(a[0]), indirect(a[1])));
				return;
			case "MOVBS": need(a, 2); emit(word(11, 2, reg(a[0]), indirect(a[1]))); return;
			case "SWAP":
				need(a, 2);
				if (a[0].startsWith("["))
					emit(word(11, 9, reg(a[1]), indirect(a[0])));
				else if (a[1].startsWith("["))
					emit(word(11, 9, reg(a[0]), indirect(a[1])));
				else
					emit(word(11, 8, reg(a[0]), reg(a[1])));
				return;
			case "PUSH": need(a, 1); emit(word(11, 10, reg(a[0]), 0)); return;
			case "POP": need(a, 1); emit(word(11, 11, reg(a[0]), 0)); return;
			case "PUSHR": need(a, 0); emit(word(11, 12, 0, 0)); return;
			case "POPR": need(a, 0); emit(word(11, 13, 0, 0)); return;
		}
		throw new AsmException("unknown instruction '" + op + "'");
	}

	/**
	 * JMP, CALL or CALLF: to a register (group 0, sub) or relative to a value (group).
	 */
	private void jump(String[] a, int sub, int group) throws AsmException {
		need(a, 1);
		if (register(a[0]) >= 0)
			emit(word(0, sub, 0, register(a[0])));
		else
			emit((group << 12) | relative(a[0], 12));
	}

	private void mov(String[] a, int size) throws AsmException {
		need(a, 2);
		int d = register(a[0]), s = register(a[1]);
		if (d >= 0) {
			if (s >= 0)
				emit(word(11, 3, d, s));
			else if (aux(a[1]) >= 0)
				emit(word(11, 5, d, aux(a[1])));
			else if (isUSP(a[1]))
				emit(word(11, 6, d, 0));
			else if (a[1].startsWith("["))
				emit(memory(a[1], 7, 8, d));
			else {
				int k = value(a[1], -32768, 0xFFFF);
				emit(word(12, d, 0, 0) | (k & 0xFF));
				if (size == 2)
					emit(word(13, d, 0, 0) | ((k >> 8) & 0xFF));
			}
		} else if (s < 0)
			throw new AsmException("'" + a[1] + "' is not a register");
		else if (aux(a[0]) >= 0)
			emit(word(11, 4, aux(a[0]), s));
		else if (isUSP(a[0]))
			emit(word(11, 7, 0, s));
		else
			emit(memory(a[0], 9, 10, s));
	}

}
