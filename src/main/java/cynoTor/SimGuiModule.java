package cynoTor;

import application.ISimulatorOrchestrator;

import core.AbstractGui;
import core.ModuleWithSimGui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Base for module simulation windows. Keeps the orchestrator used for registration and messages.
 */
public abstract class SimGuiModule extends AbstractGui {

	// simulador
	protected ISimulatorOrchestrator simulator;

	/**
	 * Constructor
	 * 
	 * @param module
	 *            module whose parameters this GUI shall configure
	 * @param horizontallyCentered
	 *            whether the window shall be horizontally centered
	 */
	public SimGuiModule(ModuleWithSimGui module, boolean horizontallyCentered) {

		// call superclass constructor
		super(module, false, horizontallyCentered);

		// store simulator
		simulator = module.getSimulatorController().getAppSimulator();

		// add component listener
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
			}

			public void componentResized(ComponentEvent e) {
			}
		});
	}

	/**
	 * Horizontally centered version
	 */
	public SimGuiModule(ModuleWithSimGui module) {

		// call main constructor: horizontally centered by default
		this(module, true);
	}

	public ModuleWithSimGui getBaseModule() {
		return (ModuleWithSimGui) getBaseElement();
	}

	@Override
	public void updateGui() {

		// title: module name
		setTitle(getBaseModule().getName());

		// call superclass method
		super.updateGui();
	}

	public ISimulatorOrchestrator getSimulation() {
		return simulator;
	}

	/**
	 * Replaces the simulator taken from the module in the constructor. SimGuiMemory overrides this
	 * to also register itself.
	 */
	public void setParent(ISimulatorOrchestrator simul) {
		simulator = simul;
	}

	// reports a message
	protected void reportMsg(String msg) {
		// Messages are dropped while no simulator is set.
		if (simulator == null)
			return;
		simulator.getMessager().dbgErrorMsg(msg);
	}

	public void reset() {
	}
}
