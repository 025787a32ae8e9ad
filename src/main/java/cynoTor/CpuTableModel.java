/*
 * Gives a three-column, read-only Swing table (address, label, instruction) of memory decoded
 * straight from an addressable data module, one row per decoded instruction. update clamps the
 * range, reads it word by word into instruction objects, replaces any chunk whose address range
 * overlaps, inserts the new chunk in address order, renumbers rows and then notifies listeners.
 * Addresses between chunks appear as void rows, one per address, showing NOP. getValueAt and
 * getRowForAddress walk the sorted chunk list to map between rows and addresses.
 */
package cynoTor;

import assembler.IInstruction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import modules.InterfaceAddressableData;

public class CpuTableModel
              extends AbstractTableModel {

  /**
   * Sorted by firstAddress; row numbering and both lookups walk it in that order.
   */
  private Vector<MemChunk> code = null;
  private int maxcharperaddress=0;
  private int memsize = 0;
  /**
   * Source of the words that getInstVectorFor decodes; its address width fixes memsize.
   */
  private InterfaceAddressableData mem;
private IInstruction instModel;

public CpuTableModel(InterfaceAddressableData mem,IInstruction instModel) {
	this.mem=mem;
	memsize = 1 << mem.getAddressNBits();
	maxcharperaddress = (int) Math.ceil(Math.log(memsize-1)/Math.log(16)); // number of hex digits
	code = new Vector<MemChunk>();
	this.instModel=instModel;
	}

	public void reset() {
	// Clears all chunks, so the table reports no rows until the next update.
	code = new Vector<MemChunk>();
	}
	
	private class MutableVector extends java.util.Vector
	{
		public void removeRange(int from, int to) {
			super.removeRange(from,to);
		}
	}

	/**
	 * A contiguous run of decoded instructions; its address bounds are fixed at construction, and
	 * firstRow is set by updateRows.
	 */
	private class MemChunk {

	  public int firstRow;
	  public int numberOfRows;
	  public int firstAddress;
	  public int lastAddress;

	  MutableVector contents = null;

	  public MemChunk(MutableVector inst) {
		  numberOfRows =inst.size();
	      firstAddress = ((IInstruction)inst.elementAt(0)).address();
	      IInstruction lastInst = (IInstruction)(inst.elementAt(inst.size()-1));
	      // lastAddress covers the data word of a final two-word instruction, e.g. one at 0x20
	      // ends at 0x21.
	      lastAddress = lastInst.address()+lastInst.nWords()-1;
	      contents=inst;
	  }

	  public boolean containsRow(int row) {
	    if (row<firstRow+numberOfRows) {
		    if (row>=firstRow) return true;
	    }
	    return false;
	  }

	  public boolean containsAddress(int address) {
	    if (address<=lastAddress) {
	      if (address>=firstAddress) return true;
	    }
	    return false;
	  }

	  public String getInstForRow(int row) {
	    if (contents==null) return "NOP";
	    else return contents.elementAt(row-firstRow).toString();
	  }

	  public String getAddressForRow(int row) {
		  int address;

		  // Without contents, every address is its own row.
		  if (contents==null) address = firstAddress+row-firstRow;
	      else
	    	address = ((IInstruction)contents.elementAt(row-firstRow)).address();
	      return rightJustify(Integer.toHexString(address), maxcharperaddress);
	    }

	  public String getLabelForRow(int row){
		  if (contents==null) return "";
		  else return ((IInstruction)contents.elementAt(row-firstRow)).getLabel();
	  }
	  
	  // with a negative precision and no exact match, returns the row of the highest lower address
	  public int getRowForAddress(int address, int precision) {
	    if (contents==null) return firstRow+address-firstAddress;
	    int row=0, addressForRow=0;
	    // E.g. for instructions at 0x10, 0x12, 0x13 and address 0x11, the loop stops at index 1
	    // (0x12), and precision -1 moves back to index 0 (0x10). An address above every
	    // instruction yields contents.size().
	    while (row < contents.size()) {
	    	addressForRow = ((IInstruction)contents.elementAt(row)).address();
	    	if (addressForRow>=address) break;
	    	row++;
	   }
	    if ((addressForRow!=address) && (precision < 0)) row--;
	    return firstRow+row;
	  }

	  /**
	   * False only when one range starts after the other ends; overlapping or same-start chunks
	   * count as occupied and are removed by cleanRangeFor.
	   */
	  private boolean isRangeOcuppiedBy(MemChunk mchunk) {
	    // only the address ranges of the two chunks are compared
	    if ((( mchunk.firstAddress>firstAddress)&&(lastAddress<mchunk.firstAddress))||
	        ((firstAddress >mchunk.firstAddress)&&(mchunk.lastAddress<firstAddress ))
	    ) return false;
	    else return true;
	  }
	}

	  public boolean isCellEditable(int rowIndex,
	                                int columnIndex) {
	    return false;
	  }

	  public String getColumnName(int col) {
	    return ("");
	  }

	  public Object getValueAt(int row,
	                           int col) {
	    if (row >= getRowCount()) return "";
	    int i=0;
	    // for each chunk search for row
	    for(i=0;i<code.size();i++) {
	    	MemChunk mchunk = (MemChunk)code.get(i);
	        if (mchunk.containsRow(row)) return getValueAt(mchunk,row,col);
	        // The row lies in the gap before this chunk, one address per void row, so firstAddress
	        // 0x10 at firstRow 5 puts row 3 at 0x0E.
	        if (mchunk.firstRow > row) return getValueInVoid(mchunk.firstAddress+row-mchunk.firstRow,col);
	    }
	    return "";
	  }

	  private Object getValueAt(MemChunk mchunk, int row, int col) {
	    switch (col) {
	        case 0:
	          return mchunk.getAddressForRow(row);
	        case 1:
	          return mchunk.getLabelForRow(row);
	        case 2:
	          return mchunk.getInstForRow(row);
	        default:
	         return "";
	      }
	   }

	  /**
	   * Void rows have no decoded instruction and show the address with NOP.
	   */
	  private Object getValueInVoid(int address, int col) {
	    switch (col) {
	        case 0:
	          return rightJustify(Integer.toHexString(address),maxcharperaddress);
	        case 1:
	        	return "";
	        case 2:
	          return "NOP";
	        default:
	         return "";
	      }
	   }

	  /**
	   * The end row of the last chunk, which already counts every void row before it.
	   */
	  public int getRowCount() {
		  if (code.size()==0) return 0;
		  else {
			MemChunk lastchunk = (MemChunk)code.get(code.size()-1);
	    	return lastchunk.firstRow +lastchunk.numberOfRows;
	    }
	  }

	  public int getColumnCount() {
	    return 3;
	  }

	  public int getRowForAddress(int address){
	    // Returns -1 for addresses outside memory or outside the span the chunks cover.
	    if ((address<0)||(address>memsize-1)) return -1;

	    if (code.isEmpty()) return -1;
	    if (((MemChunk)(code.firstElement())).firstAddress>address) return -1;
	    if (((MemChunk)(code.lastElement())).lastAddress<address) return -1;

	    Enumeration<MemChunk> eles = code.elements();
	    MemChunk mchunk = null;
	    while (eles.hasMoreElements()) {
	      mchunk = (MemChunk)eles.nextElement();
	      if (mchunk.containsAddress(address)) return mchunk.getRowForAddress(address,0);
	      // In the gap before this chunk, steps back one row per address, the inverse of
	      // getValueAt.
	      if (mchunk.firstAddress>address) return mchunk.firstRow-(mchunk.firstAddress-address);
	    }
	    return 0;
	  }

	  /**
	   * Left-pads with zeros and uppercases, e.g. "f" at width 2 becomes "0F".
	   */
	  private String rightJustify (String str, int width ) {
		    while (str.length()< width) str = "0"+str;
		    return str.toUpperCase();
	  }

	  private void updateRows() {
	    Enumeration<MemChunk> eles = code.elements();
	    MemChunk mchunk = null;
	    int nextAddress = ((MemChunk)code.firstElement()).firstAddress;
	    int i=0;
	    while (eles.hasMoreElements()) {
	      mchunk = (MemChunk)eles.nextElement();
	      // Each address between chunks adds one void row; e.g. a chunk at 0..3 holding one
	      // two-word and two one-word instructions has three rows, so a chunk at 8 starts at row
	      // 3+(8-4) = 7, and rows 3 to 6 show addresses 4 to 7.
	      i = i + (mchunk.firstAddress-nextAddress);
	      mchunk.firstRow = i;
	      i = i + mchunk.numberOfRows;
	      nextAddress = mchunk.lastAddress+1;
	    }
	  }
	  
	  private MutableVector getInstVectorFor(int firstAddress, int lastAddress, Hashtable symbolTable, Hashtable instrTable, Hashtable usageTable) {
	    int opcode,rows;
	    int address=firstAddress;
	    MutableVector insts= new MutableVector();
	    rows=0;
	    while (address<=lastAddress) {
	        // Reads one word and advances, so address always points at the next unread word.
	        opcode = mem.getValue(address++,1);
	        try {
				// Each word gets a new instance of the prototype's class, made through its
				// no-argument constructor.
				IInstruction newinst  = (IInstruction)instModel.getClass().getDeclaredConstructor().newInstance();
	          newinst.setOpCode(opcode);
	          if (newinst.nWords()==2){
	          	int data = mem.getValue(address++,1);
	          	// address has moved past both words, so minus 2 is the opcode's address; the data
	          	// word is read even when it lies past lastAddress.
	          	newinst.setAddress(address-2);
	          	newinst.setData(data);
	          }
	          else{
	          	newinst.setAddress(address-1);
	          }
	          newinst.setSymbolTable(symbolTable, instrTable, usageTable);
	          insts.add(newinst);
	        }
	        catch (Exception e) {
	            // The instruction is printed and skipped; address has already advanced, so the
	            // loop still ends.
	            System.out.println("Exception: " + e);
	        }
            rows++;
	    }
	    return insts;
	  }

	  private void cleanRangeFor(MemChunk newChunk) {
	    // Drops every chunk that overlaps the new one, so a range that is decoded again replaces
	    // its earlier rows.
	    for (int i=0; i<code.size();i++) {
		    MemChunk mchunk = (MemChunk)code.get(i);
		    if (newChunk.isRangeOcuppiedBy(mchunk)) code.remove(i--); // it's auto incremented in loop statment.
	    }
	  }

	  /**
	   * Keeps code sorted: the new chunk goes before the first chunk that starts higher, and after
	   * any chunk with the same start.
	   */
	  private void insertChunk(MemChunk mchunk) {
	    int i;
	    for(i=0;i<code.size();i++) {
		    MemChunk other = (MemChunk)code.get(i);
		    if (other.firstAddress>mchunk.firstAddress) break;
		}
	    code.add(i,mchunk);
	  }

	  public void update(int firstAddress, int lastAddress, Hashtable symbolTable, Hashtable instrTable, Hashtable usageTable) {
	    // Bounds outside memory are clamped rather than rejected, e.g. a lastAddress past
	    // memsize-1 becomes memsize-1.
	    if (firstAddress < 0) firstAddress=0;
	    if (lastAddress >(memsize-1)) lastAddress = memsize-1;
	    if (lastAddress < firstAddress) return;

	    MutableVector inst = getInstVectorFor(firstAddress,lastAddress, symbolTable, instrTable, usageTable);
	    // Order: overlapping chunks are removed, the new chunk is inserted in its sorted place,
	    // rows are renumbered, and only then is the table notified.
	    MemChunk mchunk = new MemChunk(inst);
	    cleanRangeFor(mchunk);
	    insertChunk(mchunk);
	    updateRows();
	    fireTableDataChanged();
	  }

	}
