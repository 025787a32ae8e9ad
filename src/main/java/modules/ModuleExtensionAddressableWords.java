package modules;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Module;
import core.ModuleExtension;
import core.SJsonParser;
import core.SJsonParserException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Word storage addressed in parts: an address selects one of nWordParts parts, so a word index is
 * address / nWordParts. Subclasses supply the storage through getRawWord and setRawWord. Part
 * counts are expected to be powers of two, the only values getNumberOfPartsIntegerArray offers,
 * because part offsets are taken with address & (nWordParts - 1).
 */
public abstract class ModuleExtensionAddressableWords extends ModuleExtension {

	// ============================================================================
	// ======================== Persistent Parameters =============================
	// ============================================================================
	private static final String FIELD_ADDRESS_N_BITS = "addressNBits";
	/**
	 * These strings are the JSON keys of saved data; changing one stops saves written with the old
	 * key from loading that field.
	 */
	private static final String FIELD_ADDRESS_N_BITS_POLICY = "addressNBitsPolicy";
	private static final String FIELD_MAXIMUM_ADDRESS_N_BITS = "maximumAddressNBits";
	private static final String FIELD_SUB_WORD_ADDRESSING_SUPPORT = "swa support";
	//This is subword addressing
	private static final String FIELD_N_WORD_PARTS = "nWordParts";
	private static final String FIELD_MINIMUM_PART_N_BITS = "minimumPartNBits";
	private static final String FIELD_ENDIANNESS = "endianness";

	/**
	 * getValue and setValue compare against these exact strings; any value other than
	 * LITTLE_ENDIAN is handled as big-endian.
	 */
	public static final String LITTLE_ENDIAN = "Little-Endian";
	public static final String BIG_ENDIAN = "Big-Endian";

	//Defines the current number of address bits (depth = 2 ^ addressNBits)
	private int addressNBits;
	/**
	 * Defines how the number of address bits is computed. If > 0, this value is used to
	 * automatically compute the address bit width according to the logic:
	 *   addressNBits = log2floor(ceil(addressNBitsPolicy * nWordParts / nWordBits))
	 * If -1, the number of address bits is set manually.
	 */
	private int addressNBitsPolicy;
	/**
	 * Upper bound offered by the manual address-bits box; updateGui caps it further.
	 */
	private int maximumAddressNBits;

	/**
	 * When false, nWordParts is always 1 and the parts and endianness widgets are never created.
	 */
	protected boolean subwordAddressingSupport;
	//This is subword addressing
	protected int nWordParts;
	//This is subword addressing
	protected int minimumPartNBits;

	//This is subword addressing
	protected String endianness;

	// ============================= GUI Components =============================
	private JComboBox<Integer> numberOfAddressBitsComboBox;

	private JComboBox<Integer> numberOfWordPartsComboBox;
	private JLabel partWidthLabel;
	private JTextField partWidthTextField;
	private JLabel minPartWidthLabel;

	private JLabel endiannessLabel;
	private JComboBox<String> endiannessComboBox;

	// ============================== Instances =================================
	protected boolean showNAddressBitsComboBox;

	/**
	 * Null after loading and after initTransientData until setSlaveBus is called; every forward to
	 * it checks for null.
	 */
	protected ModuleExtensionAbstractSlaveBus busInterface;

	protected ConfGuiModule confGui;

	// ============================================================================
	// ============== Instance Initialization and Termination Methods =============
	// ============================================================================

	/** Constructor called by modules when a new object is created. */
	public ModuleExtensionAddressableWords(Module container,
			ModuleExtensionAbstractSlaveBus bus, String name,
			int dataNBits, int addrNBits, int addrNBitsPolicy, int maxAddrNBits,
			boolean swaSupport, int nParts, int minPartNBits, String endian) {

		super(container, name, dataNBits);

		busInterface = bus;
		//Store address related data
		addressNBits = addrNBits;
		//Store subword addressing support related data
		subwordAddressingSupport = swaSupport;
		minimumPartNBits = minPartNBits;
		// Without subword support a word is one part, whatever nParts says.
		if (swaSupport) nWordParts = nParts;
		else nWordParts = 1;
		endianness = endian;

		maximumAddressNBits = maxAddrNBits;

		// Only policy -1 exposes the manual address-bits box; policy 0 and positive policies
		// derive the width.
		showNAddressBitsComboBox = addrNBitsPolicy == -1;

		if (addrNBitsPolicy <= 0) addressNBits = addrNBits;
		else {
			// Relies on nWordParts being set above. Example: policy 1024 with 4 parts and 32-bit
			// data gives ceil(4096 / 32) = 128, so 7 address bits.
			addressNBits = Globals.log2floor(
					(int) Math.ceil((float) (addrNBitsPolicy * nWordParts)/dataNBits));
		}
		addressNBitsPolicy = addrNBitsPolicy;

		// Done last because the word count depends on addressNBits and nWordParts; the base resize
		// does nothing.
		resizeAddressableWords(getNumberOfWords());
	}

	/** Constructor called by modules when an saved object is loaded. */
	public ModuleExtensionAddressableWords(Module container, SJsonParser jParser)
			throws IOException, SJsonParserException{

		super(container, jParser);

		// The bus is attached later through setSlaveBus.
		busInterface = null;

		// Reads fields in the same order and under the same conditions that savePersistentData
		// writes them; a change on one side must be mirrored on the other.
		subwordAddressingSupport = jParser.readBooleanField(FIELD_SUB_WORD_ADDRESSING_SUPPORT);
		if (subwordAddressingSupport) {
			minimumPartNBits = jParser.readIntField(FIELD_MINIMUM_PART_N_BITS);
			nWordParts = jParser.readIntField(FIELD_N_WORD_PARTS);
			// Endianness is only saved for more than one part; otherwise it defaults to
			// little-endian.
			if (nWordParts > 1) endianness = jParser.readStringField(FIELD_ENDIANNESS);
			else endianness = LITTLE_ENDIAN;
		} else {
			nWordParts = 1;
			// With no subword support the minimum part is the whole word.
			minimumPartNBits = getWordNBits();
			endianness = LITTLE_ENDIAN;
		}

		maximumAddressNBits = jParser.readIntField(FIELD_MAXIMUM_ADDRESS_N_BITS);
		addressNBits = jParser.readIntField(FIELD_ADDRESS_N_BITS);
		addressNBitsPolicy = jParser.readIntField(FIELD_ADDRESS_N_BITS_POLICY);
		showNAddressBitsComboBox = addressNBitsPolicy == -1;

		resizeAddressableWords(getNumberOfWords());
	}

	// ============================================================================
	// ====================== Saving & Loading Methods ============================
	// ============================================================================
	/** Stores permanent module information in the provided JsonGenerator. */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {

		super.savePersistentData(jGen);

		// Part fields are written only with subword support, and endianness only for more than one
		// part; the loading constructor supplies defaults for the rest.
		jGen.writeBooleanField(FIELD_SUB_WORD_ADDRESSING_SUPPORT, subwordAddressingSupport);
		if (subwordAddressingSupport) {
			jGen.writeNumberField(FIELD_MINIMUM_PART_N_BITS, minimumPartNBits);
			jGen.writeNumberField(FIELD_N_WORD_PARTS, nWordParts);
			if (nWordParts > 1) jGen.writeStringField(FIELD_ENDIANNESS, endianness);
		}

		jGen.writeNumberField(FIELD_MAXIMUM_ADDRESS_N_BITS, maximumAddressNBits);
		jGen.writeNumberField(FIELD_ADDRESS_N_BITS, addressNBits);
		jGen.writeNumberField(FIELD_ADDRESS_N_BITS_POLICY, addressNBitsPolicy);
	}

	/** Creates transient fields after creation or loading*/
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// The bus reference is not saved; it must be set again with setSlaveBus.
		busInterface = null;
	}


	// ============================================================================
	// =========================== Instance Methods ===============================
	// ============================================================================
	public void setSlaveBus(ModuleExtensionAbstractSlaveBus bus) {
		busInterface = bus;
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		if (busInterface != null) busInterface.changeElementNBits(nBits);
	}

	public int getAddressNBits() {return this.addressNBits;}
	/**
	 * Addresses count parts, not words. Example: 10 address bits give 1023.
	 */
	public int getHighestAddress() {return (1 << this.addressNBits) - 1;}

	public void changeAddressNBits(int nBits) {
		addressNBits = nBits;
		// Keeps the bus address width in step when a bus is attached.
		if (busInterface != null) busInterface.changeAddressBusNBits(nBits);
	}

	/**
	 * If policy is 0, then the address depth is calculated so the whole memory can be addressed by words.
	 * If policy is greater than zero, the number of address bits is computed from the policy value.
	 * If policy is -1, the address depth is manually set
	 */
	public void changeAddressNBitsPolicy(int addrNBitsPolicy) {
		// Only stores the policy; the address width is recomputed in updateExtensionData.
		addressNBitsPolicy = addrNBitsPolicy;
	}

	public int getWordNBits() {return containerModule.getElementNBits();}
	/**
	 * The word count drops the part bits: 10 address bits with 4 parts give 1 << 8 = 256 words.
	 * The clamp at 0 keeps at least one word when there are fewer address bits than part bits.
	 */
	public int getNumberOfWords() {
		return 1 << Math.max(0, this.addressNBits - Globals.log2floor(this.nWordParts));
	}

	/**
	 * Reads the pending GUI selection, not the committed count; valid only after the GUI was built
	 * with subword support.
	 */
	public int getCurrentNWordParts() {return (Integer)numberOfWordPartsComboBox.getSelectedItem();}
	/**
	 * Example: a 32-bit word in 4 parts has 8-bit parts.
	 */
	public int getWordPartNBits() {return getWordNBits()/getNWordParts();}
	public int getNWordParts() {return this.nWordParts;}
	public void changeNWordParts(int nParts) {
		nWordParts = nParts;
		if (busInterface != null) busInterface.changeNWordParts(nParts);
	}
	public String getEndianness() {return this.endianness;}
	public void changeEndianness(String newEndianness) {this.endianness = newEndianness;}



	/**
	 * @param partsOnly True if the value read must contain only the desired parts. False if the value must keep
	 * its original part position within.
	 */
	public int getValue(int address, int nParts, boolean partsOnly) {
		// Part counts outside 1..nWordParts and addresses not aligned to nParts read as 0; the
		// address first wraps to the address width.
		if (nParts < 1 || nParts > this.nWordParts) return 0;
		address &= getHighestAddress();
		if (address % nParts != 0) return 0;

		int index = address/nWordParts;

		// A full-word access needs no masking; this early return also keeps nBitsToAccess below
		// the word width further down.
		if (nParts == this.nWordParts) return getWord(index);


		//Read the word value in its entirety
		int value = getWord(index);

		//Select desired part (it is later shifted so the first part is at the (nParts - 1) MSBs)
		int nBitsToAccess = nParts * getWordPartNBits();
		// Example: two 8-bit parts give 0xFFFF.
		int mask = (1 << nBitsToAccess) - 1;

		//Shift the mask to the selected part (part 0 is at the word LSBs)
		//First shift left to access higher parts
		//Second shift right to access lower parts
		int shift = (address & (this.nWordParts - 1)) * getWordPartNBits();

		// Example with 4 parts of 8 bits, address 6, nParts 2: index 1, shift 16; the
		// little-endian mask is 0xFFFF0000, the big-endian mask 0x0000FFFF.
		if (endianness.equals(LITTLE_ENDIAN)) {
			//Little endian ordering, lower parts at lower positions
			mask = mask << shift;
			value = value & mask;
			if (partsOnly) {
				//Move data to the LSBs
				value = value >>> shift;
			}
		} else {
			//Big endian ordering, higher parts are at lower positions
			mask = mask << (getWordNBits() - nBitsToAccess);
			// The unsigned shift keeps the mask from taking on sign bits when its top bit is set.
			mask = mask >>> shift;//Fills with 0s
			value = value & mask;

			// With the example above the big-endian shift is 32 - 16 - 16 = 0.
			if (partsOnly) {
				//Move data to the LSBs
				//Difference between big and little endian is this third parameter:
				// >>> (nWordNBits - nBitsToAccess - shift)
				value = value >>> (getWordNBits() - nBitsToAccess - shift);
			}
		}

		return value;
	}

	/**
	 * Writes the addressed parts and leaves the others untouched; invalid part counts and
	 * unaligned addresses are ignored as in getValue. With partsOnly true the value holds the
	 * parts in its LSBs, otherwise it is already at its word position.
	 */
	public void setValue(int address, int nParts, int value, boolean partsOnly) {
		if (nParts < 1 || nParts > this.nWordParts) return;
		address &= getHighestAddress();
		if (address % nParts != 0) return;

		int index = address/nWordParts;

		if (nParts == this.nWordParts) {
			// A full-word write replaces the word without merging.
			setWord(index, value);
			return;
		}

		//Read the word value in its entirety
		int oldvalue = getWord(index);
		//Select the parts (it is later shifted so the first part is at the (nParts - 1) MSBs)
		int nBitsToAccess = nParts * getWordPartNBits();
		int mask = (1 << nBitsToAccess) - 1;

		//Shift the mask to the selected part (part 0 is at the word LSBs)
		//First shift left to access higher parts
		//Second shift right to access lower parts
		int shift = (address & (this.nWordParts - 1)) * getWordPartNBits();

		if (endianness.equals(LITTLE_ENDIAN)) {
			//Little endian ordering, lower parts at lower positions
			mask = mask << shift;
			if (partsOnly) {
				//Move data to the corresponding parts
				value = value << shift;
			}
		} else {
			//Big endian ordering, higher parts are at lower positions
			mask = mask << (getWordNBits() - nBitsToAccess);
			mask = mask >>> shift;//Fills with 0s
			if (partsOnly) {
				//Move data to the corresponding parts
				//Difference between big and little endian is this third parameter:
				// >>> (nWordNBits - nBitsToAccess - shift)
				value = value << (getWordNBits() - nBitsToAccess - shift);
			}
		}

		//Clean the old readValue entry
		oldvalue = oldvalue & ~mask;
		//Get only the desired part of the readValue
		value = value & mask;
		//Merge them
		value = oldvalue | value;

		// Read-modify-write: the other parts of the word keep their old bits.
		setWord(index, value);
	}

	public int getWord(int index) {
		// Out-of-range indexes read as 0; the raw value is cut to the word width.
		if (index < 0 || index >= getNumberOfWords()) return 0;
		return getRawWord(index) & (int)((1L <<  getWordNBits()) - 1);
	}

	public void setWord(int index, int value) {

		// Out-of-range indexes are ignored, and the value is cut to the word width before storing.
		if (index < 0 || index >= getNumberOfWords()) return;
		value &= (int)((1L << getWordNBits()) - 1);
		setRawWord(index, value);
	}

	public abstract int getRawWord(int index);
	public abstract void setRawWord(int index, int value);


	// ============================================================================
	// ========================= Abstract & Override Methods ======================
	// ============================================================================
	public void resizeAddressableWords(int newNWords) {}

	// ===================================== GUI ===================================

	/** Initializes the gui to edit this type of module.*/
	@Override
	public void initExtensionComponents(ConfGuiModule containerConfGui) {

		super.initExtensionComponents(containerConfGui);
		confGui = containerConfGui;
		DynamicGroupLayoutPanel moduleGroup = containerConfGui.getModuleGroup();

		//Configure the additional components
		//---------------------------- Address Bits -------------------------------
		if (showNAddressBitsComboBox) {
			// Offers 0 to maximumAddressNBits; updateGui replaces the list with a tighter cap.
			numberOfAddressBitsComboBox = confGui.getNewCenteredComboBox(
					AbstractGui.getIntegerArray(0, maximumAddressNBits));
			// This listener uses numberOfWordPartsComboBox, which is only assigned further down,
			// so no event may fire before initExtensionComponents ends.
			numberOfAddressBitsComboBox.addActionListener (new ActionListener() {
				// This method is called each time the user changes the number of address bits
				@Override
				public void actionPerformed(ActionEvent e) {
					if (subwordAddressingSupport) {
						int selectedNAddressBits =
								(Integer)numberOfAddressBitsComboBox.getSelectedItem();
						// With 0 address bits only one part is addressable, since the part count
						// may not exceed 2^addressBits.
						if (selectedNAddressBits == 0) {
							numberOfWordPartsComboBox.setModel(
									new DefaultComboBoxModel<Integer>(new Integer[]{1}));
						} else {
							// Uses the pending data width so the part options match the user's
							// choice, then tries to keep the previous part count.
							int selectedNBits =
									(int)containerConfGui.getNumberOfBitsComboBox().getSelectedItem();
							int selectedNParts = (int)numberOfWordPartsComboBox.getSelectedItem();
							numberOfWordPartsComboBox.setModel(
									new DefaultComboBoxModel<Integer>(
											getNumberOfPartsIntegerArray(selectedNBits, selectedNAddressBits)));

							numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
						}
					}

					containerConfGui.checkChanges();
				}
			});
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Number of address bits");
			moduleGroup.addComponent(numberOfAddressBitsComboBox);
		}

		//---------------------- Word parts and endianness ------------------------
		if (subwordAddressingSupport) {
			// Initial options come from the committed data width and address width.
			numberOfWordPartsComboBox = confGui.getNewCenteredComboBox(
					getNumberOfPartsIntegerArray(containerModule.getElementNBits(), addressNBits));
			numberOfWordPartsComboBox.addActionListener (new ActionListener() {
				// This method is called each time the user changes the number of word parts
				@Override
				public void actionPerformed(ActionEvent e) {
					JComboBox<Integer> nBitsCombobox = containerConfGui.getNumberOfBitsComboBox();
					int selectedNBits = (int)nBitsCombobox.getSelectedItem();
					// Rebuilds the container's data-width options and restores the previous width
					// before refreshing the part width from it.
					nBitsCombobox.setModel(
							new DefaultComboBoxModel<Integer>(getContainerModule().getNumberOfBitsIntegerArray()));
					nBitsCombobox.setSelectedItem(selectedNBits);
					refreshNPartsDependentInfo(
							(int)nBitsCombobox.getSelectedItem(),
							(int)numberOfWordPartsComboBox.getSelectedItem());
					containerConfGui.checkChanges();
				}
			});

			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Number of individually addressable word parts");
			moduleGroup.addComponent(numberOfWordPartsComboBox);

			partWidthLabel = new JLabel("Number of bits of each word part");
			partWidthTextField = new JTextField();
			// Read-only; the part width is always data width / parts.
			partWidthTextField.setEditable(false);
			partWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
			minPartWidthLabel = new JLabel("(min: " + this.minimumPartNBits + ")");
			moduleGroup.gotoNextLine();
			moduleGroup.addComponent(partWidthLabel);
			moduleGroup.addComponent(partWidthTextField, AbstractGui.realWidth(30));
			moduleGroup.addComponent(minPartWidthLabel);

			endiannessLabel = new JLabel("Endianness");
			endiannessComboBox = confGui.getNewCenteredComboBox(
					new String[] {LITTLE_ENDIAN, BIG_ENDIAN});
			endiannessComboBox.addActionListener (new ActionListener() {
				// This method is called each time the user changes the selected endianness
				@Override
				public void actionPerformed(ActionEvent e) {containerConfGui.checkChanges();}
			});
			moduleGroup.gotoNextLine();
			moduleGroup.addComponent(endiannessLabel);
			moduleGroup.addComponent(endiannessComboBox);
		}
	}

	@Override
	public void updateGui() {
		if (showNAddressBitsComboBox) {
			// Caps the manual box at 30 bits and at 28 + log2 of the part count, which keeps the
			// word count at most 2^28. Example: 4 parts allow 30 bits, 1 part allows 28.
			int maxNAddressBits = Math.min(maximumAddressNBits, Math.min(30, 28 + Globals.log2floor(nWordParts)));
			numberOfAddressBitsComboBox.setModel(new DefaultComboBoxModel<Integer>(
					AbstractGui.getIntegerArray(0, maxNAddressBits)));
			// A stored width above the cap is shown as the cap; the stored value changes only when
			// updateExtensionData commits the selection.
			numberOfAddressBitsComboBox.setSelectedItem(
					Math.min(maxNAddressBits, getAddressNBits()));
		}

		if(subwordAddressingSupport) {
			numberOfWordPartsComboBox.setModel(
					new DefaultComboBoxModel<Integer>(
							getNumberOfPartsIntegerArray(getContainerModule().getElementNBits(), addressNBits)));
			// Options are rebuilt first so the stored part count is present when it is selected.
			numberOfWordPartsComboBox.setSelectedItem(getNWordParts());
			endiannessComboBox.setSelectedItem(getEndianness());
			refreshNPartsDependentInfo(
					this.getContainerModule().getElementNBits(), getNWordParts());
		}

		super.updateGui();
	}

	public void refreshNPartsDependentInfo(int selectedNBits, int selectedNWordParts) {
		// Example: 32 bits in 4 parts shows 8. Part width and endianness are hidden for a single
		// part, and the dialog is repacked to its new size.
		partWidthTextField.setText(String.valueOf(selectedNBits/selectedNWordParts));
		partWidthLabel.setVisible(selectedNWordParts > 1);
		partWidthTextField.setVisible(selectedNWordParts > 1);
		minPartWidthLabel.setVisible(selectedNWordParts > 1);
		endiannessLabel.setVisible(selectedNWordParts > 1);
		endiannessComboBox.setVisible(selectedNWordParts > 1);
		confGui.pack();
	}

	@Override
	public boolean updateExtensionData() {

		// Taken before any change so resizing happens only when the word count really changed.
		int oldNWords = getNumberOfWords();

		//This has to be done before updating the number of address bits!
		//It uses the attribute nWordParts, for example
		if (subwordAddressingSupport) {
			if (this.hasNumberOfWordPartsChanged())
				changeNWordParts((int)numberOfWordPartsComboBox.getSelectedItem());
			if (this.hasEndiannessChanged())
				changeEndianness((String)endiannessComboBox.getSelectedItem());
		}

		if (showNAddressBitsComboBox) {
			if (this.hasAddressNBitsChanged())
				changeAddressNBits((int)numberOfAddressBitsComboBox.getSelectedItem());
		} else {
			//Automatic computation of the memory depth in terms of the number of address bits
			if (this.addressNBitsPolicy == 0) {
				// The word count already uses the new part count, so this raises the address width
				// to at least log2 of the parts. Example: 1 address bit with 4 parts gives 1 word,
				// 1 * 4 = 4, so 2 bits.
				changeAddressNBits(Globals.log2floor(getNumberOfWords() * nWordParts));
			} else if (this.addressNBitsPolicy > 0){
				// Uses the pending GUI selections because data width and part count may not be
				// committed yet; same formula as the constructor.
				int selectedNBits =
						(int)getContainerModule().getConfigGui().getNumberOfBitsComboBox().getSelectedItem();
				int selectedNParts = subwordAddressingSupport ?
						(int)numberOfWordPartsComboBox.getSelectedItem() : nWordParts;
				changeAddressNBits(
						Globals.log2floor(
								(int)Math.ceil((float)(this.addressNBitsPolicy * selectedNParts)/selectedNBits)));
				// With no address bits only one part is addressable, so the part count is forced
				// to 1.
				if (this.addressNBits <= 0) {
					changeNWordParts(1);
					if (subwordAddressingSupport)
						numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<Integer>(new Integer[]{1}));
				} else if (subwordAddressingSupport) {
					numberOfWordPartsComboBox.setModel(
							new DefaultComboBoxModel<Integer>(
									getNumberOfPartsIntegerArray(selectedNBits, addressNBits)));
					// Tries to keep the selected part count among the new options.
					numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
				}
			}
		}

		//Resize the memory according to the new number of words
		if(oldNWords != getNumberOfWords()) resizeAddressableWords(getNumberOfWords());

		return super.updateExtensionData();
	}

	@Override
	public void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
		if (subwordAddressingSupport) {
			int selectedNParts = (int)numberOfWordPartsComboBox.getSelectedItem();
			// Takes the pending address width when it is set manually, else the committed one.
			int addrNBits = showNAddressBitsComboBox ?
					(int)numberOfAddressBitsComboBox.getSelectedItem() : addressNBits;
			numberOfWordPartsComboBox.setModel(
					new DefaultComboBoxModel<Integer>(
							getNumberOfPartsIntegerArray(newSelectedNBits, addrNBits)));
			numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
			refreshNPartsDependentInfo(
					newSelectedNBits, (int)numberOfWordPartsComboBox.getSelectedItem());
		}
		// Applied at once and forwarded to the bus, while the other settings wait for
		// updateExtensionData.
		changeElementNBits(newSelectedNBits);
	}


	@Override
	public void checkChanges() {
		if (showNAddressBitsComboBox)
			AbstractGui.checkChangedComponentColors(numberOfAddressBitsComboBox, hasAddressNBitsChanged());
		if (subwordAddressingSupport) {
			AbstractGui.checkChangedComponentColors(numberOfWordPartsComboBox, hasNumberOfWordPartsChanged());
			AbstractGui.checkChangedComponentColors(endiannessComboBox, hasEndiannessChanged());
		}
		super.checkChanges();
	}

	protected boolean hasAddressNBitsChanged() {
		if (showNAddressBitsComboBox) {
			// Only a manual address width can differ from a GUI selection; derived widths always
			// report no change.
			if (getAddressNBits() != (int)numberOfAddressBitsComboBox.getSelectedItem()) return true;
			else return false;
		}
		return false;
	}

	protected boolean hasNumberOfWordPartsChanged() {
		if (subwordAddressingSupport) {
			if (getNWordParts() != (int)numberOfWordPartsComboBox.getSelectedItem()) return true;
			else return false;
		}
		return false;
	}

	protected boolean hasEndiannessChanged() {
		if (subwordAddressingSupport)
			return !getEndianness().equals(endiannessComboBox.getSelectedItem());
		return false;
	}

	@Override
	public boolean areThereChanges() {
		if (hasAddressNBitsChanged() ||hasNumberOfWordPartsChanged() ||
				hasEndiannessChanged() || super.areThereChanges()) return true;
		return false;
	}

	@Override
	public boolean areChangesValid() {
		return true;
	}

	/**
	 * Returns an array of Integers that represent each valid option for
	 * the number of word parts given the number of (element) bits, the minimum
	 * number of bits by part and, if limited, the number of address bits.
	 * Using a powers of 2 progression.*/
	public Integer[] getNumberOfPartsIntegerArray(int nDataBits, int nAddrBits) {

		List<Integer> nPartsList = new ArrayList<Integer>();

		// Only powers of two up to the data width are tried; each must divide the width evenly and
		// give parts at least minimumPartNBits wide. Example: 24 bits with an 8-bit minimum give 1
		// and 2.
		for (int nParts = 1; nParts <= nDataBits; nParts <<= 1) {
			if (nDataBits % nParts == 0 && (nDataBits / nParts) >= minimumPartNBits) {
				// The part count may not exceed the 2^nAddrBits addresses unless a subclass lifts
				// the limit.
				if (!this.isNPartsLimitedByAddressBits() || nParts <= (1 << nAddrBits))
					nPartsList.add(nParts);
			}
		}
		return (Integer[]) nPartsList.toArray(new Integer[nPartsList.size()]);
	}

	/**
	 * Subclasses return false to allow more parts than the address width can reach.
	 */
	public boolean isNPartsLimitedByAddressBits() {return true;}
}
