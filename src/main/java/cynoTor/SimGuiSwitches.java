/*
 * Shows one radio button per bit of a switch module's element width, in a fixed-size south panel.
 * Clicking a button writes 1 or 0 for that bit into the module, depending on whether the button
 * ends up selected. Reset and setParent both put every module bit at 0, matching the unselected
 * buttons.
 */
package cynoTor;

import application.ISimulatorOrchestrator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import modules.ModuleSwitch;

public class SimGuiSwitches extends SimGuiModule {
	/**
	 * The switch count is fixed from the module's element width when the object is built, and the
	 * button array has that many slots.
	 */
	private int NBITS = getBaseModule().getElementNBits(); 
	private JRadioButton bits[] = new JRadioButton[NBITS];
	private JPanel jPanel1 = new JPanel();
	

	// constructor
	public SimGuiSwitches(ModuleSwitch module) {
		super(module);
		// south panel with one switch per bit
		jPanel1.setPreferredSize(new Dimension(32*NBITS,30));
		jPanel1.setMinimumSize(new Dimension(32*NBITS,30));
		// Buttons are added from the highest bit down, so the most significant bit sits leftmost.
		for (int i = NBITS-1; i >= 0; i--) {
			bits[i] = new JRadioButton();
			// The mnemonic stores the bit index; jRadioButtonActionPerformed reads it back to know
			// which bit the click changed.
			bits[i].setMnemonic(i);
			jPanel1.add(bits[i]);
			bits[i].setIcon(new ImageIcon(getClass().getResource("/images/15dot4a.gif")));
			bits[i].setPressedIcon(new ImageIcon(getClass().getResource("/images/1dot1a.gif")));
			bits[i].setSelectedIcon(new ImageIcon(getClass().getResource("/images/1dot1a.gif")));
			bits[i].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					jRadioButtonActionPerformed(evt);
				}
			});
		}
		getContentPane().add(jPanel1,java.awt.BorderLayout.SOUTH);
	}

	
	@Override
	public ModuleSwitch getBaseModule() {
		return (ModuleSwitch) super.getBaseModule();
	}
	
	
	@Override
	public void updateGui() {
		super.updateGui();
	}
	
	
	@Override
	public void reset() {
		super.reset();
		// bits is still null if reset runs before the field initializers have, such as during the
		// superclass constructor, and then there are no buttons to clear.
		if (bits == null)
			return;
		for (int i = NBITS-1; i >= 0; i--) {
			bits[i].setSelected(false);
			getBaseModule().setValue(i,0);
		}
	}
	
	
	@Override	
	public void setParent(ISimulatorOrchestrator simulator) {
		super.setParent(simulator);
		// Zeroes every module bit once the parent is set, so the module starts out matching the
		// unselected buttons.
		for (int i=0; i<NBITS; i++)
			getBaseModule().setValue(i,0);
	}

	
	@Override
	protected void initComponents() {
		super.initComponents();
		setTitle("Switches");
		setResizable(false);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});
	}

	
	private void jRadioButtonActionPerformed(ActionEvent evt) {
		JRadioButton bt = (JRadioButton) evt.getSource();
		int index = bt.getMnemonic();
		getBaseModule().setValue(index,(bt.isSelected() ? 1 : 0));
	}

	
	private void exitForm(WindowEvent evt) {
		setVisible(false);
	}

}
