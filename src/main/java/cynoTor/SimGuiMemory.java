package cynoTor;

import application.ISimulatorOrchestrator;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import core.DynamicGroupLayoutPanel;
import core.SJsonParser;
import core.SJsonParserException;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.ModuleAbstractMemory;
import modules.ModuleExtensionMemory;

/**
 * Window for a memory module: shows its address, word and part widths, and the memory table. The
 * File menu loads and saves contents as JSON in .dat files and opens the fill dialog.
 */
public class SimGuiMemory extends SimGuiModule {

	// serialization fields
	private static final String FIELD_MEMORY_INFO = "memoryInfo";
	/**
	 * Keys of the memoryInfo header. save writes them and load reads them in this same order, so
	 * renaming or reordering them stops older files from loading.
	 */
	private static final String FIELD_ADDRESS_N_BITS = "addressNBits";
	private static final String FIELD_WORD_N_BITS = "wordNBits";
	private static final String FIELD_N_WORD_PARTS = "nWordParts";
	private static final String FIELD_ENDIANNESS = "endianness";
	private static final String FIELD_MEMORY_CONTENT = "memoryContent";

	// possible endianness values
	public static final String LITTLE_ENDIAN = "Little-Endian";
	/**
	 * Compared as plain strings with getEndianness when loading, and only when a word has more
	 * than one part.
	 */
	public static final String BIG_ENDIAN = "Big-Endian";

	// panel with the memory table
	private MemoryTablePanel memTablePanel;

	// main menu bar
	private JMenuBar menuBar;

	// "File" menu, and its items
	private JMenu menuFile;
	private JMenuItem menuItemLoad;
	private JMenuItem menuItemSave;
	private JMenuItem menuItemFill;
	private JMenuItem menuItemBreakpoint;

	// GUI components
	private JLabel addressWidthLabel, wordWidthLabel, wordPartWidthLabel;
	private JLabel endiannessLabel;

	/**
	 * Constructor
	 * 
	 * @param module
	 *            module whose parameters this GUI shall configure
	 */
	public SimGuiMemory(ModuleAbstractMemory module) {

		// call superclass constructor
		super(module);
	}

	public ModuleAbstractMemory getBaseModule() {
		return (ModuleAbstractMemory) super.getBaseModule();
	}

	public void setParent(ISimulatorOrchestrator simul) {
		super.setParent(simul);
		// Registration uses the simulator field, so it must come after super.setParent has stored
		// it.
		simulator.registerSimGui(this);
	}

	@Override
	public void reset() {
		super.reset();
		// memTablePanel is created in initComponents, so reset assumes that has already run.
		memTablePanel.reset();
		pack();
	}

	protected void initComponents() {

		// call superclass method
		super.initComponents();

		// create menu bar
		menuBar = new JMenuBar();
		menuFile = new JMenu("File");
		menuItemLoad = new JMenuItem("Load");
		menuItemSave = new JMenuItem("Save");
		menuItemFill = new JMenuItem("Fill");
		menuItemBreakpoint = new JMenuItem("Break on selected word...");

		// add ActionListeners to menu items
		menuItemLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// determine last file path
				String filePath = getBaseModule().getLastFilePath();
				JFileChooser chooser;
				if (filePath == null)
					chooser = new JFileChooser();
				else
					// use it
					chooser = new JFileChooser(filePath);

				// show file chooser
				chooser.setFileFilter(new FileNameExtensionFilter("Data files", "dat"));
				// Cancelling or closing the chooser leaves the memory and the last path unchanged.
				int returnVal = chooser.showOpenDialog(SimGuiMemory.this);
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;

				// load file
				try {
					filePath = chooser.getSelectedFile().getPath();
					File file = chooser.getSelectedFile();
					load(file);
					// load shows its own error dialog instead of throwing, so the path is stored
					// once load returns.
					getBaseModule().setLastFilePath(filePath);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, e, "Exception when loading file", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menuItemSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// determine last file path
				String filePath = getBaseModule().getLastFilePath();
				JFileChooser chooser;
				if (filePath == null)
					chooser = new JFileChooser();
				else
					// use it
					chooser = new JFileChooser(filePath);

				// show file chooser
				chooser.setFileFilter(new FileNameExtensionFilter("Data files", "dat"));
				int returnVal = chooser.showSaveDialog(SimGuiMemory.this);
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;

				// save file
				try {
					// Appending the extension keeps saved files within the chooser's filter. For
					// example, "mem" is saved as "mem.dat".
					filePath = chooser.getSelectedFile().getPath();

					// append .dat if needed
					if (!filePath.endsWith(".dat"))
						filePath += ".dat";

					// perform save
					save(new File(filePath));
					getBaseModule().setLastFilePath(filePath);

				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, e, "Exception when saving file", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menuItemFill.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Each click builds a new dialog sharing this module's data and table panel, so a
				// fill shows up in the visible table.
				SimGuiMemoryFill dialog = new SimGuiMemoryFill(getBaseModule().getAddressableData(), memTablePanel);
				dialog.setVisible(true);
			}
		});
		menuItemBreakpoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The word is the selected cell of the table, in its hex or its character columns.
				MemoryTable table = (MemoryTable) ((JScrollPane) memTablePanel.getComponent(0)).getViewport().getView();
				int row = table.getSelectedRow();
				int column = table.getSelectedColumn();
				if (column > 17)
					column -= 17;
				ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
				int address = ((MemoryTableModel) table.getModel()).addressOf(row, column);
				if (row < 0 || column < 1 || column > 16 || address > addressableData.getHighestAddress()) {
					JOptionPane.showMessageDialog(SimGuiMemory.this, "Select a word in the table first", "Breakpoint",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				new SimGuiMemBreakpoint(addressableData, false, simulator.getBreakPointListModel(), addressableData,
						address).setVisible(true);
			}
		});
		menuFile.add(menuItemLoad);
		menuFile.add(menuItemSave);
		menuFile.add(menuItemFill);
		menuBar.add(menuFile);
		JMenu menuBreakpoint = new JMenu("Breakpoint");
		menuBreakpoint.add(menuItemBreakpoint);
		menuBar.add(menuBreakpoint);
		setJMenuBar(menuBar);

		// enclosure panel will group the memory parameter labels and the memory table
		DynamicGroupLayoutPanel enclosure = new DynamicGroupLayoutPanel(false, true);
		enclosure.setBorderPadding(false);

		// create labels for the memory parameters
		addressWidthLabel = new JLabel();
		wordWidthLabel = new JLabel();
		wordPartWidthLabel = new JLabel();
		endiannessLabel = new JLabel();

		// add the main labels to it
		enclosure.addLabel("Address:");
		enclosure.addComponent(addressWidthLabel);
		enclosure.addHorizontalGap(30);
		enclosure.addLabel("Word:");
		enclosure.addComponent(wordWidthLabel);
		enclosure.addHorizontalGap(30);
		enclosure.addLabel("Individually addressable:");
		enclosure.addComponent(wordPartWidthLabel);
		enclosure.addHorizontalGap(30);
		enclosure.addComponent(endiannessLabel);
		enclosure.gotoNextLine();

		// create panel with the memory table and add it
		memTablePanel = new MemoryTablePanel(getBaseModule().getAddressableData(), simulator);
		// A dropped .dat file loads the same way as File > Load and also updates the last path.
		memTablePanel.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Data Files", "dat")) {
			protected synchronized void processFile(File file, Point dropPosition) {
				load(file);
				getBaseModule().setLastFilePath(file.getPath());
			};

			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				// acepta drops sobre cualquier posicion
				return true;
			}
		});
		enclosure.addComponent(memTablePanel);

		// add enclosure panel to the main panel
		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(enclosure);
	}

	public void updateGui() {

		// get addressable memory
		ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();

		// update text
		addressWidthLabel.setText(getValueBits(addressableData.getAddressNBits()));
		wordWidthLabel.setText(getValueBits(addressableData.getWordNBits()));
		wordPartWidthLabel.setText(getValueBits(addressableData.getWordPartNBits()));
		// Endianness only matters when a word splits into several addressable parts, so the label
		// is hidden otherwise.
		boolean subwordAddressing = addressableData.getNWordParts() > 1;
		endiannessLabel.setText(addressableData.getEndianness());
		endiannessLabel.setVisible(subwordAddressing);

		// reset memory table display
		memTablePanel.reset();

		// call superclass method
		super.updateGui();
	}

	// returns a section of the label with the bits
	private String getValueBits(int nBits) {
		// For example, 1 gives "1 bit" and 8 gives "8 bits".
		return (Integer.toString(nBits) + " " + (nBits == 1 ? "bit" : "bits"));
	}

	// Saves the current memory contents to a file
	private void save(File file) {
		// Errors here are rethrown unchecked, so the caller's catch shows them in its dialog.
		try {

			// Factory
			JsonFactory jfactory = new JsonFactory();

			// create generator
			JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);
			try {

				// use default pretty printer
				jGen.useDefaultPrettyPrinter();

				// write object
				save(jGen);

			} finally {
				// close generator
				jGen.close();
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Saves the memory content to the indicated generator
	 * 
	 * @param jGen
	 *            JSon stream to which the module will be written
	 * 
	 */
	public void save(JsonGenerator jGen) throws IOException {

		// get addressable memory
		ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();

		// object starts
		jGen.writeStartObject();

		// write module field
		jGen.writeFieldName(FIELD_MEMORY_INFO);
		jGen.writeStartObject();
		jGen.writeNumberField(FIELD_ADDRESS_N_BITS, addressableData.getAddressNBits());
		jGen.writeNumberField(FIELD_WORD_N_BITS, addressableData.getWordNBits());
		jGen.writeNumberField(FIELD_N_WORD_PARTS, addressableData.getNWordParts());
		jGen.writeStringField(FIELD_ENDIANNESS, addressableData.getEndianness());
		jGen.writeEndObject();

		// write array of memory contents in hexadecimal notation
		jGen.writeFieldName(FIELD_MEMORY_CONTENT);
		jGen.writeStartArray();

		// dump all memory, 16 values per row
		int highestAddress = addressableData.getHighestAddress();
		// Rows of 16 addresses, starting at 0, 16, 32, and so on, while below highestAddress. For
		// example, a highest address of 0xFF gives rows 0 through F0.
		for (int address = 0; address < highestAddress; address += 16) {

			// write row address as field name
			jGen.writeStartObject();
			// The row key is the upper-case hex start address, such as "1A0". load expects this
			// exact string.
			jGen.writeFieldName(Integer.toHexString(address).toUpperCase());

			// write word values in hexadecimal
			jGen.writeStartArray();
			for (int column = 0; column < 16; column++)
				jGen.writeString(
						Integer.toHexString(addressableData.getValue(address + column, 1, true)).toUpperCase());
			jGen.writeEndArray();
			
			jGen.writeEndObject();
		}
		jGen.writeEndArray();

		// object ends
		jGen.writeEndObject();
	}

	/**
	 * Loads the memory contents from the indicated file
	 * 
	 * @param file
	 *            File whose contents shall be loaded into the memory
	 * 
	 * @return <code>true</code> if the memory could be loaded, <code>false</code> otherwise
	 */
	public boolean load(File file) {
		// Any exception is shown in a dialog and yields false. The GUI is refreshed only after
		// load(jParser) returns normally.
		try {

			// parse JSon file
			SJsonParser jParser = new SJsonParser(file);
			try {

				// parse
				load(jParser);

			} finally {
				// close file
				jParser.close();
			}

			// update component with new data
			updateGui();

			// return true
			return true;

		} catch (Exception e) {

			// report any error and return false
			JOptionPane.showMessageDialog(null, e, "Exception while loading a data file", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Loads the memory contents from the indicated JSon parser
	 * 
	 * @param jParser
	 *            parser from which a module shall be read
	 * 
	 * @throws IOException
	 *             if any I/O error occur
	 * @throws SJsonParserException
	 *             if the current token, string field or value does not match what is
	 *             expected
	 */
	public void load(SJsonParser jParser) throws IOException, SJsonParserException {

		// get addressable memory
		ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();

		// object starts
		jParser.consumeObjectHeader();

		// header
		jParser.consumeObjectHeader(FIELD_MEMORY_INFO);
		int addressNBits = jParser.readIntField(FIELD_ADDRESS_N_BITS);
		int wordNBits = jParser.readIntField(FIELD_WORD_N_BITS);
		int nWordParts = jParser.readIntField(FIELD_N_WORD_PARTS);
		// Endianness is always read but only compared when nWordParts > 1.
		String endianness = jParser.readStringField(FIELD_ENDIANNESS);

		// check whether the file matches current data
		if (addressNBits > addressableData.getAddressNBits() || wordNBits != addressableData.getWordNBits()
				|| nWordParts != addressableData.getNWordParts()
				|| (nWordParts > 1 && !endianness.equals(addressableData.getEndianness()))) {
			// Reached when the file needs more address bits or a different word layout than this
			// memory. The memory is left untouched and no contents are parsed.
			String message = "Cannot load data from this file: it requires a memory with at least " + addressNBits
					+ " address bits, a data word with " + wordNBits + " bits, " + nWordParts + " word parts, and "
					+ endianness;
			JOptionPane.showMessageDialog(null, message, "Memory data mismatch", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// end of header (object)
		jParser.consumeObjectTail();

		// contents start (array)
		jParser.consumeArrayHeader(FIELD_MEMORY_CONTENT);

		// load all memory, 16 values per row
		int highestAddress = (1 << addressNBits) - 1;
		// The row count follows the file's address width. For example, 8 bits gives a highest
		// address of 255 and rows 0 through F0, so a narrower file only fills the low addresses.
		for (int address = 0; address < highestAddress; address += 16) {

			// consume object start and field name
			jParser.consumeObjectHeader();
			// The key must match the upper-case hex row start that save writes, or the parser
			// rejects the row.
			jParser.consumeArrayHeader(Integer.toHexString(address).toUpperCase());

			// read all column values
			for (int column = 0; column < 16; column++) {

				// parse stored value
				int hexValue;
				try {
					// Parsed as base 16. For example, "FF" becomes 255.
					hexValue = Integer.parseInt(jParser.readStringValue(), 16);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Invalid hexadecimal number", "Invalid data",
							JOptionPane.ERROR_MESSAGE);
					// Addresses already written before the bad value keep their new contents.
					return;
				}
				addressableData.setValue(address + column, 1, hexValue, true);
			}

			// consume array and object end
			jParser.consumeArrayTail();
			jParser.consumeObjectTail();
		}

		// end of contents (array)
		jParser.consumeArrayTail();

		// object ends
		jParser.consumeObjectTail();
	}
}
