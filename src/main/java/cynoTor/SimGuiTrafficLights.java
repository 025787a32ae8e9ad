/*
 * Shows the traffic light module as three disabled radio buttons. Each button shows an icon only
 * while its bit in the module's values is 1. setParent registers this GUI with the simulator, and
 * getUpdateInterface returns events that rerun updateGui on the Swing event thread. The buttons
 * never take input; they only mirror the module.
 */
package cynoTor;

import application.ISimulatorOrchestrator;

import core.RunningEvent;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import modules.ModuleTrafficLight;

public class SimGuiTrafficLights extends SimGuiModule {
	private JRadioButton bits[] = new JRadioButton[3];
	private ImageIcon verde = new ImageIcon(getClass().getResource("/images/15dot4a.gif"));
	private ImageIcon vermelho = new ImageIcon(getClass().getResource("/images/1dot1a.gif"));
	private ImageIcon laranja = new ImageIcon(getClass().getResource("/images/15dot2a.gif"));
	/**
	 * icons[i] is the lamp image shown for bit i of the module's values.
	 */
	private ImageIcon [] icons = new ImageIcon[]{vermelho, laranja, verde};

	// constructor
	public SimGuiTrafficLights(ModuleTrafficLight module) {
		super(module);
		//center the leds
		jPanel1.setPreferredSize(new Dimension(150,30));
		jPanel1.setMinimumSize(new Dimension(96,30));
		// Buttons are added from index 2 down, so bits[2] is leftmost and bits[0] rightmost.
		for (int i = 2; i >=  0; i--) {
			bits[i] = new JRadioButton();
			jPanel1.add(bits[i]);
			//define default icons
			bits[i].setIcon(null);
			bits[i].setDisabledIcon(null);
			// The buttons stay disabled so they only display state; the disabled icon is what
			// appears, which is why updateGui sets it together with the normal icon.
			bits[i].setEnabled(false);
			bits[i].setSelected(false);
		}
	}

	@Override
	public ModuleTrafficLight getBaseModule() {
		return (ModuleTrafficLight) super.getBaseModule();
	}
	
	
	@Override
	public void reset() {
		super.reset();
	}
	
	
	@Override
	public void setParent(ISimulatorOrchestrator simul) {
		super.setParent(simul);
		// Registers this GUI with the simulator held by the superclass, once the parent has been
		// set.
		simulator.registerSimGui(this);
	}

	
	@Override
	public void updateGui() {
		// Example: values 5 (binary 101) light bits[0] and bits[2] and blank bits[1]; bits above
		// the third are ignored.
		int values = getBaseModule().getValues();
		int mask = 1;
		//update gui icons
		for (int i = 0; i < 3; i++) {
			if ((values & mask) == 0) {
				bits[i].setDisabledIcon(null);
				bits[i].setIcon(null);
			} else {
				bits[i].setDisabledIcon(icons[i]);
				bits[i].setIcon(icons[i]);
			}
			mask <<= 1;
		}
		super.updateGui();
	}


	class updateValue extends RunningEvent {
		@Override
		public void execute() { 
			// Defers the refresh to the Swing event thread, so the icons change only there.
			SwingUtilities.invokeLater(this);
		}
		@Override
		protected void perform() {
			updateGui();
		}
	}

	public RunningEvent getUpdateInterface() {
		return new updateValue();
	}
	

	@Override
	protected void initComponents() {
		super.initComponents();
		// The panel is created here, and the constructor later adds the three buttons to it and
		// resizes it.
		jPanel1 = new JPanel();
		setTitle("Leds");
		setResizable(false);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});
		jPanel1.setMinimumSize(new Dimension(220, 30));
		jPanel1.setPreferredSize(new Dimension(240, 30));
		getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);
	}
	
	
	private void exitForm(WindowEvent evt) {
		setVisible(false);
	}

	
	// Variables declaration
	private JPanel jPanel1;
	// End of variables declaration
	
}
