/*
 * Shows seven-segment displays by reusing the hexadecimal display GUI. There is one display per
 * seven bits of the module's element width, and each display receives its raw segment bits instead
 * of a hex digit.
 */
package cynoTor;

import modules.ModuleSevenSegmentsDisplays;

public class SimGuiSevenSegments extends SimGuiHexaDisplays {
	
	// constructor
	public SimGuiSevenSegments(ModuleSevenSegmentsDisplays module) {
		super(module);
	}

	
	@Override
	public ModuleSevenSegmentsDisplays getBaseModule() {
		return (ModuleSevenSegmentsDisplays) super.getBaseModule();
	}
	
	
	@Override
	protected SevenSegmentsDisplayPanel getNewLabelComponentPanel(int componentNumber) {
		return new SevenSegmentsDisplayPanel(componentNumber);
	}


	@Override
	protected int getNComponents() {
		// Integer division drops leftover bits: a 16-bit element gives 2 displays, and its top 2
		// bits drive nothing.
		return (getBaseModule().getElementNBits() / 7); // how many components
	}
	
	
	@Override
	public void update(int value) {
		// Display i gets bits 7*i to 7*i+6. Nothing happens while the panels are not yet built.
		if (labelComponentPanels != null)
			for (int i = 0; i < labelComponentPanels.length; i++, value >>= 7)
				((SevenSegmentsDisplayPanel) labelComponentPanels[i]).getSevenSegmentsDisplay().setSegmentsState(value);
	}


	private class SevenSegmentsDisplayPanel extends HexaDisplayPanel {
		
		public SevenSegmentsDisplayPanel(int componentNumber) {
			super(componentNumber);
		}
		
		
		@Override
		public void resetState() {
			// Resets the display with the inherited zColor and onColor colours.
			getSevenSegmentsDisplay().reset(zColor, onColor);
		}


		public HexaDisplay getSevenSegmentsDisplay() {
			// The inherited component is cast to HexaDisplay, so it must have been built as one.
			return (HexaDisplay) component;
		}

	}
	
}
