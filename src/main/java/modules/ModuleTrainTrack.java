package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithToolBar;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;

import javax.swing.SwingUtilities;

import modules.train.Controller;
import modules.train.MockupController;
import modules.train.MockupIOException;
import modules.train.SensorEvent;
import modules.train.Train;

import pins.EnPin;
import pins.OutPin;
import pins.Pin;

import cynoTor.SimGuiTrainTrack;

public class ModuleTrainTrack extends ModuleWithToolBar {

	// Information about the bus
	private static final int DATA_BUS_SIZE = 8;
	private static final int ADDRESS_BUS_SIZE = 5;

	// Memory mapping Information
	private static final int LCD_DISPLAY_0 = 0x0, LCD_DISPLAY_1 = 0x1;
	private static final int SPEED_SLIDERS = 0x2;
	private static final int BUTTON_GRID_1 = 0x3, BUTTON_GRID_2 = 0x4;
	private static final int ARROWS = 0x5;
	private static final int PRESS_BUTTONS = 0x6, TOGGLE_BUTTONS = 0x7;

	private static final int LEDS = 0x8;

	private static final int TRAFFIC_LIGHTS = 0x9;
	// [traffic light id | 6 bits] id of the traffic light to change
	// [new state | 2 bits] new state of the traffic light

	private static final int CROSS_ROAD_LIGHTS = 0xA;
	// [cross road light id | 7 bits] id of the cross road light to change
	// [new state | 1 bit] new state of the cross road light

	private static final int ELEMENTS = 0xB;
	// [element id | 6 bits] id of element to change
	// [instruction | 2 bits] pull to first position = 01, pull to last position = 10

	private static final int TRAINS_ID_OP = 0xC;
	// [train id | 4 bits] id of the train to affect
	// [operation | 4 bits] operation to be transmitted to the train controller

	private static final int TRAINS_ARG = 0xD;
	// [reverse flag | 1 bit] specifies whether to exchange engine orientation
	// [speed value | 7 bits] value of the speed to be set
	// bit 0 also serves as the physics / light flag

	private static final int NUMBER_SENSOR_EVENTS = 14;

	private static final int SENSOR_READ = 15;
	// Removed event: id of the sensor
	// Otherwise: [train id | 7 bits] [backward flag | 1 bit]

	// Traffic light states
	private static final int TRAFFIC_LIGHT_GRAY = 0;
	private static final int TRAFFIC_LIGHT_RED = 1;
	private static final int TRAFFIC_LIGHT_GREEN = 2;
	private static final int TRAFFIC_LIGHT_YELLOW= 3;

	// Track element Instructions 
	private static final int ELEMENTS_PULL_TO_FIRST = 1, ELEMENTS_PULL_TO_LAST = 2;

	// Train operations and instructions
	private static final int TRAINS_OP_CHANGE_SPEED = 0;
	private static final int TRAINS_OP_CHANGE_LIGHT = 1;
	private static final int TRAINS_OP_CHANGE_PHYSICS = 15;

	// Fields names
	private static final String FIELD_RESET_PIN = "resetPin";
	private static final String FIELD_INTERRUPT_PIN = "interruptPin";
	private static final String MODULE_TRAIN_TRACK_NAME = "Train track";

	// Pins names
	private static final String INTERRUPT_PIN_NAME = "INT";
	private static final String RESET_PIN_NAME = "RESET";

	// Simulating clock
	private static final int DEFAULT_TRAIN_CLOCK_PERIOD = 500; // miliseconds
	private static final int MIN_TRAIN_CLOCK_PERIOD = 100; // miliseconds

	/**
	 * The minimum control word part width is passed to the addressable control as 8 bits.
	 */
	private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;

	// Hardware
	protected EnPin resetPin;
	protected OutPin interruptPin;
	protected ModuleExtensionSlaveBusReadWrite busInterface;
	protected ModuleExtensionTrainTrack addressableControl;
	private Controller trainController;
	private int interruptDelay;
	private int readDelay;
	private int trainOperation;
	private int trainId;

	private int lastWritingValue;
	private int lastResetValue;

	// Simulation interface and mockup controller
	private SimulationInterface simulationInterface;
	private MockupController mockupController;

	public ModuleTrainTrack(String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, String endian,
	boolean autoStart, int period) {
			super(name, dataNBits, autoStart, period);
		// Interrupt pin
		interruptPin = new OutPin(this, INTERRUPT_PIN_NAME, 1);

		// Reset pin
		resetPin = new EnPin(this, RESET_PIN_NAME, 1, Pin.Shape.CIRCLE);

		// Registers
		addressableControl = new ModuleExtensionTrainTrack(this, null, "addressable data", dataNBits, addrNBits,
		swaSupport, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);

		// Slave Bus
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, "bus interface",
		dataNBits, addrNBits, ((swaSupport) ? nParts : 1), Pin.Side.RIGHT);

		// Connection between registers and bus
		addressableControl.setSlaveBus(busInterface);
	}

	public ModuleTrainTrack() {
		// Defaults are an 8-bit data bus, a 5-bit address bus (registers 0x0 to 0xF used), no swap
		// support, one part, big-endian, autostart and a 500 ms period.
		this(MODULE_TRAIN_TRACK_NAME, DATA_BUS_SIZE, ADDRESS_BUS_SIZE, false, 1, "Big-Endian", true,
		DEFAULT_TRAIN_CLOCK_PERIOD);
	}

	public ModuleTrainTrack(SJsonParser jParser) throws IOException, SJsonParserException {
			super(jParser);

		// Loading hardware
		resetPin = (EnPin) createAndLoadComponent(this, jParser, FIELD_RESET_PIN);
		interruptPin = (OutPin) createAndLoadComponent(this, jParser, FIELD_INTERRUPT_PIN);
		addressableControl = (ModuleExtensionTrainTrack) createAndLoadComponent(this, jParser,
		"addressable control");
		busInterface = (ModuleExtensionSlaveBusReadWrite) createAndLoadComponent(this, jParser,
		"bus interface");
		// The loaded bus and control are linked in both directions, as in the first constructor.
		busInterface.setAddressableWords(addressableControl);
		addressableControl.setSlaveBus(busInterface);
	}

	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);

		// Save hardware
		resetPin.save(jGen, FIELD_RESET_PIN);
		interruptPin.save(jGen, FIELD_INTERRUPT_PIN);
		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
	}

	protected void initTransientData() {
		super.initTransientData();
		reset(true);
		// -1 is outside any 8-bit value, so it marks that nothing has been written yet.
		lastWritingValue = -1;
		interruptDelay = 1;
		readDelay = 1;
		simulationInterface = SimulationInterface.SI_2D;
		mockupController = null;
	}

	public void resetSim() {
		super.resetSim();
		reset(true);
		lastWritingValue = -1;
		// Forces INT low with zero delay so a new run does not start with a pending interrupt.
		interruptPin.forceDelayedSignalValue(0, 0);
	}

	protected SimGuiTrainTrack getNewSimGui() {
		return new SimGuiTrainTrack(this);
	}

	public SimGuiTrainTrack getSimGui() {
		return (SimGuiTrainTrack) super.getSimGui();
	}

	/********************************* ACCESS METHODS FOR CLOCK **********************/
	public int getMinimumPeriod() {
		return MIN_TRAIN_CLOCK_PERIOD;
	}

	public String getPeriodUnits() {
		return "milliseconds";
	}

	public void run() {
	}

	public void pause() {
	}

	@Override
	public void step() {	
	}

	public void terminate() {
	}

	public void simulationHasStarted() {
		super.simulationHasStarted();
	}

	public void simulationHasPaused() {
		super.simulationHasPaused();
	}

	public void simulationHasTerminated() {
		super.simulationHasTerminated();
	}

	/**
	 * Returning early for the same interface keeps an open mockup connection from being reopened.
	 * Any previous connection is closed before a new one is made.
	 */
	public void setSimulationInterface(SimulationInterface simulationInterface) throws MockupIOException {
		if(this.simulationInterface == simulationInterface)
			return;

		if(mockupController != null){
			mockupController.close();
			mockupController = null;
		}

		if(simulationInterface == SimulationInterface.SI_MOCKUP_COMPLETE || 
		simulationInterface == SimulationInterface.SI_MOCKUP_PARTIAL)
			if(simulationInterface.getPort() == null)
				mockupController = new MockupController();
			else
				mockupController = new MockupController(simulationInterface.getPort());


		// Assigned only after the controller is built, so if MockupIOException is thrown the
		// previous interface value is kept while mockupController is already null.
		this.simulationInterface = simulationInterface;
	}

	public SimulationInterface getSimulationInterface(){
		return simulationInterface;
	}

	public int executeReadCommand(int commandIndex) {
		return 0;
	}

	public void executeWriteCommand(int commandIndex, int value) {
	}

	protected boolean getStabilityCondition(){
		return true;
	}

	public void update() throws SException {

		// Updating the bus interface (path between the addressable data and the data bus); a read
		// is served as it starts and a write as it ends, when the bus changes state.
		Object lastBusState = busInterface.busState;
		busInterface.update();

		boolean isReading = lastBusState == busInterface.READ_WRITE_IDLE && busInterface.busState == busInterface.READ_WRITE_READING;
		boolean isWriting = lastBusState == busInterface.READ_WRITE_WRITING && busInterface.busState == busInterface.READ_WRITE_IDLE;
		int address = busInterface.addressBusPin.getSignalValue();
		// The data pins are read only for a write: they drive the bus once a read has started.
		int data = isWriting ? busInterface.dataBusPin.getSignalValue() : 0;
		boolean display_changed = false;

		switch (isReading || isWriting ? address : -1) {
			
			
			case LCD_DISPLAY_0:
			case LCD_DISPLAY_1:
				
				// Write-only register
				if (isReading) {
						return;
				}
				
				// Displays receiving a char from the character list
				int selectedDisplay = address - LCD_DISPLAY_0;				

				switch(simulationInterface){
					case SI_MOCKUP_COMPLETE:
						if(selectedDisplay == 0)
							mockupController.writeToLcd(MockupController.LcdDisplay.TOP, (char) data);
						else
							mockupController.writeToLcd(MockupController.LcdDisplay.BOTTOM, (char) data);
						break;
					default:
						// A zero byte clears the display instead of writing a NUL character.
						if(data == 0)
							getSimGui().clearLcd(selectedDisplay);
						else
							getSimGui().writeCharOnLcd(selectedDisplay, (char) data);
				}
				break;
				
			case SPEED_SLIDERS:
				
				// Write (from the data bus to the sliders)
				if (isWriting) {
					switch(simulationInterface){
						case SI_3D:
							break;
						case SI_MOCKUP_COMPLETE:
							break;
						default:
							// A write keeps only two magnitude bits per slider, so each slider is
							// -3 to 3. For example, 0x9A gives first = -1 (bits 5..4 = 1, bit 7
							// set) and second = -2 (bits 1..0 = 2, bit 3 set).
							int firstSliderValue = (data & 0x30) >> 4;
							if((data & 0x80) != 0)
								firstSliderValue *= -1;
							int secondSliderValue = data & 0x03;
							if((data & 0x08) != 0)
								secondSliderValue *= -1;
							getSimGui().setSliderValue(0, firstSliderValue);			
							getSimGui().setSliderValue(1, secondSliderValue);			
					}					
				}

				// Read (from the sliders to the data bus)
				else {
					int firstSliderValue = 0, secondSliderValue = 0, dataToWrite = 0;

					switch(simulationInterface){
						case SI_3D:
							break;
						case SI_MOCKUP_COMPLETE:
							firstSliderValue = mockupController.getSpeedSliderValue(MockupController.SpeedSlider.TOP);
							secondSliderValue = mockupController.getSpeedSliderValue(MockupController.SpeedSlider.BOTTOM);
							break;
						default:
							firstSliderValue = getSimGui().getSliderValue(0);
							secondSliderValue = getSimGui().getSliderValue(1);			
					}
					
					
					// Each slider is packed into a nibble: magnitude in the low 3 bits, with 8
					// added when negative, and the first slider in the upper nibble. For example,
					// first = -2 and second = 1 gives (2+8)<<4 + 1 = 0xA1.
					dataToWrite += Math.abs(firstSliderValue);
					if(firstSliderValue < 0)
						dataToWrite += 8;
					dataToWrite <<= 4;
					dataToWrite += Math.abs(secondSliderValue);
					if(secondSliderValue < 0)
						dataToWrite += 8;
					
					writeValueToDatabus(dataToWrite);
				}
				break;
				
				
			case BUTTON_GRID_1:
			case BUTTON_GRID_2:
				
				// Read-only register
				if (isWriting) {
						return;
				}
				
				switch(simulationInterface){
					case SI_MOCKUP_COMPLETE:
						int buttonValue = mockupController.getKeyPadValue();
						switch(address){
							case BUTTON_GRID_1:
								writeValueToDatabus(buttonValue & 0xFF);
								break;
							default:
								// The keypad value packs grid 1 into bits 7..0, grid 2 into bits
								// 15..8 and the arrows into bits 20..16.
								writeValueToDatabus((buttonValue & 0xFF00) >> 8);
						}
						break;
					default:
						switch(address){
							case BUTTON_GRID_1:
								writeValueToDatabus(getSimGui().getButtonPadLowerByteValue());
								break;
							default:
								writeValueToDatabus(getSimGui().getButtonPadUpperByteValue());
						}
				}
				break;
			
			case ARROWS:

				// Read-only register
				if (isWriting) {
						return;
				}
				
				switch(simulationInterface){
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus((mockupController.getKeyPadValue() & 0x1F0000) >> 16);
						break;
					default:
						writeValueToDatabus(getSimGui().getDirectionalPadValue());
				}
				break;
				
			case PRESS_BUTTONS:

				// Read-only register
				if (isWriting) {
						return;
				}
				
				switch(simulationInterface){
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus(mockupController.getPushButtonsValue());
						break;
					default:
						writeValueToDatabus(getSimGui().getPushButtonsValue());
				}
				break;
				
			case TOGGLE_BUTTONS:

				// Read-only register
				if (isWriting) {
						return;
				}
				
				switch(simulationInterface){
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus(mockupController.getToggleButtonsValue());
						break;
					default:
						writeValueToDatabus(getSimGui().getToggleButtonsValue());
				}
				break;
				
				// LEDS
			case LEDS:
				

				// Write-only register
				if (isReading) {
						return;
				}
				
				switch(simulationInterface){
					case SI_MOCKUP_COMPLETE:
						mockupController.setLedsValue(data);
						break;
					default:
						getSimGui().setLedsValue(data);
				}
				break;
			

			case TRAFFIC_LIGHTS:

				// Write-only register
				if (isReading) {
						return;
				}
				
				// For example, 0xB7 gives id 45 and state 3 (yellow).
				int trafficLightCustomId = (data & 0xFC) >> 2;
				int europeanTrafficLightNewState = data & 0x03;
				
				System.out.println("Settings traffic light " + trafficLightCustomId + " to " + 
				europeanTrafficLightNewState);
				
				switch(simulationInterface){
					case SI_2D:
						switch(europeanTrafficLightNewState){
							case TRAFFIC_LIGHT_GRAY:
								trainController.changeTrafficLightToColor(trafficLightCustomId, Color.gray);
								break;
							case TRAFFIC_LIGHT_RED:
								trainController.changeTrafficLightToColor(trafficLightCustomId, Color.red);
								break;
							case TRAFFIC_LIGHT_GREEN:
								trainController.changeTrafficLightToColor(trafficLightCustomId, Color.green);
								break;
							case TRAFFIC_LIGHT_YELLOW:
								trainController.changeTrafficLightToColor(trafficLightCustomId, Color.YELLOW);
								break;
						}
						display_changed = true;
						break;
					case SI_3D:
						break;
					default:
						mockupController.setTrafficLight(trafficLightCustomId, europeanTrafficLightNewState);
						break;
				}
				
				break;
				
			case CROSS_ROAD_LIGHTS:

				// Write-only register
				if (isReading) {
						return;
				}
				
				// For example, 0x0B gives id 5 and state 1.
				int crossRoadSignalId = (data & 0xFE) >> 1;
				int crossRoadSignalNewState = data & 0x01;
				
				switch(simulationInterface){
					case SI_2D:
						// Cross road lights follow the traffic lights in the 2D simulator
						crossRoadSignalId += 8;
						
						switch(crossRoadSignalNewState){
							case TRAFFIC_LIGHT_GRAY:
								trainController.changeTrafficLightToColor(crossRoadSignalId, 
								Color.gray);
								break;
							case TRAFFIC_LIGHT_RED:
								trainController.changeTrafficLightToColor(crossRoadSignalId, 
								Color.red);
								break;
						}
						
						display_changed = true;
						
						break;
					case SI_3D:
						break;
					default:
						mockupController.setCrossRoadLight(crossRoadSignalId, crossRoadSignalNewState);
						break;
				}
				
				break;
			// Train track
			case ELEMENTS:

				// Write-only register
				if (isReading) {
						return;
				}

				// Element = data[7..2]
				int elementId = (data & 0xFC) >> 2;

				// Instruction = data[1..0]
				int instruction = data & 0x03;

				switch(simulationInterface){
					case SI_2D:
						switch(instruction){
							case ELEMENTS_PULL_TO_FIRST:
								trainController.pullElementTowardFirstPosition(elementId);
								break;
							case ELEMENTS_PULL_TO_LAST:
								trainController.pullElementTowardLastPosition(elementId);
								break;
						}
						display_changed = true;
						break;
					case SI_3D:
						break;
					default:
						mockupController.setTrackElement(elementId, instruction);
				}
				break;
				
			case TRAINS_ID_OP:

				// Write-only register
				if (isReading) {
						return;
				}

				// Train id = data[7..4]
				trainId = (data & 0xF0) >> 4;

				// Operation = data[3..0]
				int op = data & 0x0F;
				trainOperation = op;
				break;

			case TRAINS_ARG:

				// Write-only register
				if (isReading) {
						return;
				}

				// Speed = data[6..0]
				int trainSpeed = (data & 0x7F);
				
				// If operation is to reverse orientation of the engine
				boolean reverseIntended = (data & 0x80) != 0;
				
				// If operation is to toggle physics
				boolean physicsOn = (data & 0x01) != 0;
				
				// trainId and trainOperation keep the values from the last TRAINS_ID_OP write, so
				// that register must be written before TRAINS_ARG. Bit 0 is both the lowest speed
				// bit and the physics/light flag; for example, 0x85 gives speed 5, reverse set and
				// flag on.
				switch(trainOperation){
					case TRAINS_OP_CHANGE_SPEED:
						switch(simulationInterface){
							case SI_2D:								
								// Multiplies before dividing so integer division does not discard
								// the scaled speed.
								trainController.updateSpeed(trainId, trainSpeed * 
								Train.topSimulatorSpeed / 
								MockupController._MAXIMUM_TRAIN_SPEED_,
								reverseIntended);
								break;
							case SI_3D:
								break;
							default:
								mockupController.setTrain(trainId);
								// The mockup takes a signed speed, with the reverse flag turned
								// into the sign; for example, 0x85 gives -5.
								mockupController.setTrainSpeed (((data & 0x80) == 0?trainSpeed:
								(-trainSpeed)));
								break;
						}
						break;

					case TRAINS_OP_CHANGE_LIGHT:
						switch(simulationInterface){
							case SI_2D:
							case SI_3D:
								break;
							default:
								boolean turnOnLight = (data & 0x01) != 0;
								mockupController.setTrain(trainId);
								mockupController.setTrainLight(turnOnLight);
								break;
						}
						break;

					case TRAINS_OP_CHANGE_PHYSICS:
						// Unlike the other operations, this one does not branch on the simulation
						// interface.
						trainController.togglePhysics(physicsOn);
						break;
				}
				break;
						
			case NUMBER_SENSOR_EVENTS:
				
				// Read-only register
				if (isWriting) {
					return;
				}

				switch(simulationInterface){
					case SI_3D:
						break;
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus(mockupController.getNumberOfEvents());
						break;
					default:
						writeValueToDatabus(trainController.track.sensorEventQueue.getNumberOfEvents());
				}

				break;
					
			// Sensor
			case SENSOR_READ:		
			
				int sensorRead = 0;
				
				// Read-only register
				if (isWriting) {
					return;
				}
				
				switch(simulationInterface){
					case SI_2D:
						// An empty queue returns before the interrupt update and the repaint.
						if(!trainController.track.sensorEventQueue.hasElements())
							return;

						SensorEvent sensorEvent = trainController.track.sensorEventQueue.dequeue();
						System.out.println("Reading event " + sensorEvent.toString());
												
						if(sensorEvent.wasRemoved()){
							sensorRead = sensorEvent.getSensorId();
							System.out.println("Sensor n\u00bc: " + sensorRead);
						}
					
						else{
							// Train id sits in bits 7..1 and bit 0 is 1 for a backward sensor; for
							// example, train 3 backward gives 7. A removed event writes the raw
							// sensor id instead.
							sensorRead = sensorEvent.getTrainId() << 1;
							System.out.println("Comboio n\u00bc: " + (sensorRead >> 1));
							sensorRead += sensorEvent.isForwardSensor()?0:1;
							System.out.println("Evento: " + sensorRead + "\n");
						}

						writeValueToDatabus(sensorRead);
						break;
					case SI_3D:
						break;
					default:
						// No event means nothing is written and the method returns early, as in
						// 2D.
						if(mockupController.getNumberOfEvents() == 0)
							return;
						writeValueToDatabus(mockupController.getTopEventInfo());
				}

				break;
			
			default:
				break;
		}

		// Recomputed after every access so that a dequeue that empties the queue lowers INT.
		updateInterrupt();
		
		if(display_changed){
			// The controller is run on the Swing event thread so the track is redrawn outside the
			// simulation thread.
			SwingUtilities.invokeLater(trainController);

		}
	}

	/**
	 * INT stays high while the 2D sensor queue holds events, and each change is delayed by
	 * interruptDelay.
	 */
	public void updateInterrupt() {
		// The interrupt pin should only be updated in the 2D simulator
		if(simulationInterface != SimulationInterface.SI_2D)
			return;
		
		try{
			// The microprocessor will be interrupted only when the event queue isn't empty
			if(trainController.track.sensorEventQueue.hasElements())
				interruptPin.setDelayedSignalValue(1, interruptDelay);

			// No more events, the microprocessor is no longer needed
			else
				interruptPin.setDelayedSignalValue(0, interruptDelay);
		}
		catch(SSignalConflictException e) {
			e.printStackTrace();
			getSimulator().dbgErrorMsg("Signal Conflict Exception: " + e);
		}	
	}
	
	private void writeValueToDatabus(int value) throws SException{
		// Driven as the bus interface drives a word read, after the module delay
		busInterface.dataBusPin.setModeOutput();
		busInterface.dataBusPin.setDelayedSignalValue(value, getModuleDelay());
	}

	// Reseting this module simulation
	public void reset(boolean resetGui) {

		// Simulation components
		if (resetGui) {
			super.resetSim();
		}

		// The controller is built by the first reset and rebuilt by the next ones; its window
		// position is carried over to the new one.
		if (trainController != null){
			// Saving old location
			Point location = trainController.getLocation();
			trainController.dispose();

			try {
				trainController = new Controller(this);
			} catch (Train.VehiclePlacementException e) {
				e.printStackTrace();
			}

			trainController.setLocation(location);

			// Without a GUI reset, the rebuilt window is shown again straight away.
			if (!resetGui)
				trainController.setVisible(true);
		}
		else {
			try {
				trainController = new Controller(this);
			} catch (Train.VehiclePlacementException e) {
				e.printStackTrace();
			}
		}

		setEnable(false);
	}

	/**
	 * Enum constants are shared, so a port set here applies to every module that selects that
	 * constant.
	 */
	public enum SimulationInterface{
		SI_2D,
		SI_3D,
		SI_MOCKUP_COMPLETE,
		SI_MOCKUP_PARTIAL;
		
		public void setPort(String port){
			this.port = port;
		}
		
		public String getPort(){
			return port;
		}
		
		
		private String port = null;
	}

	// Not synchronized: the 2D track calls it from the Swing thread, and holding this module's lock
	// while waiting for the simulator's would deadlock with the simulation thread, which takes them
	// the other way round.
	public void setModified() {
		super.setModified();
	}
}
