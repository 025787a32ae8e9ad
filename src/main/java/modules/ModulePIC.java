package modules;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.IOException;

import pins.EdgeTriggerPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.TristateOutPin;

/**
 * Raises INT when any interrupt line is high. When INTA goes high, it drives the table address for
 * that line on a tristate port.
 */
public class ModulePIC extends Module
{
    //Descriptor textual del módulo...
    private final static String MODULE_PIC_NAME = "Programmable Interrupt Controller";
    
    private final static int MIN_CONTROL_WORD_PART_WIDTH = 8;
    
    private final static int N_INTERRUPTS = 8;
    
    private final static String FIELD_INTERRUPTS = "interrupts";
    private final static String FIELD_INT_ACK = "intAck";
    private final static String FIELD_INTERRUPT = "interrupt";
    private final static String FIELD_ADDRESS_PORT = "addressPort";
     
    protected int NInts;
    protected int InterruptTableAddress;
    protected int NBITSMask;
    
    private TristateOutPin addressPort;     // Interruptor out
    private EdgeTriggerPin interrupts[];    // Entrada de interrupcion
    private InPin intAck;                   // INTA (Interrupt acknowledge)
    private OutPin interrupt;               // INT (Interrupt)

    
    private boolean serving = false;
    private int intNumber = 0;
    
    private int delay = 3;
    private int intdelay = 2;
    
    
    protected ModuleExtensionSlaveBusReadWrite busInterface;
    
    protected ModuleExtensionPIC addressableControl;
    
    /*
     * Constructores.
     */
    
    
    /**
     * Constructor de la clase Module PIC
     * @param name Module name
     * @param dataNBits
     * @param addrNBits
     * @param swaSupport
     * @param nParts 
     * @param endian
     */
    public ModulePIC( String name, int dataNBits, int addrNBits, boolean swaSupport, int nParts, String endian )
    {
        super( name, dataNBits );
        
        intNumber = 0;
        delay = 3;
        intdelay = 2;
        
        NInts = N_INTERRUPTS;
        NBITSMask = maxValueNBits();
        interrupts = new EdgeTriggerPin[NInts];
        for (int i = 0; i < NInts; i++)
            interrupts[i] = new EdgeTriggerPin(this, "INT" + i, 1);
        intAck = new InPin(this, "INTA", 1, Pin.Side.RIGHT);
        interrupt = new OutPin(this, "INT", 1);
        addressPort = new TristateOutPin(this, "VECTOR", dataNBits);
        
        addressableControl = new ModuleExtensionPIC( this, null, "addressable data", dataNBits, addrNBits, swaSupport, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian );
        
        //Aqui se conecta los pines basicos. 
        busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, "bus interface", dataNBits, addrNBits, swaSupport ? nParts : 1, Pin.Side.RIGHT);
        
        // The extension and bus interface refer to each other, so this link is set once both
        // exist.
        addressableControl.setSlaveBus(busInterface);
    }
    
    /**
     * Default builder
     * Call the complete builder 
     */
    public ModulePIC()
    {
        this(ModulePIC.MODULE_PIC_NAME, 8, 1, false, 1, "Big-Endian");
    }
    
    /**
     * Constructor por Json file
     * @param jParser
     * @throws IOException
     * @throws SJsonParserException 
     */
    public ModulePIC(SJsonParser jParser) throws IOException, SJsonParserException
    {
        super(jParser);
        
        NInts = N_INTERRUPTS;
        NBITSMask = maxValueNBits();
        interrupts = new EdgeTriggerPin[NInts];
        jParser.consumeArrayHeader(FIELD_INTERRUPTS);
        for (int i = 0; i < NInts; i++)
            interrupts[i] = (EdgeTriggerPin) createAndLoadComponent(this, jParser);
        jParser.consumeArrayTail();
        intAck = (InPin) createAndLoadComponent(this, jParser, FIELD_INT_ACK);
        interrupt = (OutPin) createAndLoadComponent(this, jParser, FIELD_INTERRUPT);
        addressPort = (TristateOutPin) createAndLoadComponent(this, jParser, FIELD_ADDRESS_PORT);
        
        addressableControl = (ModuleExtensionPIC) createAndLoadComponent(this, jParser, "addressable control");
        busInterface = (ModuleExtensionSlaveBusReadWrite) createAndLoadComponent(this, jParser, "bus interface");
        
        // Loading restores each component separately. The links in both directions are
        // re-established here.
        busInterface.setAddressableWords(addressableControl);
        addressableControl.setSlaveBus(busInterface);
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        super.savePersistentData(jGen);
        
        jGen.writeFieldName(FIELD_INTERRUPTS);
        jGen.writeStartArray();
        for (int i = 0; i < NInts; i++)
            interrupts[i].save(jGen);
        jGen.writeEndArray();
        intAck.save(jGen, FIELD_INT_ACK);
        interrupt.save(jGen, FIELD_INTERRUPT);
        addressPort.save(jGen, FIELD_ADDRESS_PORT);
        
        addressableControl.save(jGen, "addressable control");
        busInterface.save(jGen, "bus interface");
    }
    
    @Override
    protected void initTransientData()
    {
        super.initTransientData();
 
        intNumber = 0;
        delay = 3;
        intdelay = 2;
        
    }
    
    @Override
    public void resetSim()
    {
        super.resetSim();
        serving = false;
    }
    
    @Override
    public boolean canChangeElementNBits()
    {
        return false;
    }
    
    // The table address is the only register, at every bus address.
    public int executeReadCommand(int commandIndex)
    {
        return InterruptTableAddress;
    }
    
    public void executeWriteCommand(int commandIndex, int value)
    {
        InterruptTableAddress = value;
    }
 
    @Override
    public void update() throws SException
    {
        // The bus interface is updated before the interrupt logic on every cycle.
        busInterface.update();
        
        //PIC code...
        if(!serving)
        {
            intNumber = 0;
            // The scan starts at line 0, so the lowest index wins. For example, if lines 2 and 5
            // are both high, line 2 is served.
            for(;intNumber < NInts; intNumber++)
            {
                if(interrupts[intNumber].getSignalValue() > 0)//Genero una interrupcion...
                {
                    serving = true;
                    
                    // Returns at the first active line, and serving blocks rescanning until the
                    // service ends (below).
                    interrupt.setDelayedSignalValue(1, intdelay);
                    return;
                }
            }
        }
        else
        {
            if(intAck.getSignalValue() > 0)
            {
                //Debo atenderla...
                //Interrupt gone...
                interrupt.setDelayedSignalValue(0, intdelay);

                addressPort.setModeActive();
                // The vector is the table base plus the line index, masked. For example, base 0x20
                // and line 3 give 0x23.
                addressPort.setDelayedSignalValue((InterruptTableAddress + intNumber) & NBITSMask, delay);
            }
            // The service ends when INTA falls after it gave the vector, or when the line served
            // is back at 0; an update for another input (a second line, a bus access) keeps it.
            else if(!addressPort.isTristate() || interrupts[intNumber].getSignalValue() == 0)
            {
                //desactivo el salida de direcciones (alta impedancia)...
                addressPort.setTristate(2);
                interrupt.setDelayedSignalValue(0, intdelay);

                //Dejo de atenderla...
                serving = false;
            }
        }
    }
}
