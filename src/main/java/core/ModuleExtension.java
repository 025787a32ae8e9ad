/*
 * Component that attaches to a Module as an extension. Persistence, transient initialisation and
 * reset pass straight to Component, while the GUI, bit-width and change-tracking hooks are empty
 * defaults for subclasses to override.
 */
package core;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import java.io.IOException;

/**
 * ModuleExtension.java
 */
public abstract class ModuleExtension extends Component {

	public ModuleExtension(Module container, String name, int nBits) {
		super(container, name, nBits);
	}

	public ModuleExtension(Module container, SJsonParser jParser) throws IOException, SJsonParserException {
		super(container, jParser);
	}

	/**
	 * Save the module extension persistent data
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
	}
	
	protected void initTransientData() {
		super.initTransientData();
	}
	
	public void resetSim() {
		super.resetSim();
	}

	/**
	 * Registering here puts the extension in the module's list, so Module.resetSim resets it and
	 * getExtensionByName can find it; adding the same extension twice only prints an error.
	 */
	public void setContainerModule(Module container) {
		super.setContainerModule(container);
		container.addExtension(this);
	}

	public void selectedNumberOfBitsHasChanged(int newSelectedNBits) {}
	
	public void changeElementNBits(int nBits) {}
	
	public void initExtensionComponents(ConfGuiModule containerConfGui) {}

	public void updateGui() {}
	
	public boolean updateExtensionData() {
		return true;
	}

	public void checkChanges() {	
	}

	public boolean areThereChanges() {
		return false;
	}

	/**
	 * The defaults report no pending changes and accept any changes as valid.
	 */
	public boolean areChangesValid() {
		return true;
	}

	public void update() throws SException {}

	/**
	 * Por omissão um componente tem sempre estabilidade.
	 */
	protected boolean getStabilityCondition() throws SSignalConflictException {
		return true;
	}
	
}
