/*
 * Drives a placed train track only through its bus, as a program would. write and read run full
 * CS/WR and CS/RD cycles by clicking the control switch's buttons and setting the two hexadecimal
 * inputs. Checks then look at the wires, at the track's simulation panel found by component name,
 * or at the painted 2D track window. The tests cover the panel's displays and inputs, lights,
 * switches, a moving train with its sensor interrupts, the moment a write is taken, and the mockup
 * interface. Each test builds the circuit anew and starts with CS, RD and WR at their idle 1.
 */
package modules;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;
import application.Globals;


import cynoTor.SimGuiTrainTrack;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import modules.train.Controller;
import modules.train.Train;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A train track placed in a circuit and driven over its bus: a hexadecimal input on ADDRESS, a
 * two-digit one on DATA (set to Z to read) and switches on CS, RD and WR.
 */
class ModuleTrainTrackTest {

	/**
	 * Register numbers put on ADDRESS, one for each of the track's 16 bus registers.
	 */
	private static final int LCD_0 = 0x0, LCD_1 = 0x1, SLIDERS = 0x2, GRID_1 = 0x3, GRID_2 = 0x4, ARROWS = 0x5,
			PUSH = 0x6, TOGGLE = 0x7, LEDS = 0x8, LIGHTS = 0x9, CROSS_ROAD_LIGHTS = 0xA, ELEMENTS = 0xB,
			TRAIN_ID_OP = 0xC, TRAIN_ARG = 0xD, N_EVENTS = 0xE, SENSOR = 0xF;
	/**
	 * Each index equals the switch output its line is wired to and the mnemonic of that line's
	 * button in the switch's window.
	 */
	private static final int CS = 0, RD = 1, WR = 2;

	private AppSimulator app;
	private ModuleTrainTrack track;
	private ModuleHexaInput address, data;
	private ModuleSwitch control;

	@BeforeEach
	void buildCircuit() {
		app = startApp();
		track = (ModuleTrainTrack) place(app, "ModuleTrainTrack", 400, 60);
		address = (ModuleHexaInput) place(app, "ModuleHexaInput", 40, 40);
		data = (ModuleHexaInput) place(app, "ModuleHexaInput", 40, 160);
		onEdt(() -> data.changeNHexaDigits(2));
		control = (ModuleSwitch) place(app, "ModuleSwitch", 40, 280);
		wire(app, address.getPinByName("OUT"), track.getPinByName("ADDRESS"));
		wire(app, data.getPinByName("OUT"), track.getPinByName("DATA"));
		wire(app, control.getPinByName("OUT0"), track.getPinByName("CS"));
		wire(app, control.getPinByName("OUT1"), track.getPinByName("RD"));
		wire(app, control.getPinByName("OUT2"), track.getPinByName("WR"));
		wire(app, track.getPinByName("INT"), place(app, "ModuleLeds", 650, 60).getPinByName("IN"));
		onEdt(app::startSimulation);
		onEdt(() -> control.showGui(Globals.ApplicationMode.SIMULATION));
		for (int line : new int[] { CS, RD, WR })
			control(line, 1);
	}

	@AfterEach
	void close() {
		// Both are static and changed by tests here, so they are put back before the next test
		// runs.
		Train.topSimulatorSpeed = 120;
		ModuleTrainTrack.SimulationInterface.SI_MOCKUP_COMPLETE.setPort(null);
		AppTestSupport.close(app);
	}

	/** The value on the wire of a pin of the track, -1 when nothing drives it. */
	private int onWire(String pinName) {
		return track.getPinByName(pinName).getSConnection().getLastSignal();
	}

	/** Clicks the switch of a control line in its window, when it is not at the value yet. */
	private void control(int line, int value) {
		String pin = new String[] { "CS", "RD", "WR" }[line];
		// A line already at the value is skipped, because a click toggles the switch and would
		// move the line the wrong way.
		if (onWire(pin) != value) {
			onEdt(() -> all(control.getSimGui().getContentPane(), AbstractButton.class).stream()
					.filter(b -> b.getMnemonic() == line).findFirst().get().doClick());
			waitFor(pin + " at " + value, () -> onWire(pin) == value);
		}
	}

	private void write(int register, int value) {
		onEdt(() -> {
			address.setValue(register);
			data.setTristate(false);
			data.setValue(value);
		});
		// Waiting here makes address and data settled on the wires before CS falls and the cycle
		// begins.
		waitFor("address and data", () -> onWire("ADDRESS") == register && onWire("DATA") == value);
		control(CS, 0);
		control(WR, 0);
		// WR rises while CS is still low, and the track takes the data at that rising edge, as
		// aWriteIsTakenOnceAtTheEndOfItsCycle checks.
		control(WR, 1);
		control(CS, 1);
	}

	private int read(int register) {
		onEdt(() -> {
			address.setValue(register);
			// The input goes to Z so that only the track drives DATA during the read; -1 on the
			// wire confirms the bus is free.
			data.setTristate(true);
		});
		waitFor("address, and data in Z", () -> onWire("ADDRESS") == register && onWire("DATA") == -1);
		control(CS, 0);
		control(RD, 0);
		// the word the track drives, on the data wire
		waitFor("the word", () -> onWire("DATA") != -1);
		int word = onWire("DATA");
		// The word is taken while RD is still low, before the track lets go of the bus.
		control(RD, 1);
		control(CS, 1);
		return word;
	}

	/**
	 * Depth-first search for every component of the type below root, root itself left out.
	 */
	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	private <T extends Component> T panel(Class<T> type, String name) {
		return onEdtGet(() -> {
			// The GUI is shown first so its components exist before they are searched; a name that
			// is not found makes get throw.
			track.showGui(Globals.ApplicationMode.SIMULATION);
			SimGuiTrainTrack gui = track.getSimGui();
			return all(gui.getContentPane(), type).stream().filter(c -> name.equals(c.getName())).findFirst().get();
		});
	}

	/**
	 * Arms and presses the button's model without releasing it, so the button reads as held down
	 * for the reads that follow.
	 */
	private void hold(AbstractButton button) {
		onEdt(() -> {
			button.getModel().setArmed(true);
			button.getModel().setPressed(true);
		});
	}

	@Test
	void panelShowsWhatTheBusWritesAndGivesWhatTheUserSets() {
		write(LCD_0, 'H');
		write(LCD_0, 'i');
		write(LCD_1, 'X');
		JLabel lcd0 = panel(JLabel.class, "lcd0"), lcd1 = panel(JLabel.class, "lcd1");
		// Each label starts with a space, and the two writes to LCD 0 append H and then i.
		waitFor("Hi on LCD 0 and X on LCD 1", () -> lcd0.getText().equals(" Hi") && lcd1.getText().equals(" X"));
		// a zero byte clears the display
		write(LCD_1, 0);
		waitFor("LCD 1 cleared", () -> lcd1.getText().equals(" "));

		write(LEDS, 0x81);
		JLabel led0 = panel(JLabel.class, "led0"), led1 = panel(JLabel.class, "led1"), led7 = panel(JLabel.class, "led7");
		waitFor("leds 7 and 0 on", () -> led0.getBackground().equals(Color.red) && led7.getBackground().equals(Color.red)
				&& !led1.getBackground().equals(Color.red));

		// two magnitude bits and a sign bit for each slider
		write(SLIDERS, 0x9A);
		// 0x9A: the high nibble 1001 is slider 0, with sign set and magnitude 1, so -1; the low
		// nibble 1010 is slider 1, with sign set and magnitude 2, so -2.
		JSlider slider0 = panel(JSlider.class, "slider0"), slider1 = panel(JSlider.class, "slider1");
		waitFor("sliders at -1 and -2", () -> slider0.getValue() == -1 && slider1.getValue() == -2);
		onEdt(() -> slider1.setValue(3));
		// Slider 1 at 3 makes the low nibble 0011 while slider 0 keeps 1001, hence 0x93.
		assertEquals(0x93, read(SLIDERS));

		// Held pad 9 appears as bit 1 of GRID_2 and leaves GRID_1 at 0; arrow 4 and push 7 set
		// bits 4 and 7 of their registers.
		hold(panel(AbstractButton.class, "pad9"));
		hold(panel(AbstractButton.class, "arrow4"));
		hold(panel(AbstractButton.class, "push7"));
		AbstractButton toggle = panel(AbstractButton.class, "toggle0");
		onEdt(toggle::doClick);
		assertEquals(0x00, read(GRID_1));
		assertEquals(0x02, read(GRID_2));
		assertEquals(0x10, read(ARROWS));
		assertEquals(0x80, read(PUSH));
		assertEquals(0x01, read(TOGGLE));
		onEdt(toggle::doClick);
		assertEquals(0x00, read(TOGGLE));
	}

	@Test
	void trackTakesLightsSwitchesAndSpeedsAndInterruptsOnItsSensors() {
		assertEquals(0, read(N_EVENTS));
		assertEquals(0, onWire("INT"));

		// light 0 red, and cross road light 1 (light 9 of the 2D track) red: the track is shown
		write(LIGHTS, 0 << 2 | 1);
		write(CROSS_ROAD_LIGHTS, 1 << 1 | 1);
		waitFor("2D track shown", () -> controller() != null);
		// The pane is painted into an image on the Swing thread so that single pixels can be
		// checked: two red lights and one still gray.
		BufferedImage image = onEdtGet(() -> {
			Container pane = controller().getContentPane();
			BufferedImage drawn = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
			pane.paint(drawn.getGraphics());
			return drawn;
		});
		assertEquals(Color.red.getRGB(), image.getRGB(545, 360));
		assertEquals(Color.red.getRGB(), image.getRGB(370, 90));
		assertEquals(Color.gray.getRGB(), image.getRGB(235, 360));

		// switch 1 to its last position, the siding; train 0 backward at full speed, from the top
		// of the loop down its left side and into the switch
		write(ELEMENTS, 1 << 2 | 2);
		// The higher static top speed shortens the run; close sets it back to 120.
		Train.topSimulatorSpeed = 600;
		// The train number goes in the high nibble and the operation in the low one. The argument
		// 0x80 with 0x7F is the backward bit with full speed.
		write(TRAIN_ID_OP, 0 << 4 | 0);
		write(TRAIN_ARG, 0x80 | 0x7F);
		waitFor("an interrupt", () -> onWire("INT") == 1);
		assertTrue(read(N_EVENTS) > 0);
		List<Integer> read = new ArrayList<Integer>();
		// Reading stops once sensor 5, on the siding, has shown up.
		while (!read.contains(5)) {
			waitFor("an interrupt", () -> onWire("INT") == 1);
			read.add(read(SENSOR));
		}
		write(TRAIN_ARG, 0);
		// train 0 backward (bit 0 set) came over sensors 0 and 6 and left them, then sensor 5 of
		// the siding; the main line's sensor 4 was never passed
		assertEquals(List.of(1, 0, 1, 6, 1, 5), read);
		// While INT stays high, reads drain the events left over; after that the count, SENSOR and
		// INT are all 0.
		while (onWire("INT") == 1)
			read(SENSOR);
		assertEquals(0, read(N_EVENTS));
		assertEquals(0, read(SENSOR));
		assertEquals(0, onWire("INT"));
	}

	@Test
	void aWriteIsTakenOnceAtTheEndOfItsCycle() {
		// A hand-made write cycle: A is on the bus when WR falls and B when it rises.
		onEdt(() -> {
			address.setValue(LCD_0);
			data.setTristate(false);
			data.setValue('A');
		});
		waitFor("A on the data bus", () -> onWire("ADDRESS") == LCD_0 && onWire("DATA") == 'A');
		control(CS, 0);
		control(WR, 0);
		onEdt(() -> data.setValue('B'));
		waitFor("B on the data bus", () -> onWire("DATA") == 'B');
		control(WR, 1);
		control(CS, 1);
		write(LCD_0, 'C');
		JLabel lcd0 = panel(JLabel.class, "lcd0");
		// B followed by C, with no A, shows the write is taken once, when WR rises.
		waitFor("B then C", () -> lcd0.getText().equals(" BC"));
	}

	@Test
	void aMockupChosenInThePanelTakesItsRegistersUntil2DIsChosenAgain() {
		// Index 2 of the interface list is the complete mockup and index 0 the 2D track, as the
		// assertions below check.
		JComboBox<?> choice = panel(JComboBox.class, "interface");
		JTextField port = panel(JTextField.class, "port");
		onEdt(() -> {
			port.setText("ttyUSB0");
			choice.setSelectedIndex(2);
		});
		assertEquals(ModuleTrainTrack.SimulationInterface.SI_MOCKUP_COMPLETE, track.getSimulationInterface());
		assertEquals("ttyUSB0", track.getSimulationInterface().getPort());
		// push0 is held on the panel, yet with the mockup chosen PUSH reads 0 and the panel's LCD
		// stays blank after the write.
		hold(panel(AbstractButton.class, "push0"));
		write(LCD_0, 'M');
		// the mockup has no key pressed, and its LCD took the character
		assertEquals(0, read(PUSH));
		JLabel lcd0 = panel(JLabel.class, "lcd0");
		assertEquals(" ", onEdtGet(lcd0::getText));

		onEdt(() -> choice.setSelectedIndex(0));
		assertEquals(ModuleTrainTrack.SimulationInterface.SI_2D, track.getSimulationInterface());
		write(LCD_0, '2');
		// Back on 2D, the same held button reads as 1 and the panel's LCD takes the next write.
		assertEquals(1, read(PUSH));
		waitFor("2 on the panel's LCD", () -> lcd0.getText().equals(" 2"));
	}

	/**
	 * Returns the first visible Controller frame, or null while none is shown.
	 */
	private static Controller controller() {
		for (Frame frame : Frame.getFrames())
			if (frame instanceof Controller && frame.isVisible())
				return (Controller) frame;
		return null;
	}
}
