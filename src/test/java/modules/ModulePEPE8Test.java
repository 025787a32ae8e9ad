package modules;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModulePEPE8Test {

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
	void startingAutomaticallyItRunsOnAndItsPcWrapsAt8Bits() {
		int[] code = new int[256];
		code[0x00] = 0x301;     // ADD 1
		code[0x01] = 0x200;     // ST [0]
		code[0x02] = 0x502;     // SUB 2, zero on the second pass
		code[0x03] = 0xC03;     // JZ 0x03, where it stays
		code[0x04] = 0x302;     // ADD 2
		code[0x05] = 0xBFF;     // JMP 0xFF
		code[0xFF] = 0x500;     // SUB 0, then on at 0x00
		Processors.Pepe8 c = Processors.pepe8(app, code);
		onEdt(() -> c.cpu().setStartAutomatically(true));
		onEdt(app::startSimulation);
		waitFor("the second pass", () -> c.ram().getAddressableData().getValue(0, 1, true) == 2);
		assertTrue(c.cpu().isRunning());
		// the JZ at 0x03 jumps to itself: pc is 0x04 while it runs, then 0x03 again
		waitFor("the loop at 0x03", () -> c.cpu().getIP() == 3);
	}

}
