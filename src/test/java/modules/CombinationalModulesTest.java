/*
 * Places switch modules wired to gates, an adder, a decoder and a multiplexer, starts the
 * simulation, and for each switch setting polls the outputs with waitFor until they equal values
 * computed in the test. The field switched remembers the value last set, so setSwitches clicks
 * only the bits that change. JUnit makes a new instance for each test, so the field starts at 0
 * each time; it must be reset by hand when a second switch module is driven.
 */
package modules;

import static application.AppTestSupport.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CombinationalModulesTest {

	private AppSimulator app;
	private int switched;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	/** Sets the switches to the bits of value, clicking those that differ. */
	private void setSwitches(Module switches, int value) {
		for (int bit = 0; bit < 4; bit++) {
			// (switched ^ value) has a 1 in every bit that changes; for example, going from 5
			// (0101) to 13 (1101) flips bit 3 only.
			if (((switched ^ value) >> bit & 1) == 1) {
				flip(switches, bit);
			}
		}
		switched = value;
	}

	@Test
	void gatesAndAdderGiveTheirResultsForSwitchedInputs() {
		Module switches = place(app, "ModuleSwitch", 20, 20);
		String[] names = { "ModuleAND", "ModuleOR", "ModuleXOR", "ModuleNAND", "ModuleNOR", "ModuleAdder" };
		Module[] gates = new Module[names.length];
		for (int i = 0; i < names.length; i++) {
			gates[i] = place(app, names[i], 250, 20 + 90 * i);
			wire(app, switches.getPinByName("OUT0"), gates[i].getPinByName("IN0"));
			wire(app, switches.getPinByName("OUT1"), gates[i].getPinByName("IN1"));
		}
		// OUT2 feeds only the adder's carry in, so bit 2 of in counts in the sum but not in any
		// gate.
		wire(app, switches.getPinByName("OUT2"), gates[5].getPinByName("CARRY_IN"));
		onEdt(app::startSimulation);
		for (int in = 0; in < 8; in++) {
			setSwitches(switches, in);
			// For example, in = 7 gives a = 1, b = 1 and sum = 3, so the adder's OUT must be 1 and
			// CARRY_OUT must be 1.
			int a = in & 1, b = in >> 1 & 1, sum = a + b + (in >> 2);
			int[] expected = { a & b, a | b, a ^ b, 1 - (a & b), 1 - (a | b), sum & 1 };
			for (int i = 0; i < names.length; i++) {
				Module gate = gates[i];
				int e = expected[i];
				waitFor(names[i] + " of " + in, () -> value(gate, "OUT") == e);
			}
			waitFor("carry of " + in, () -> value(gates[5], "CARRY_OUT") == sum >> 1);
		}
	}

	private int decoderOutputs(Module decoder) {
		int outputs = 0;
		for (int i = 0; i < 8; i++) {
			// OUTi goes to bit i, so 0xFF means all outputs high and 0xDF means all high except
			// OUT5.
			outputs |= value(decoder, "OUT" + i) << i;
		}
		return outputs;
	}

	@Test
	void decoderDrivesLowOnlyTheAddressedOutputWhileEnabled() {
		Module switches = place(app, "ModuleSwitch", 20, 20);
		Module decoder = place(app, "ModuleDecoder", 300, 20);
		for (int i = 0; i < 3; i++) {
			wire(app, switches.getPinByName("OUT" + i), decoder.getPinByName("A" + i));
		}
		// Switch bit 3 drives ENABLE, so values 8 to 15 enable the decoder with address value - 8;
		// this is why 8 drives OUT0 low.
		wire(app, switches.getPinByName("OUT3"), decoder.getPinByName("ENABLE"));
		onEdt(app::startSimulation);
		waitFor("all high while disabled", () -> decoderOutputs(decoder) == 0xFF);
		setSwitches(switches, 8);
		waitFor("OUT0 low", () -> decoderOutputs(decoder) == 0xFE);
		// address 5: only the old and the new outputs change
		setSwitches(switches, 8 + 5);
		waitFor("OUT5 low", () -> decoderOutputs(decoder) == 0xDF);
		setSwitches(switches, 5);
		waitFor("all high when disabled again", () -> decoderOutputs(decoder) == 0xFF);
		setSwitches(switches, 8 + 5);
		waitFor("OUT5 low when enabled again", () -> decoderOutputs(decoder) == 0xDF);
	}

	@Test
	void multiplexerPassesTheSelectedInput() {
		Module data = place(app, "ModuleSwitch", 20, 20);
		Module selection = place(app, "ModuleSwitch", 20, 250);
		Module multiplexer = place(app, "ModuleMultiplexer", 300, 20);
		for (int i = 0; i < 4; i++) {
			wire(app, data.getPinByName("OUT" + i), multiplexer.getPinByName("IN" + i));
		}
		wire(app, selection.getPinByName("OUT0"), multiplexer.getPinByName("SEL0"));
		wire(app, selection.getPinByName("OUT1"), multiplexer.getPinByName("SEL1"));
		onEdt(app::startSimulation);
		setSwitches(data, 0b0110);
		// The selection switches are a separate module still at 0, while the field holds the data
		// switches' 0b0110, so the field is cleared before selection is driven.
		switched = 0;
		for (int sel = 0; sel < 4; sel++) {
			setSwitches(selection, sel);
			// For example, sel = 2 gives 0b0110 >> 2 & 1 = 1.
			int e = 0b0110 >> sel & 1;
			waitFor("IN" + sel + " on OUT", () -> value(multiplexer, "OUT") == e);
		}
	}
}
