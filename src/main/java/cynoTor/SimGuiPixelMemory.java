package cynoTor;

import modules.ModulePixelScreen;

/**
 * Window beside a pixel screen showing its pixel memory as a memory table. The memory refreshes
 * the table on every write.
 */
public class SimGuiPixelMemory extends SimGuiModule {

	// panel with the memory table
	private MemoryTablePanel memTablePanel;

	/**
	 * Constructor
	 * 
	 * @param module
	 *            pixel screen whose memory this window shows
	 */
	public SimGuiPixelMemory(ModulePixelScreen module) {

		// call superclass constructor
		super(module);
	}

	public ModulePixelScreen getBaseModule() {
		return (ModulePixelScreen) super.getBaseModule();
	}

	@Override
	public void reset() {
		super.reset();
		memTablePanel.reset();
		pack();
	}

	protected void initComponents() {

		// call superclass method
		super.initComponents();

		// create panel with the memory table and add it
		memTablePanel = new MemoryTablePanel(getBaseModule().getAddressableData(), simulator);
		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(memTablePanel);
	}

	public void updateGui() {

		// the table is rebuilt, so a new address or word width shows
		memTablePanel.reset();

		// call superclass method
		super.updateGui();

		// title: module name, as the screen window, and what this window shows
		setTitle(getBaseModule().getName() + " memory");
	}
}
