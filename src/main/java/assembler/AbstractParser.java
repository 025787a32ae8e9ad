package assembler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two-pass assembler shared by the processors' parsers; subclasses size and encode the
 * instructions. A line is [label:] [operation [operands]] [; comment], or name EQU value.
 * Operations and register names may be written in any case, symbols are case sensitive.
 * Directives: PLACE address (what follows goes at that address, in a new block), WORD value[,
 * value...] (one word per value) and name EQU value (a constant). A value is a decimal,
 * hexadecimal (0x1F) or binary (0b101) number or a symbol, or several joined by + and -. Pass
 * one gives each label the address of its line and each EQU name its value; a value PLACE or EQU
 * uses must already be defined there. Pass two encodes every line with the final values.
 */
public abstract class AbstractParser implements IParser {

	/**
	 * An error in the line being assembled.
	 */
	protected static class AsmException extends Exception {
		public AsmException(String message) {
			super(message);
		}
	}

	private static final Pattern LABEL = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)\\s*:(.*)");
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final Pattern TERM = Pattern.compile("\\s*([+-]?)\\s*([A-Za-z0-9_]+)\\s*");

	private final int wordBits;
	private final int maxAddress;
	private final int wordBytes;

	private Hashtable<String, Integer> values;
	private Hashtable<Integer, String> symbolTable;
	private Hashtable<Integer, String> instrTable;
	private Hashtable<Integer, String> usageTable;
	private Vector<String> errors;
	private Vector<Integer> blockAddresses;
	private Vector<int[]> blocks;
	private Vector<Integer> words;
	private int blockStart;
	private String text;
	private String usedSymbol;

	/** Address of the next word; at encode, the address of the instruction. */
	protected int here;

	/**
	 * @param wordBits Bits of a word.
	 * @param addressBits Bits of an address.
	 * @param wordBytes Addresses a word takes (2 on a byte-addressed 16-bit bus).
	 */
	protected AbstractParser(int wordBits, int addressBits, int wordBytes) {
		this.wordBits = wordBits;
		this.maxAddress = (1 << addressBits) - 1;
		this.wordBytes = wordBytes;
		this.errors = new Vector<String>();
		this.symbolTable = new Hashtable<Integer, String>();
		this.instrTable = new Hashtable<Integer, String>();
		this.usageTable = new Hashtable<Integer, String>();
		this.blockAddresses = new Vector<Integer>();
		this.blocks = new Vector<int[]>();
	}

	/**
	 * Words an instruction takes, asked in pass one, where eval fails on symbols defined further
	 * on.
	 * @param op The operation, upper case.
	 * @param args The operands as written.
	 */
	protected abstract int size(String op, String args);

	/**
	 * Encodes an instruction through emit, into exactly the size pass one gave it.
	 * @param op The operation, upper case.
	 * @param operands The operands, split at the commas.
	 * @param size The words pass one counted.
	 */
	protected abstract void encode(String op, String[] operands, int size) throws AsmException;

	/**
	 * Tells a name that can't be a symbol, e.g. a register.
	 */
	protected abstract boolean isReserved(String name);

	public boolean assemble(File source) {
		values = new Hashtable<String, Integer>();
		symbolTable = new Hashtable<Integer, String>();
		instrTable = new Hashtable<Integer, String>();
		usageTable = new Hashtable<Integer, String>();
		errors = new Vector<String>();
		blockAddresses = new Vector<Integer>();
		blocks = new Vector<int[]>();

		Vector<String> lines = new Vector<String>();
		try (BufferedReader in = new BufferedReader(new FileReader(source))) {
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
		} catch (IOException e) {
			errors.add("line 0: " + e.getMessage());
			return false;
		}

		int[] sizes = new int[lines.size()];
		// a line has one error at most: pass two skips the lines pass one failed
		String[] failed = new String[lines.size()];
		for (int pass = 1; pass <= 2; pass++) {
			boolean first = (pass == 1);
			here = 0;
			blockStart = 0;
			words = new Vector<Integer>();
			for (int i = 0; i < lines.size(); i++) {
				if (failed[i] != null)
					continue;
				try {
					assembleLine(lines.get(i), first, i, sizes);
				} catch (AsmException e) {
					failed[i] = "line " + (i + 1) + ": " + e.getMessage();
				}
			}
		}
		endBlock();
		for (String error : failed)
			if (error != null)
				errors.add(error);
		return errors.isEmpty();
	}

	/**
	 * Assembles line i in one pass.
	 */
	private void assembleLine(String line, boolean first, int i, int[] sizes) throws AsmException {
		int comment = line.indexOf(';');
		if (comment >= 0)
			line = line.substring(0, comment);
		line = line.trim();
		String label = null;
		Matcher m = LABEL.matcher(line);
		if (m.matches()) {
			label = m.group(1);
			line = m.group(2).trim();
		}
		text = line;
		usedSymbol = null;
		String[] t = line.split("\\s+", 3);
		String op = t[0].toUpperCase();

		if (t.length > 1 && t[1].equalsIgnoreCase("EQU")) {
			if (label != null)
				throw new AsmException("EQU takes no label");
			if (!NAME.matcher(t[0]).matches())
				throw new AsmException("bad name '" + t[0] + "'");
			if (first)
				define(t[0], eval(t.length > 2 ? t[2] : ""), false);
			return;
		}
		String args = line.substring(t[0].length()).trim();
		if (op.equals("PLACE")) {
			int address = eval(args);
			if ((address < 0) || (address > maxAddress) || (address % wordBytes != 0))
				throw new AsmException("bad PLACE address " + args);
			if (!first)
				endBlock();
			here = blockStart = address;
		}
		if (first && (label != null))
			define(label, here, true);
		if (op.equals("PLACE") || op.isEmpty())
			return;
		if (first) {
			sizes[i] = op.equals("WORD") ? operands(args).length : size(op, args);
			here += sizes[i] * wordBytes;
		} else if (op.equals("WORD")) {
			for (String v : operands(args)) {
				usedSymbol = null;
				emit(value(v, -(1 << (wordBits - 1)), (1 << wordBits) - 1));
			}
		} else
			encode(op, operands(args), sizes[i]);
	}

	private void define(String name, int value, boolean address) throws AsmException {
		if (isReserved(name))
			throw new AsmException("'" + name + "' is a reserved name");
		if (values.containsKey(name))
			throw new AsmException("'" + name + "' is already defined");
		values.put(name, value);
		if (address)
			symbolTable.putIfAbsent(value, name);
	}

	private void endBlock() {
		if (words.isEmpty())
			return;
		int[] w = new int[words.size()];
		for (int i = 0; i < w.length; i++)
			w[i] = words.get(i);
		blockAddresses.add(blockStart);
		blocks.add(w);
		words = new Vector<Integer>();
	}

	/**
	 * Puts a word at the next address, noting the line's text and symbol for it.
	 */
	protected void emit(int word) throws AsmException {
		if (here > maxAddress)
			throw new AsmException("address past the end of memory");
		instrTable.put(here, text);
		if (usedSymbol != null)
			usageTable.put(here, usedSymbol);
		words.add(word & ((1 << wordBits) - 1));
		here += wordBytes;
	}

	/**
	 * Splits operands at the commas outside brackets.
	 */
	protected static String[] operands(String args) {
		Vector<String> list = new Vector<String>();
		if (args.isEmpty())
			return new String[0];
		int depth = 0, start = 0;
		for (int i = 0; i < args.length(); i++) {
			char c = args.charAt(i);
			if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			else if ((c == ',') && (depth == 0)) {
				list.add(args.substring(start, i).trim());
				start = i + 1;
			}
		}
		list.add(args.substring(start).trim());
		return list.toArray(new String[0]);
	}

	/**
	 * Checks the number of operands.
	 */
	protected static void need(String[] operands, int n) throws AsmException {
		if (operands.length != n)
			throw new AsmException("expected " + n + " operand" + (n == 1 ? "" : "s"));
	}

	/**
	 * Value of s, checked against min..max.
	 */
	protected int value(String s, int min, int max) throws AsmException {
		int v = eval(s);
		if ((v < min) || (v > max))
			throw new AsmException("value " + v + " out of range " + min + ".." + max);
		return v;
	}

	/**
	 * Value of terms joined by + and -, e.g. "table+4" or "-0x10".
	 */
	protected int eval(String s) throws AsmException {
		if (s.trim().isEmpty())
			throw new AsmException("missing value");
		Matcher m = TERM.matcher(s);
		int pos = 0, result = 0;
		do {
			m.region(pos, s.length());
			if (!m.lookingAt() || ((pos > 0) && m.group(1).isEmpty()))
				throw new AsmException("bad value '" + s.trim() + "'");
			int v = term(m.group(2));
			result += m.group(1).equals("-") ? -v : v;
			pos = m.end();
		} while (pos < s.length());
		return result;
	}

	private int term(String t) throws AsmException {
		if (Character.isDigit(t.charAt(0))) {
			try {
				if (t.startsWith("0x") || t.startsWith("0X"))
					return Integer.parseInt(t.substring(2), 16);
				if (t.startsWith("0b") || t.startsWith("0B"))
					return Integer.parseInt(t.substring(2), 2);
				return Integer.parseInt(t);
			} catch (NumberFormatException e) {
				throw new AsmException("bad number '" + t + "'");
			}
		}
		Integer v = values.get(t);
		if (v == null)
			throw new AsmException("undefined symbol '" + t + "'");
		if (usedSymbol == null)
			usedSymbol = t;
		return v;
	}

	public int[] getBlockAddresses() {
		int[] a = new int[blockAddresses.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = blockAddresses.get(i);
		return a;
	}

	public int[][] getBlocks() {
		return blocks.toArray(new int[0][]);
	}

	public Hashtable<Integer, String> getSymbolTable() {
		return symbolTable;
	}

	public Hashtable<Integer, String> getInstrTable() {
		return instrTable;
	}

	public Hashtable<Integer, String> getUsageTable() {
		return usageTable;
	}

	public Vector<String> getErrors() {
		return errors;
	}

}
