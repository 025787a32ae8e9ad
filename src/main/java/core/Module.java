package core;

import application.Globals;
import application.ISimulatorOrchestrator;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import gef.GraphModule;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Vector;

import pins.Pin;

/**
 * Module.java
 * <br>
 * Um módulo é um componente com pinos.
 */
public abstract class Module extends ElementWithPins {

	private static final String FIELD_MODULE_DELAY = "moduleDelay";
	private static final String FIELD_POSITION_X = "positionX";
	private static final String FIELD_POSITION_Y = "positionY";
	
	// Nome dos pinos de entrada e saída, respetivamente
	protected static final String FIELD_IN_PIN = "inPin";
	protected static final String FIELD_OUT_PIN = "outPin";
	protected static final String IN_PIN_NAME = "IN";
	protected static final String OUT_PIN_NAME = "OUT";
	
	protected static final String FIELD_BUS_INTERFACE = "bus interface";
	protected static final String FIELD_ADDRESSABLE_DATA = "addressable data";
	protected static final String FIELD_ADDRESSABLE_CONTROL = "addressable control";
	
	private static final int DEFAULT_MODULE_DELAY = 5;

	/**
	 * Delay desde que, ocorrendo um evento num sinal de entrada, o evento
	 * correspondente ocorre num sinal de saída.
	 */
	protected int moduleDelay;
	
	protected int fPositionX, fPositionY;
	
	/**
	 * Extensions.
	 */
	private Vector<ModuleExtension> extensionVector;

	private ConfGuiModule configGui;

	private GraphModule graphModule;

	private Vector<RunningEvent> objects;

	private String configurationFileName;

	/**
	 * Indica se o módulo está activo ou não.
	 */
	protected boolean fEnable;

	/**
	 * Indica se o módulo tem sinais estáveis ou não.
	 */
	private boolean stable;

	/**
	 * 
	 * @param name
	 *            é o nome do Module.
	 * @param nBits
	 *            é o número máximo de bits suportado pelo Module, inicialmente é
	 *            o número de bits do Module.
	 * @param delay
	 */
	public Module(String name, int nBits, int delay) {
		super(name, nBits);
		moduleDelay = delay;
		// Both coordinates stay at -1 until setPosition is called or a saved circuit supplies a
		// position.
		fPositionX = -1;
		fPositionY = -1;
	}

	/**
	 * 
	 * @param name
	 *            é o nome do Module.
	 * @param nBits
	 *            é o número máximo de bits suportado pelo Module, inicialmente é
	 *            o número de bits do Module.
	 */
	public Module(String name, int nBits) {
		this(name, nBits, DEFAULT_MODULE_DELAY);
	}

	/**
	 * Reads the fields in the order that savePersistentData writes them, after the superclass
	 * fields. Keep the two methods in step when adding a field.
	 */
	public Module(SJsonParser jParser) throws IOException, SJsonParserException {
		super(jParser);
		moduleDelay = jParser.readIntField(FIELD_MODULE_DELAY);
		fPositionX = jParser.readIntField(FIELD_POSITION_X);
		fPositionY = jParser.readIntField(FIELD_POSITION_Y);
	}

	/**
	 * Save the module persistent data
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_MODULE_DELAY, moduleDelay);
		jGen.writeNumberField(FIELD_POSITION_X, fPositionX);
		jGen.writeNumberField(FIELD_POSITION_Y, fPositionY);
	}

	/**
	 * Converts an absolute file path to a portable file path. If the received
	 * file is the same as the file with the same name in the associated
	 * simulator circuit directory, it returns just the file name, the file
	 * path without its parent path.
	 * @param filePathName
	 * @return
	 */
	public String getPortableFilePathName(String filePathName) {
		// Returns only the file name when the path points at the same file as that name inside the
		// circuit directory. For example, with directory "/c", "/c/rom.txt" gives "rom.txt". Any
		// other path is returned unchanged.
		String circuitDirectory = getSimulatorController().getAppSimulator().getCircuitFileDirectory();
		if (circuitDirectory != null) {
			Path filePath = Paths.get(filePathName);
			String fileName = filePath.getFileName().toString();
			Path pathFileInCircuitDirectory = Paths.get(circuitDirectory + File.separator + fileName);
			// Files.isSameFile throws IOException when either file does not exist. That case, like
			// a missing circuit directory, falls through to returning the input path unchanged.
			try {
				if (Files.isSameFile(filePath, pathFileInCircuitDirectory)) {
					return fileName;
				}
			} catch (IOException e) {
			}
		}
		return filePathName;
	}

	/**
	 * Converts a portable file path into a file path. If the input file path is
	 * already an absolute path, it remains the same. Otherwise, the absolute path 
	 * results from the concatenation of the associated simulator circuit directory 
	 * with the portable path.
	 * @param filePathName
	 * @return
	 */
	public String getFullFilePathName(String filePathName) {
		// This is the inverse of getPortableFilePathName. With directory "/c", "rom.txt" gives
		// "/c/rom.txt". With no circuit directory, a relative path is returned as it is.
		Path filePath = Paths.get(filePathName);
		if (filePath.isAbsolute()) {
			return filePathName;
		}
		String circuitDirectory = getSimulatorController().getAppSimulator().getCircuitFileDirectory();
		if (circuitDirectory != null) {
			 return circuitDirectory + File.separator + filePathName; 
		}
		return filePathName;
	}

	/**
	 * Inicia atributos transientes do módulo.<br>
	 * 
	 */
	protected void initTransientData() {
		// Sets up every field that is not persisted. Extensions stay null until the first
		// addExtension call.
		super.initTransientData();
		extensionVector = null;
		configGui = null;
		graphModule = null;
		objects = new Vector<>();
		configurationFileName = null;
		fEnable = true;
		stable = false;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// Pending RunningEvents from the previous run are dropped with the old list.
		objects = new Vector<>();
		Iterator<Pin> iterator = getPinIterator();
		while (iterator.hasNext()) {
			iterator.next().resetSim();
		}
		fEnable = true;
		stable = false;
		if (extensionVector != null) {
			for (ModuleExtension extension : extensionVector) {
				extension.resetSim();
			}
		}
	}

	/**
	 * Cria dinamicamente um módulo através do nome completo do tipo (contendo o
	 * nome do package ao qual pertence a classe que o implementa).
	 * 
	 * @param className
	 * @return
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Module createNew(String className) throws IllegalArgumentException, InvocationTargetException {
		return (Module) createInstance(className, null, null);
	}

	public static Component createAndLoadComponent(Module container, SJsonParser jParser, String expectedFieldName) throws IOException, SJsonParserException {
		jParser.consumeFieldName(expectedFieldName, true);
		return createAndLoadComponent(container, jParser);
	}

	public static Component createAndLoadComponent(Module container, SJsonParser jParser) throws IOException, SJsonParserException {
		// Reads in this order: object header, then the "className" field, then a constructor
		// (Module, SJsonParser) of that class that reads the rest, then the object tail.
		jParser.consumeObjectHeader();
		Component comp = null;
		String className = jParser.readStringField("className");
		try {
			comp = (Component) createInstance(className, new Class<?>[] {Module.class, SJsonParser.class}, new Object[] {container, jParser});			
		}
		catch (InvocationTargetException e) {
			// An SJsonParserException, IOException or RuntimeException thrown inside the
			// constructor is passed on. Any other cause is passed on wrapped in an IOException.
			if (e.getCause() instanceof SJsonParserException) {
				throw (SJsonParserException) e.getCause();
			}
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IOException(e.getCause());
		}
		jParser.consumeObjectTail();
		return comp;
	}

	public GraphModule getGraphModule() {
		return graphModule;
	}

	public void setGraphModule(GraphModule graphModule) {
		this.graphModule = graphModule;
	}

	/**
	 * Retorna o ambiente gráfico de configuração do módulo. A implementação
	 * por omissão tem somente um campo de edição para o nome do módulo.
	 * 
	 * @return
	 */
	protected ConfGuiModule getNewConfigGui() {
		return new ConfGuiModule(this);
	}

	/**
	 * Cria o ambiente gráfico de configuração na primeira chamada e reutiliza-o
	 * nas seguintes.
	 */
	public ConfGuiModule getConfigGui() {
		if (configGui == null) {
			configGui = getNewConfigGui();
		}
		return configGui;
	}

	/**
	 * Unlike getConfigGui, this never creates the GUI. It returns null until getConfigGui has been
	 * called once.
	 */
	public final ConfGuiModule getTrueConfigGui() {
		return configGui;
	}

	public void changeName(String name) {
		setName(name);
		// Requires a graph module to be attached first.
		graphModule.getFigModule().changeName(name);
	}
	
	public String getNBitsName(){
		return "bits";
	}

	/**
	 * Por default um módulo pode mudar o seu delay!
	 */
	public boolean canChangeModuleDelay() {
		return true;
	}

	public int getModuleDelay() {
		return moduleDelay;
	}

	public void setModuleDelay(int delay) {
		moduleDelay = delay;
	}

	public Integer[] getNumberOfBitsIntegerArray() {
		return AbstractGui.getIntegerArray(1, getMaxElementNBits());
	}

	public Vector<ModuleExtension> getExtensionVector() {
		return extensionVector;
	}

	public ModuleExtension getExtensionByName(String name) {
		if (extensionVector == null) {
			return null;
		}
		for (ModuleExtension extension : extensionVector) {
			if (extension.getName().equals(name)) {
				return extension;
			}
		}
		return null;
	}

	public void setGuiParent(ISimulatorOrchestrator simul) {
	}

	public void showGui(Globals.ApplicationMode applicationMode) {
		// The configuration GUI opens only in DESIGN mode. Other modes ignore the request.
		switch (applicationMode) {
		case DESIGN:
			getConfigGui().setVisible(true);
			break;
		default:
			break;
		}
	}

	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		switch (newApplicationMode) {
		// Entering SIMULATION resets the element. Every other mode change does nothing here.
		case SIMULATION:
			resetElement();
			break;

		default:
			break;
		}
	}

	public void postApplicationModeChanged(Globals.ApplicationMode newApplicationMode) {
	}

	public void setEnable(boolean enable) {
		fEnable = enable;
	}

	public boolean isEnable() {
		return fEnable;
	}

	/**
	 * Adiciona um pino ao módulo. Neste método, verificamos se já existe um
	 * pino cujo nome é igual ao nome que está a ser tentado adicionar ao
	 * circuito. Caso exista um pino com o mesmo nome que o pino que está a ser
	 * adicionado, o pino não é adicionado e o método retorna "false". Por
	 * outro lado, caso não se verifique nenhum erro, o pino é adicionado e o
	 * método retorna "true".
	 *
	 * @param pin
	 *            pin que é adicionado ao módulo.
	 * @return "boolean" a indicar se o pino foi corretamente adicionado ou não.
	 */
	@Override
	public boolean addPin(Pin pin) {

		boolean pinAddedOk = super.addPin(pin);

		if(!pinAddedOk) {
			System.err.println("Attempt to create a pin with name \"" + pin.getName() +
					"\" in module \"" + getName() + "\". A pin with that name already exists in this module!");
		}

		return pinAddedOk;
	}

	public boolean addExtension(ModuleExtension extension) {
		if (extensionVector == null) {
			extensionVector = new Vector<ModuleExtension>();
		}
		boolean ok = false;
		// Duplicates are detected with indexOf, which uses equals, not the name. A rejected
		// extension is reported on stderr and the method returns false.
		if (extensionVector.indexOf(extension) == -1) {
			ok = extensionVector.add(extension);
		} else {
			System.err.println("Attempt to create an extension with name \"" + extension.getName() +
					"\" in module \"" + getName() + "\". That extension already exists in this module!");
		}
		return ok;
	}

	public void deleteFromSimulationModel() {
		simulatorController.deleteModule(this);
	}

	public void setPosition(int x, int y) {
		// The circuit is marked changed only when the position actually moves, so repeated calls
		// with the same position leave it unmarked.
		if (fPositionX != x || fPositionY != y) {
			fPositionX = x;
			fPositionY = y;
			simulatorController.markCircuitChanged();
		}
	}

	public int getPositionX() {
		return fPositionX;
	}

	public int getPositionY() {
		return fPositionY;
	}

	/*******************************
	 * Métodos relativos ao simulador.
	 *******************************/

	/**
	 * Por omisão um componente tem sempre estabilidade.
	 */
	protected boolean getStabilityCondition() throws SSignalConflictException {
		return true;
	}

	protected void onTime(RunningEvent object, int delay) {
		// With no simulator attached, the event is discarded and never executed.
		if (fSimulator == null) {
			return;
		}
		// O índice do objeto é devolvido em handleEvent quando o evento ocorre. A free slot is
		// reused and slots are never removed, so the indices of pending events stay valid.
		int index = objects.indexOf(null);
		if (index < 0) {
			index = objects.size();
			objects.add(object);
		} else {
			objects.set(index, object);
		}
		fSimulator.addEvent(delay, index, this);
	}

	public void handleEvent(int objIndex) {
		// objIndex is the index passed to fSimulator.addEvent in onTime; its slot is freed.
		RunningEvent object = objects.set(objIndex, null);
		object.execute();
	}

	public String toString() {
		return "M<" + getName() + ", " + getElementNBits() + ">";
	}

	private String escapeString(String text) {
		String aux = text.replace('\\', '/');
		return aux;
	}

	public String getConfigFileName() {
		return configurationFileName;
	}

	public void setConfigFileName(String configFileName) {
		this.configurationFileName = configFileName;
	}

	/**
	 * Normaliza o nome path a partir file.separator
	 * @param path
	 * @return
	 */
	protected String normalizeFilename(String path) {
		int index, fromindex = 0;
		String result = "";
		while ((index = path.indexOf(File.separatorChar, fromindex)) != -1) {
			result += path.substring(fromindex, index + 1) + File.separator;
			fromindex = index + 1;
		}
		result += path.substring(fromindex);
		return result;
	}

	/**
	 * Obtém um nome entre aspas. Por exemplo, "RAM_15m_08" ou então
	 * ROM = "RAM_15m_08"
	 * 
	 * @param in
	 * @param label
	 * @return
	 * @throws SParserException
	 * @throws IOException
	 */
	public static String getName(StreamTokenizer in, String label) throws SParserException, IOException {
		// Accepts a label, an optional '=', then a quoted string; the tokenizer must treat '"' as
		// a quote character. ROM = "RAM_15m_08" and ROM "RAM_15m_08" both return RAM_15m_08. A
		// different first word throws SParserException.
		if (in.nextToken() == StreamTokenizer.TT_WORD && in.sval.equals(label)) {
			if (in.nextToken() == '=') {
				in.nextToken();
			}
			if (in.ttype != '\"') {
				throw new SParserException(in.toString());
			}
			return in.sval;
		} else {
			String x = in.sval;
			throw new SParserException(in.toString());
		}
	}

	/**
	 * Obtém o valor de um inteiro não negativo. Por exemplo, "nInputs=8".
	 * 
	 * @param in
	 * @param label
	 * @return
	 * @throws SParserException
	 * @throws IOException
	 */
	public static int getValue(StreamTokenizer in, String label) throws SParserException, IOException {
		// The '=' is optional, so "nInputs 8" is accepted too. The cast drops any fraction, so 8.7
		// gives 8.
		if (in.nextToken() == StreamTokenizer.TT_WORD && in.sval.equals(label)) {
			if (in.nextToken() == '=') {
				in.nextToken();
			}
			if (in.ttype != StreamTokenizer.TT_NUMBER) {
				throw new SParserException(in.toString());
			}
			return (int) in.nval;
		} else {
			throw new SParserException(in.toString());
		}
	}

	/**
	 * Returns the index of the matched label together with the number. With labels {"nInputs",
	 * "nBits"}, "nBits=4" gives label 1 and nval 4. A word that matches no label throws.
	 */
	public static Pair getValue(StreamTokenizer in, String labels[]) throws SParserException, IOException {
		int i = 0;
		if (in.nextToken() != StreamTokenizer.TT_WORD) {
			throw new SParserException(in.toString());
		}
		while (i < labels.length && !in.sval.equals(labels[i])) {
			i++;
		}

		if (i == labels.length || !in.sval.equals(labels[i])) {
			throw new SParserException(in.toString());
		}

		if (in.nextToken() == '=') {
			in.nextToken();
		}
		if (in.ttype != StreamTokenizer.TT_NUMBER) {
			throw new SParserException(in.toString());
		}
		return new Pair(i, (int) in.nval);
	}

	/**
	 * Same matching as getValue(in, labels), but reads a quoted string. With labels {"ROM",
	 * "RAM"}, RAM="x" gives label 1 and sval "x".
	 */
	public static Pair getName(StreamTokenizer in, String labels[]) throws SParserException, IOException {
		int i = 0;
		if (in.nextToken() != StreamTokenizer.TT_WORD) {
			throw new SParserException(in.toString());
		}
		while (i < labels.length && !in.sval.equals(labels[i])) {
			i++;
		}
		if (i == labels.length || !in.sval.equals(labels[i])) {
			throw new SParserException(in.toString());
		}

		if (in.nextToken() == '=') {
			in.nextToken();
		}
		if (in.ttype != '\"') {
			throw new SParserException(in.toString());
		}
		return new Pair(i, in.sval);
	}

	/**
	 * label is an index into the labels array passed by the caller. Only one of nval and sval is
	 * set; the other stays 0 or null.
	 */
	protected static class Pair {
		public int label;
		public int nval;
		public String sval;

		public Pair(int label, int nval) {
			this.label = label;
			this.nval = nval;
		}

		public Pair(int label, String sval) {
			this.label = label;
			this.sval = sval;
		}
	}
}
