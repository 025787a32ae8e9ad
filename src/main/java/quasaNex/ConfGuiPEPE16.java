/*
 * Configures the PEPE16 module on top of the clock-source and toolbar panels: cache size, the four
 * internal delays Tw, Twd, Tr and Ta, and a default assembly program path that can be typed or set
 * by dropping a file. Each field is loaded from the module in updateGui and written back in
 * updateElementData. A has...Changed method per field treats invalid input as changed;
 * checkChanges pairs it with a validity test to colour the field. areThereChanges and
 * areChangesValid combine the same tests with the parent results.
 */
package quasaNex;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.ModulePEPE16;

import cynoTor.DropTargetStringsFiles;

public class ConfGuiPEPE16 extends ConfGuiModuleWithExternalClock {
	
	// GUI components
	private JTextField cacheSizeTextField;		// Size of cache
	private JTextField taTextField;             // Delay interno 'Ta'
	private JTextField trTextField;             // Delay interno 'Tr'
	private JTextField twTextField;             // Delay interno 'Tw'
	private JTextField twdTextField; 			// Delay interno 'Twd'
	
	private JTextArea assemblyFileTextArea;		// Archivo predeterminado de programa ensamblador
	
	public ConfGuiPEPE16(ModulePEPE16 baseModule) {
		
		super(baseModule);
		
	}
	
	public ModulePEPE16 getBaseModule() {
		
		return (ModulePEPE16) super.getBaseModule();
		
	}

	protected void initComponents() {
		
		// The parent chain builds the clock-source, start and period rows first, so the
		// start-automatically box already exists when it is disabled below. The parent still fills
		// and saves it, but the user cannot toggle it here.
		super.initComponents();
		
		/**************** desactivando start automatic ****************/
		
		startAutomaticallyCheckBox.setEnabled(false);
		
		/**************** creo componentes ****************/
		
		// Cache size
		cacheSizeTextField = createCheckedDecimalField((int) Math.ceil(Math.log10(getBaseModule().getMaxCacheSize())), 4);
		
		/**************** agrupando componentes ****************/
		
		getModuleGroup().gotoNextLine();
		// The cache field created above is sized from the digit count of the maximum cache size:
		// for a maximum of 4096, log10 is about 3.61 and ceil gives 4.
		getModuleGroup().addLabel("Cache Size");
		getModuleGroup().addComponent(cacheSizeTextField);
		getModuleGroup().addLabel("bytes (maximum: " + getBaseModule().getMaxCacheSize() + ")");
		
		/**************** creo componentes ****************/
		
		// Delays
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Internal delays (simulation time units):");
		getModuleGroup().gotoNextLine(5);
		
		// Delay 'Tw'
		twTextField = createCheckedDecimalField(3, 4);
		// The four delay fields share one row, split by horizontal gaps, in the order Tw, Twd, Tr,
		// Ta.
		getModuleGroup().addLabel("Tw");
		getModuleGroup().addComponent(twTextField);
		
		// Delay 'Twd'
		twdTextField = createCheckedDecimalField(3, 4);
		getModuleGroup().addHorizontalGap();
		getModuleGroup().addLabel("Twd");
		getModuleGroup().addComponent(twdTextField);
		
		// Delay 'Tr'
		trTextField = createCheckedDecimalField(3, 4);
		getModuleGroup().addHorizontalGap();
		getModuleGroup().addLabel("Tr");
		getModuleGroup().addComponent(trTextField);
		
		// Delay 'Ta'
		taTextField = createCheckedDecimalField(3, 4);
		getModuleGroup().addHorizontalGap();
		getModuleGroup().addLabel("Ta");
		getModuleGroup().addComponent(taTextField);
		
		/**************** agrupando componentes ****************/
		
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Default assembly program file:");
		getModuleGroup().gotoNextLine(5);
		
		/**************** creo componentes ****************/
		
		// Carga predeterminada de programa ensamblador
		assemblyFileTextArea = createCheckedTextArea("", 1, 35, false, false);
		// Dropping a file onto the path area replaces its text with the file's path. The drop
		// target is given an .asm extension filter, and isDragAcceptable returns true for every
		// file passed to it.
		assemblyFileTextArea.setDropTarget(new DropTargetStringsFiles(
				new FileNameExtensionFilter("Assembly Files", "asm")) {
		
			protected synchronized void processFile(File file, Point dropPosition) {
				
				assemblyFileTextArea.setText(file.getPath());
				
			}
			
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				
				return true;
				
			}
		
		});
		
		// The text area is wrapped in a scroll pane, and the group receives the pane rather than
		// the area itself.
		getModuleGroup().addComponent(createCheckedScrollPane(assemblyFileTextArea, 21, 30));
		
	}
	
	public void updateGui() {
		
		ModulePEPE16 module = getBaseModule();
		
		// Component
		cacheSizeTextField.setText(String.valueOf(module.getCacheSize()));
		twTextField.setText(String.valueOf(module.getTw()));
		twdTextField.setText(String.valueOf(module.getTwd()));
		trTextField.setText(String.valueOf(module.getTr()));
		taTextField.setText(String.valueOf(module.getTa()));
		// These fields are filled before the parent chain loads its own, so any checks triggered
		// during that loading already see this module's values.
		assemblyFileTextArea.setText(module.getAssemblyFilePathName());
		
		super.updateGui();
		
	}
	
	protected boolean updateElementData() {
		
		ModulePEPE16 module = getBaseModule();
		
		// Element
		module.setCacheSize(getIntTextField(cacheSizeTextField));
		module.setTw(getIntTextField(twTextField));
		module.setTwd(getIntTextField(twdTextField));
		module.setTr(getIntTextField(trTextField));
		module.setTa(getIntTextField(taTextField));
		module.setAssemblyFilePathName(assemblyFileTextArea.getText());
		
		// The parent's result is returned, so an invalid clock period makes the whole save report
		// false after the values above have already been written.
		return super.updateElementData();
		
	}
	
	protected boolean hasCacheSizeChanged() {
		
		// Text that fails isValidIntTextField against 0 and the module maximum returns true before
		// any comparison, so a broken field reads as changed.
		if (!isValidIntTextField(cacheSizeTextField, 0, getBaseModule().getMaxCacheSize())) {
			
			return true;
			
		} else if (getBaseModule().getCacheSize() != getIntTextField(cacheSizeTextField)) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	protected boolean hasTwDelayChanged() {
		
		// Each delay follows the same pattern but is checked against 0 only, with no upper bound;
		// e.g. a field reading "12" against a module Tw of 10 returns true.
		if (!isValidIntTextField(twTextField, 0)) {
			
			return true;
			
		} else if (getBaseModule().getTw() != getIntTextField(twTextField)) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	protected boolean hasTwdDelayChanged() {
		
		if (!isValidIntTextField(twdTextField, 0)) {
			
			return true;
			
		} else if (getBaseModule().getTwd() != getIntTextField(twdTextField)) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	protected boolean hasTrDelayChanged() {
		
		if (!isValidIntTextField(trTextField, 0)) {
			
			return true;
			
		} else if (getBaseModule().getTr() != getIntTextField(trTextField)) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	protected boolean hasTaDelayChanged() {
		
		if (!isValidIntTextField(taTextField, 0)) {
			
			return true;
			
		} else if (getBaseModule().getTa() != getIntTextField(taTextField)) {
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	protected boolean hasAssemblyFileChanged() {
		
		// An empty path is allowed, but a nonempty one naming a file that does not exist is always
		// reported as changed. Otherwise the text is compared with the stored path, so switching
		// from "a.asm" to an existing "b.asm" returns true.
		if (!assemblyFileTextArea.getText().isEmpty() &&
				!Files.exists(Paths.get(assemblyFileTextArea.getText()))) {
			
			return true;
			
		} else {
			
			return (!getBaseModule().getAssemblyFilePathName().equals(assemblyFileTextArea.getText()));
			
		}
		
	}
	
	/**
	 * Each field's colouring gets two flags: whether it differs from the module and whether its
	 * text is valid. The path counts as valid when it is empty or names an existing file. The
	 * parent chain runs last and recolours the clock and period rows.
	 */
	public void checkChanges() {

		/************ Cambio de cache size ************/

		checkComponentColors(cacheSizeTextField, hasCacheSizeChanged(),
				isValidIntTextField(cacheSizeTextField, 0, getBaseModule().getMaxCacheSize()));
		
		/************ Cambios en delays internos ************/

		checkComponentColors(twTextField, hasTwDelayChanged(),
				isValidIntTextField(twTextField, 0));

		checkComponentColors(twdTextField, hasTwdDelayChanged(),
				isValidIntTextField(twdTextField, 0));

		checkComponentColors(trTextField, hasTrDelayChanged(),
				isValidIntTextField(trTextField, 0));

		checkComponentColors(taTextField, hasTaDelayChanged(),
				isValidIntTextField(taTextField, 0));
		
		/************ Cambio de carga predeterminada de programa ensamblador ************/

		checkComponentColors(assemblyFileTextArea, hasAssemblyFileChanged(),
				assemblyFileTextArea.getText().isEmpty() ||
				Files.exists(Paths.get(assemblyFileTextArea.getText())));

		super.checkChanges();
		
	}
	
	protected boolean areThereChanges() {
		
		/************ Busco posible cambio ************/
		
		if (super.areThereChanges() ||
				hasCacheSizeChanged() ||
				hasTwDelayChanged() ||
				hasTwdDelayChanged() ||
				hasTrDelayChanged() ||
				hasTaDelayChanged() ||
				hasAssemblyFileChanged()) {
		
			// The parent's answer is checked first, and || stops at the first true, so the local
			// checks run only when nothing upstream changed.
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	protected boolean areChangesValid() {
		
		if (super.areChangesValid() &&
				isValidIntTextField(cacheSizeTextField, 0, getBaseModule().getMaxCacheSize()) &&
				isValidIntTextField(twTextField, 0) &&
				isValidIntTextField(twdTextField, 0) &&
				isValidIntTextField(trTextField, 0) &&
				isValidIntTextField(taTextField, 0) &&
				(assemblyFileTextArea.getText().isEmpty() ||
				Files.exists(Paths.get(assemblyFileTextArea.getText())))) {
			
			// Every check must pass: the parent's fields, cache size against 0 and the maximum,
			// each delay against 0, and an empty or existing assembly path.
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
}
