package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithToolBar;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

import cynoTor.SimGuiAbstractClock;

//! Generador de señal de reloj.

/**
 * This class implements a clock signal generator module.
 * @see Module
 */
public abstract class ModuleAbstractClock extends ModuleWithToolBar {
  
  //! Name of the clock output pin field for json files.
  private static final String FIELD_CLOCK_OUT_PIN = "clockOutPin";

  //! Clock output pin name.
  private static final String CLOCK_OUT_PIN_NAME = "CLOCK_OUT";

  //! Clock signal output.
  protected OutPin clockOutPin;

  //! Signals that the clock is running.
  protected boolean running;

  //! Signals that the clock is making a clock cycle.
  protected boolean clocking;

  //! Output value.
  protected int value;

  //! Accounts a number of cycles.
  protected int cycles;

  /**
   * The clock generator module constructor.
   * @param name The name of the module to be built.
   * @param autoStart Autostart state of the clock.
   * @param period The clock period.
   */
  public ModuleAbstractClock(String name, boolean autoStart, int period) {
    // The clock output is 1 bit wide.
    super(name, 1, autoStart, period);
    // This constructor creates the pin itself; the JSON constructor loads it instead.
    clockOutPin = new OutPin(this, CLOCK_OUT_PIN_NAME, 1);
  }

  /**
   * The clock generator module constructor.
   * @param jParser The parser to obtain the module data from.
   */
  public ModuleAbstractClock(SJsonParser jParser)throws IOException, SJsonParserException {
    super(jParser);
    // The field name must match the one written in savePersistentData, or loading fails to find
    // the pin.
    clockOutPin = (OutPin)createAndLoadComponent(this, jParser, FIELD_CLOCK_OUT_PIN);
  }

  @Override
  public void savePersistentData(JsonGenerator jsonGen)throws IOException {
    super.savePersistentData(jsonGen);
    clockOutPin.save(jsonGen, FIELD_CLOCK_OUT_PIN);
  }

  @Override
  protected void initTransientData() {
    super.initTransientData();
    // This is the same starting state as resetSim; keep both in step when adding fields.
    running = false;
    clocking = false;
    // -1 is the output value before any cycle has run.
    value = -1;
    cycles = 0;
  }

  @Override
  public void resetSim() {
    // This clears running, so a reset clock is stopped whatever its autostart setting.
    super.resetSim();
    running = false;
    clocking = false;
    value = -1;
    cycles = 0;
  }

  @Override
  public void simulationHasPaused() {
    pause();
    setModuleStatus(ModuleStatus.SUSPENDED);
    super.simulationHasPaused();
  }

  @Override
  protected SimGuiAbstractClock getNewSimGui() {
    return new SimGuiAbstractClock(this);
  }

  @Override
  public SimGuiAbstractClock getSimGui() {
    return (SimGuiAbstractClock)super.getSimGui();
  }

  /**
   * Getter for the number of clock cycles.
   * @return Number of clock cycles.
   */
  public int getCycles() {
    return cycles;
  }

  /**
   * Getter for the running flag.
   * @return If the clock is running return true, false if not.
   */
  @Override
  public boolean isRunning() {
    return running;
  }

  /**
   * Getter for the clocking flag.
   * @return If the clock is making a cycle return true, false if not.
   */
  public boolean isClocking() {
    return clocking;
  }
}
