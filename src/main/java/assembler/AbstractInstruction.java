package assembler;

import java.util.Hashtable;

/**
 * What the instructions of both processors share: one word at an address, shown with the labels
 * of the symbol table.
 */
public abstract class AbstractInstruction implements IInstruction {

	protected int opcode;
	protected int address;
	protected Hashtable symbols;

	public int nWords() {
		return 1;
	}

	public void setData(int data) {
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int address() {
		return address;
	}

	public void setSymbolTable(Hashtable symbols, Hashtable instrTable, Hashtable usageTable) {
		this.symbols = symbols;
	}

	public String getLabel() {
		Object label = (symbols == null) ? null : symbols.get(address);
		return (label == null) ? "" : label.toString();
	}
}
