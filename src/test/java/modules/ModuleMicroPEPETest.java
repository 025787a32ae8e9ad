/*
 * Tests the MicroPEPE-16 module against the PEPE-16 and against its own inputs. A long program
 * covering every instruction group runs on both processors, and afterwards their registers, stack
 * pointers, RP2 and memory must agree. Further tests check that each INT0 edge is handled once,
 * that a Reset module costs at most one count against RESET held at 1, and that a named microcode
 * file replaces the built-in one. The public micro builder and the Micro record are also used by
 * GuiMicroPepeTest. Each test gets its own application and temporary directory.
 */
package modules;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import cynoTor.SimGuiSwitches;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pins.InPin;

public class ModuleMicroPEPETest {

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
	 * Pairs a placed MicroPEPE with its RAM; word reads the 2-byte value at address from the RAM's
	 * addressable data, so memory can be compared word by word.
	 */
	public record Micro(ModuleMicroPEPE cpu, ModuleRAM ram) {
		public int word(int address) {
			return ram.getAddressableData().getValue(address, 2, true);
		}
	}

	/**
	 * A MicroPEPE-16 wired to a RAM as Processors wires a PEPE-16, source as its default program;
	 * RESET held at 1 unless a Reset module drives it.
	 */
	public static Micro micro(AppSimulator app, File source, int y, boolean resetModule) {
		ModuleMicroPEPE cpu = (ModuleMicroPEPE) place(app, "ModuleMicroPEPE", 60, y);
		ModuleRAM ram = (ModuleRAM) place(app, "ModuleRAM", 450, y);
		// The five bus pins share names on both modules, so each one is wired by name.
		for (String pin : new String[] { "DATA", "ADDRESS", "RD", "WR", "SWA" })
			wire(app, cpu.getPinByName(pin), ram.getPinByName(pin));
		if (resetModule)
			wire(app, place(app, "ModuleReset", 10, y + 150).getPinByName("OUT"), cpu.getPinByName("RESET"));
		// Pin levels are fixed after wiring: RESET is fixed to 1 only when no Reset module drives
		// it, WAIT, BUS_REQ and the RAM's CS are fixed to 0, and the source path is set last.
		onEdt(() -> {
			if (!resetModule)
				((InPin) cpu.getPinByName("RESET")).changeFixedToStatus(InPin.FIXED_1);
			((InPin) cpu.getPinByName("WAIT")).changeFixedToStatus(InPin.FIXED_0);
			((InPin) cpu.getPinByName("BUS_REQ")).changeFixedToStatus(InPin.FIXED_0);
			((InPin) ram.getPinByName("CS")).changeFixedToStatus(InPin.FIXED_0);
			cpu.setAssemblyFilePathName(source.getPath());
		});
		return new Micro(cpu, ram);
	}

	// Every group; guarda keeps R0 and the flags in the next two words at resultados. Exception 5
	// (DIV0) and 7 (misaligned word) have handlers; RL is 600D at the end.
	private static final String PROGRAM = """
			        PLACE 0
			inicio: MOV SP, 0x0F00
			        MOV BTE, tabela
			        MOV R10, resultados
			        MOV R1, 5
			        MOV R2, -3
			        ADD R1, R2
			        MOV R0, R1
			        CALL guarda
			        MOV R3, 0x7FFF
			        ADD R3, 1
			        MOV R0, R3
			        CALL guarda
			        ADDC R3, R1
			        MOV R0, R3
			        CALL guarda
			        SUB R2, R1
			        SUB R2, 7
			        SUBB R2, R3
			        MOV R0, R2
			        CALL guarda
			        MOV R0, 0x8000
			        SUB R0, 1
			        CALL guarda
			        CMP R1, R2
			        MOV R0, R1
			        CALL guarda
			        CMP R1, 2
			        JZ ok1
			        JMP erro
			ok1:
			        MOV R4, 300
			        MOV R5, -7
			        MUL R4, R5
			        MOV R0, R4
			        CALL guarda
			        MOV R6, 1000
			        MOV R7, 7
			        DIV R6, R7
			        MOV R0, R6
			        CALL guarda
			        MOV R8, 1000
			        MOD R8, R7
			        MOV R0, R8
			        CALL guarda
			        NEG R7
			        MOV R0, R7
			        CALL guarda
			        MOV R9, 0x8421
			        SHRA R9, 3
			        MOV R0, R9
			        CALL guarda
			        SHLA R9, 2
			        MOV R0, R9
			        CALL guarda
			        MOV R1, 0x0F0F
			        MOV R2, 0x00FF
			        AND R1, R2
			        MOV R0, R1
			        CALL guarda
			        OR R1, R9
			        MOV R0, R1
			        CALL guarda
			        NOT R1
			        XOR R1, R2
			        MOV R0, R1
			        CALL guarda
			        TEST R1, R2
			        MOV R0, RE
			        CALL guarda
			        BIT R1, 15
			        MOV R0, RE
			        CALL guarda
			        SET R1, 3
			        CLR R1, 15
			        CPL R1, 0
			        MOV R0, R1
			        CALL guarda
			        MOV R3, 0x9235
			        SHR R3, 3
			        MOV R0, R3
			        CALL guarda
			        SHL R3, 5
			        MOV R0, R3
			        CALL guarda
			        ROR R3, 4
			        MOV R0, R3
			        CALL guarda
			        ROL R3, 7
			        MOV R0, R3
			        CALL guarda
			        RORC R3, 5
			        MOV R0, R3
			        CALL guarda
			        ROLC R3, 9
			        MOV R0, R3
			        CALL guarda
			; memory
			        MOV R1, dados
			        MOV R2, [R1]
			        MOV R3, [R1+2]
			        MOV R4, 4
			        MOV R5, [R1+R4]
			        MOV [R1+6], R2
			        MOV [R1+R4], R3
			        MOV R0, [R1-2]
			        MOVB R6, [R1]
			        ADD R1, 1
			        MOVB R7, [R1]
			        MOVBS R8, [R1]
			        MOV R9, 0x5A
			        MOVB [R1], R9
			        SUB R1, 1
			        SWAP R6, R7
			        SWAP R8, [R1]
			        MOV R0, R6
			        CALL guarda
			        MOV R0, R7
			        CALL guarda
			        MOV R0, R8
			        CALL guarda
			; loop and conditions
			        MOV R1, 10
			        MOV R2, 0
			ciclo:  ADD R2, R1
			        SUB R1, 1
			        JNZ ciclo
			        MOV R0, R2
			        CALL guarda
			        MOV R1, -5
			        CMP R1, 3
			        JLT menor
			        JMP erro
			menor:  JGE erro
			        JLE menor2
			        JMP erro
			menor2: JGT erro
			        JN neg
			        JMP erro
			neg:    JNN erro
			        JC carry
			        JMP seguinte
			carry:  MOV R0, 1
			        CALL guarda
			seguinte:
			        MOV R1, 0x7FFF
			        ADD R1, 1
			        JNV erro
			        JV ovf
			        JMP erro
			ovf:    JP erro
			        JNP okp
			        JMP erro
			okp:
			; calls and transfers
			        MOV R1, sub1
			        CALL R1
			        CALLF sub2
			        MOV R1, sub2
			        CALLF R1
			        MOV R1, salto
			        JMP R1
			        JMP erro
			salto:  MOV R1, 0x1111
			        MOV R2, 0x2222
			        MOV R3, 0x3333
			        MOV R11, 0xBBBB
			        PUSHR
			        MOV R1, 0
			        MOV R2, 0
			        MOV R3, 0
			        MOV R11, 0
			        POPR
			        MOV R0, R3
			        CALL guarda
			        MOV R0, R11
			        CALL guarda
			        PUSH R3
			        POP R4
			        MOV R5, 0x4321
			        MOV RP2, R5
			        MOV R6, RP2
			        MOV USP, R5
			        MOV R7, USP
			        MOVL R8, 0x85
			        MOVH R8, 0x12
			        MOV R0, R8
			        CALL guarda
			; exceptions
			        MOV R1, 0x0030
			        OR RE, R1
			        TRAP 3
			        MOV R0, R9
			        CALL guarda
			        MOV R1, 0
			        MOV R2, 77
			        DIV R2, R1
			        MOV R0, R2
			        CALL guarda
			        MOV R0, R12
			        CALL guarda
			        MOV R2, 0x0901
			        MOV R3, 0x5555
			        MOV R3, [R2]
			        MOV [R2], R3
			        MOV R0, R3
			        CALL guarda
			        MOV RL, 0x600D
			fim:    JMP fim
			erro:   MOV R0, 0xEEEE
			        CALL guarda
			        JMP fim
			guarda: PUSH R1
			        MOV R1, RE
			        MOV [R10], R0
			        MOV [R10+2], R1
			        ADD R10, 4
			        MOV RE, R1
			        POP R1
			        RTS
			sub1:   MOV R0, 0x5151
			        CALL guarda
			        RTS
			sub2:   MOV R0, RL
			        CALL guarda
			        RTSF
			trap3:  MOV R9, 0x3333
			        MOV R0, RE
			        CALL guarda
			        RFE
			desal:  ADD R9, 1
			        RFE
			div0h:  MOV R9, 0xD0D0
			        MOV R0, 0x0D0
			        CALL guarda
			        RFE

			        PLACE 0x0800
			tabela: WORD 0, 0, 0, trap3, 0, div0h, 0, desal

			        PLACE 0x0900
			        WORD 0xCAFE
			dados:  WORD 0x1234, 0xABCD, 0x8001, 0

			        PLACE 0x0A00
			resultados: WORD 0
			""";

	/**
	 * Both processors run the same file from the same start. Once both have set R11 (RL) to 0x600D
	 * the simulation is paused, so neither can change state while all 16 registers, SSP, USP, RP2
	 * and memory are compared.
	 */
	@Test
	void runsAPepe16ProgramToThePepe16sRegistersAndMemory() {
		File source = Processors.source(dir, "p.asm", PROGRAM);
		Processors.Pepe16 pepe = Processors.pepe16(app, source, 20);
		Micro micro = micro(app, source, 260, false);
		onEdt(app::startSimulation);
		waitFor("both at the end", () -> pepe.cpu().getREG(11) == 0x600D && micro.cpu().getREG(11) == 0x600D);
		onEdt(app::pause);
		for (int r = 0; r < 16; r++)
			assertEquals(pepe.cpu().getREG(r), micro.cpu().getREG(r), "R" + r);
		assertEquals(pepe.cpu().getSSP(), micro.cpu().getSSP());
		assertEquals(pepe.cpu().getUSP(), micro.cpu().getUSP());
		assertEquals(pepe.cpu().getAuxReg(ModulePEPE16.RP2), micro.cpu().getAuxReg(ModulePEPE16.RP2));
		// a steps by 2 from 0 to 0xFFFE, which covers the whole 64 KiB memory as 32768 words.
		for (int a = 0; a < 0x10000; a += 2)
			assertEquals(pepe.word(a), micro.word(a), "word at " + a);
		// R9 ends at 0xD0D2 because div0h sets it to 0xD0D0 and desal adds 1 for each of the two
		// accesses through R2 = 0x0901, MOV R3, [R2] and MOV [R2], R3.
		assertEquals(0xD0D2, micro.cpu().getREG(9), "the DIV0 and misaligned handlers ran");
	}

	/**
	 * The program ORs 0x0300 into RE before its loop, counts loop passes in R0 and INT0 handler
	 * runs in R1, and stops looping only when R1 reaches 2.
	 */
	@Test
	void eachInterruptEdgeIsTakenOnceAfterTheSimulationsReset() {
		Micro micro = micro(app, Processors.source(dir, "int.asm", """
				; counts the edges of INT0 in R1
				        MOV SP, 0x0F00
				        MOV BTE, vectors
				        MOV R2, 0x0300          ; IE, IE0
				        OR RE, R2
				loop:   ADD R0, 1
				        CMP R1, 2
				        JNZ loop
				        MOV R9, 0x600D
				end:    JMP end
				int0:   ADD R1, 1
				        RFE
				        PLACE 0x0800
				vectors: WORD int0
				"""), 20, false);
		core.Module switches = place(app, "ModuleSwitch", 10, 300);
		wire(app, switches.getPinByName("OUT0"), micro.cpu().getPinByName("INT0"));
		onEdt(app::startSimulation);
		// Waiting for R0 to pass 10 makes sure the program has already set RE before the first
		// edge arrives.
		waitFor("the program looping", () -> micro.cpu().getREG(0) > 10);
		toggle(switches);
		waitFor("the first edge taken", () -> micro.cpu().getREG(1) == 1);
		int loops = micro.cpu().getREG(0);
		// Twenty more loop passes with R1 still at 1 show that the handled request is not taken
		// again while INT0 stays at its new level.
		waitFor("the loop running on", () -> micro.cpu().getREG(0) > loops + 20);
		assertEquals(1, micro.cpu().getREG(1), "the handled interrupt is not taken again");
		toggle(switches);
		// This pair returns INT0 to its first level and then changes it again; the handler must
		// run exactly once more, bringing R1 to 2.
		toggle(switches);
		waitFor("the second edge taken and the end", () -> micro.cpu().getREG(9) == 0x600D);
		assertEquals(2, micro.cpu().getREG(1));
		// SP back at its starting 0x0F00 shows that the interrupt entries and their RFEs left the
		// stack balanced.
		assertEquals(0x0F00, micro.cpu().getSP());
	}

	/** Clicks bit 0 of the switches in their simulation window. */
	private static void toggle(core.Module switches) {
		// The switch module's simulation window is shown first, and then the button found by first
		// is clicked.
		onEdt(() -> {
			switches.showGui(application.Globals.ApplicationMode.SIMULATION);
			SimGuiSwitches gui = ((ModuleSwitch) switches).getSimGui();
			first(gui.getContentPane()).doClick();
		});
	}

	private static AbstractButton first(java.awt.Container root) {
		for (java.awt.Component c : root.getComponents()) {
			// Takes the first AbstractButton in depth-first order whose mnemonic is 0, so buttons
			// with a mnemonic are skipped; returns null when there is none.
			AbstractButton b = (c instanceof AbstractButton && ((AbstractButton) c).getMnemonic() == 0)
					? (AbstractButton) c : (c instanceof java.awt.Container) ? first((java.awt.Container) c) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * The two CPUs run the same counting loop, one with RESET fixed at 1 and one driven by a Reset
	 * module. Once the held copy's R1 passes 30, the two counts may differ by at most 1.
	 */
	@Test
	void aResetModuleOnResetLeavesOneClock() {
		File source = Processors.source(dir, "loop.asm", """
				loop:   ADD R1, 1
				        JMP loop
				""");
		Micro held = micro(app, source, 20, false);
		Micro pulsed = micro(app, source, 300, true);
		onEdt(app::startSimulation);
		waitFor("both counting", () -> held.cpu().getREG(1) > 30);
		onEdt(app::pause);
		assertEquals(held.cpu().getREG(1), pulsed.cpu().getREG(1), 1, "the same clock period");
	}

	/**
	 * The built-in microcode resource is copied with m_ADDK's ALU operation changed from ADD to
	 * SUB. Only named gets the copy, so ADD R1, 2 gives 5 - 2 = 3 there and 5 + 2 = 7 on plain. If
	 * the replaced text is not found verbatim, named also ends at 7 and the test fails.
	 */
	@Test
	void aNamedMicrocodeFileIsLoadedOnResetAndTheDefaultWithoutOne() throws Exception {
		File source = Processors.source(dir, "add.asm", """
				        MOV R1, 5
				        ADD R1, 2
				        MOV R9, 1
				end:    JMP end
				""");
		String microcode = new String(ModuleMicroPEPE.class.getResourceAsStream("/micropepe/microcode.mic").readAllBytes())
				.replace("m_ADDK A=RO1 B=K4 ALU=ADD", "m_ADDK A=RO1 B=K4 ALU=SUB");
		File file = Files.writeString(dir.resolve("sub.mic"), microcode).toFile();
		Micro named = micro(app, source, 20, false);
		Micro plain = micro(app, source, 300, false);
		// The file name is set before startSimulation, so the run from reset already uses the
		// changed microword.
		onEdt(() -> named.cpu().setMicroFileName(file.getPath()));
		onEdt(app::startSimulation);
		waitFor("both at the end", () -> named.cpu().getREG(9) == 1 && plain.cpu().getREG(9) == 1);
		assertEquals(3, named.cpu().getREG(1));
		assertEquals(7, plain.cpu().getREG(1));
	}
}
