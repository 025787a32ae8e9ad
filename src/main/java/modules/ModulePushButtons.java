/*
 * Drives a multi-bit output pin from a value whose bits are set and cleared one at a time, one
 * button per bit, with the button widget supplied by getNewButton. setValueBit and clearValueBit
 * change one bit and mark the module modified. The next update then copies the whole value onto
 * outPin after the module delay. The value starts at 0, both when transient data is initialised
 * and on each simulation reset.
 */
package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiPushButtons;

import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.awt.Insets;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import pins.OutPin;

import cynoTor.SimGuiPushButtons;

public class ModulePushButtons extends ModuleHighLowColors {
	
	/****************************** Fields ******************************/

	private static final String MODULE_PUSH_BUTTONS_NAME = "Push buttons";
	
	/**
	 * Output pin whose width follows the element bit count; changeElementNBits resizes it together
	 * with the element.
	 */
	protected OutPin outPin;
	
	
	/****************************** Constructors ******************************/
	
	public ModulePushButtons(String name, int nBits, String onColor, String offColor) {
		super(name, nBits, onColor, offColor);
		outPin = new OutPin(this, "OUT", nBits);
	}
	
	public ModulePushButtons() {
		this(MODULE_PUSH_BUTTONS_NAME, 1, "Red", "Black");
	}


	public ModulePushButtons(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		// Loaded under the key "outPin", the same key savePersistentData writes it with.
		outPin = (OutPin) createAndLoadComponent(this, jParser, "outPin");
	}


	/****************************** JSON support ******************************/

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		outPin.save(jGen, "outPin");
	}

	
	/****************************** Gui access ******************************/
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// All buttons start released, so the output value begins at 0.
		value = 0;
	}


	@Override
	public void resetSim() {
		super.resetSim();
		value = 0;
		// Marked modified so the next update drives 0 onto the output.
		setModified();
	}

	
	@Override
	protected ConfGuiPushButtons getNewConfigGui() {
		return new ConfGuiPushButtons(this);
	}


	@Override
	public ConfGuiPushButtons getConfigGui() {
		return (ConfGuiPushButtons) super.getConfigGui();
	}
	

	@Override
	protected SimGuiPushButtons getNewSimGui() {
		return new SimGuiPushButtons(this);
	}
	

	@Override
	public SimGuiPushButtons getSimGui() {
		return (SimGuiPushButtons) super.getSimGui();
	}
	


	/****************************** General functionality ******************************/
	
	@Override
	public AbstractButton getNewButton() {
		final JButton button = new JButton();
		// For buttons with small size:
		button.setMargin(new Insets(0, 0, 0, 0));
		return button;
	}	

	
	@Override
	public String getNBitsName() {
		return "push buttons"; 
	}


	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// Keeps the pin width equal to the new number of buttons.
		outPin.changeElementNBits(nBits);
	}


	public void setValueBit(int bitNo) {
		// Java takes the shift count modulo 32, so bitNo must lie in 0 to 31 to reach the intended
		// bit; setting bit 3 on a value of 5 gives 13.
		value |= (1 << bitNo);
		setModified();
	}
	
	
	public void clearValueBit(int bitNo) {
		// Clearing bit 0 of 13 gives 12 and leaves the other bits untouched.
		value &= ~(1 << bitNo);
		setModified();		
	}
	

	/****************************** Behaviour ******************************/
	
	@Override
	public void update() throws SSignalConflictException {
		outPin.setDelayedSignalValue(value, moduleDelay);		
	}

}
