package assembler;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An assembler for one processor. assemble translates a source file; the getters then give the
 * result of that last call: blocks of words at start addresses (the shape IPepe.writeThisCode
 * takes), the tables the code and symbol views take, and the errors.
 */
public interface IParser {

	/**
	 * Assembles a source file.
	 * @param source The .asm file.
	 * @return True when there was no error.
	 */
	public boolean assemble(File source);

	/**
	 * Start address of each block, in source order; block i is getBlocks()[i].
	 * @return The start addresses.
	 */
	public int[] getBlockAddresses();

	/**
	 * Words of each block, one per consecutive word address.
	 * @return The blocks.
	 */
	public int[][] getBlocks();

	/**
	 * Labels of code and data.
	 * @return Integer address to String label.
	 */
	public Hashtable<Integer, String> getSymbolTable();

	/**
	 * Source text of each assembled word.
	 * @return Integer address to String source text, without label and comment.
	 */
	public Hashtable<Integer, String> getInstrTable();

	/**
	 * Symbol named in each word's operand, for the words that name one.
	 * @return Integer address to String symbol.
	 */
	public Hashtable<Integer, String> getUsageTable();

	/**
	 * Errors of the last assemble, each as "line n: message" (line 0 for the file itself).
	 * @return The error messages, empty after success.
	 */
	public Vector<String> getErrors();

}
