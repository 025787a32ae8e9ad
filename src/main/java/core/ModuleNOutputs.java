package core;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import pins.OutPin;
import pins.Pin;

/**
 * ModuleNOutputs.java
 * <br>
 * Um ModuleNOutputs é um Module com N saídas.
 */
public abstract class ModuleNOutputs extends Module {

	private static final String FIELD_N_OUTPUTS = "nOutputs";
	private static final String FIELD_N_OUTPUT_PINS_ARRAY = "nOutputPinsArray";

	protected OutPin[] nOutputPinsArray;

	/**
	 * Número de saidas (pins) do módulo.
	 */
	protected int nOutputs;

	/**
	 * 
	 * @param name
	 *            é o nome do ModuleNOutputs.
	 * @param nBits
	 *            é o número máximo de bits suportado pelo ModuleNOutputs.
	 * @param defaultNOutputs
	 *            é o número inicial de saidas do ModuleNOutputs.
	 */
	public ModuleNOutputs(String name, int nBits, Pin.Side side, int defaultNOutputs, int outputNBits) {
		super(name, nBits);

		nOutputs = defaultNOutputs;
		nOutputPinsArray = new OutPin[nOutputs];
		
		// With prefix "O", three outputs give O0, O1, O2. A single output is named O0, or just O
		// when getPolicyIndexNamePin0 returns false. defaultNOutputs must be at least 1.
		if (nOutputs > 1) {
			for (int i = 0; i < nOutputs; i++) {
				nOutputPinsArray[i] = new OutPin(this, getOutPinNamePrefix() + i, outputNBits, side);
			}
		} else /* nOutputs == 1 */ {
			// getOutPinNamePrefix and getPolicyIndexNamePin0 are called before subclass fields are
			// initialised. Overrides should return constants.
			nOutputPinsArray[0] = new OutPin(this, getOutPinNamePrefix() + (getPolicyIndexNamePin0() ? "0" : ""), outputNBits, side);
		}
	}

	public ModuleNOutputs(String name, int nBits, Pin.Side side, int defaultNOutputs) {
		this(name, nBits, side, defaultNOutputs, nBits);
	}

	/**
	 * Load a ModuleNOutputs from an input stream
	 * 
	 * @param jParser
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleNOutputs(SJsonParser jParser) throws IOException, SJsonParserException {
		// nOutputs must precede the pin array in the file, and pins load in array order. A pin
		// that fails to load stays null.
		super(jParser);
		nOutputs = jParser.readIntField(FIELD_N_OUTPUTS);
		nOutputPinsArray = new OutPin[nOutputs];
		jParser.consumeArrayHeader(FIELD_N_OUTPUT_PINS_ARRAY);
		for (int i = 0; i < nOutputs; i++) {
			nOutputPinsArray[i] = (OutPin) createAndLoadComponent(this, jParser);
		}
		jParser.consumeArrayTail();
	}

	/**
	 * Save the ModuleNOutputs persistent data
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_N_OUTPUTS, nOutputs);
		jGen.writeFieldName(FIELD_N_OUTPUT_PINS_ARRAY);
		jGen.writeStartArray();
		for (int i = 0; i < nOutputPinsArray.length; i++) {
			nOutputPinsArray[i].save(jGen);
		}
		jGen.writeEndArray();
	}
	
	/**
	 * Por omissão dá um valor conhecido ('0') a cada pino.
	 */
	@Override
	public void resetSim() {
		super.resetSim();
		// This runs after the superclass reset, so outputs start each run at 0 with no delay.
		for (int i = 0; i < nOutputPinsArray.length; i++) {
			nOutputPinsArray[i].forceDelayedSignalValue(0, 0);
		}
	}

	/**
	 * Prefixo dos nomes dos pinos de saída, os quais têm a forma
	 * prefixo + i, em que prefixo é o resultado deste método.
	 * 
	 * @return
	 */
	public abstract String getOutPinNamePrefix();
	
	public boolean getPolicyIndexNamePin0() {
		return true;
	}

	/**
	 * Retorna o número de saidas.
	 * 
	 * @return
	 */
	public int getNOutputs() {
		return nOutputs;
	}

	public void changeNOutputs(int newNOutputs) {
		// só reconstroi o array se o número de saídas for diferente do já
		// tido.
		if (newNOutputs != nOutputs) {
			OutPin[] newNOutputPinsArray = new OutPin[newNOutputs];
			
			for (int i = 0; i < Math.min(nOutputs, newNOutputs); i++) {
				newNOutputPinsArray[i] = nOutputPinsArray[i];
			}
			
			// Atualiza o nome do pino com índice 0, para manter o padrão da política
			nOutputPinsArray[0].setName(getOutPinNamePrefix() + (newNOutputs <= 1 && !getPolicyIndexNamePin0() ? "" : "0"));
			
			// Se novo número de saídas for maior do que nOutputs,
			// precisamos de criar novas saídas.
			for (int i = nOutputs; i < newNOutputs; i++) {
				// New outputs copy the bit width and side of pin 0.
				newNOutputPinsArray[i] = new OutPin(this, getOutPinNamePrefix() + i, nOutputPinsArray[0].getElementNBits(), nOutputPinsArray[0].getSide());
			}
			
			// Se novo número de saídas for menor do que nOutputs,
			// precisamos de apagar as saídas extras.
			for (int i = newNOutputs; i < nOutputs; i++) {
				nOutputPinsArray[i].delete();
			}

			nOutputPinsArray = newNOutputPinsArray;
			nOutputs = newNOutputs;

			// Requires a graph module to be attached.
			getGraphModule().refreshGraphPins();
		}
	}

	/**
	 * Escreve um valor numa saída, com o delay do módulo. Índices inválidos
	 * são ignorados.
	 * 
	 * @param outputIndex
	 *            é um inteiro entre 0 e nOutputs-1.
	 * @param value
	 *            é o novo valor da saída referenciada por outputIndex
	 */
	public void writeOutput(int outputIndex, int value) {

		if (outputIndex >= 0 && outputIndex <= nOutputs - 1) {
			try {
				// Any exception from the pin is also discarded, so the write is lost without
				// notice.
				nOutputPinsArray[outputIndex].forceDelayedSignalValue(value, getModuleDelay());
			} catch (Exception e) {}
		}

	}

}
