/*
 * Builds the configuration panel shared by toolbar modules: a start-automatically check box and a
 * clock period field whose label shows the module's minimum period and units. Values move from the
 * module into the fields in updateGui and back in updateElementData. updateElementData stores
 * nothing and returns false when the period text fails its check. checkChanges recolours each
 * field by whether it differs from the module and whether it is valid. areThereChanges and
 * areChangesValid give the verdict for the whole panel, each adding its own checks and then asking
 * the parent.
 */
package quasaNex;

import core.Module;
import core.ModuleWithToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfGuiModuleWithToolBar extends ConfGuiModule {
	
	// GUI components
	protected JCheckBox startAutomaticallyCheckBox; // Inicio automatico
	private JTextField periodTextField;    // Campo de tiempo entre ciclos de clock
	private JLabel periodLabel;            // Label del tiempo entre ciclos de clock
	private JLabel periodUnitsLabel;       // Unidades de tiempo de clock
	
	public ConfGuiModuleWithToolBar(Module baseModule) {
		
		super(baseModule);
		
	}
	
	public ModuleWithToolBar getBaseModule() {
		
		return (ModuleWithToolBar) super.getBaseModule();
		
	}
	
	protected void initComponents() {
		
		super.initComponents();
		
		/**************** creo componentes ****************/
		
		// Check box para inicio automatico
		startAutomaticallyCheckBox = new JCheckBox();
		// Each click re-evaluates the change highlighting at once rather than waiting for a save.
		startAutomaticallyCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkChanges();
			}
		});
		
		/**************** agrupando componentes ****************/

		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Start automatically");
		getModuleGroup().addComponent(startAutomaticallyCheckBox);
		
		/**************** creo componentes ****************/
		
		// Campo de tiempo entre ciclos de clock
		periodLabel = new JLabel("Clock period (>= " + getBaseModule().getMinimumPeriod() + ")");
		periodTextField = createCheckedDecimalField(6, 4);
		// Unidades de tiempo de clock, segun el modulo
		periodUnitsLabel = new JLabel("(" + getBaseModule().getPeriodUnits() + ")");
		
		/**************** agrupando componentes ****************/
		
		getModuleGroup().gotoNextLine();
		getModuleGroup().addComponent(periodLabel);
		getModuleGroup().addComponent(periodTextField);
		getModuleGroup().addComponent(periodUnitsLabel);
		
	}
	
	// Habilita o deshabilita el campo de tiempo entre ciclos de clock
	public void setPeriodEnabled(boolean periodEnabled) {
		
		// All three period components switch together, so the label and units never look active
		// beside a disabled field; the external-clock subclass calls this when External is chosen.
		periodLabel.setEnabled(periodEnabled);
		periodTextField.setEnabled(periodEnabled);
		periodUnitsLabel.setEnabled(periodEnabled);
		
	}
	
	public void updateGui() {
		
		ModuleWithToolBar module = getBaseModule();
		
		// Component
		startAutomaticallyCheckBox.setSelected(module.doesStartAutomatically());
		periodTextField.setText(String.valueOf(module.getClockPeriod()));
		
		super.updateGui();
		
	}
	
	protected boolean updateElementData() {
		
		ModuleWithToolBar module = getBaseModule();
		
		// Element
		if (isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())) {
			
			// The period is written only when the text passes isValidIntTextField against the
			// module minimum; otherwise false is returned before the start flag or any parent data
			// is stored.
			module.setClockPeriod(getIntTextField(periodTextField));
			
		} else {
			
			return false;
			
		}
		
		module.setStartAutomatically(startAutomaticallyCheckBox.isSelected());
		
		return super.updateElementData();
		
	}
	
	/**
	 * Invalid text counts as a change, so a field the user has broken is still reported as
	 * modified even though no integer can be compared; e.g. "abc" returns true without reading the
	 * module.
	 */
	protected boolean hasPeriodChanged() {
		
		if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())) {
			
			return true;
			
		} else if (getBaseModule().getClockPeriod() != getIntTextField(periodTextField)) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	public void checkChanges() {
		
		ModuleWithToolBar module = getBaseModule();
		
		/************ Periodo de clock ************/

		checkComponentColors(periodTextField, hasPeriodChanged(),
				isValidIntTextField(periodTextField, module.getMinimumPeriod()));

		/************ Inicio automatico ************/

		startAutomaticallyCheckBox.setOpaque(startAutomaticallyCheckBox.isSelected() ^ module.doesStartAutomatically());
		
		// XOR is true exactly when the box and the module flag disagree, e.g. selected true
		// against a stored false gives true, marking the box as changed.
		checkChangedComponentColors(startAutomaticallyCheckBox,
				startAutomaticallyCheckBox.isSelected() ^ module.doesStartAutomatically());
		
		super.checkChanges();
		
	}
	
	protected boolean areThereChanges() {
		
		ModuleWithToolBar module = getBaseModule();
		
		/************ Inicio automatico ************/

		boolean changedStartAutomatically = module.doesStartAutomatically() ^ startAutomaticallyCheckBox.isSelected();
		
		// Any one differing value, here or further up the chain, means the panel has unsaved
		// edits.
		if (hasPeriodChanged() || changedStartAutomatically || super.areThereChanges()) {
		
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	protected boolean areChangesValid() {
		
		/************ Periodo de clock ************/
		
		if (periodTextField.getText().equals("")) {
			
			// Empty text is rejected before any parsing or minimum check is attempted.
			return false;
			
		}

		if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())) {
			
			return false;
			
		} else if (!super.areChangesValid() ||
				getIntTextField(periodTextField) < getBaseModule().getMinimumPeriod()) {
			
			// The parent's validity is folded in here, so one invalid field anywhere makes the
			// whole panel invalid.
			return false;
			
		}
		
		return true;
		
	}
	
}
