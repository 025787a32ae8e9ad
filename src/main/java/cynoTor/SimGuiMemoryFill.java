package cynoTor;

import quasaNex.ConfGui;

import core.DynamicGroupLayoutPanel;

import javax.swing.JTextField;

import modules.ModuleExtensionMemory;

/**
 * Dialog that writes one value into every address of an inclusive range, then refreshes the shared
 * memory table.
 */
public class SimGuiMemoryFill extends ConfGui {

	// memoria
	private ModuleExtensionMemory addressableMemory;

	// panel con la tabla de memoria
	private MemoryTablePanel memTablePanel;

	// campos de texto
	private JTextField initialAddressTextField;
	private JTextField finalAddressTextField;
	private JTextField valueTextField;

	/**
	 * Constructor
	 * 
	 * @param addrMemory
	 *            memory whose parameters this GUI shall configure
	 * @param mTablePanel
	 *            memory table panel to refresh after filling
	 */
	public SimGuiMemoryFill(ModuleExtensionMemory addrMemory, MemoryTablePanel mTablePanel) {

		// call superclass variant for dialogues
		super(addrMemory, true);

		// store relevant elements
		addressableMemory = addrMemory;
		memTablePanel = mTablePanel;
	}

	protected void initComponents() {

		// call superclass method
		super.initComponents();

		// apply but not close
		applyCloseButton.setVisible(false);
		// Apply starts enabled; checkChanges later shows, enables or disables it.
		applyButton.setEnabled(true);

		// get main panel
		DynamicGroupLayoutPanel mainPanel = getMainPanel();

		// crete fields
		initialAddressTextField = createCheckedHexadecimalField(4, 4);
		finalAddressTextField = createCheckedHexadecimalField(4, 4);
		valueTextField = createCheckedHexadecimalField(4, 4);

		// add them to main panel
		mainPanel.addLabel("Fill memory from address:");
		mainPanel.addHorizontalGap(5);
		mainPanel.addComponent(initialAddressTextField);
		mainPanel.addHorizontalGap(1);
		mainPanel.addLabel("H");
		mainPanel.addHorizontalGap(20);
		mainPanel.addLabel("to address:");
		mainPanel.addHorizontalGap(5);
		mainPanel.addComponent(finalAddressTextField);
		mainPanel.addHorizontalGap(1);
		mainPanel.addLabel("H");
		mainPanel.addHorizontalGap(20);
		mainPanel.addLabel("with value:");
		mainPanel.addHorizontalGap(5);
		mainPanel.addComponent(valueTextField);
		mainPanel.addHorizontalGap(1);
		mainPanel.addLabel("H");
	}

	/**
	 * One hex digit per 4 bits, rounded up. For example, 10 address bits give 3 columns. The
	 * defaults set below cover the whole memory and serve as the reference for change detection.
	 */
	public void updateGui() {

		// set maximum length for fields
		initialAddressTextField.setColumns((int) Math.ceil(addressableMemory.getAddressNBits() / 4.0));
		finalAddressTextField.setColumns((int) Math.ceil(addressableMemory.getAddressNBits() / 4.0));
		valueTextField.setColumns((int) Math.ceil(addressableMemory.getWordPartNBits() / 4.0));

		// set values
		initialAddressTextField.setText("0");
		finalAddressTextField.setText(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
		valueTextField.setText("");
		valueTextField.requestFocus();
		super.updateGui();

		// title
		setTitle("Fill memory (all hexadecimal numbers)");
	}

	public void applyButtonPressed() {
		// Any parse failure, such as an empty value, is swallowed and the dialog closes without
		// writing anything. The range includes finalAddress, so filling 0 to F writes 16
		// addresses.
		try {
			// obtain address and value
			int initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
			int finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
			int value = Integer.parseInt(valueTextField.getText(), 16);

			// fill memory
			for (int i = initialAddress; i <= finalAddress; i++)
				addressableMemory.setValue(i, 1, value, true);

			// refresh memory table display
			memTablePanel.refresh();

		} catch (Exception e) {
		}

		// close dialog
		setVisible(false);
	}

	public void cancelButtonPressed() {
		// close dialog
		setVisible(false);
	}

	/**
	 * Fields count as changed when they differ from the updateGui defaults: "0", the highest
	 * address compared case-insensitively, and an empty value.
	 */
	protected void checkChanges() {

		// check changes
		boolean initialAddressChanged = !initialAddressTextField.getText().equals("0");
		boolean finalAddressChanged = !finalAddressTextField.getText().toUpperCase()
				.equals(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
		boolean valueChanged = !valueTextField.getText().equals("");

		// determine whether initial address field currently has a valid value
		int initialAddress, finalAddress;
		try {
			initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
		} catch (Exception e) {
			// -1 marks an unparsable field and is then used as the bound for the other address
			// field.
			initialAddress = -1;
		}

		// determine whether final address field currently has a valid value
		try {
			finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
		} catch (Exception e) {
			finalAddress = -1;
		}

		// check validity
		boolean initialAddressValid = isValidIntTextField(initialAddressTextField, 0, finalAddress, 16);
		boolean finalAddressValid = isValidIntTextField(finalAddressTextField, initialAddress,
				addressableMemory.getHighestAddress(), 16);
		// An empty value counts as valid for colouring only. areChangesValid requires it to parse,
		// so Apply stays disabled until a value is typed. For example, 8-bit parts allow 0 to FF.
		boolean valueValid = valueTextField.getText().equals("")
				|| isValidIntTextField(valueTextField, 0, (1 << addressableMemory.getWordPartNBits()) - 1, 16);

		// check colors
		checkComponentColors(initialAddressTextField, initialAddressChanged, initialAddressValid);
		checkComponentColors(finalAddressTextField, finalAddressChanged, finalAddressValid);
		checkComponentColors(valueTextField, valueChanged, valueValid);

		// make apply button visible if there are changes
		applyButton.setVisible(areThereChanges());

		// manage apply button
		cancelButton.setText(areThereChanges() ? "Cancel" : "Close");
		if (areThereChanges()) {

			// make it enable if all changes are valid, disable if not
			applyButton.setEnabled(areChangesValid());

			// highlight apply button for changes
			checkChangedComponentColors(applyButton, applyButton.isEnabled());
		}
	}

	/**
	 * Also true when the superclass reports changes of its own.
	 */
	protected boolean areThereChanges() {

		// check changes
		boolean initialAddressChanged = !initialAddressTextField.getText().equals("0");
		boolean finalAddressChanged = !finalAddressTextField.getText().toUpperCase()
				.equals(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
		boolean valueChanged = !valueTextField.getText().equals("");
		if (!initialAddressChanged && !finalAddressChanged && !valueChanged && !super.areThereChanges())
			return false;
		else
			return true;
	}

	protected boolean areChangesValid() {

		// determine whether initial address field currently has a valid value
		int initialAddress, finalAddress;
		try {
			initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
		} catch (Exception e) {
			initialAddress = -1;
		}

		// determine whether final address field currently has a valid value
		try {
			finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
		} catch (Exception e) {
			finalAddress = -1;
		}

		// check validity
		boolean initialAddressValid = isValidIntTextField(initialAddressTextField, 0, finalAddress, 16);
		boolean finalAddressValid = isValidIntTextField(finalAddressTextField, initialAddress,
				addressableMemory.getHighestAddress(), 16);
		boolean valueValid = isValidIntTextField(valueTextField, 0, (1 << addressableMemory.getWordPartNBits()) - 1, 16);
		if (initialAddressValid && finalAddressValid && valueValid)
			return true;
		else
			return false;
	}
}
