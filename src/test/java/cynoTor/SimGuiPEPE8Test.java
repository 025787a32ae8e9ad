/*
 * Assembles a PEPE8 program directly with the pepe8 assembler and builds a CPU circuit from its
 * first block. The test checks that the window shows the code read back from the ROM, runs the
 * program to its end, pauses it, and reads the accumulator, PC, Z flag and the RAM byte the
 * program stored.
 */
package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;
import application.Globals;

import java.nio.file.Path;

import modules.Processors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimGuiPEPE8Test {

	@TempDir
	Path dir;

	private AppSimulator app;

	@BeforeEach
	void start() {
		app = startApp();
	}

	@AfterEach
	void close() {
		AppTestSupport.close(app);
	}

	@Test
	void runsTheProgramInItsRomAndShowsCodeAndAccumulator() {
		assembler.IParser parser = new assembler.pepe8.pepas();
		// One instruction per ROM address: 3 + 4 is stored at [1], SUB 7 gives 0, so JZ jumps over
		// LD 0xFF to 'ok' at 0x08, and 'end' is at 0x09.
		assertTrue(parser.assemble(Processors.source(dir, "sum.asm", """
				; 3 + 4 through the data memory
				        LD 3
				        ST [0]
				        LD 4
				        ADD [0]
				        ST [1]
				        SUB 7
				        JZ ok
				        LD 0xFF
				ok:     LD [1]
				end:    JMP end
				""")), parser.getErrors().toString());
		Processors.Pepe8 c = Processors.pepe8(app, parser.getBlocks()[0]);
		// the last word of the ROM is read back too
		onEdt(() -> c.rom().getAddressableData().setValue(0xFF, 1, 0x500, true));
		onEdt(app::startSimulation);
		onEdt(() -> c.cpu().showGui(Globals.ApplicationMode.SIMULATION));
		SimGuiPEPE8 gui = (SimGuiPEPE8) c.cpu().getTrueSimGui();
		// codeShown and the Ready status together mean that the whole ROM has been read into the
		// table.
		waitFor("the code read from the ROM", () -> gui.codeShown && gui.statusLabel.getText().equals("Ready"));
		assertEquals("ADD [0x00]", gui.codeModel.getValueAt(3, 2));
		assertEquals("JZ 0x08", gui.codeModel.getValueAt(6, 2));
		assertEquals("SUB 0x00", gui.codeModel.getValueAt(0xFF, 2));

		onEdt(gui.runButton::doClick);
		// IP 9 is the JMP end loop, and register 0 holds 7 from LD [1].
		waitFor("the program at its end", () -> c.cpu().getIP() == 9 && c.cpu().getREG(0) == 7);
		onEdt(gui.pauseButton::doClick);
		waitFor("the accumulator shown", () -> gui.accumulatorLabel.getText().equals("07")
				&& gui.pcLabel.getText().equals("09"));
		assertEquals(7, c.ram().getAddressableData().getValue(1, 1, true));
		// Z is clear because the last load put 7, not 0, in the accumulator.
		assertFalse(gui.zBox.isSelected());
		assertEquals("Paused", gui.statusLabel.getText());
	}

}
