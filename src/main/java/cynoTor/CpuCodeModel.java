/*
 * Builds a three-column, read-only Swing table (address, label, instruction) by decoding words
 * from an int array into instruction objects and grouping each decoded range as a chunk. update
 * decodes a range, drops chunks whose address ranges overlap it, inserts the new chunk in address
 * order, renumbers rows and then notifies listeners. Gaps between chunks become void rows that
 * show an address and NOP, each void row standing for two addresses. getValueAt and
 * getRowForAddress both walk the sorted chunk list to map rows to addresses and back.
 */
package cynoTor;

import assembler.IInstruction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class CpuCodeModel
              extends AbstractTableModel {

  /**
   * Chunks are kept sorted by firstAddress by insertChunk; updateRows and both row lookups rely on
   * that order.
   */
  private Vector<MemChunk> code = null;
  private int maxcharperaddress=0;
  private int wordsize;
  private int memsize = 0;
  /**
   * Words of the decoded range, with index 0 at the range's firstAddress; replaced on each update
   * call.
   */
  private int[] mem;
  private IInstruction instModel;

public CpuCodeModel(int nAddressBits,int dataNBits,IInstruction instModel) {
	this.mem=mem;
	memsize = 1 << nAddressBits;
	// Hex digits needed to print the highest address, e.g. 16 address bits give memsize 65536 and
	// ceil(log16(65535)) = 4.
	maxcharperaddress = (int) Math.ceil(Math.log(memsize-1)/Math.log(16));
	// Bytes per data word, e.g. 16 data bits give 2; getInstVectorFor uses it to turn array
	// indexes into addresses.
	wordsize = dataNBits/8;
	code = new Vector<MemChunk>();
	this.instModel=instModel;
	}

	public void reset() {
	// With every chunk dropped, getRowCount returns 0 until the next update.
	code = new Vector<MemChunk>();
	}
	
	/**
	 * Exposes Vector's protected removeRange as public.
	 */
	private class MutableVector extends java.util.Vector
	{
		public void removeRange(int from, int to) {
			super.removeRange(from,to);
		}
	}

	/**
	 * A run of decoded instructions; the address bounds come from the instructions at
	 * construction, while firstRow is assigned later by updateRows.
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
	      // The last address covered includes the extra word of a final two-word instruction.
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
		  // Without contents the chunk is read as one row per address.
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
	    // Stops at the first instruction at or past the address; e.g. instructions at 0x10, 0x12,
	    // 0x13 and address 0x11 stop at index 1, which precision -1 steps back to index 0 while
	    // precision 0 keeps it. An address past all of them leaves row at contents.size().
	    while (row < contents.size()) {
	    	addressForRow = ((IInstruction)contents.elementAt(row)).address();
	    	if (addressForRow>=address) break;
	    	row++;
	   }
	    if ((addressForRow!=address) && (precision < 0)) row--;
	    return firstRow+row;
	  }

	  /**
	   * Returns false only when one chunk lies wholly after the other; any overlap, or equal first
	   * addresses, counts as occupied, so cleanRangeFor removes that chunk.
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
	        // A row before this chunk but past the previous one is a void row whose address is
	        // counted back two per row, e.g. firstAddress 0x10 at firstRow 5 gives row 3 the
	        // address 0x0C.
	        if (mchunk.firstRow > row) return getValueInVoid(mchunk.firstAddress-2*(mchunk.firstRow-row),col);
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
	   * Rows in a gap have no instruction, so they show only the address and NOP.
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
	   * Rows run to the end of the last chunk, with void rows included, because each firstRow
	   * already counts the gaps before it.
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
	    // Returns -1 for an address outside memory or outside the span of all chunks.
	    if (address>(memsize-1)) return -1;
	    if (code.isEmpty()) return -1;
	    if (((MemChunk)(code.firstElement())).firstAddress>address) return -1;
	    if (((MemChunk)(code.lastElement())).lastAddress<address) return -1;
	    Enumeration<MemChunk> eles = code.elements();
	    MemChunk mchunk = null;
	    while (eles.hasMoreElements()) {
	      mchunk = (MemChunk)eles.nextElement();
	      if (mchunk.containsAddress(address)) return mchunk.getRowForAddress(address,0);
	      // The address falls in the gap before this chunk, so the row is counted back at two
	      // addresses per void row, the inverse of getValueAt.
	      if (mchunk.firstAddress>address) return mchunk.firstRow-(mchunk.firstAddress-address)/2;
	    }
	    return 0;
	  }

	  /**
	   * Zero-pads to the width and uppercases, e.g. "a3" at width 4 gives "00A3".
	   */
	  private String rightJustify (String str, int width ) {
		    while (str.length()< width) str = "0"+str;
		    return str.toUpperCase();
	  }

	  private void updateRows() {
	    Enumeration<MemChunk> eles = code.elements();
	    MemChunk mchunk = null;
	    // Numbering starts at the first chunk, so no void rows come before it; called only after
	    // insertChunk, so code is not empty here.
	    int nextAddress = ((MemChunk)code.firstElement()).firstAddress;
	    int i=0;
	    while (eles.hasMoreElements()) {
	      mchunk = (MemChunk)eles.nextElement();
	      i = i + (mchunk.firstAddress-nextAddress)/2; // each void row stands for two addresses
	      mchunk.firstRow = i;
	      i = i + mchunk.numberOfRows;
	      // E.g. with wordsize 2, a first chunk of one-word instructions at 0, 2 and 4 ends at
	      // lastAddress 4, so nextAddress is 6; a chunk at 10 then gets firstRow 3+(10-6)/2 = 5,
	      // and getValueAt shows void rows 3 and 4 as addresses 6 and 8.
	      nextAddress = mchunk.lastAddress+2;
	    }
	  }
	  
	  private MutableVector getInstVectorFor(int firstAddress,int codeStart, int lastAddress, Hashtable symbolTable, Hashtable newInstrTable, Hashtable usageTable) {
	    int i,opcode,rows;

	    MutableVector insts= new MutableVector();
	    rows=0;
	    // Array index 0 is firstAddress, so decoding starts at codeStart's index; e.g.
	    // firstAddress 0x100, codeStart 0x104 and wordsize 2 start at index 2, address 0x104.
	    for (i=(codeStart-firstAddress)/wordsize;i<=(lastAddress-firstAddress)/wordsize;i++) {
	        opcode = mem[i];
	        try {
				// Each word gets a fresh instance of the prototype's class, built through its
				// no-argument constructor.
				IInstruction newinst  = (IInstruction)instModel.getClass().getDeclaredConstructor().newInstance();
	          newinst.setOpCode(opcode);
	          if (newinst.nWords()==2){
	          	// A two-word instruction consumes the next array word as data and takes the
	          	// address of its opcode word, one index back.
	          	int data = mem[++i];
				newinst.setAddress((wordsize)*(i-1)+firstAddress);
	          	newinst.setData(data);
	          }
	          else{
				newinst.setAddress(wordsize*i+firstAddress);
	          }
	          newinst.setSymbolTable(symbolTable, newInstrTable, usageTable);
	          insts.add(newinst);
	        }
	        catch (Exception e) {
	            // A failed instruction is printed and left out of the list, and the loop goes on
	            // with the next word.
	            System.out.println("Exception: " + e);
	        }
            rows++;
	    }
	    return insts;
	  }

	  private void cleanRangeFor(MemChunk newChunk) {
	    // Removes every chunk that overlaps the new one, so a range that is decoded again replaces
	    // its older rows.
	    for (int i=0; i<code.size();i++) {
		    MemChunk mchunk = (MemChunk)code.get(i);
		    if (newChunk.isRangeOcuppiedBy(mchunk)) code.remove(i--); // it's auto incremented in loop statment.
	    }
	  }

	  /**
	   * Inserts before the first chunk with a higher start, keeping code sorted; an equal start
	   * goes after the existing chunk.
	   */
	  private void insertChunk(MemChunk mchunk) {
	    int i;
	    for(i=0;i<code.size();i++) {
		    MemChunk other = (MemChunk)code.get(i);
		    if (other.firstAddress>mchunk.firstAddress) break;
		}
	    code.add(i,mchunk);
	  }

	  public void update(int firstAddress,int codeStart, int lastAddress, int[] mem, Hashtable symbolTable, Hashtable newInstrTable, Hashtable usageTable) {
		  // The array is stored before the range checks so that getInstVectorFor reads the new
		  // words.
		  this.mem = mem;
	    if (lastAddress >(memsize-1)) return;
	    if (lastAddress < firstAddress) return;

	    MutableVector inst = getInstVectorFor(firstAddress,codeStart,lastAddress, symbolTable, newInstrTable, usageTable);

	    // MemChunk reads element 0, so an empty decode leaves the model unchanged.
	    if (inst.size()==0) return;

	    MemChunk mchunk = new MemChunk(inst);
	    // Order matters: overlapping chunks are removed first, then the sorted insert, then row
	    // renumbering, and listeners are told only at the end.
	    cleanRangeFor(mchunk);
	    insertChunk(mchunk);
	    updateRows();
	    fireTableDataChanged();
	  }

	}
