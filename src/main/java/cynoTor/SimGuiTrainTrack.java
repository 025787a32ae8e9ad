package cynoTor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicIntegerArray;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import modules.ModuleTrainTrack;
import modules.train.MockupIOException;

/**
 * The panel of a train track module: two LCD lines and eight LEDs it writes, two speed sliders
 * it reads and writes, and a 16-key button pad, a directional pad, eight push buttons and eight
 * toggle buttons it reads; and the choice of simulation interface and mockup port.
 * <p>
 * The module calls it from the simulation thread: the values are kept here and the components
 * are refreshed on the Swing thread.
 */
public class SimGuiTrainTrack extends SimGuiModuleToolBar {

	private static final int LCD_WIDTH = 16;
	private static final int N_BITS = 8;
	private static final String[] INTERFACE_NAMES = { "2D", "3D", "Mockup (complete)", "Mockup (partial)" };
	/** The directional pad's keys, by bit, and their places on a 3x3 grid. */
	private static final String[] ARROWS = { "Up", "Left", "OK", "Right", "Down" };
	private static final int[] ARROW_PLACES = { 1, 3, 4, 5, 7 };
	private static final Color LED_ON = Color.red, LED_OFF = new Color(70, 20, 20);

	// Built in initComponents, which runs before any field initializer of this class would.
	private JComboBox<String> interfaceComboBox;
	private JTextField portTextField;
	private JLabel[] lcds;
	private StringBuilder[] lcdTexts;
	private JSlider[] sliders;
	private AtomicIntegerArray sliderValues;
	private JLabel[] leds;
	private volatile int ledsValue;
	private Bits buttonPad, directionalPad, pushButtons, toggleButtons;

	public SimGuiTrainTrack(ModuleTrainTrack module) {
		super(module);
	}

	@Override
	public ModuleTrainTrack getBaseModule() {
		return (ModuleTrainTrack) super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		interfaceComboBox = new JComboBox<String>(INTERFACE_NAMES);
		interfaceComboBox.setName("interface");
		portTextField = new JTextField(8);
		portTextField.setName("port");
		portTextField.setToolTipText("Port of the mockup; empty to find it");
		interfaceComboBox.addActionListener(e -> changeSimulationInterface());
		portTextField.addActionListener(e -> changeSimulationInterface());
		getMainPanel().addLabel("Interface");
		getMainPanel().addComponent(interfaceComboBox);
		getMainPanel().addLabel("Port");
		getMainPanel().addComponent(portTextField);

		lcds = new JLabel[2];
		lcdTexts = new StringBuilder[2];
		for (int i = 0; i < 2; i++) {
			lcdTexts[i] = new StringBuilder();
			lcds[i] = new JLabel(" ");
			lcds[i].setName("lcd" + i);
			lcds[i].setOpaque(true);
			lcds[i].setBackground(new Color(150, 200, 60));
			lcds[i].setFont(new Font(Font.MONOSPACED, Font.BOLD, 18));
			lcds[i].setBorder(BorderFactory.createLineBorder(Color.darkGray, 3));
			lcds[i].setPreferredSize(new Dimension(lcds[i].getFontMetrics(lcds[i].getFont()).charWidth('M') * LCD_WIDTH + 12, 30));
			getMainPanel().gotoNextLine();
			getMainPanel().addLabel("LCD " + i);
			getMainPanel().addComponent(lcds[i]);
		}

		sliders = new JSlider[2];
		sliderValues = new AtomicIntegerArray(2);
		getMainPanel().gotoNextLine();
		for (int i = 0; i < 2; i++) {
			JSlider slider = new JSlider(-3, 3, 0);
			slider.setName("slider" + i);
			slider.setMajorTickSpacing(1);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.setSnapToTicks(true);
			final int index = i;
			slider.addChangeListener(e -> sliderValues.set(index, slider.getValue()));
			sliders[i] = slider;
			getMainPanel().addLabel("Speed " + i);
			getMainPanel().addComponent(slider, 150);
		}

		buttonPad = new Bits();
		JPanel pad = new JPanel(new GridLayout(4, 4, 2, 2));
		for (int bit = 0; bit < 2 * N_BITS; bit++)
			pad.add(newButton(new JButton(Integer.toHexString(bit).toUpperCase()), "pad", bit, buttonPad));
		directionalPad = new Bits();
		JPanel arrows = new JPanel(new GridLayout(3, 3, 2, 2));
		for (int place = 0, bit = 0; place < 9; place++)
			if (bit < ARROWS.length && ARROW_PLACES[bit] == place) {
				arrows.add(newButton(new JButton(ARROWS[bit]), "arrow", bit, directionalPad));
				bit++;
			} else {
				arrows.add(new JLabel());
			}
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(titled(pad, "Button pad"));
		getMainPanel().addComponent(titled(arrows, "Directional pad"));

		pushButtons = new Bits();
		toggleButtons = new Bits();
		JPanel push = new JPanel(new GridLayout(1, N_BITS, 2, 2));
		JPanel toggle = new JPanel(new GridLayout(1, N_BITS, 2, 2));
		JPanel ledPanel = new JPanel(new GridLayout(1, N_BITS, 8, 2));
		leds = new JLabel[N_BITS];
		// bit 7 on the left, as the bits of a byte are written
		for (int bit = N_BITS - 1; bit >= 0; bit--) {
			push.add(newButton(new JButton(String.valueOf(bit)), "push", bit, pushButtons));
			toggle.add(newButton(new JToggleButton(String.valueOf(bit)), "toggle", bit, toggleButtons));
			leds[bit] = new JLabel(String.valueOf(bit), JLabel.CENTER);
			leds[bit].setName("led" + bit);
			leds[bit].setOpaque(true);
			leds[bit].setForeground(Color.white);
			leds[bit].setBackground(LED_OFF);
			leds[bit].setBorder(BorderFactory.createLineBorder(Color.black));
			leds[bit].setPreferredSize(new Dimension(24, 24));
			ledPanel.add(leds[bit]);
		}
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(titled(push, "Push buttons"));
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(titled(toggle, "Toggle buttons"));
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(titled(ledPanel, "LEDs"));
	}

	/**
	 * Sets the bit of a button in the given bits: while it is pressed, or, for a toggle button,
	 * while it is selected.
	 */
	private AbstractButton newButton(AbstractButton button, String name, int bit, Bits bits) {
		button.setName(name + bit);
		button.setMargin(new java.awt.Insets(2, 4, 2, 4));
		if (button instanceof JToggleButton)
			button.addItemListener(e -> bits.set(bit, button.isSelected()));
		else
			button.getModel().addChangeListener(e -> bits.set(bit, button.getModel().isPressed()));
		return button;
	}

	private static JComponent titled(JComponent component, String title) {
		component.setBorder(BorderFactory.createTitledBorder(title));
		return component;
	}

	/**
	 * Uses the interface chosen, with the port given for a mockup; when the mockup cannot be
	 * reached the module keeps its interface, which the choice shows again.
	 */
	private void changeSimulationInterface() {
		ModuleTrainTrack.SimulationInterface chosen = ModuleTrainTrack.SimulationInterface.values()[interfaceComboBox
				.getSelectedIndex()];
		chosen.setPort(portTextField.getText().trim().isEmpty() ? null : portTextField.getText().trim());
		try {
			getBaseModule().setSimulationInterface(chosen);
		} catch (MockupIOException e) {
			reportMsg(getBaseModule().getName() + ": " + e.getMessage());
		}
		int used = getBaseModule().getSimulationInterface().ordinal();
		if (interfaceComboBox.getSelectedIndex() != used)
			interfaceComboBox.setSelectedIndex(used);
	}

	@Override
	public void updateGui() {
		int used = getBaseModule().getSimulationInterface().ordinal();
		if (interfaceComboBox.getSelectedIndex() != used)
			interfaceComboBox.setSelectedIndex(used);
		refreshLcd(0);
		refreshLcd(1);
		refreshLeds();
		super.updateGui();
	}

	/**
	 * Clears the LCDs and turns the LEDs off; the inputs stay as the user left them.
	 */
	@Override
	public void reset() {
		super.reset();
		clearLcd(0);
		clearLcd(1);
		setLedsValue(0);
	}

	public void clearLcd(int lcd) {
		synchronized (lcdTexts) {
			lcdTexts[lcd].setLength(0);
		}
		SwingUtilities.invokeLater(() -> refreshLcd(lcd));
	}

	/**
	 * Writes a character after the last one; a full line moves left to make room.
	 */
	public void writeCharOnLcd(int lcd, char c) {
		synchronized (lcdTexts) {
			lcdTexts[lcd].append(c);
			if (lcdTexts[lcd].length() > LCD_WIDTH)
				lcdTexts[lcd].deleteCharAt(0);
		}
		SwingUtilities.invokeLater(() -> refreshLcd(lcd));
	}

	private void refreshLcd(int lcd) {
		synchronized (lcdTexts) {
			lcds[lcd].setText(" " + lcdTexts[lcd]);
		}
	}

	/**
	 * @param value from -3 to 3
	 */
	public void setSliderValue(int slider, int value) {
		sliderValues.set(slider, value);
		SwingUtilities.invokeLater(() -> sliders[slider].setValue(value));
	}

	public int getSliderValue(int slider) {
		return sliderValues.get(slider);
	}

	/** Keys 0 to 7 of the button pad. */
	public int getButtonPadLowerByteValue() {
		return buttonPad.value & 0xFF;
	}

	/** Keys 8 to F of the button pad. */
	public int getButtonPadUpperByteValue() {
		return (buttonPad.value >> 8) & 0xFF;
	}

	/** Up, left, OK, right and down in bits 0 to 4. */
	public int getDirectionalPadValue() {
		return directionalPad.value;
	}

	public int getPushButtonsValue() {
		return pushButtons.value;
	}

	public int getToggleButtonsValue() {
		return toggleButtons.value;
	}

	public void setLedsValue(int value) {
		ledsValue = value;
		SwingUtilities.invokeLater(this::refreshLeds);
	}

	private void refreshLeds() {
		for (int bit = 0; bit < N_BITS; bit++)
			leds[bit].setBackground(((ledsValue >> bit) & 1) != 0 ? LED_ON : LED_OFF);
	}

	@Override
	protected void bStartActionPerformed(ActionEvent evt) {
		getBaseModule().run();
	}

	@Override
	protected void bPauseActionPerformed(ActionEvent evt) {
		getBaseModule().pause();
	}

	@Override
	protected void bStepActionPerformed(ActionEvent evt) {
		getBaseModule().step();
	}

	@Override
	protected void bTerminateActionPerformed(ActionEvent evt) {
		getBaseModule().terminate();
	}

	/**
	 * Input bits set from the Swing thread and read from the simulation thread.
	 */
	private static class Bits {
		private volatile int value;

		synchronized void set(int bit, boolean on) {
			value = on ? value | (1 << bit) : value & ~(1 << bit);
		}
	}
}
