package core;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

/**
 * ModuleNInputs.java
 * <br>
 * Um ModuleNInputs é um Module com N entradas.
 */
public abstract class ModuleNInputs extends Module {

	private static final String FIELD_N_INPUTS = "nInputs";
	private static final String FIELD_N_INPUT_PINS_ARRAY = "nInputPinsArray";

	/**
	 * Array com os vários pins de entrada do módulo.
	 */
	protected InPin[] nInputPinsArray;

	/**
	 * Número de entradas (pins) do módulo.
	 */
	protected int nInputs;

	/**
	 * 
	 * @param name
	 *            é o nome do ModuleNInputs.
	 * @param nBits
	 *            é o número máximo de bits suportado pelo ModuleNInputs.
	 * @param defaultNInputs
	 *            é o número inicial de entradas do ModuleNInputs.
	 */
	public ModuleNInputs(String name, int nBits, Pin.Side side, int defaultNInputs, int inputNBits) {

		super(name, nBits);
		this.nInputs = defaultNInputs;

		nInputPinsArray = new InPin[this.nInputs];

		if (nInputs > 1) {
			for (int i = 0; i < this.nInputs; i++) {
				nInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i, inputNBits, side);
			}
		} else /* nInputs == 1 */ {
			// getInPinNamePrefix and getPolicyIndexNamePin0 run during this constructor, before
			// subclass fields are initialised. Overrides should return constants.
			nInputPinsArray[0] = new InPin(this, getInPinNamePrefix() + (getPolicyIndexNamePin0() ? "0" : ""), inputNBits, side);
		}
	}

	public ModuleNInputs(String name, int nBits, Pin.Side side, int defaultNInputs) {
		this(name, nBits, side, defaultNInputs, nBits);
	}

	/**
	 * Load an NInputs Module from an input stream
	 *
	 * @param jParser
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleNInputs(SJsonParser jParser) throws IOException, SJsonParserException {
		// nInputs must precede the pin array in the file, and pins load in array order. A pin that
		// fails to load stays null.
		super(jParser);
		nInputs = jParser.readIntField(FIELD_N_INPUTS);
		nInputPinsArray = new InPin[nInputs];
		jParser.consumeArrayHeader(FIELD_N_INPUT_PINS_ARRAY);
		for (int i = 0; i < nInputs; i++) {
			nInputPinsArray[i] = (InPin) createAndLoadComponent(this, jParser);
		}
		jParser.consumeArrayTail();
	}

	/**
	 * Save the module nInputs persistent data
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_N_INPUTS, nInputs);
		jGen.writeFieldName(FIELD_N_INPUT_PINS_ARRAY);
		jGen.writeStartArray();
		for (int i = 0; i < nInputPinsArray.length; i++) {
			nInputPinsArray[i].save(jGen);
		}
		jGen.writeEndArray();
	}

	/**
	 * Prefixo dos nomes dos pinos de entrada.
	 * 
	 * @return
	 */
	public abstract String getInPinNamePrefix();

	public boolean getPolicyIndexNamePin0() {
		return true;
	}

	/**
	 * Retorna o número de entradas.
	 * 
	 * @return
	 */
	public int getNInputs() {
		return nInputs;
	}

	public void changeNInputs(int newNInputs) {
		// só reconstroi o array se o número de entradas for diferente do já
		// tido.
		if (newNInputs != nInputs) {
			InPin[] newNInputPinsArray = new InPin[newNInputs];

			for (int i = 0; i < Math.min(nInputs, newNInputs); i++) {
				newNInputPinsArray[i] = nInputPinsArray[i];
			}
			// Atualiza o nome do pino com índice 0, para manter o padrão da política
			nInputPinsArray[0].setName(getInPinNamePrefix() + (newNInputs <= 1 && !getPolicyIndexNamePin0() ? "" : "0"));
			// Se novo número de entradas for maior do que nInputs,
			// precisamos de criar novas entradas.
			for (int i = nInputs; i < newNInputs; i++) {
				// New pins copy the bit width and side of pin 0.
				newNInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i, nInputPinsArray[0].getElementNBits(), nInputPinsArray[0].getSide());
			}
			// Se novo número de entradas for menor do que nInputs,
			// precisamos de apagar as entradas extras.
			for (int i = newNInputs; i < nInputs; i++) {
				nInputPinsArray[i].delete();
			}

			nInputPinsArray = newNInputPinsArray;
			nInputs = newNInputs;

			// Requires a graph module to be attached.
			getGraphModule().refreshGraphPins();
		}
	}

	/**
	 * Lê o valor de uma entrada.
	 * 
	 * @param inputIndex
	 *            é um inteiro entre 0 e nInputs-1.
	 * @return o valor da entrada referenciada por inputIndex, ou 0 se o índice
	 *         for inválido ou a leitura falhar.
	 */
	public int readInput(int inputIndex) {
		if (inputIndex >= 0 && inputIndex <= nInputs-1) {
			try {
				return nInputPinsArray[inputIndex].getSignalValue();
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

}
