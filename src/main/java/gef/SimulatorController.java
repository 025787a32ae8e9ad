package gef;

import application.AppSimulator;
import application.Globals;
import application.ISimulatorOrchestrator;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import connections.Connection;

import core.AbstractGui;
import core.Element;
import core.Module;
import core.SJsonParser;
import core.SJsonParserException;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraph;
import org.tigris.gef.undo.UndoableAction;

import cynoTor.DropTargetStringsFiles;

/**
 * Presents the model used in the {@link JGraph}. <br>
 * Attached to a {@link Editor} object. <br>
 * Initializes the {@link JGraph} and holds a reference to the current application mode and the circuit elements.
 */
public class SimulatorController extends JGraph implements Globals, GraphListener, GraphSelectionListener {

	private static final String FIELD_APP_SIMULATOR_VERSION = "version";
	private static final String FIELD_APP_SIMULATOR_WINDOW = "window";
	private static final String FIELD_X = "X";
	private static final String FIELD_Y = "Y";
	private static final String FIELD_WIDTH = "width";
	private static final String FIELD_HEIGHT = "height";
	private static final String FIELD_LEFT_RIGHT_DIVIDER_LOCATION = "leftRightDividerLocation";
	private static final String FIELD_TOP_BOTTOM_DIVIDER_LOCATION = "topBottomDividerLocation";
	private static final String FIELD_CONNECTIONS = "connections";
	private static final String FIELD_MODULES = "modules";

	private static final String DELETE_ACTION = "delete";
	private static final String DESELECT_ACTION = "deselect";

	private AppSimulator appSimulator;
	
	private Vector<Module> fModules; // list of all modules on the simulator window
	private Vector<Connection> fConnections;
	
	/**
	 * Runs after the JGraph constructor, so the model and editor already exist; the JGraph model
	 * must be a DefaultGraphModel or this cast fails.
	 */
	private DefaultGraphModel defaultGraphModel = (DefaultGraphModel) getGraphModel();
	private Editor editor = (Editor) getEditor();

	private ApplicationMode applicationMode;
	private DropTargetStringsFiles dropTarget;
	private boolean circuitChanged;

	/**
	 * Constructor.
	 * @param appSimulator The instance of {@link AppSimulator}.
	 */
	public SimulatorController(AppSimulator appSimulator) {
		// These static setters register this instance for all figures, segments and elements;
		// constructing a second controller replaces the reference they all use.
		FigModule.setSimulatorController(this);
		GraphConnectionSegment.setSimulatorController(this);
		Element.setSimulatorController(this);
		
		this.appSimulator = appSimulator;
		fModules = new Vector<Module>();
		fConnections = new Vector<Connection>();
		
		this.editor.addGraphSelectionListener(this);
		this.defaultGraphModel.addGraphEventListener(this);
		
		// Delete and deselect key actions
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("DELETE"), DELETE_ACTION);
		// WHEN_IN_FOCUSED_WINDOW makes these keys work whenever any component in the window has
		// focus; Backspace deletes like Delete.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("BACK_SPACE"), DELETE_ACTION);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), DESELECT_ACTION);
		getActionMap().put(DELETE_ACTION, new DeleteFromModelAction(null) {
			public void actionPerformed(ActionEvent ae) {
				super.actionPerformed(ae);
			}
		});
		getActionMap().put(DESELECT_ACTION, new UndoableAction(null) {
			public void actionPerformed(ActionEvent ae) {
				super.actionPerformed(ae);
				editor.getSelectionManager().deselectAll();
				// Repaints everything so the selection handles disappear at once.
				editor.damageAll();
			}
		});

		// Set directly rather than through setApplicationMode, since no nodes exist yet to lock or
		// notify.
		applicationMode = Globals.ApplicationMode.DESIGN;
		
		setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Circuit Files", "cir")) {

			@Override
			protected synchronized void processString(String info, Point position) {
				createModuleFromDragAndDrop(info, position);
			}

			@Override
			protected synchronized boolean isDragAcceptable(String info, Point position) {
				// Drops are accepted only in design mode, both for module names and for circuit
				// files.
				if(applicationMode == ApplicationMode.DESIGN)
					return true;
				else
					return false;
			}
			
			@Override
			protected synchronized void processFile(File info, Point position) {
				// A dropped .cir file replaces the whole circuit through the AppSimulator.
				appSimulator.load(info);
			}

			@Override
			protected synchronized boolean isDragAcceptable(File info, Point position) {
				if(applicationMode == ApplicationMode.DESIGN)
					return true;
				else
					return false;
			}
			
		});
		
		// A new controller starts with no unsaved changes.
		clearCircuitChanged();
	}
	
	/**
	 * Resets the simulator.
	 */
	public void resetSim() {
		this.applicationMode = ApplicationMode.DESIGN;
	}
	
	/**
	 * Save the current circuit elements to a file of type .cir
	 * @param file File to write into
	 */
	public void save(File file) {
		try {
			JsonFactory jfactory = new JsonFactory();
			JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);
			try {
				jGen.useDefaultPrettyPrinter();
				save(jGen);
			} finally {
				jGen.close();
			}
			
			// Reached only after the write completes, so a failed save leaves the circuit marked
			// as changed.
			clearCircuitChanged();
		} catch(Exception e) {
			System.err.println("Error on save! " + e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e, "Exception while saving a circuit", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Does the dirty work to save all the {@link Module}s and {@link Connection}s to the {@link File}.
	 * 
	 * The {@link AppSimulator} instance will be asked to give the values of the simulator window state.
	 * Then, the {@link Connection}s are written and after all the {@link Module}s.
	 */
	public void save(JsonGenerator jGen) throws IOException {
		jGen.writeStartObject();

		// Version, window, connections and modules must stay in this order, because load reads
		// each field by name in the same fixed sequence.
		jGen.writeStringField(FIELD_APP_SIMULATOR_VERSION, "2.0"); /* Write the version of the file */
		
		/* The 'window' object */
		jGen.writeFieldName(FIELD_APP_SIMULATOR_WINDOW);
		jGen.writeStartObject();
		jGen.writeNumberField(FIELD_X, appSimulator.getX());
		jGen.writeNumberField(FIELD_Y, appSimulator.getY());
		jGen.writeNumberField(FIELD_WIDTH, appSimulator.getWidth());
		jGen.writeNumberField(FIELD_HEIGHT, appSimulator.getHeight());
		jGen.writeNumberField(FIELD_LEFT_RIGHT_DIVIDER_LOCATION, appSimulator.getLeftRightDividerLocation());
		jGen.writeNumberField(FIELD_TOP_BOTTOM_DIVIDER_LOCATION, appSimulator.getTopBottomDividerLocation());
		jGen.writeEndObject();
		
		/* The 'connections' array, beginning */
		jGen.writeFieldName(FIELD_CONNECTIONS);
		jGen.writeStartArray();

		/* Get the array of the connections */
		Connection[] channelArray = fConnections.toArray(new Connection[fConnections.size()]);

		/* Write all the connections objects */
		for(int i = 0; i < channelArray.length; i++) {
			channelArray[i].save(jGen);
		}
		
		/* The 'connections' array, end */
		jGen.writeEndArray();
		
		/* The 'modules' array, beginning */
		jGen.writeFieldName(FIELD_MODULES);
		jGen.writeStartArray();

		/* Get the array of the modules */
		Module[] moduleArray = fModules.toArray(new Module[fModules.size()]);

		/* Write all the modules objects */
		for(int i = 0; i < moduleArray.length; i++) {
			moduleArray[i].save(jGen);
		}
		
		/* The 'modules' array, end */
		jGen.writeEndArray();
		
		jGen.writeEndObject();
	}
	
	/**
	 * Function that deletes the currently loaded modules and connection objects then loads the loadable ones from the file.
	 * 
	 * Firstly, the clear() function will be called to free the modules and connections arrays. <br>
	 * The {@link AppSimulator} instance will set it's values after reading the window section in the file.
	 * @param file File to be loaded
	 * @return Returns true if the file was parsed without errors.
	 */
	public boolean load(File file) throws IOException {
		/* Before loading the file, clear the current circuit */
		clear();
		
		SJsonParser jParser = new SJsonParser(file);
		boolean loadOK; 
		
		try {
			// clear() has already emptied the circuit, so a parse error leaves whatever was added
			// before the failing element.
			load(jParser);
			loadOK = true;
		} catch (SJsonParserException e) {
			JOptionPane.showMessageDialog(null, e + " (line " + jParser.getLineNumber() + ")",
                    "Parser exception while loading a circuit",
                    JOptionPane.ERROR_MESSAGE);
			loadOK = false;
		} finally {
			jParser.close();
		}

        /* After loading clear the flag for the circuit being changed */
        clearCircuitChanged();

        return loadOK;
	}
	
	/**
	 * Does the dirty work to load all the {@link Module}s and {@link Connection}s from the {@link File}.
	 * 
	 * The simulator window state is read first, then the {@link Connection}s and after them the {@link Module}s.<br>
	 * After loading, the segments of the {@link Connection}s are rebuilt and the {@link AppSimulator} window state is applied.
	 */
	public void load(SJsonParser jParser) throws IOException, SJsonParserException {
		/* 'connection' objects */
		Connection connection;
		
		/* 'module' objects */
		Module module;

		/* 'window' object */
		int posX;
		int posY;
		int width;
		int height;
		int leftRightDividerLocation;
		int topBottomDividerLocation;

		jParser.consumeObjectHeader();

		/* Read the version of the document */
		jParser.readStringField(FIELD_APP_SIMULATOR_VERSION);
		
		/* Parsing the 'window' object */
		jParser.consumeObjectHeader(FIELD_APP_SIMULATOR_WINDOW);
		posX = jParser.readIntField(FIELD_X);
		posY = jParser.readIntField(FIELD_Y);
		width = jParser.readIntField(FIELD_WIDTH);
		height = jParser.readIntField(FIELD_HEIGHT);
		leftRightDividerLocation = jParser.readIntField(FIELD_LEFT_RIGHT_DIVIDER_LOCATION);
		topBottomDividerLocation = jParser.readIntField(FIELD_TOP_BOTTOM_DIVIDER_LOCATION);
		jParser.consumeObjectTail();
		
		/* Parsing the 'connections' array */
		jParser.consumeArrayHeader(FIELD_CONNECTIONS);
		while(jParser.isStartObject()) {
			// Connections come before modules in the file.
			connection = (Connection) Element.createAndLoad(jParser);
			if(connection != null) {
				addConnection(connection);
			}
		}
		jParser.consumeArrayTail();
			
		/* Parsing the 'modules' array */
		jParser.consumeArrayHeader(FIELD_MODULES);
		while(jParser.isStartObject()) {
			module = (Module) Element.createAndLoad(jParser);
			addModule(module);
		}
		jParser.consumeArrayTail();
		
		jParser.consumeObjectTail();
		
		/* Rebuild the segments of each loaded connection */
		Connection[] connectionArray = fConnections.toArray(new Connection[fConnections.size()]);
		if(connectionArray != null) {
			for (int i = 0; i < connectionArray.length; i++) {
				connectionArray[i].rebuildSegments();
			}
		}
		
		// Window geometry is applied last, after the circuit is in place.
		appSimulator.setBounds(AbstractGui.screensCorrectedX(posX, width), AbstractGui.screensCorrectedY(posY, height), width, height);

		appSimulator.setLeftRightDividerLocation(leftRightDividerLocation);
		appSimulator.setTopBottomDividerLocation(topBottomDividerLocation);
	}

	/**
	 * Adds the new module to the system, using the drop event.
	 * 
	 * @param moduleClassName The class name of the new module
	 * @param location The location where the new module will be added
	 */
	public void createModuleFromDragAndDrop(String moduleClassName, Point location) {

		Module sModule = null;
		try {
			sModule = Module.createNew(moduleClassName);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return;
		}
		
		// The drop point is truncated to whole pixels.
		sModule.setPosition((int) location.getX(), (int) location.getY());
		addModule(sModule);
	}

	public void markCircuitChanged() {
		circuitChanged = true;
	}
	
	public void clearCircuitChanged() {
		circuitChanged = false;
	}
	
	public boolean isCircuitChanged() {
		return circuitChanged;
	}
	
	public AppSimulator getAppSimulator() {
		return appSimulator;
	}
	
	/**
	 * Gives the {@link ISimulatorOrchestrator} reference to the {@link Module}s so they can print the state to their parent.
	 * 
	 * @param simul The instance of {@link ISimulatorOrchestrator}; gives the simulator total state
	 */
	public void initGuiParent(ISimulatorOrchestrator simul) {
		Module modulo;

		Enumeration<Module> enumModules = getModules();
		while(enumModules.hasMoreElements()) {
			modulo = enumModules.nextElement();
			modulo.setGuiParent(simul);
		}
	}

	/**
	 * Adds a new {@link Connection} to the circuit.
	 * @param c The new {@link Connection} reference.
	 */
	public void addConnection(Connection c) {
		fConnections.addElement(c);
	}

	/**
	 * Deletes a {@link Connection} from the circuit.
	 * @param conn The {@link Connection} reference.
	 */
	public void deleteConnection(Connection conn) {
		fConnections.removeElement(conn);
	}

	/**
	 * Adds a new {@link Module} to the circuit.
	 * @param sModule The {@link Module} to be added to the system.
	 */
	public void addModule(Module sModule) {
		// A module is both a node in the graph model, wrapped in a GraphModule, and an entry in
		// fModules.
		defaultGraphModel.addNode(new GraphModule(sModule));
		fModules.addElement(sModule);
	}

	/**
	 * Deletes a {@link Module} from the circuit.
	 * @param m The {@link Module} to be deleted.
	 */
	public void deleteModule(Module m) {
		fModules.removeElement(m);
	}

	/**
	 * Retrieves the {@link Connection} instance using the elementID.
	 * @param connectionElementID The ID of the {@link Connection} instance.
	 * @return The corresponding {@link Connection} instance with the given ID, unique in the simulator circuit.
	 */
	public Connection getConnection(int connectionElementID) {
		for (Connection conn : fConnections) {
			if (conn.getElementID() == connectionElementID) {
				return conn;
			}
		}
		// Returns the first match by ID, or null when no connection has that ID.
		return null;
	}

	/**
	 * @return Returns all the {@link Connection} objects in the simulator window.
	 */
	public Enumeration<Connection> getConnections() {
		// Enumerates the live list rather than a copy, so changes made while iterating are
		// visible.
		return fConnections.elements();
	}

	/**
	 * @param i The index in the list of {@link Connection}s.
	 * @return Returns the {@link Connection} at the specified index in the list.
	 */
	public Connection getConnectionAt(int i) {
		// An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException.
		return fConnections.elementAt(i);
	}

	/**
	 * @return Returns all the {@link Module} objects in the simulator window.
	 */
	public Enumeration<Module> getModules() {
		return fModules.elements();
	}

	/**
	 * Removes all the modules and connection objects from the system and resets the ID of {@link Element}s.
	 */
	public void clear() {
		// Switched to design first, so modules get applicationModeChanged(DESIGN) before they are
		// reset and dropped.
		setDesignMode();
		for(int i = 0; i < fModules.size(); i++) {
			fModules.get(i).resetElement();
		}
		fModules.clear();
		fConnections.clear();

		/* When a circuit is cleared the circuit no longer has changes */
		clearCircuitChanged();
		
		/* Restart module's and channel's ID */
		Element.resetLastElementID();
	}

	@Override
	public DefaultGraphModel getGraphModel() {
		return (DefaultGraphModel) super.getGraphModel();
	}
	
	public ApplicationMode getApplicationMode() {
		return applicationMode;
	}
	
	public boolean isApplicationModeDesign() {
		if(applicationMode == ApplicationMode.DESIGN) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setDesignMode() {
		setApplicationMode(ApplicationMode.DESIGN);
	}
	
	public void setSimulationMode() {
		setApplicationMode(ApplicationMode.SIMULATION);
	}
	
	public void setApplicationMode(ApplicationMode appMode) {
		applicationMode = appMode;
		// The mode field changes even without an AppSimulator; only figures, modules and the
		// window are left alone then.
		if (appSimulator != null) {
			Iterator iter = defaultGraphModel.getNodes().iterator();
			Iterator iter2 = defaultGraphModel.getEdges().iterator();

			editor.setElementsSelectable(appMode == Globals.ApplicationMode.DESIGN);

			while (iter.hasNext()) {
				// Every node must be a GraphModule and every edge a GraphConnectionSegment; any
				// other type throws ClassCastException here.
				GraphModule graphModule = (GraphModule) iter.next();
				// Outside design mode figures are locked and selection is off, so the circuit
				// cannot be moved or edited while simulating.
				graphModule.getFigModule().setLocked(appMode != Globals.ApplicationMode.DESIGN);
				graphModule.getSModule().applicationModeChanged(applicationMode);
			}

			while (iter2.hasNext()) {
				((GraphConnectionSegment) iter2.next()).getFigConnectionSegment().setLocked(appMode != Globals.ApplicationMode.DESIGN);
			}
			
			appSimulator.applicationModeChanged(appMode);
		}
	}

	/**
	 * A second pass for modules, meant to follow setApplicationMode; it passes the mode already
	 * stored.
	 */
	public void postSetSimulationMode() {
		if (appSimulator != null) {
			Iterator iter = defaultGraphModel.getNodes().iterator();

			while (iter.hasNext()) {
				GraphModule graphModule = (GraphModule) iter.next();
				graphModule.getSModule().postApplicationModeChanged(applicationMode);
			}
		}
	}
	
	@Override
	public void nodeAdded(GraphEvent e) {
	}

	@Override
	public void edgeAdded(GraphEvent e) {
		GraphConnectionSegment graphConnectionSegment = (GraphConnectionSegment) e.getArg();
		((Editor) editor).getLayerManager().getActiveLayer().sendToBack(graphConnectionSegment.getFigConnectionSegment());
	}

	@Override
	public void nodeRemoved(GraphEvent e) {
	}

	@Override
	public void edgeRemoved(GraphEvent e) {
	}

	@Override
	public void graphChanged(GraphEvent e) {
	}

	@Override
	public void selectionChanged(GraphSelectionEvent gse) {
		Object selected;
		// Only the first selected figure is checked; an empty or null selection counts as nothing
		// selected.
		selected = (gse.getSelections() != null && gse.getSelections().size() > 0) ? (gse.getSelections().firstElement()) : (null);
		if (selected == null || !(selected instanceof FigConnectionSegment)) {
			// The connection value display is cleared unless the first selection is a connection
			// segment.
			getAppSimulator().updateConnectionValue(null);
		} else {
			getAppSimulator().updateConnectionValue((FigConnectionSegment) selected);
		}
	}
	
}
