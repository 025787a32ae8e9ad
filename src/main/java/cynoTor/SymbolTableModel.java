/*
 * Backs a read-only three-column Swing table of the symbols found in a memory. update scans an
 * address range, looks up each address in a hashtable and appends one row for each hit, then
 * notifies listeners. Each row shows the address as zero-padded upper-case hex, the symbol text,
 * and a value read from memory. reset empties the rows without firing an event.
 */
package cynoTor;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import modules.InterfaceAddressableData;

public class SymbolTableModel extends AbstractTableModel {

  private Vector<SymbolPair> code = null;
  private int maxcharperaddress = 0;
  private int memsize=0;
  
  private InterfaceAddressableData mem;

  public SymbolTableModel(InterfaceAddressableData mem)
  {
    this.mem= mem;  
    // For 16 address bits this gives 65536 addresses.
    this.memsize = 1<<mem.getAddressNBits();
    // number of hex digits needed to show the highest address
    this.maxcharperaddress = (int)( Math.ceil(Math.log(memsize-1)/Math.log(16)));
    this.code = new Vector<SymbolPair> ();
  }
  
  public void reset()
  {
    this.code = new Vector<SymbolPair> ();
  }

  private class SymbolPair {
    int address;
    String symbol;
    
    public SymbolPair(int address, String symbol)
    {
      this.address = address;
      this.symbol = symbol;
    }
    
    public String getAddress() {
      return rightJustify(Integer.toHexString(address) , maxcharperaddress);
    }
    
    public String getSymbol() {
      return symbol;
    }
    
    public String getValue() {
      // Reads memory on every call, so the shown value follows later memory changes.
      return Integer.toHexString(mem.getValue(address, 1));
    }

  }


  /*** TABLE MODEL METHODS ***/

  public boolean isCellEditable(int row, int col)
  {
    return false;
  }

  public String getColumnName( int col )
  {
    return "";
  }

  public Object getValueAt( int row, int col )
  {
    // Rows past the end render as empty strings instead of throwing.
    if( row >= getRowCount() )
    { return ""; }
    switch ( col )
    {
      case 0:
        return code.get(row).getAddress();
      case 1:
        return code.get(row).getSymbol();
      case 2:
        return code.get(row).getValue();
      default:
        return "";
    }
  }

  public int getRowCount()
  {
    int x = code.size();
	return x;
  }

  public int getColumnCount()
  {
    return 3;
  }

  /*** OTHER METHODS ***/

  private String rightJustify( String str , int width )
  {
    // Pads only when shorter, e.g. "1a" at width 4 becomes "001A"; longer strings are only
    // upper-cased.
    for( int i = width-str.length() ; i>0 ; i-- )
      str = "0" + str;
    return str.toUpperCase();
  }

  public void update(int firstAddress, int lastAddress, Hashtable s )
  {
    // The range is clamped to valid addresses; if it is empty after clamping, nothing is added and
    // no event fires.
    if( firstAddress < 0 ) 
    { firstAddress = 0; }
    if( lastAddress > memsize-1 ) 
    {lastAddress = memsize-1;}
    if( lastAddress < firstAddress )
    { return; }

    Object symbol = null;
    // Keys are looked up as boxed Integers; rows are appended, so scanning the same range twice
    // without reset duplicates them.
    for(int i=firstAddress; i<=lastAddress; i++)
    { if ( (symbol = s.get(i)) != null )
    {
      code.add(new SymbolPair(i , symbol.toString() ));
    }
    }
    fireTableDataChanged();
  }
}
