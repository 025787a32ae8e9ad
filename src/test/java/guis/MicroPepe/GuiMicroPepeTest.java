/*
 * Runs a short add program on a MicroPEPE-16 built by ModuleMicroPEPETest.micro and stops it at a
 * code breakpoint. It then steps the simulation one microinstruction at a time and checks that
 * each view follows the micro program counter: the selected Microcode tab, the coloured microcode
 * rows and the schematic's microword label. Each test gets a fresh application and closes it
 * afterwards, and all GUI work is wrapped in onEdt or onEdtGet.
 */
package guis.MicroPepe;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;
import application.Globals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import modules.ModuleMicroPEPE;
import modules.ModuleMicroPEPETest;
import modules.Processors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiMicroPepeTest {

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

	/**
	 * Searches the component tree depth-first for the first JTabbedPane and returns null when
	 * there is none.
	 */
	private static JTabbedPane tabs(Container root) {
		for (Component c : root.getComponents()) {
			JTabbedPane found = (c instanceof JTabbedPane) ? (JTabbedPane) c
					: (c instanceof Container) ? tabs((Container) c) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Steps the simulation until the MPC leaves its value, then lets the window refresh. */
	private int stepMicroInstruction(ModuleMicroPEPE cpu) {
		int mpc = cpu.getMPC();
		// Stops after 100 steps even if the MPC never changes, so a stuck micro program ends the
		// loop and the caller's name assertion fails instead of hanging.
		for (int i = 0; i < 100 && cpu.getMPC() == mpc; i++)
			onEdt(app::step);
		// An empty task run through onEdt lets events queued by the steps be handled before the
		// views are read.
		onEdt(() -> { });
		return cpu.getMPC();
	}

	@Test
	void stopsAtACodeBreakpointStepsMicroInstructionsAndTheViewsFollow() {
		// MOV sits at address 0, ADD at 2 and JMP at 4, so the breakpoint on 2 stops the run with
		// MOV done (R1 = 5) and the microcode back at m_FETCH.
		ModuleMicroPEPE cpu = ModuleMicroPEPETest.micro(app, Processors.source(dir, "add.asm", """
				        MOV R1, 5
				        ADD R1, 2
				end:    JMP end
				"""), 20, false).cpu();
		onEdt(() -> cpu.getSimGui().toggleBreakpoint(2));
		onEdt(app::startSimulation);
		waitFor("the stop before ADD", cpu::isPaused);
		GuiMicroPepe gui = onEdtGet(() -> {
			cpu.showGui(Globals.ApplicationMode.SIMULATION);
			return cpu.getSimGui();
		});
		JTabbedPane tabs = onEdtGet(() -> tabs(gui.getContentPane()));
		onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Microcode")));
		assertEquals("m_FETCH", cpu.getMicrocode().getNamefor(cpu.getMPC()));
		assertEquals(5, cpu.getREG(1));

		// One step runs ADD's microword m_ADDK, and the next returns to m_FETCH with R1 now 7.
		for (String step : new String[] { "m_ADDK", "m_FETCH" }) {
			int mpc = stepMicroInstruction(cpu);
			assertEquals(step, cpu.getMicrocode().getNamefor(mpc));
			onEdt(() -> {
				assertEquals("Microcode", tabs.getTitleAt(tabs.getSelectedIndex()));
				for (int family = 0; family < 2; family++)
					assertTrue(gui.pMicroPanel[family].fColoredRows[1].containsKey(mpc), "row marked in family " + family);
				assertEquals(step, ((JLabel) gui.normalPane.wakes.get(0)).getText(), "the schematic's microword");
				assertTrue(tabs.indexOfTab("Normal Schematic") >= 0 && tabs.indexOfTab("Mapping ROM") >= 0);
			});
		}
		assertEquals(7, cpu.getREG(1), "ADD done by its microword");
	}
}
