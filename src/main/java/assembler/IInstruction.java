package assembler;

import java.util.Hashtable;

/**
 * One decoded instruction, as a row of the code views (cynoTor.CpuCodeModel, CpuTableModel). A
 * view makes a new instance per row from the class of a model instance, so implementations need a
 * public no-arg constructor. toString gives the disassembly shown in the instruction column.
 */
public interface IInstruction {

	/**
	 * Sets the first word of the instruction.
	 * @param opcode The instruction word.
	 */
	public void setOpCode(int opcode);

	/**
	 * Number of words the instruction takes; a two-word instruction gets its second word
	 * through setData.
	 * @return 1 or 2.
	 */
	public int nWords();

	/**
	 * Sets the second word of a two-word instruction.
	 * @param data The second word.
	 */
	public void setData(int data);

	/**
	 * Sets the address of the first word.
	 * @param address The address.
	 */
	public void setAddress(int address);

	/**
	 * Getter for the address of the first word.
	 * @return The address.
	 */
	public int address();

	/**
	 * Hands over the tables made by IParser: symbols maps an Integer address to its label,
	 * instrTable an address to the source text that produced the word there, usageTable an
	 * address to the symbol named in that word's operand.
	 */
	public void setSymbolTable(Hashtable symbols, Hashtable instrTable, Hashtable usageTable);

	/**
	 * Getter for the label at this instruction's address.
	 * @return The label, or "" if there is none.
	 */
	public String getLabel();

}
