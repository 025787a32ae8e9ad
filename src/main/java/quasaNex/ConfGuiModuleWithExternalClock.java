/*
 * Adds a clock-source choice of Internal or External to the toolbar-module configuration panel.
 * updateGui loads the choice from the module's external-clock flag. checkChanges and
 * areThereChanges compare the selection with that flag through getClockSource, and
 * updateElementData writes it back. Each of these methods handles its own combo box first and then
 * passes on to the parent chain. Choosing External disables the clock period fields.
 */
package quasaNex;

import core.Module;
import core.ModuleWithExternalClock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ConfGuiModuleWithExternalClock extends ConfGuiModuleWithToolBar {
	
	/**
	 * Both strings are the combo items and also the values compared against, so getClockSource
	 * must return exactly one of them for selection and comparison to match.
	 */
	private static final String CLOCK_INTERNAL = "Internal";
	private static final String CLOCK_EXTERNAL = "External";
	
	// GUI components
	private JComboBox<String> intExtComboBox; // Internal/External clock selection combo box
	
	public ConfGuiModuleWithExternalClock(Module baseModule) {
		
		super(baseModule);
		
	}
	
	public ModuleWithExternalClock getBaseModule() {
		
		return (ModuleWithExternalClock) super.getBaseModule();
		
	}
	
	// Eleccion entre clock interno y externo
	protected void initComponents() {
		
		super.initComponents();
		
		/**************** creo componentes ****************/
		
		// Combo box clock interno/externo
		intExtComboBox = getNewCenteredComboBox(new String[] {CLOCK_INTERNAL, CLOCK_EXTERNAL});
		
		intExtComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The period only applies to an internal clock, so picking External greys out the
				// period label, field and units. setSelectedItem in updateGui also fires this
				// listener, which keeps that state in step with the loaded module.
				setPeriodEnabled(intExtComboBox.getSelectedItem().equals(CLOCK_INTERNAL));
				checkChanges();
			}
		});
		
		/**************** agrupando componentes ****************/
		
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Clock source");
		getModuleGroup().addComponent(intExtComboBox);
		
	}
	
	/**
	 * Maps the module's boolean onto the combo labels, e.g. isClockExternal() true gives
	 * "External", so an equals check against the selection detects a change.
	 */
	public String getClockSource() {
		
		if (getBaseModule().isClockExternal()) {
			
			return CLOCK_EXTERNAL;
			
		} else {
			
			return CLOCK_INTERNAL;
			
		}
		
	}
	
	public void updateGui() {
		
		// Component
		intExtComboBox.setSelectedItem(getClockSource());
		
		super.updateGui();
		
	}
	
	protected boolean updateElementData() {
		
		// Element
		getBaseModule().setClockExternal(intExtComboBox.getSelectedItem().equals(CLOCK_EXTERNAL));
		
		return super.updateElementData();
		
	}
	
	public void checkChanges() {

		/************ Cambio de fuente de clock ************/

		checkChangedComponentColors(intExtComboBox,
				!getClockSource().equals(intExtComboBox.getSelectedItem()));
		
		super.checkChanges();
		
	}
	
	protected boolean areThereChanges() {

		/************ Cambio de fuente de clock ************/

		if (!((String) intExtComboBox.getSelectedItem()).equals(getClockSource()) ||
				super.areThereChanges()) {
		
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
}
