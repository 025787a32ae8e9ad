package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithExternalClock;
import core.RunningEvent;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;
import core.SSignalConflictException;

import java.io.IOException;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import pins.EnEdgeTriggerPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;

import cynoTor.SimGuiMUART;

public class ModuleMUART  extends ModuleWithExternalClock {
   /**
    * Indices into auxreg. RCU and REP also serve as conf 0 and 1 when building uart1 and uart2.
    */
   public static final int RCU=0;
   public static final int REP=1;
   public static final int RDU1=2;
   public static final int RDU2=3;

   /**
    * REP layout: UART 1 uses bits 0-3 and UART 2 the same flags shifted by 4, so ERX2 == ERX1 <<
    * 4. Uart always uses the "1" names shifted by rep_pos.
    */
   public static final int ERX1 = 1;
   public static final int ETX1 = 1<<1;
   public static final int IRX1 = 1<<2;
   public static final int SRX1 = 1<<3;

   public static final int ERX2 = 1<<4;
   public static final int ETX2 = 1<<5;
   public static final int IRX2 = 1<<6;
   public static final int SRX2 = 1<<7;


  private static final String FIELD_HALF_PERIOD = "halfPeriod";
  private static final String FIELD_TX1_PIN = "tx1Pin";
  private static final String FIELD_RX1_PIN = "rx1Pin";
  private static final String FIELD_TX2_PIN = "tx2Pin";
  private static final String FIELD_RX2_PIN = "rx2Pin";
  private static final String FIELD_CLOCK_PIN = "clockPin";
  private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";
  

  private static final String MODULE_MUART_NAME = "MUART";
  protected static final int DEFAULT_MUART_CLOCK_PERIOD = 200;
  protected static final int MIN_MUART_CLOCK_PERIOD = 100;
  
   private static final String TX1_PIN_NAME = "TX1";
   private static final String RX1_PIN_NAME = "RX1";
   private static final String TX2_PIN_NAME = "TX2";
   private static final String RX2_PIN_NAME = "RX2";
   private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
   private static final String INTERRUPT_PIN_NAME = "INT";
   private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;


  protected OutPin tx1Pin;  // Sinal tx da UART 1
  protected InPin rx1Pin;  // Sinal rx da UART 1
  protected OutPin tx2Pin; // Sinal tx da UART 2
  protected InPin rx2Pin; // Sinal rx da UART 2
  protected EnEdgeTriggerPin clockPin; // Sinal de Clock no caso do clock externo
  protected OutPin[] interruptPinsArray;
  protected ModuleExtensionSlaveBusReadWrite busInterface;
  protected ModuleExtensionMUART addressableControl;
  protected int[] auxreg; //Conj. de reg auxiliares
  protected ClockEvent clockEvent; //Clock interno
  protected int clockValue; //Valor do clock interno 1 ou 0
  boolean clockActive;
  protected Uart uart1; //Uart 1
  protected Uart uart2; //Uart 2
  protected int halfPeriod; // Metade do periodo do clock
  private boolean firstTime; //Para saber quando é o primeiro ciclo
  
   
  public ModuleMUART(String name,int dataNBits,int addrNBits,boolean swaSupport, int nParts,
          String endian,boolean autoStart,int internalPeriod, boolean clockIsExternal) {
    super(name, dataNBits,autoStart,internalPeriod,clockIsExternal);
    if (!clockIsExternal){
       // halfPeriod is the interval between internal clock toggles, and -1 marks an external
       // clock. The default period of 200 gives 100, so clockValue flips every 100 units.
       halfPeriod = internalPeriod / 2;
    } else{
       halfPeriod = -1;
    }
    // Cria os pinos
    tx1Pin = new OutPin(this, TX1_PIN_NAME, 1);
    rx1Pin = new InPin(this, RX1_PIN_NAME, 1, Pin.Side.RIGHT);
    tx2Pin = new OutPin(this, TX2_PIN_NAME, 1);
    rx2Pin = new InPin(this, RX2_PIN_NAME, 1, Pin.Side.RIGHT);
    clockPin = new EnEdgeTriggerPin(this, CLOCK_IN_PIN_NAME, 1);
    interruptPinsArray = new OutPin[2];
    interruptPinsArray[0] = new OutPin(this, INTERRUPT_PIN_NAME + 0, 1, Pin.Side.LEFT);
    interruptPinsArray[1] = new OutPin(this, INTERRUPT_PIN_NAME + 1, 1, Pin.Side.LEFT);
    //Cria as Uarts
    uart1 = new Uart(RCU, tx1Pin,rx1Pin);
    uart2 = new Uart(REP, tx2Pin, rx2Pin);
   
    // create the connection between the module bus and the slave bus
    addressableControl = new ModuleExtensionMUART(this, null, "addressable data", dataNBits, addrNBits, swaSupport,
            nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
    busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, 
	        "bus interface", dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.LEFT);
    addressableControl.setSlaveBus(busInterface);
  }
  
    public ModuleMUART() {
    this(MODULE_MUART_NAME, 8, 4,
            false, 1, "Big-Endian",
            true, DEFAULT_MUART_CLOCK_PERIOD, false);
  }
  
    public ModuleMUART(SJsonParser jParser) throws IOException, SJsonParserException {
    super(jParser);
    // Fields are read in exactly the order savePersistentData writes them.
    halfPeriod = jParser.readIntField(FIELD_HALF_PERIOD);
    tx1Pin = (OutPin) createAndLoadComponent(this, jParser, FIELD_TX1_PIN);
    rx1Pin = (InPin) createAndLoadComponent(this, jParser, FIELD_RX1_PIN);
    tx2Pin = (OutPin) createAndLoadComponent(this, jParser, FIELD_TX2_PIN);
    rx2Pin = (InPin) createAndLoadComponent(this, jParser, FIELD_RX2_PIN);
    clockPin = (EnEdgeTriggerPin) createAndLoadComponent(this, jParser, FIELD_CLOCK_PIN);
    interruptPinsArray = new OutPin[2];
    jParser.consumeArrayHeader(FIELD_INTERRUPT_PINS_ARRAY);
    for (int i = 0; i < interruptPinsArray.length; i++){
      interruptPinsArray[i] = (OutPin) createAndLoadComponent(this, jParser); // create without ID
	}
    jParser.consumeArrayTail();
    //Cria as Uarts
    uart1 = new Uart(RCU, tx1Pin,rx1Pin);
    uart2 = new Uart(REP, tx2Pin, rx2Pin);
    addressableControl = (ModuleExtensionMUART) createAndLoadComponent(this, jParser, "addressable control");
    busInterface = (ModuleExtensionSlaveBusReadWrite) createAndLoadComponent(this, jParser, "bus interface");
    busInterface.setAddressableWords(addressableControl);
    addressableControl.setSlaveBus(busInterface);
    
  }
 
  
  @Override
  public void savePersistentData(JsonGenerator jGen) throws IOException {
    super.savePersistentData(jGen);
    jGen.writeNumberField(FIELD_HALF_PERIOD, halfPeriod);
    tx1Pin.save(jGen, FIELD_TX1_PIN);
    rx1Pin.save(jGen, FIELD_RX1_PIN);
    tx2Pin.save(jGen, FIELD_TX2_PIN);
    rx2Pin.save(jGen, FIELD_RX2_PIN);
    clockPin.save(jGen, FIELD_CLOCK_PIN);
    jGen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
    jGen.writeStartArray();
    for (int i = 0; i < interruptPinsArray.length; i++){
      interruptPinsArray[i].save(jGen);
    }
    jGen.writeEndArray();
    addressableControl.save(jGen, "addressable control");
    busInterface.save(jGen, "bus interface");
  }
  
  
  @Override
  protected void initTransientData() {
    super.initTransientData();
    auxreg = new int[4]; 
    clockEvent = new ClockEvent();
    clockValue = 0;
    clockActive = true;
    firstTime = true;
  }
  
  
  @Override
  public void resetSim(){
      super.resetSim();
      tx1Pin.forceDelayedSignalValue(1, 0);
      tx2Pin.forceDelayedSignalValue(1, 0);
      // auxreg must be cleared before the UARTs are rebuilt, because their constructors set the
      // ETX bits in REP.
      auxreg = new int[4];
      // The old event is disabled so that a toggle scheduled before the reset cannot fire on the
      // new state.
      if(clockEvent != null) clockEvent.disable();
      clockEvent = new ClockEvent();
      clockValue = 0;
      clockActive = true;
      uart1 = new Uart(RCU, tx1Pin,rx1Pin);
      uart2 = new Uart(REP, tx2Pin, rx2Pin);
      firstTime = true;
      // The clock period and source chosen in the dialog (or loaded) set the UARTs' clock; the
      // bus keeps answering after moduleDelay.
      halfPeriod = isClockExternal() ? -1 : getClockPeriod() / 2;
      // The first update starts the internal clock, even when no input changes.
      setModified();
  }
  
  @Override
  protected SimGuiMUART  getNewSimGui() {
    return new SimGuiMUART(this);
  }
  
  @Override
  public SimGuiMUART getSimGui() {
    return (SimGuiMUART) super.getSimGui();
  }
  
    @Override
  public int getMinimumPeriod() {
    return MIN_MUART_CLOCK_PERIOD;
  }
  
  @Override
  public String getPeriodUnits() {
    return "simulation time units";
  }

  
  /** Metodos de controlo da simulacao; sem efeito neste modulo.
  	 */
   @Override
  public void run() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void step() {
  }

  @Override
  public void terminate() {
  }

  @Override
  public void simulationHasStarted() {
    super.simulationHasStarted();
  }

  @Override
  public void simulationHasPaused() {
    super.simulationHasPaused();
  }

  @Override
  public void simulationHasTerminated() {
    super.simulationHasTerminated();
  }
  
	/**
	 *  Classe para o evento de clock interno do modulo
	 */
  class ClockEvent extends RunningEvent {
    long time = -1;
    boolean armed;
    protected void perform () {
      setModified();
      armed = false;
      time = fSimulator.getTime();
      // isOn() reports an edge only while the simulation time equals the time recorded here.
      clockValue = ~clockValue & 1;
    } 
    
    public void setArmed(){
      // armed stays true from scheduling until perform, so setClockState and setStartClock never
      // queue a second pending toggle.
      armed = true;
    }
    
    public boolean isArmed(){
      return armed;
    }
    
    public boolean isOn(){
      if(time == fSimulator.getTime())
        return true;
      return false;
    } 
    
    public boolean firstTime(){
      if(time == -1) return true;
      return false;
    } 
  };
  
  /**
   * Inicia o clock interno
   */
  protected void startClock () {
    // A halfPeriod of 0 (period 1) schedules nothing, so no internal clock edges ever occur.
    if (halfPeriod > 0) {
      clockEvent.setArmed(); 
      onTime(clockEvent, halfPeriod);
    }
  }
   
  /**
   * @return Retorna true se for o primeiro tempo do clock. False se não
   */
  public boolean firstClock(){
    if(halfPeriod > 0){
      return clockEvent.firstTime();
    }else{
      // A lastTimeChanged of -1 is treated as no edge seen yet.
      if(clockPin.lastTimeChanged() == -1) return true;
      else return false;
    }
  }
  
  /**
   * @return Retorna true se o clock tiver mudado. False se não
   */
  public boolean hasClockChanged(){
    try{
    	if (halfPeriod < 0) {
      	// With an external clock, any change counts as an edge. The value is copied so that update
      	// acts only when it becomes 1.
      	if(clockPin.isChanged()){
        	clockValue = clockPin.getSignalValue(); 
        	return true;
      	}
      	else return false;
    	}
    	// One edge per clock event: restartClock arms the next one, so another update in the same
    	// time step (a bus or RX change) sees no edge and does not step the UARTs again.
    	if (clockActive && clockEvent.isOn() && !clockEvent.isArmed()) {
      	return true;
    	}
    	return false;
  	}catch(SException ex){
       System.out.println("pepe : " + ex.toString());
       return false;
    }
  }

  /**
   * Reinicia o clock interno.
   */
  public void restartClock () {
    if (halfPeriod > 0) {
      if(clockEvent.isOn()){
        // While the clock is active, the next edge is scheduled as soon as one fires. Once
        // deactivated, one more edge is still scheduled if the value is 1, so the clock comes to
        // rest at 0.
        if(clockActive || clockValue==1){
          startClock();
        }
      }
    }
  }
  
  /**
   * Ativa/desativa o clock interno
   * @param active true para ativar o clock, false para desativa-lo
   */
  public void setClockState (boolean active) {
    if (halfPeriod < 0) return;
    // The clock only starts on a change from off to on, when no toggle is pending and the module
    // is not already modified.
    if (active && !clockActive && clockEvent != null && !clockEvent.isArmed() && !getFModified()) {
      startClock();
    }
    clockActive = active;
  }

  /**
   * Inicia o clock interno;
   */
  public void setStartClock(){
	if (halfPeriod < 0) return;
    if(!clockActive && clockEvent != null && !clockEvent.isArmed() &&!getFModified()){
        startClock();
     }
    clockActive = true;
  }
  
  public int executeReadCommand(int commandIndex) {
    return readData(commandIndex);
  }
  
  public void executeWriteCommand(int commandIndex, int value) {
    writeData(commandIndex, value);
  }
  
   @Override
  protected boolean getStabilityCondition() {
    return true;
  }
  
  @Override
  public void update() throws SSignalConflictException  {
    busInterface.update();
    try{
      // The first update only drives both TX lines to idle 1 and starts the internal clock. No
      // UART step happens on it.
      if(firstTime){
          firstTime = false;
          tx1Pin.setDelayedSignalValue(1, 0);
          tx2Pin.setDelayedSignalValue(1, 0);
          startClock();
      }else{
        if(hasClockChanged()){
            restartClock();
            // The UARTs advance once per clock cycle, on the change to 1.
            if(clockValue==1){
                int[] regs = auxreg.clone();
                uart1.update();
                uart2.update();
                // A byte received or sent shows in the window, which is not refreshed while the clock runs.
                if (!Arrays.equals(regs, auxreg) && getTrueSimGui() != null) SwingUtilities.invokeLater(getSimGui()::updateGui);
            }
        }
      }
      update_reg();
    }catch(SSignalConflictException ex){
      throw ex;
    }catch(SException ex){
       System.out.println("pepe : " + ex.toString());
    }
  }
  /** Atualizacao dos registos; sem efeito nesta classe.
  */
  protected void update_reg ()
  {
      
  }
  
  /**Escrita de dados nos registos de controlo: RCU,REP,RDU1,RDU2.
  * Escrita dos bytes nos registos de dados: RDU1 e RDU2
  */
  public void writeData(int address,int data){
      // Addresses above 3 or data above 255 are dropped silently.
      if(address > 3 || data > 255) return;
      try{
          // Writing REP replaces the status flags of both UARTs, including the ETX bits that
          // writeByte checks.
          auxreg[address] = data;
          if(address == RDU1){
             // Writing a data register lowers that UART's interrupt line before the transmission
             // starts.
             interruptPinsArray[0].setDelayedSignalValue(0, 2);
             uart1.writeByte(data);
          }
          if(address == RDU2){
             interruptPinsArray[1].setDelayedSignalValue(0, 2);
             uart2.writeByte(data);
          }
      }catch(SException ex){
        System.out.println("ModuleMUART: " +  ex.toString());
      }
  }
  
  /*Leitura nos registos de dados: RDU1 e RDU2
   *Leitura dos registos de controlo: RCU,REP,RDU1,RDU2.
   */
  public int readData(int address){
    if(address > 3) return 0;
    try{
     if(address == RDU1){
        interruptPinsArray[0].setDelayedSignalValue(0, 2);
        // With no byte pending, readByte gives 0, and that 0 is also stored into the data
        // register.
        auxreg[address] = uart1.readByte();
     }
     if(address == RDU2){
        interruptPinsArray[1].setDelayedSignalValue(0, 2);
        auxreg[address] = uart2.readByte();
     }
    }catch(SException ex){
        System.out.println("ModuleMUART: " +  ex.toString());
    }
    return auxreg[address];
  }

  public int readReg( int add){
	  return auxreg[add];
  }
  
  /**Coloca o delay das uart iguar ao periodo de clock
   * @param period Tempo de cada ciclo de clock
   */
  public void setPeriod(int period){
      moduleDelay = period;
      // A period of 300 gives halfPeriod 150. Odd periods round down, and 1 gives 0.
      halfPeriod = moduleDelay / 2;
  }
  
  public int getPeriod(){
      return moduleDelay;
  }
  
  /**Retorna o estado Rx e Tx
   * @param uartn - 0 Uart1
   *                1 Uart2
   * @return String com o estado Rx e Tx
   */
  public String getState(int uartn){
      // Any value other than 0 selects UART 2.
      if(uartn == 0) return uart1.getState();
      else return uart2.getState();
  }
  
  /**Coloca o tipo de clock a externo
   * @param internal false - externo
   *                 true - sem alteracao
   */
  public void setClockType(boolean internal){
      // Passing true leaves halfPeriod as it is and does not bring back an internal clock.
      if(!internal) halfPeriod = -1;
  }
  
  /**Retorna true se o clock for interno. false se for externo
   */
  public boolean getClockType(){
      if(halfPeriod > 0) return true;
      else return false;
  }
  
  /**Estados das maquinas de stado
  */
  
  /**
  * Máquina de estados do recetor.
  * WAIT_FOR_STOP_BIT_1: esperando pelo bit de stop 1
  * WAIT_FOR_STOP_BIT_2: esperando pelo bit de stop 2
  * WAIT_FOR_START_BIT: esperando pelo bit de start
  * WAIT_FOR_NEXT_BIT: esperando pelo próximo bit
  */
  static final String	rxStrings[] = {
     "WAIT_STOP_BIT_1",
     "WAIT_STOP_BIT_2",
     "WAIT_START_BIT",
     "WAIT_BIT"
  };
  
   /** Estados do transmissor
  * SEND_STOP_BIT_1: enviar o stop 1
  * SEND_STOP_BIT_2: enviar o stop 2
  * SEND_START_BIT: enviar o bit de start
  * SEND_NEXT_BIT: enviar o proximo bit
  * BYTE_SENT: byte foi enviado
  * REPOUSO: Posição inical da máquina
  */
  static final String	txStrings[] = {
      "SEND_STOP_BIT_1",
      "SEND_STOP_BIT_2",
      "SEND_START_BIT",
      "SEND_BIT",
      "BYTE_SENT",
      "REPOUSO"
  };
  
  class Uart{
      /**
       * Máquina de estados do recetor.
       * WAIT_FOR_STOP_BIT_1: esperando pelo bit de stop 1
       * WAIT_FOR_STOP_BIT_2: esperando pelo bit de stop 2
       * WAIT_FOR_START_BIT: esperando pelo bit de start
       * WAIT_FOR_NEXT_BIT: esperando pelo próximo bit
       */
      static final int WAIT_FOR_STOP_BIT_1 = 0;
      static final int WAIT_FOR_STOP_BIT_2 = 1;
      static final int WAIT_FOR_START_BIT = 2;
      static final int WAIT_FOR_NEXT_BIT = 3;
      
      /** Estados do transmissor
       * SEND_STOP_BIT_1: enviar o stop 1
       * SEND_STOP_BIT_2: enviar o stop 2
       * SEND_START_BIT: enviar o bit de start
       * SEND_NEXT_BIT: enviar o proximo bit
       * BYTE_SENT: byte foi enviado
       * REPOUSO: Posição inical da máquina
       */
      static final int SEND_STOP_BIT_1 = 0;
      static final int SEND_STOP_BIT_2 = 1;
      static final int SEND_START_BIT = 2;
      static final int SEND_NEXT_BIT = 3;
      static final int BYTE_SENT = 4;
      static final int REPOUSO = 5;
      
      int next_rx_state = WAIT_FOR_START_BIT; //Estado seguinte da maquina de recepçao
      int next_tx_state = REPOUSO; //Estado seguinte da maquina de envio
      int tx_state = REPOUSO; //Estado atual do transmissor
      int rx_state = WAIT_FOR_START_BIT; //Estado atual do recetor
      int rcu_pos; //Offset para indicar a posiçao nos registos de controlo no caso de ser a uart1 ou uart2
      int rep_pos; //Offset no registo auxiliar para caso de ser uart1 ou uart2
      int data_reg; //Indice para aceder ao registo de leitura caso sea a uart1 ou uart2 (registo2 ou registo3)
      int tx_fim;
      int rx_chegou;
      OutPin tx;
      InPin rx;
      int count_clocks = 0;
      int tx_count_clocks = 0;
      int bits_received = 0;
      int bits_sent = 0;
      int byte_to_read; //Byte a ler da maquina de estados
      int byte_to_write; //Byte a enviar pela maquina de estados
      OutPin inte;
    
      /**Constroi a UART ou seja inicializa as variaveis de controlos e bits nos registros auxiliares
       * @param conf Configurar os diferentes tipos de UART 1 ou 2
       * @param tx Pino de saida
       * @param rx Pino de entrada
       */
      public Uart(int conf,OutPin tx,InPin rx){
        // conf picks the UART. 0 uses the low nibbles of RCU and REP, data register RDU1 and pin
        // INT0. 1 uses the high nibbles, RDU2 and INT1. auxreg and interruptPinsArray must already
        // exist.
        rcu_pos = conf * 4; //DUT1_RCU
        rep_pos = conf * 4; //DUT1_REP
        data_reg = 2 + conf;
        this.tx = tx;
        this.rx = rx;
        // A new UART starts with its transmitter marked free, so the first writeByte is accepted.
        auxreg[REP] |= ETX1 << rep_pos;
        inte = interruptPinsArray[conf];
      }
     
      /**Faz o reset da UART ou seja inicializa as variaveis de controlo
      */
      public void reset(){
          count_clocks = 0;
          tx_count_clocks = 0;
          next_rx_state = WAIT_FOR_START_BIT;
          rx_state = WAIT_FOR_START_BIT;
          next_tx_state = REPOUSO;
          tx_state = REPOUSO;
          bits_received = 0;
          bits_sent = 0;
          auxreg[REP] |= ETX1 << rep_pos;
      }
      
      /**Ler o byte que se encontra no registo 2 ou 3
       * @return O byte no registo 2 ou 3 (depende da configuração da uart) ou zero se não chegou um byte
       */
      public int readByte() throws SSignalConflictException{
          // If nothing has been received, this returns 0 and leaves the receiver state untouched.
          if((auxreg[REP] & ERX1<<rep_pos)==0) return 0; //nao chegou nada
          // Shift binds looser than addition, so this clears (SRX1+ERX1) << rep_pos. That is both
          // the overrun flag and the received flag, of this UART only.
          auxreg[REP] &= ~(SRX1 + ERX1 << rep_pos);//Garantir que n esta activo o sinal Stop 
          // A frame in progress is left to finish.
          inte.setDelayedSignalValue(0, 2);
          return byte_to_read;
      }
      
      /**Escrever um byte no registo(2 ou 3 depende da configuração da uart) se este não estiver activo
       * @param byte_to_write Byte a escrever
       */
      public void writeByte(int byte_to_write)throws SSignalConflictException{
          // A write while a frame is still being sent (ETX clear) is ignored without any error.
          if((auxreg[REP] & ETX1<<rep_pos)==0) return;
          next_tx_state = SEND_START_BIT;
          bits_sent = 0;
          this.byte_to_write = byte_to_write;
          auxreg[REP] &= ~(ETX1<<rep_pos);
          inte.setDelayedSignalValue(0, 2);
      }
      
      /**Construção do estado de ambas as maquinas
       * @return String com o estado atual de ambas as máquinas
       */
      public String getState(){
        String rxStateStr = rxStrings[rx_state];
        if(rx_state == WAIT_FOR_NEXT_BIT){
          rxStateStr += ":" + bits_received;
        }
        String txStateStr = txStrings[tx_state];
        if(tx_state == SEND_NEXT_BIT){
            txStateStr += ":" + bits_sent;
        }
        return "RX:" + rxStateStr + " TX:" + txStateStr;
      }
      
      
      public void update() throws SException{
           // The transmitter keeps its own count, so a start bit on RX does not shift the TX bits.
           // Sample timing comes from RCU: the low nibble sets the interval for UART 1 and the
           // high nibble for UART 2 (rcu_pos 0 or 4). With RCU = 0x48, UART 1 samples every 8
           // clocks and UART 2 every 4. A nibble of 0 waits the full 16 clocks, because
           // count_clocks wraps from 15 to 0.
           int stopCond = (auxreg[RCU] >> rcu_pos) & 15;
           tx_count_clocks++;
           tx_count_clocks %= 16;
           boolean tx_tick = tx_count_clocks == stopCond;
           if(tx_tick) tx_count_clocks = 0;
           boolean rx_tick = true;
           //Se esta parado e chegou um start
           if(next_rx_state == WAIT_FOR_START_BIT && rx.getSignalValue() == 0){
                // Bit 0 of this UART's nibble is ERX. If the previous byte is still unread when a
                // new start bit comes, SRX is set.
                if(((auxreg[REP] >> rep_pos) & 1) !=0){
                    auxreg[REP] |= SRX1 << rep_pos;//Indicar que o byte anterior n foi lido
                }
                rx_state = next_rx_state;
                next_rx_state = WAIT_FOR_NEXT_BIT;
                bits_received = 0;
                byte_to_read = 0;
                count_clocks = 0;
                rx_tick = false;
            }else{
            count_clocks++;
            count_clocks %= 16; //Fixar para que n exceda os reg
            }
            if(count_clocks != stopCond) rx_tick = false;
            if(rx_tick) count_clocks = 0;
            if(rx_tick) switch(next_rx_state){
                case WAIT_FOR_STOP_BIT_1:
                    rx_state = next_rx_state;
                    // A framing error sets IRX and skips the second stop bit.
                    if(rx.getSignalValue()!=1){//Ocorreu um erro pois nao chego o stop
                        auxreg[REP] |= IRX1 << rep_pos;
                        next_rx_state = WAIT_FOR_START_BIT;
                    }else{
                        next_rx_state = WAIT_FOR_STOP_BIT_2;
                    }
                    break;
                case WAIT_FOR_STOP_BIT_2:
                    if(rx.getSignalValue()!=1){
                        auxreg[REP] |= IRX1 << rep_pos;
                    }else{
                        // The byte only reaches the data register, and ERX only rises, when both
                        // stop bits read 1. Otherwise IRX is set instead.
                        auxreg[data_reg] = byte_to_read;//Guarda o byte recebido
                        auxreg[REP] |= ERX1 << rep_pos;//Indica que chegou um byte
                    }
                    // The interrupt is raised at the end of every frame, with or without a framing
                    // error.
                    inte.setDelayedSignalValue(1, 2);
                    rx_state = next_rx_state;
                    next_rx_state = WAIT_FOR_START_BIT;//Ir para start
                    break;
                // Reached when the counter matches while RX is still high. Nothing is sampled.
                case WAIT_FOR_START_BIT://Nao deverá ocorrer nada
                    rx_state = next_rx_state;
                    break;
                case WAIT_FOR_NEXT_BIT:
                    int bit_recv = rx.getSignalValue();
                    // Bits arrive least significant first. Receiving 1,0,1,0,0,0,0,0 gives 0x05.
                    byte_to_read |= bit_recv << bits_received;
                    bits_received++;
                    rx_state = next_rx_state;
                    if(bits_received == 8) next_rx_state = WAIT_FOR_STOP_BIT_1;
                    break;
            }
            if(tx_tick) switch(next_tx_state){
                case SEND_STOP_BIT_1:
                    tx.setDelayedSignalValue(1, 3);
                    tx_state = next_tx_state;
                    next_tx_state = SEND_STOP_BIT_2;
                    break;
                case SEND_STOP_BIT_2:
                    tx.setDelayedSignalValue(1, 3);
                    tx_state = next_tx_state;
                    next_tx_state = REPOUSO;
                    break;
                case SEND_START_BIT:
                    bits_sent = 0;
                    // The byte sent is the value given to writeByte (at most 255), so a byte
                    // received meanwhile in the data register does not replace it.
                    tx.setDelayedSignalValue(0, 3);
                    tx_state = next_tx_state;
                    next_tx_state = SEND_NEXT_BIT;
                    break;
                case SEND_NEXT_BIT:
                    // Sent least significant first, the same order the receiver assembles.
                    tx.setDelayedSignalValue((byte_to_write>>bits_sent) & 0x01, 3);
                    tx_state = next_tx_state;
                    bits_sent++;
                    if(bits_sent == 8)next_tx_state = SEND_STOP_BIT_1;
                    break;
                case REPOUSO:
                    // Only the first idle tick after stop bit 2 sets ETX and raises the interrupt.
                    // tx_state then becomes REPOUSO, so this does not repeat.
                    if(tx_state != REPOUSO){
                        auxreg[REP] |= ETX1 << rep_pos;
                        inte.setDelayedSignalValue(1, 2);
                    }
                    tx_state = next_tx_state;
                    break;
            }
        }
      
  }
  
}
