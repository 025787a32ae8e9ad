package quasaNex;

import core.Module;
import core.ModuleNOutputs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Abstract configuration panel for modules with a selectable number of outputs. Subclasses supply
 * the label qualifier and may override the minimum and maximum counts.
 */
public abstract class ConfGuiModuleNOutputs extends ConfGuiModule {
	
	private final static int MIN_NUMBER_OUTPUTS = 1;
	private final static int MAX_NUMBER_OUTPUTS = 32;
	
	// GUI components
	protected JComboBox<Integer> numberOfOutputsComboBox;
	
	public ConfGuiModuleNOutputs(Module baseModule) {
		
		super(baseModule);
		
	}

	public ModuleNOutputs getBaseModule() {
		
		return (ModuleNOutputs) super.getBaseModule();
		
	}
	
	// Eleccion de numero de salidas
	protected void initComponents() {
		
		super.initComponents();
		
		/**************** creo componentes ****************/
		
		numberOfOutputsComboBox = getNewCenteredComboBox(getIntegerNOutputs());

		// Every selection change, including the one updateGui makes, reruns checkChanges so the
		// highlight follows the combo box.
		numberOfOutputsComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkChanges();
			}
		});
		
		/**************** agrupando componentes ****************/

		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Number of " + getOutputNameQualifier() + " outputs");
		getModuleGroup().addComponent(numberOfOutputsComboBox);
		
	}
	
	/**
	 * Gets an array of all integers possible for the number of outputs,
	 * which is exactly [getMinNOutputs() ... getMaxNOutputs()]
	 */
	public Integer[] getIntegerNOutputs() {
		
		// Both bounds are included. With the defaults this gives the 32 values 1 to 32.
		return getIntegerArray(getMinNOutputs(), getMaxNOutputs());
		
	}
	
	/**
	 * A qualifier that further specifies what kind of outputs this module has;
	 * will be used in the label for the combo box.
	 */
	public abstract String getOutputNameQualifier();
	
	/**
	 * Gets the minimum number of outputs possible. If not overriden, it is 1.
	 */
	public int getMinNOutputs() {
		
		return MIN_NUMBER_OUTPUTS;
		
	}
	
	/**
	 * Gets the maximum number of outputs possible. If not overriden, it is 32.
	 */
	public int getMaxNOutputs() {
		
		return MAX_NUMBER_OUTPUTS;
		
	}
	
	public void updateGui() {
		
		// Component
		numberOfOutputsComboBox.setSelectedItem(getBaseModule().getNOutputs());
		
		super.updateGui();
		
	}
	
	/**
	 * The output count is written before the superclass data, whatever the superclass then
	 * returns.
	 */
	protected boolean updateElementData() {
		
		// Element
		getBaseModule().changeNOutputs((Integer) numberOfOutputsComboBox.getSelectedItem());
		
		return super.updateElementData();
		
	}
	
	/**
	 * Colours only this level's combo box, then passes up the chain so each level marks its own
	 * fields.
	 */
	public void checkChanges() {

		/************ Cambio de cantidad de salidas ************/

		checkChangedComponentColors(numberOfOutputsComboBox,
				(int) numberOfOutputsComboBox.getSelectedItem() != getBaseModule().getNOutputs());
		
		super.checkChanges();
		
	}
	
	/**
	 * True if the output count differs or any superclass level reports a change.
	 */
	protected boolean areThereChanges() {

		/************ Cambio de cantidad de salidas ************/

		boolean changedNOutputs = getBaseModule().getNOutputs() !=
				(int) numberOfOutputsComboBox.getSelectedItem();
		
		if (changedNOutputs || super.areThereChanges()) {
		
			return true;
			
		} else {
			
			return false;
			
		}
		
	}

}
