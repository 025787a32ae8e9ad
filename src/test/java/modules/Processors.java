package modules;

import static application.AppTestSupport.*;

import application.AppSimulator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import pins.InPin;

/**
 * Builds the processors' circuits for the tests the way a user does: modules dropped from the
 * palette, pins wired with the mouse, unwired control inputs fixed from the pin settings.
 */
public final class Processors {

	private Processors() {
	}

	public record Pepe16(ModulePEPE16 cpu, ModuleRAM ram) {
		/** The 16-bit word at a byte address. */
		public int word(int address) {
			return ram.getAddressableData().getValue(address, 2, true);
		}
	}

	public record Pepe8(ModulePEPE8 cpu, ModulePROM rom, ModuleRAMInOut ram) {
	}

	/**
	 * A PEPE-16 on its internal clock wired to a RAM, with source as its default program; RESET is
	 * held at 1, WAIT and BUS_REQ at 0, and the RAM always selected.
	 */
	public static Pepe16 pepe16(AppSimulator app, File source) {
		return pepe16(app, source, 20);
	}

	/** The same, placed y pixels down the canvas. */
	public static Pepe16 pepe16(AppSimulator app, File source, int y) {
		ModulePEPE16 cpu = (ModulePEPE16) place(app, "ModulePEPE16", 60, y);
		ModuleRAM ram = (ModuleRAM) place(app, "ModuleRAM", 450, y);
		for (String pin : new String[] { "DATA", "ADDRESS", "RD", "WR", "SWA" })
			wire(app, cpu.getPinByName(pin), ram.getPinByName(pin));
		onEdt(() -> {
			fix(cpu, "RESET", InPin.FIXED_1);
			fix(cpu, "WAIT", InPin.FIXED_0);
			fix(cpu, "BUS_REQ", InPin.FIXED_0);
			fix(ram, "CS", InPin.FIXED_0);
			cpu.setAssemblyFilePathName(source.getPath());
		});
		return new Pepe16(cpu, ram);
	}

	/**
	 * A PEPE-8 on its internal clock with a 12-bit PROM holding the words as its code and a RAM as
	 * its data; RESET is held at 1, the memories always selected and the PROM always read.
	 */
	public static Pepe8 pepe8(AppSimulator app, int[] code) {
		ModulePEPE8 cpu = (ModulePEPE8) place(app, "ModulePEPE8", 60, 60);
		ModulePROM rom = (ModulePROM) place(app, "ModulePROM", 450, 30);
		ModuleRAMInOut ram = (ModuleRAMInOut) place(app, "ModuleRAMInOut", 450, 250);
		onEdt(() -> {
			// what the PROM's dialog does for 12 data bits
			rom.changeElementNBits(12);
			rom.getAddressableData().changeElementNBits(12);
		});
		wire(app, cpu.getPinByName("ADDRESS_INSTR"), rom.getPinByName("ADDRESS"));
		wire(app, rom.getPinByName("DATA"), cpu.getPinByName("INSTR_IN"));
		wire(app, cpu.getPinByName("ADDRESS_DATA"), ram.getPinByName("ADDRESS"));
		wire(app, cpu.getPinByName("DATA_OUT"), ram.getPinByName("DATA_IN"));
		wire(app, ram.getPinByName("DATA_OUT"), cpu.getPinByName("DATA_IN"));
		wire(app, cpu.getPinByName("WR"), ram.getPinByName("WR"));
		onEdt(() -> {
			fix(cpu, "RESET", InPin.FIXED_1);
			fix(rom, "CS", InPin.FIXED_0);
			fix(rom, "RD", InPin.FIXED_0);
			fix(ram, "CS", InPin.FIXED_0);
			for (int i = 0; i < code.length; i++)
				rom.getAddressableData().setValue(i, 1, code[i], true);
		});
		return new Pepe8(cpu, rom, ram);
	}

	private static void fix(core.Module module, String pin, String value) {
		((InPin) module.getPinByName(pin)).changeFixedToStatus(value);
	}

	/** Writes an assembly source file. */
	public static File source(Path dir, String name, String text) {
		try {
			return Files.writeString(dir.resolve(name), text).toFile();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
