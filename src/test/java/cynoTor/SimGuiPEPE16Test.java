/*
 * Tests the PEPE16 processor's simulation window. Each test writes an assembly source into a
 * temporary folder, builds a CPU circuit from it through Processors and drives the window. The
 * tests cover the code and symbol tables, breakpoints, run and step, register editing, error
 * messages, reloading with the instruction cache on, and repeated loads into a running CPU and
 * into a second CPU from ModuleMicroPEPETest. Each test gets its own application from start, and
 * close shuts it after the test.
 */
package cynoTor;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;
import application.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JTextArea;

import modules.ModuleMicroPEPETest;
import modules.ModulePEPE16;
import modules.ModuleRAM;
import modules.Processors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimGuiPEPE16Test {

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

	private static JTextArea textArea(Container root) {
		for (Component c : root.getComponents()) {
			// Searches depth first and returns the first text area found; it returns null if the
			// tree has none.
			JTextArea found = (c instanceof JTextArea) ? (JTextArea) c
					: (c instanceof Container) ? textArea((Container) c) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static Color background(SimGuiPEPE16 gui, int row) {
		// Asks the table to prepare the renderer for column 2, so the colour returned includes the
		// highlight for the current instruction and for breakpoints.
		return gui.codeTable.prepareRenderer(gui.codeTable.getCellRenderer(row, 2), row, 2).getBackground();
	}

	@Test
	void loadsRunsStopsAtABreakpointStepsAndShowsTheState() {
		// MOV R2, 0x0100 takes two words, so 'MOV [R2], R1' lands on row 4 and 'here' on row 5;
		// with two bytes a word, row 5 is at address 000A, which is where the breakpoint stops.
		Processors.Pepe16 c = Processors.pepe16(app, Processors.source(dir, "sum.asm", """
				        MOV R1, 3
				        MOV R2, 0x0100
				        ADD R1, 4
				        MOV [R2], R1
				here:   SUB R1, 7
				end:    JMP end
				"""));
		// the program loads as the simulation starts, which is paused at once
		onEdt(() -> {
			// The three calls run together on the event thread, so the program loads when the
			// simulation starts and the simulation is paused before any instruction can run.
			app.startSimulation();
			app.pause();
			c.cpu().showGui(Globals.ApplicationMode.SIMULATION);
		});
		SimGuiPEPE16 gui = (SimGuiPEPE16) c.cpu().getTrueSimGui();
		assertEquals("MOV [R2], R1", gui.codeModel.getValueAt(4, 2));
		assertEquals("here", gui.codeModel.getValueAt(5, 1));
		assertEquals(2, gui.symbolModel.getRowCount(), "symbols here and end");
		// a double click on the row of 'here' sets a breakpoint in the main window's list
		onEdt(() -> gui.toggleBreakpoint(Integer.parseInt((String) gui.codeModel.getValueAt(5, 0), 16)));
		assertEquals(1, app.getBreakPointListModel().size());
		onEdt(gui.runButton::doClick);

		waitFor("the stop at the breakpoint", () -> gui.pcField.getText().equals("000A")
				&& gui.statusLabel.getText().equals("Paused"));
		// R1 = 3 + 4 = 7 when execution stops just before SUB R1, 7.
		assertEquals(7, c.cpu().getREG(1));
		assertEquals("0007", gui.registerFields[1].getText());
		assertEquals(7, c.word(0x100), "memory written before the breakpoint");
		onEdt(gui.stepButton::doClick);
		// One step past SUB at 000A brings PC to 000C; 7 - 7 = 0, which sets Z and leaves N clear.
		waitFor("one instruction on", () -> gui.pcField.getText().equals("000C"));
		assertEquals("0000", gui.registerFields[1].getText());
		assertTrue(gui.flagBoxes[0].isSelected(), "Z");
		assertFalse(gui.flagBoxes[1].isSelected(), "N");
		// the next instruction is marked, and the breakpoint's row is no longer
		waitFor("the next instruction marked", () -> !background(gui, 6).equals(background(gui, 7)));
		assertNotEquals(background(gui, 6), background(gui, 5));
		assertNotEquals(background(gui, 4), background(gui, 5));

		// a value typed in a register goes to the CPU
		onEdt(() -> {
			gui.registerFields[3].setText("BEEF");
			// postActionEvent fires the field's action as Enter would, which is what sends the
			// value to the CPU.
			gui.registerFields[3].postActionEvent();
		});
		assertEquals(0xBEEF, c.cpu().getREG(3));
	}

	@Test
	void aSourceErrorIsReportedWithItsLineNumber() {
		Processors.Pepe16 c = Processors.pepe16(app, Processors.source(dir, "good.asm", "end: JMP end\n"));
		onEdt(app::startSimulation);
		SimGuiPEPE16 gui = (SimGuiPEPE16) c.cpu().getTrueSimGui();
		// compileAndLoad returns false when the assembler reports errors.
		assertFalse(onEdtGet(() -> gui.compileAndLoad(Processors.source(dir, "bad.asm", """
				; two errors
				        MOV R1, 3
				        ADD R1, 99
				        FOO R2
				"""))));
		JTextArea messages = textArea(app.getContentPane());
		waitFor("the messages", () -> messages.getText().contains("bad.asm: line 4: unknown instruction 'FOO'"));
		assertTrue(messages.getText().contains("bad.asm: line 3: value 99 out of range -8..7"), messages.getText());
		// A failed compile leaves the program that was loaded before in place.
		assertEquals("JMP end", gui.codeModel.getValueAt(0, 2), "the loaded program stays");
	}

	@Test
	void anotherProgramReplacesTheOneInTheInstructionCache() {
		Processors.Pepe16 c = Processors.pepe16(app, Processors.source(dir, "one.asm", """
				        MOV R1, 1
				end:    JMP end
				"""));
		// The cache is set before the simulation starts, so the first program runs with the cache
		// on.
		onEdt(() -> c.cpu().setCacheSize(64));
		onEdt(app::startSimulation);
		waitFor("the first program", () -> c.cpu().getREG(1) == 1);
		SimGuiPEPE16 gui = (SimGuiPEPE16) c.cpu().getTrueSimGui();
		assertTrue(onEdtGet(() -> gui.compileAndLoad(Processors.source(dir, "two.asm", """
				        MOV R1, 2
				end:    JMP end
				"""))));
		// A small constant loaded with MOV is shown as MOVL.
		assertEquals("MOVL R1, 0x02", gui.codeModel.getValueAt(0, 2));
		waitFor("the second program", () -> c.cpu().getREG(1) == 2);
	}

	/** The registers and the memory of a CPU and its RAM. */
	private static String state(ModulePEPE16 cpu, ModuleRAM ram) {
		// 16 registers followed by 0x800 words of RAM; word i is read at byte 2*(i-16), so i =
		// 0x90 reads byte 0x100, where the program stores its result.
		int[] words = new int[16 + 0x800];
		for (int i = 0; i < words.length; i++)
			words[i] = i < 16 ? cpu.getREG(i) : ram.getAddressableData().getValue(2 * (i - 16), 2, true);
		return Arrays.toString(words);
	}

	@Test
	void aProgramLoadedTenTimesIntoARunningCpuGivesTheSameRegistersAndMemory() {
		// PUSH stores 5 down to 1, so the pops give R3 = 1 and R4 = 2, and 3 is stored at 0x100;
		// RL set to 0x600D marks the end of the program.
		File source = Processors.source(dir, "stack.asm", """
				        MOV SP, 0x0F00
				        MOV R1, 5
				        MOV R2, 0x0100
				push:   PUSH R1
				        SUB R1, 1
				        JNZ push
				        POP R3
				        POP R4
				        ADD R3, R4
				        MOV [R2], R3
				        MOV RL, 0x600D
				end:    JMP end
				""");
		Processors.Pepe16 pepe = Processors.pepe16(app, source);
		ModuleMicroPEPETest.Micro micro = ModuleMicroPEPETest.micro(app, source, 260, false);
		ModulePEPE16[] cpus = { pepe.cpu(), micro.cpu() };
		ModuleRAM[] rams = { pepe.ram(), micro.ram() };
		onEdt(app::startSimulation);
		// Register 11 is the one the program sets last, so 0x600D there means both CPUs have
		// finished.
		waitFor("the first run", () -> pepe.cpu().getREG(11) == 0x600D && micro.cpu().getREG(11) == 0x600D);
		String[] first = { state(cpus[0], rams[0]), state(cpus[1], rams[1]) };
		for (int load = 0; load < 10; load++) {
			for (int c = 0; c < 2; c++) {
				ModulePEPE16 cpu = cpus[c];
				ModuleRAM ram = rams[c];
				onEdt(() -> {
					// Memory is cleared before each load, so the comparison below needs the
					// reloaded program to write its results again.
					ram.getAddressableData().clearMemory();
					assertTrue(cpu.getSimGui().compileAndLoad(source));
				});
				waitFor("the run after load " + load + " into " + cpu.getName(), () -> cpu.getREG(11) == 0x600D);
				// Each load must give exactly the registers and memory of the first run on that
				// CPU.
				assertEquals(first[c], state(cpu, ram), "load " + load + " into " + cpu.getName());
			}
		}
	}

}
