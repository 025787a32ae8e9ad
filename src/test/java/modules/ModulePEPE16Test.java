/*
 * Runs PEPE-16 programs built by Processors.pepe16 and checks registers, memory and simulation
 * time. run writes a program to the temporary directory, starts the simulation and waits until R9
 * holds 0x600D or 0xDEAD, so every program given to it must end by setting one of the two. Other
 * tests cover the stack pointer as an operand, offset ranges, address and PC wrap at 16 bits,
 * assembler range errors, a clock period changed in the configuration dialog, and holding RESET
 * low.
 */
package modules;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModulePEPE16Test {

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
	 * Runs the program from the simulation's start until it sets R9 to 600D or DEAD (two words,
	 * MOVL then MOVH), and returns the circuit.
	 */
	private Processors.Pepe16 run(String program) {
		Processors.Pepe16 c = Processors.pepe16(app, Processors.source(dir, "p.asm", program));
		onEdt(app::startSimulation);
		// A wrong branch ends at fail, which sets 0xDEAD, so the wait ends either way and the
		// caller's check for 0x600D reports the failure.
		waitFor("the program's end", () -> c.cpu().getREG(9) == 0x600D || c.cpu().getREG(9) == 0xDEAD);
		return c;
	}

	// Results go to 14 words at res, written at offsets -16..10 from R10; a branch the wrong way
	// ends at fail, the end sets R9 to 600D.
	private static final String GROUPS = """
			        MOV SP, 0x0400
			        MOV BTE, vectors
			        MOV R10, res+16
			        MOVL R1, -2             ; 12: R1 = FFFE
			        MOVH R1, 0x12           ; 13: R1 = 12FE
			        MOV [R10+12], R1
			; 5: arithmetic
			        MOV R1, 100
			        MOV R2, 7
			        ADD R1, R2              ; 107
			        SUB R1, 3               ; 104
			        MUL R1, R2              ; 728
			        DIV R1, R2              ; 104
			        MOD R1, R2              ; 6
			        NEG R1                  ; FFFA
			        MOV [R10-16], R1
			        SHRA R1, 1              ; FFFD
			        SHLA R1, 2              ; FFF4, C
			        MOV [R10-14], R1
			        JNC f1
			        JV f1
			        MOV R3, 0xFFFF
			        ADD R3, 1               ; 0, C and Z
			        JNZ f1
			        MOV R4, 0
			        ADDC R4, R4             ; 1
			        MOV R5, 5
			        SUB R5, 6               ; borrow
			        MOV R6, 10
			        SUBB R6, R4             ; 10 - 1 - 1
			        MOV [R10-12], R4
			        MOV [R10-10], R6
			        MOV R1, 0x8000
			        SUB R1, 1               ; 7FFF, no borrow
			        JC f1
			; 1: conditional jumps after compares
			        MOV R1, 5
			        CMP R1, 7               ; N, C
			        JLT t1
			f1:     JMP fail
			t1:     JGE f1
			        JGT f1
			        JZ f1
			        JNN f1
			        JNC f1
			        JV f1
			        JP f1
			        JLE t2
			        JMP fail
			t2:     CMP R1, R1              ; Z
			        JNZ f1
			        JLT f1
			        JGT f1
			        JC f1
			        JGE t3
			        JMP fail
			t3:     MOV R2, 0x7FFF
			        ADD R2, 1               ; N, V
			        JNV f1
			        JLT f1
			        JN t4
			        JMP fail
			t4:     SET RE, 4               ; A
			        JNA f2
			        CLR RE, 4
			        JA f2
			        JNP t5
			f2:     JMP fail
			; 6: logic, bits, shifts and rotations
			t5:     MOV R1, 0x0F0F
			        MOV R2, 0x00FF
			        MOV R3, 0x0F00
			        AND R1, R2              ; 000F
			        OR R1, R3               ; 0F0F
			        XOR R1, R2              ; 0FF0
			        NOT R1                  ; F00F
			        MOV [R10-8], R1
			        TEST R1, R2
			        JZ f2
			        BIT R1, 4
			        JNZ f2
			        SET R1, 4               ; F01F
			        CLR R1, 0               ; F01E
			        CPL R1, 15              ; 701E
			        MOV [R10-6], R1
			        SHR R1, 1               ; 380F
			        SHL R1, 3               ; C078
			        MOV [R10-4], R1
			        ROR R1, 4               ; 8C07
			        ROL R1, 8               ; 078C
			        MOV [R10-2], R1
			        MOV R5, 1
			        SHR R5, 1               ; C
			        RORC R1, 1              ; 83C6
			        MOV [R10], R1
			        ROLC R1, 1              ; 078C, C
			        JNC f2
			; 7-10: memory by offset and by index
			        MOV R2, data
			        MOV R3, [R2+14]         ; 8888
			        MOV R4, 4
			        MOV R5, [R2+R4]         ; 3333
			        MOV [R2+R4], R3
			        MOV R6, [R2+4]          ; 8888
			        MOV [R10+2], R6
			        MOV [R10+4], R5
			; 11: bytes, transfers, exchanges, stack
			        MOVB R6, [R2]           ; A1
			        MOV R7, R2
			        ADD R7, 1
			        MOVBS R8, [R7]          ; FFB2
			        MOVB [R7], R6           ; data = A1A1
			        MOV [R10+6], R8
			        MOV R0, [R2]
			        MOV [R10+8], R0
			        MOV RP1, R0
			        MOV R1, RP1
			        MOV USP, R1
			        MOV R3, USP             ; A1A1
			        MOV R4, 0x1234
			        SWAP R3, R4             ; R3 1234, R4 A1A1
			        SWAP R3, [R2]           ; R3 A1A1, data 1234
			        PUSH R4
			        POP R5                  ; A1A1
			        MOV R1, 0x11
			        PUSHR
			        MOV R1, 0
			        POPR                    ; R1 11
			        MOV [R10+10], R1
			; 0, 2-4: calls, returns, trap, jumps
			        MOV R6, 0
			        CALL twice              ; 2
			        MOV R1, twice
			        CALL R1                 ; 4
			        CALLF once              ; 5
			        MOV R1, once
			        CALLF R1                ; 6
			        TRAP 3                  ; R7 77
			        NOP
			        MOV R1, done
			        JMP R1
			fail:   MOV R9, 0xDEAD
			        JMP fail
			twice:  ADD R6, 2
			        RTS
			once:   ADD R6, 1
			        RTSF
			trap3:  MOV R7, 0x77
			        RFE
			done:   MOV R9, 0x600D
			end:    JMP end

			        PLACE 0x0300
			vectors: WORD 0, 0, 0, trap3
			        PLACE 0x0380
			data:   WORD 0xA1B2, 0x2222, 0x3333, 0x4444, 0x5555, 0x6666, 0x7777, 0x8888
			        PLACE 0x0500
			res:    WORD 0
			""";

	/**
	 * Result i is at 0x500 + 2 * i, which is offset 2 * i - 16 from R10 = res + 16. Offset -16 is
	 * index 0, offset 10 is index 13, and the MOVL/MOVH word at offset 12 is index 14.
	 */
	@Test
	void programThroughEveryInstructionGroupGivesTheTableResults() {
		Processors.Pepe16 c = run(GROUPS);
		ModulePEPE16 cpu = c.cpu();
		assertEquals(0x600D, cpu.getREG(9), "every branch went the table's way");
		int[] results = { 0xFFFA, 0xFFF4, 0x0001, 0x0008, 0xF00F, 0x701E, 0xC078, 0x078C, 0x83C6, 0x8888, 0x3333,
				0xFFB2, 0xA1A1, 0x0011, 0x12FE };
		for (int i = 0; i < results.length; i++)
			assertEquals(results[i], c.word(0x500 + 2 * i), "result " + i);
		// data is at 0x380, and SWAP R3, [R2] left 0x1234 there; 0x384 is data + 4, written by
		// index from R3 = 0x8888.
		assertEquals(0x1234, c.word(0x380), "SWAP with memory");
		assertEquals(0x8888, c.word(0x384), "store by index");
		assertEquals(0xA1A1, cpu.getREG(5), "PUSH and POP");
		assertEquals(0xA1A1, cpu.getAuxReg(ModulePEPE16.RP1));
		assertEquals(0xA1A1, cpu.getUSP());
		// R6 is 2 + 2 + 1 + 1: two CALLs to twice and two CALLFs to once.
		assertEquals(6, cpu.getREG(6), "CALL, CALLF, by label and by register");
		assertEquals(0x77, cpu.getREG(7), "TRAP 3 ran its vector's handler");
		// The stack pointer is back at the 0x0400 the program started with.
		assertEquals(0x0400, cpu.getSP(), "calls, traps and pushes gave the stack back");
	}

	/**
	 * Traced values: SP 0x400 + 2 = 0x402 is stored at 0x300 by index, SHR makes it 0x201, which
	 * is stored at 0x302, and NOT twice followed by ROR 1 moves bit 0 to bit 15, giving 0x8100.
	 * The JZ and JNN checks fail unless the flags come from these values.
	 */
	@Test
	void stackPointerIsReadAsTheStackPointerInEveryInstruction() {
		Processors.Pepe16 c = run("""
				        MOV SP, 0x0400
				        MOV R1, 2
				        ADD SP, R1              ; 0402
				        MOV R2, 0x0300
				        MOV R3, 0
				        MOV [R2+R3], SP         ; stored by index
				        AND SP, SP              ; flags of 0402
				        JZ fail
				        SHR SP, 1               ; 0201
				        MOV [R2+2], SP
				        NOT SP                  ; FDFE, N
				        JNN fail
				        NOT SP
				        ROR SP, 1               ; 8100, N
				        JNN fail
				        MOV R9, 0x600D
				end:    JMP end
				fail:   MOV R9, 0xDEAD
				        JMP fail
				""");
		assertEquals(0x600D, c.cpu().getREG(9), "flags from the stack pointer's value");
		assertEquals(0x0402, c.word(0x300));
		assertEquals(0x0201, c.word(0x302));
		// The final SP is read back through getSSP.
		assertEquals(0x8100, c.cpu().getSSP());
	}

	/**
	 * On the first pass R5 is 0, so JZ goes to top at 0xFFF8. MOV R5, 1 and three NOPs fill 0xFFF8
	 * to 0xFFFE, the PC wraps to 0, and this time CMP finds R5 = 1, so the body runs.
	 */
	@Test
	void offsetsReachMinus16To14IndexedAddressesAndPcWrapAt16Bits() {
		// the first pass jumps to the end of memory, whose last word is followed by address 0
		Processors.Pepe16 c = run("""
				        CMP R5, 0
				        JZ top
				        MOV R2, table
				        MOV R3, [R2+14]
				        MOV R4, [R2+8]
				        MOV [R2-16], R3
				        MOV [R2-2], R4
				        MOV R6, 0xFFFE
				        MOV R7, table+2
				        MOV R8, [R6+R7]         ; wraps to table
				        MOV R9, 0x600D
				end:    JMP end
				        PLACE 0x0200
				table:  WORD 0x1000, 0x1001, 0x1002, 0x1003, 0x1004, 0x1005, 0x1006, 0x1007
				        PLACE 0xFFF8
				top:    MOV R5, 1
				        NOP
				        NOP
				        NOP
				""");
		assertEquals(0x600D, c.cpu().getREG(9));
		// [R2-16] is 0x200 - 16 = 0x1F0 and receives [R2+14] = 0x1007; [R2-2] is 0x1FE and
		// receives [R2+8] = 0x1004.
		assertEquals(0x1007, c.word(0x1F0));
		assertEquals(0x1004, c.word(0x1FE));
		// R6 + R7 = 0xFFFE + 0x0202 = 0x10200, which is cut to 16 bits as 0x0200, the address of
		// the first table word.
		assertEquals(0x1000, c.cpu().getREG(8));

		assembler.IParser parser = c.cpu().getParser();
		assertFalse(parser.assemble(Processors.source(dir, "far.asm", "MOV R1, [R2+14]\nMOV R1, [R2+16]\nMOV [R2+3], R1\n")));
		assertEquals(2, parser.getErrors().size());
		assertTrue(parser.getErrors().get(0).startsWith("line 2: "), parser.getErrors().toString());
		assertTrue(parser.getErrors().get(1).startsWith("line 3: "), parser.getErrors().toString());
	}

	/**
	 * b's configuration dialog changes its period from 200 to 400, and both CPUs break at address
	 * 4, the JMP. After a stops, its breakpoint is removed and the run resumes until b stops at IP
	 * 4, whose simulation time must be exactly twice a's.
	 */
	@Test
	void clockPeriodSetInTheDialogTimesTheInternalClock() {
		String program = """
				        MOV R1, 1
				        MOV R2, 2
				end:    JMP end
				""";
		Processors.Pepe16 a = Processors.pepe16(app, Processors.source(dir, "a.asm", program), 20);
		Processors.Pepe16 b = Processors.pepe16(app, Processors.source(dir, "b.asm", program), 260);
		// The call is only queued, and the test then polls until the dialog is showing.
		javax.swing.SwingUtilities.invokeLater(() -> b.cpu().showGui(application.Globals.ApplicationMode.DESIGN));
		waitFor("the configuration dialog", () -> b.cpu().getConfigGui().isShowing());
		onEdt(() -> {
			// The period field is found as the first text field showing 200, so this depends on
			// 200 being the default and on no earlier field showing it.
			javax.swing.JTextField period = fields(b.cpu().getConfigGui()).filter(f -> f.getText().equals("200"))
					.findFirst().get();
			period.setText("400");
			b.cpu().getConfigGui().applyCloseButtonPressed();
		});
		onEdt(() -> a.cpu().getSimGui().toggleBreakpoint(4));
		onEdt(() -> b.cpu().getSimGui().toggleBreakpoint(4));
		onEdt(app::startSimulation);
		waitFor("the 200 CPU at end", () -> a.cpu().isPaused());
		long timeA = a.cpu().getSimulator().getTime();
		onEdt(() -> a.cpu().getSimGui().toggleBreakpoint(4));
		onEdt(app::runSimulation);
		// b must be both paused and at IP 4 before its time is read.
		waitFor("the 400 CPU at end", () -> b.cpu().isPaused() && b.cpu().getIP() == 4);
		assertEquals(2 * timeA, b.cpu().getSimulator().getTime());
	}

	/**
	 * Streams every JTextField under root, depth-first and in component order.
	 */
	private static java.util.stream.Stream<javax.swing.JTextField> fields(java.awt.Container root) {
		return java.util.Arrays.stream(root.getComponents()).flatMap(c -> c instanceof javax.swing.JTextField
				? java.util.stream.Stream.of((javax.swing.JTextField) c)
				: c instanceof java.awt.Container ? fields((java.awt.Container) c) : java.util.stream.Stream.empty());
	}


	/**
	 * RESET is freed from its fixed level so a switch can drive it. The switch starts at 1 and the
	 * loop counts in R0. Setting RESET to 0 must bring R0 to 0 while simulation time moves on by
	 * more than 1000, and setting it back to 1 must restart the count.
	 */
	@Test
	void holdingResetLowLeavesTheInternalClockRunning() {
		Processors.Pepe16 c = Processors.pepe16(app, Processors.source(dir, "r.asm", """
				loop:   ADD R0, 1
				        JMP loop
				"""));
		onEdt(() -> ((pins.InPin) c.cpu().getPinByName("RESET")).changeFixedToStatus(pins.InPin.FREE));
		ModuleSwitch reset = (ModuleSwitch) place(app, "ModuleSwitch", 10, 300);
		wire(app, reset.getPinByName("OUT0"), c.cpu().getPinByName("RESET"));
		onEdt(app::startSimulation);
		onEdt(() -> reset.setValue(0, 1));
		waitFor("the program counting", () -> c.cpu().getREG(0) > 5);
		onEdt(() -> reset.setValue(0, 0));
		waitFor("the CPU held in reset", () -> c.cpu().getREG(0) == 0);
		long held = c.cpu().getSimulator().getTime();
		waitFor("time passing while held", () -> c.cpu().getSimulator().getTime() > held + 1000);
		onEdt(() -> reset.setValue(0, 1));
		waitFor("the program counting again", () -> c.cpu().getREG(0) > 5);
	}
}
