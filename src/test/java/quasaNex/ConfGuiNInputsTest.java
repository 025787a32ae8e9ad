/*
 * Drives the configuration dialogs of placed modules through a running app. The tests check that
 * the chosen number of inputs or outputs reshapes the module's pins and survives a save and
 * reload. Each test gets a fresh app and closes it afterwards. Reading the combo boxes, selecting
 * an item and clicking Apply & close all run through onEdt.
 */
package quasaNex;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;
import application.AppTestSupport;

import core.Module;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import modules.ModuleDecoder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfGuiNInputsTest {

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
	 * Collects the combo box entries in display order, so the offered choices can be compared to a
	 * list in one assertion.
	 */
	private static List<Integer> items(JComboBox<Integer> comboBox) {
		List<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			items.add(comboBox.getItemAt(i));
		}
		return items;
	}

	@Test
	void decoderDialogOffersUpToFiveAddressInputsAndItsChoiceIsSavedAndLoaded(@TempDir Path dir) {
		Module decoder = place(app, "ModuleDecoder", 100, 40);
		ConfGuiDecoder dialog = (ConfGuiDecoder) configurationDialog(decoder);
		onEdt(() -> {
			assertEquals(List.of(1, 2, 3, 4, 5), items(dialog.numberOfInputsComboBox));
			dialog.numberOfInputsComboBox.setSelectedItem(2);
			button(dialog.getContentPane(), "Apply & close").doClick();
		});
		// Two inputs mean 2² = 4 outputs, so OUT3 must exist and OUT4 must not.
		assertNotNull(decoder.getPinByName("OUT3"));
		assertNull(decoder.getPinByName("OUT4"));

		File file = dir.resolve("decoder.cir").toFile();
		onEdt(() -> app.save(file));
		onEdt(() -> app.load(file));
		Module loaded = Collections.list(app.getSimulatorController().getModules()).get(0);
		// assertNotSame shows that the load built a new module. The checks below therefore test
		// the reloaded decoder's input count and pins, not the original's.
		assertNotSame(decoder, loaded);
		assertEquals(2, ((ModuleDecoder) loaded).getNInputs());
		assertNotNull(loaded.getPinByName("OUT3"));
		assertNull(loaded.getPinByName("OUT4"));
	}

	@Test
	void peripheralDialogsOfferPowerOfTwoPortCountsAndAddressEveryPort() {
		Module input = place(app, "ModuleInputPeripheral", 100, 40);
		ConfGuiInputPeripheral inputDialog = (ConfGuiInputPeripheral) configurationDialog(input);
		onEdt(() -> {
			assertEquals(List.of(1, 2, 4, 8, 16, 32, 64), items(inputDialog.numberOfInputsComboBox));
			inputDialog.numberOfInputsComboBox.setSelectedItem(4);
			button(inputDialog.getContentPane(), "Apply & close").doClick();
		});
		assertNotNull(input.getPinByName("IN_PORT3"));
		// The ADDRESS width is log2 of the port count: 4 input ports need 2 bits, and the 8 output
		// ports below need 3.
		assertEquals(2, input.getPinByName("ADDRESS").getElementNBits());

		Module output = place(app, "ModuleOutputPeripheral", 300, 40);
		ConfGuiOutputPeripheral outputDialog = (ConfGuiOutputPeripheral) configurationDialog(output);
		onEdt(() -> {
			assertEquals(List.of(1, 2, 4, 8, 16, 32, 64), items(outputDialog.numberOfOutputsComboBox));
			outputDialog.numberOfOutputsComboBox.setSelectedItem(8);
			button(outputDialog.getContentPane(), "Apply & close").doClick();
		});
		assertNotNull(output.getPinByName("OUT_PORT7"));
		assertEquals(3, output.getPinByName("ADDRESS").getElementNBits());
	}
}
