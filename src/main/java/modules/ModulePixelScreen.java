package modules;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;
import quasaNex.ConfGuiPixelScreen;

import core.AbstractGui;
import core.ModuleWithSimGui;
import core.SException;
import core.SJsonParser;
import core.SJsonParserException;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import pins.Pin;

import cynoTor.SimGuiPixelMemory;
import cynoTor.SimGuiPixelScreen;

/**
 * Pixel Screen module with pixel matrix memory and control interface.
 * 
 */
public class ModulePixelScreen extends ModuleWithSimGui {
    // JSON field name constants
    private static final String FIELD_COLUMN_ADDRESS_N_BITS = "columnAddressNBits";
    private static final String FIELD_LINE_ADDRESS_N_BITS = "lineAddressNBits";
    private static final String FIELD_WINDOW_SCREEN_WIDTH_PIXELS = "windowScreenWidthPixels";
    private static final String FIELD_WINDOW_SCREEN_HEIGHT_PIXELS = "windowScreenHeightixels";
    private static final String FIELD_DEFAULT_PIXEL_RED_COMPONENT = "defaultPixelRedComponent";
    private static final String FIELD_DEFAULT_PIXEL_GREEN_COMPONENT = "defaultPixelGreenComponent";
    private static final String FIELD_DEFAULT_PIXEL_BLUE_COMPONENT = "defaultPixelBlueComponent";
    private static final String FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT = "defaultPixelAlphaComponent";
    /**
     * These strings are the JSON keys, including the leading space in the two count keys. Changing
     * any of them stops previously saved files from loading.
     */
    private static final String FIELD_N_SOUND_PATHS = " No. of sound paths";
    private static final String FIELD_SOUND_PATHS = "sound paths";
    private static final String FIELD_N_IMAGE_PATHS = " No. of image paths";
    private static final String FIELD_IMAGE_PATHS = "image paths";
    private static final String FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION = "simGuiPixelMemoryVisibleInSimulation";
    private static final String FIELD_SIM_GUI_PIXEL_MEMORY_X = "simGuiPixelMemoryX";
    private static final String FIELD_SIM_GUI_PIXEL_MEMORY_Y = "simGuiPixelMemoryY";
    // Constants
    private static final String MODULE_PIXEL_SCREEN_NAME = "Pixel screen";
    /**
     * Narrowest word part allowed: 4 bits for pixel memory and 8 for control words.
     */
    private static final int MIN_PIXEL_WORD_PART_WIDTH = 4;
    private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
    // Interface control command values
    private static final int GET_RED_COMPONENT_COMMAND = 0x0;
    private static final int GET_GREEN_COMPONENT_COMMAND = 0x2;
    private static final int GET_BLUE_COMPONENT_COMMAND = 0x4;
    private static final int GET_ALPHA_COMPONENT_COMMAND = 0x6;
    private static final int GET_PIXEL_COMMAND = 0x8;
    private static final int GET_LINE_COMMAND = 0xa;
    private static final int GET_COLUMN_COMMAND = 0xc;
    private static final int GET_BACKGROUND_IMAGE_INDEX_COMMAND = 0xe;
    private static final int GET_N_BACKGROUND_IMAGES_COMMAND = 0x10;
    private static final int GET_SOUND_INDEX_COMMAND = 0x12;
    private static final int GET_N_SOUNDS_COMMAND = 0x14;
    private static final int GET_SCREEN_WIDTH_COMMAND = 0x16;
    private static final int GET_SCREEN_HEIGHT_COMMAND = 0x18;
    //
    private static final int SET_RED_COMPONENT_COMMAND = 0x0;
    private static final int SET_GREEN_COMPONENT_COMMAND = 0x2;
    private static final int SET_BLUE_COMPONENT_COMMAND = 0x4;
    private static final int SET_ALPHA_COMPONENT_COMMAND = 0x6;
    private static final int SET_PIXEL_COMMAND = 0x8;
    private static final int SET_LINE_COMMAND = 0xa;
    private static final int SET_COLUMN_COMMAND = 0xc;
    private static final int SET_BACKGROUND_IMAGE_COMMAND = 0xe;
    private static final int CLEAR_SCREEN_COMMAND = 0x10;
    private static final int PLAY_SOUND_COMMAND = 0x12;
    //
    protected int lineAddressNBits;
    protected int columnAddressNBits;
    protected int windowScreenWidthPixels; // in pixels.
    protected int windowScreenHeightPixels; // "
    // Default initial pixel color components, of alpha, red, green and blue,
    // each with 8 bits.
    protected int defaultPixelRedComponent;
    protected int defaultPixelGreenComponent;
    protected int defaultPixelBlueComponent;
    protected int defaultPixelAlphaComponent;
    //
    protected String[] soundFilePathsArray; 
    protected String[] imageFilePathsArray;
    //
    protected ModuleExtensionSlaveBusReadWriteDataControl busInterface;
    protected ModuleExtensionPixelScreen addressableControl;
    protected ModuleExtensionMemoryPixelScreen addressableData;
    //
    protected boolean simGuiPixelMemoryVisibleInSimulation;
    protected int simGuiPixelMemoryX;
    protected int simGuiPixelMemoryY;
    //
    protected int soundIndex; // ...to sound file in soundFilePathsArray
    protected int backgroundImageIndex; // ...to image file in imageFilePathsArray
    //
    private SimGuiPixelMemory simGuiPixelMemory;
    private int currentPixelLine;
    private int currentPixelColumn;

    /**
     * Class constructor. Creates a new ModulePixelScreen with the given field
     * values.
     * 
     */
    public ModulePixelScreen(String name, int dataNBits, boolean swaSupport, int nParts, String endian, int colAddrNBits,
            int lineAddrNBits, int wScreenWidthPixels, int wScreenHeightPixels, int defPixelRedComponent,
            int defPixelGreenComponent, int defPixelBlueComponent, int defPixelAlphaComponent, int addrControlNBits) {
        super(name, dataNBits);
        // 
        columnAddressNBits = colAddrNBits;
        lineAddressNBits = lineAddrNBits;
        windowScreenWidthPixels = wScreenWidthPixels;
        windowScreenHeightPixels = wScreenHeightPixels;
        //
        defaultPixelRedComponent = defPixelRedComponent;
        defaultPixelGreenComponent = defPixelGreenComponent;
        defaultPixelBlueComponent = defPixelBlueComponent;
        defaultPixelAlphaComponent = defPixelAlphaComponent;
        //
        soundFilePathsArray = null; // no sound by default
        imageFilePathsArray = null;
        // addressableData
        int capacityInDataBits = ((1 << columnAddressNBits) * (1 << lineAddressNBits));
        // Word address width for the pixel memory, from the pixel count times the parts per pixel
        // over the word width. With the defaults (7 and 6 bits, 2 parts, 16-bit words): 128 * 64 =
        // 8192 pixels, 8192 * 2 / 16 = 1024 words, so 10 address bits.
        int addrDataNBits = Globals.log2floor((int) Math.ceil((float) (capacityInDataBits * nParts) / dataNBits));
        addressableData = new ModuleExtensionMemoryPixelScreen(this, null, "addressable data", dataNBits,
                addrDataNBits, capacityInDataBits, 32, swaSupport, nParts, MIN_PIXEL_WORD_PART_WIDTH, endian);
        // addressableControl
        addressableControl = new ModuleExtensionPixelScreen(this, null, "addressable data", dataNBits,
                addrControlNBits, swaSupport, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
        // busInterface
        busInterface = new ModuleExtensionSlaveBusReadWriteDataControl(this, addressableData, addressableControl,
                "bus interface", dataNBits, addrDataNBits, addrControlNBits, swaSupport ? nParts : 1, Pin.Side.RIGHT);
        // share same bus interface module between addressableData and addressableControl
        addressableData.setSlaveBus(busInterface);
        addressableControl.setSlaveBus(busInterface);
        // memory GUI
        simGuiPixelMemoryVisibleInSimulation = false;
        simGuiPixelMemoryX = 0;
        simGuiPixelMemoryY = 0;
    }

    /**
     * Creates a default ModulePixelScreen.
     */
    public ModulePixelScreen() {
        // Defaults: 128 columns by 64 lines, a 1024 x 512 window, opaque red as the default pixel,
        // and 7 control address bits.
        this(MODULE_PIXEL_SCREEN_NAME, 16, true, 2, "Big-Endian", 7, 6, 1024, 512, 255, 0, 0, 255, 7);
    }

    /*
     * Returns a new ModulePixelScreen with its field values read from the current
     * JSON object in jParser.
     */
    public ModulePixelScreen(SJsonParser jParser) throws IOException, SJsonParserException {
        super(jParser);
        //
        columnAddressNBits = jParser.readIntField(FIELD_COLUMN_ADDRESS_N_BITS);
        lineAddressNBits = jParser.readIntField(FIELD_LINE_ADDRESS_N_BITS);
        windowScreenWidthPixels = jParser.readIntField(FIELD_WINDOW_SCREEN_WIDTH_PIXELS);
        windowScreenHeightPixels = jParser.readIntField(FIELD_WINDOW_SCREEN_HEIGHT_PIXELS);
        defaultPixelRedComponent = jParser.readIntField(FIELD_DEFAULT_PIXEL_RED_COMPONENT);
        defaultPixelGreenComponent = jParser.readIntField(FIELD_DEFAULT_PIXEL_GREEN_COMPONENT);
        defaultPixelBlueComponent = jParser.readIntField(FIELD_DEFAULT_PIXEL_BLUE_COMPONENT);
        defaultPixelAlphaComponent = jParser.readIntField(FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT);
        //
        soundFilePathsArray = null; // no soundFilePathArray by default
        // The count precedes the array. The array key is present only when the count is above
        // zero, so a zero or negative count leaves the array null. Read order must mirror
        // savePersistentData.
        int nSoundFilePaths = jParser.readIntField(FIELD_N_SOUND_PATHS);
        if (nSoundFilePaths > 0) {
            soundFilePathsArray = new String[nSoundFilePaths];
            jParser.consumeArrayHeader(FIELD_SOUND_PATHS);
            // Read sound file paths and convert them to absolute file paths
            for (int i = 0; i < nSoundFilePaths; i++) {
                soundFilePathsArray[i] = getFullFilePathName(jParser.readStringValue());
            }
            jParser.consumeArrayTail();
        }
        //
        imageFilePathsArray = null; // no imageFilePathsArray by default
        int nImageFilePaths = jParser.readIntField(FIELD_N_IMAGE_PATHS);
        if (nImageFilePaths > 0) {
            imageFilePathsArray = new String[nImageFilePaths];
            jParser.consumeArrayHeader(FIELD_IMAGE_PATHS);
            //
            for (int i = 0; i < nImageFilePaths; i++) {
                imageFilePathsArray[i] = getFullFilePathName(jParser.readStringValue());
            }
            jParser.consumeArrayTail();
        }
        // addressableData
        addressableData = (ModuleExtensionMemoryPixelScreen) createAndLoadComponent(this, jParser,
                "addressable data");
        // addressableControl
        addressableControl = (ModuleExtensionPixelScreen) createAndLoadComponent(this, jParser,
                "addressable control");
        // busInterface
        busInterface = (ModuleExtensionSlaveBusReadWriteDataControl) createAndLoadComponent(this, jParser,
                "bus interface");
        // Updates the bus interface handling
        busInterface.setAddressableWords(addressableData, addressableControl);
        // share same bus interface module between addressableData and addressableControl
        addressableData.setSlaveBus(busInterface);
        addressableControl.setSlaveBus(busInterface);
        //
        simGuiPixelMemoryVisibleInSimulation = jParser.readBooleanField(FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION);
        // Position keys are present only when the flag is true. Otherwise X and Y keep their int
        // default of 0.
        if (simGuiPixelMemoryVisibleInSimulation) {
            simGuiPixelMemoryX = jParser.readIntField(FIELD_SIM_GUI_PIXEL_MEMORY_X);
            simGuiPixelMemoryY = jParser.readIntField(FIELD_SIM_GUI_PIXEL_MEMORY_Y);
        }
    }

    /**
     * Writes the persisten data onto the current JSON object of jGen.
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        //
        jGen.writeNumberField(FIELD_COLUMN_ADDRESS_N_BITS, getNColumnAddressBits());
        jGen.writeNumberField(FIELD_LINE_ADDRESS_N_BITS, getNLineAddressBits());
        jGen.writeNumberField(FIELD_WINDOW_SCREEN_WIDTH_PIXELS, getWindowScreenWidth());
        jGen.writeNumberField(FIELD_WINDOW_SCREEN_HEIGHT_PIXELS, getWindowScreenHeight());
        jGen.writeNumberField(FIELD_DEFAULT_PIXEL_RED_COMPONENT, getDefaultPixelRedComponent());
        jGen.writeNumberField(FIELD_DEFAULT_PIXEL_GREEN_COMPONENT, getDefaultPixelGreenComponent());
        jGen.writeNumberField(FIELD_DEFAULT_PIXEL_BLUE_COMPONENT, getDefaultPixelBlueComponent());
        jGen.writeNumberField(FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT, getDefaultPixelAlphaComponent());
        //
        int nSoundFilePaths = soundFilePathsArray == null ? 0 : soundFilePathsArray.length;
        jGen.writeNumberField(FIELD_N_SOUND_PATHS, nSoundFilePaths);
        if (nSoundFilePaths > 0) {
            jGen.writeFieldName(FIELD_SOUND_PATHS);
            jGen.writeStartArray();
            for (int i = 0; i < nSoundFilePaths; i++) {
                // Write sound file paths as relative portable file paths
                jGen.writeString(getPortableFilePathName(soundFilePathsArray[i]));
            }
            jGen.writeEndArray();
        }
        //
        int nImageFilePaths = imageFilePathsArray == null ? 0 : imageFilePathsArray.length;
        jGen.writeNumberField(FIELD_N_IMAGE_PATHS, nImageFilePaths);
        if (nImageFilePaths > 0) {
            jGen.writeFieldName(FIELD_IMAGE_PATHS);
            jGen.writeStartArray();
            for (int i = 0; i < nImageFilePaths; i++) {
                // Write image file paths as relative portable file paths
                jGen.writeString(getPortableFilePathName(imageFilePathsArray[i]));
            }
            jGen.writeEndArray();
        }
        //
        addressableData.save(jGen, "addressable data");
        //
        addressableControl.save(jGen, "addressable control");
        //
        busInterface.save(jGen, "bus interface");
        //
        jGen.writeBooleanField(FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION, simGuiPixelMemoryVisibleInSimulation);
        if (simGuiPixelMemoryVisibleInSimulation) {
            // Copies the live window position back first, so the next load reopens the window
            // where it was left.
            if (simGuiPixelMemory != null) {
                simGuiPixelMemoryX = simGuiPixelMemory.getX();
                simGuiPixelMemoryY = simGuiPixelMemory.getY();
            }
            jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_X, simGuiPixelMemoryX);
            jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_Y, simGuiPixelMemoryY);
        }
    }

    /**
     * Initialize the transient data, mostly objects and values that are only
     * created/used in simulations.
     */
    @Override
    protected void initTransientData() {
        super.initTransientData();
        //
        soundIndex = -1; // no sounds by default
        backgroundImageIndex = -1; // no images by default
        currentPixelLine = 0;
        currentPixelColumn = 0;
        simGuiPixelMemory = null;
    }

    /**
     * Resets the state of module and its simulation related components.
     */
    @Override
    public void resetElement() {
        super.resetElement();
        // Works only if simGuiPixelMemory has already been created
        if (getTrueSimGuiPixelMemory() != null) {
            getSimGuiPixelMemory().reset();
            if (getSimGuiPixelMemory().isVisible()) {
                getSimGuiPixelMemory().updateGui();
            }
        }
    }

    /**
     * Set the simulation to the default state.
     */
    @Override
    public void resetSim() {
        super.resetSim();
        // clean pixel memory
        cleanPixelMemory();
        //
        soundIndex = -1;
        backgroundImageIndex = -1;
        currentPixelLine = 0;
        currentPixelColumn = 0;
    }

    /**
     * Gets a graphic component for configuring this.
     */
    @Override
    protected ConfGuiPixelScreen getNewConfigGui() {
        return new ConfGuiPixelScreen(this);
    }

    /**
     * Gets the current configuration graphic component, casted as ConfGuiPixelScreen.
     */
    @Override
    public ConfGuiPixelScreen getConfigGui() {
        return (ConfGuiPixelScreen) super.getConfigGui();
    }

    /**
     * Gets a graphic component for simulating this.
     */
    @Override
    protected SimGuiPixelScreen getNewSimGui() {
        return new SimGuiPixelScreen(this, addressableData);
    }

    /**
     * Gets the current simulation graphic component, casted as SimGuiPixelScreen.
     */
    @Override
    public SimGuiPixelScreen getSimGui() {
        return (SimGuiPixelScreen) super.getSimGui();
    }

    /**
     * Gets the pixel memory simulation graphic component of this pixel screen. If
     * it is not already created, it is created and adjusted to the position of the
     * previous simulation execution.
     */
    public SimGuiPixelMemory getSimGuiPixelMemory() {
        // The window is created on first request and placed at the position saved or loaded last.
        if (simGuiPixelMemory == null) {
            simGuiPixelMemory = new SimGuiPixelMemory(this);
            simGuiPixelMemory.setLocation(simGuiPixelMemoryX, simGuiPixelMemoryY);
        }
        return simGuiPixelMemory;
    }

    /**
     * Returns the simGuiPixelMemory handled by this ModulePixelScreen. If it is not
     * currently created, returns null.
     */
    public final SimGuiPixelMemory getTrueSimGuiPixelMemory() {
        return simGuiPixelMemory;
    }

    /**
     * Change the visibility of its simulation window.
     */
    @Override
    public void showGui(Globals.ApplicationMode applicationMode) {
        switch (applicationMode) {
        case SIMULATION:
            // show pixel memory
            if (isSimGuiVisible()) {
                getSimGuiPixelMemory().setVisible(true);
                simGuiPixelMemoryVisibleInSimulation = true;
            }
            break;
        default:
            break;
        }
        // The pixel memory window is shown before the module's own window.
        super.showGui(applicationMode);
    }

    @Override
    public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
        super.applicationModeChanged(newApplicationMode);
        switch (newApplicationMode) {
        case DESIGN:
            // remember visible
            simGuiPixelMemoryVisibleInSimulation = ((getTrueSimGuiPixelMemory() != null) && getSimGuiPixelMemory().isVisible());
            // Verify if simGuiPixelMemory has already been created
            if (getTrueSimGuiPixelMemory() != null) {
                getSimGuiPixelMemory().setVisible(false);
            }
            break;
        case SIMULATION:
            // This may create the window here, at the remembered position.
            if (simGuiPixelMemoryVisibleInSimulation) {
                getSimGuiPixelMemory().setVisible(true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Gets the pixel memory of this pixel screen module.
     */
    public ModuleExtensionMemoryPixelScreen getAddressableData() {
        return addressableData;
    }

    @Override
    public String getNBitsName() {
        return "bits/pixels per word in memory";
    }

    /**
     * Gets the array with the acceptable numbers of bits for the words of the
     * pixel memory: powers of 2 from the minimum allowed by the current number of
     * word parts up to 32. These values are used to populate the selector of the
     * dataSize field, in the Configuration form.
     * 
     */
    @Override
    public Integer[] getNumberOfBitsIntegerArray() {
        ConfGuiModule configGui = getTrueConfigGui();
        int nParts;
        // While the configuration form is open, the pending number of parts is used, not the one
        // currently applied.
        if ((configGui != null) && configGui.isVisible()) {
            // Configuration GUI is active
            nParts = addressableData.getCurrentNWordParts();
        } else {
            // Configuration GUI is off
            nParts = addressableData.getNWordParts();
        }
        // With 2 parts, no word may be narrower than 8 bits.
        int minimumNumberOfBits = MIN_PIXEL_WORD_PART_WIDTH * nParts;
        return AbstractGui.getIntegerPowerOf2ArrayFactor(minimumNumberOfBits, 32);
    }

    /**
     * Updates the configuration data.
     */
    public void updateConfigData(int nPixelMemoryDataWordBits, int nColumns, int nLines, int wScreenWidth,
            int wScreenHeight, int defPixelRedComponent, int defPixelGreenComponent, int defPixelBlueComponent,
            int defPixelAlphaComponent, String[] newSoundFilePathsArray, String[] newImageFilePathsArray) {
        // Sizes are rounded down to a power of two. For example, 100 columns gives 6 bits, which
        // is 64 columns.
        columnAddressNBits = Globals.log2floor(nColumns);
        lineAddressNBits = Globals.log2floor(nLines);
        windowScreenWidthPixels = wScreenWidth;
        windowScreenHeightPixels = wScreenHeight;
        defaultPixelRedComponent = defPixelRedComponent;
        defaultPixelGreenComponent = defPixelGreenComponent;
        defaultPixelBlueComponent = defPixelBlueComponent;
        defaultPixelAlphaComponent = defPixelAlphaComponent;
        // The arrays are kept as given, not copied.
        soundFilePathsArray = newSoundFilePathsArray;
        imageFilePathsArray = newImageFilePathsArray;
        addressableData.changeAddressNBitsPolicy(getNColumns() * getNLines());
    }

    /**
     * Gets the number of bits in the column address of this pixel screen module.
     */
    public int getNColumnAddressBits() {
        return columnAddressNBits;
    }

    /**
     * Gets the number of bits in the line address of this pixel screen module.
     */
    public int getNLineAddressBits() {
        return lineAddressNBits;
    }

    /**
     * Gets the number of pixel columns of the pixel screen in this
     * ModulePixelScreen.
     */
    public int getNColumns() {
        // The number of columns is always a power of two, 2 to the columnAddressNBits.
        return (1 << columnAddressNBits);
    }

    /**
     * Gets the number of pixels lines/rows of the pixel screen in this
     * ModulePixelScreen.
     */
    public int getNLines() {
        return (1 << lineAddressNBits);
    }

    /**
     * Gets the number of pixel columns of the window in the visible simulation GUI;
     * it can be different from the width of the pixel screen.
     * 
     */
    public int getWindowScreenWidth() {
        return windowScreenWidthPixels;
    }

    /**
     * Gets the number of pixel lines/rows of the window in the visible simulation
     * GUI; it can be different from the height of the pixel screen.
     */
    public int getWindowScreenHeight() {
        return windowScreenHeightPixels;
    }

    /**
     * Gets the 8 bits red color component for the default or initial pixel in the
     * pixel memory module.
     * 
     */
    public int getDefaultPixelRedComponent() {
        return defaultPixelRedComponent;
    }

    /**
     * Gets the 8 bits green color component for the default or initial pixel in the
     * pixel memory module.
     * 
     */
    public int getDefaultPixelGreenComponent() {
        return defaultPixelGreenComponent;
    }

    /**
     * Gets the 8 bits blue color component for the default or initial pixel in the
     * pixel memory module.
     * 
     */
    public int getDefaultPixelBlueComponent() {
        return defaultPixelBlueComponent;
    }

    /**
     * Gets the 8 bits alpha transparency component for the default or initial pixel
     * in the pixel memory module.
     * 
     */
    public int getDefaultPixelAlphaComponent() {
        return defaultPixelAlphaComponent;
    }

    /**
     * Gets the default pixel color as a single PACKED argb value. SPEC: it is
     * packed in 4 sections of 8 bits each: alpha, red, green and blue.
     * 
     */
    public int getDefaultPixelColor() {
        // With alpha 255, red 255, green 0 and blue 0 this is 0xFFFF0000. A component above 255
        // would spill into the next byte. Any alpha of 128 or more makes the int negative.
        return (defaultPixelAlphaComponent << 24) | (defaultPixelRedComponent << 16) | (defaultPixelGreenComponent << 8) | defaultPixelBlueComponent;
    }

    /**
     * Gets the sound file path with the given index of this pixel screen module.
     */
    public String getSoundPath(int index) {
        if (soundFilePathsArray == null) {
            return null;
        }
        // Out-of-range indexes, including -1, give null.
        return ((index >= 0) && (index < soundFilePathsArray.length)) ? soundFilePathsArray[index] : null;
    }

    /**
     * Gets the sound file path at the current sound index of this pixel screen module.
     */
    public String getSoundPath() {
        return getSoundPath(soundIndex);
    }

    /**
     * Gets the array with the sound file paths of this pixel screen module.
     */
    public String[] getSoundFilePaths() {
        return soundFilePathsArray;
    }

    /**
     * Gets the number of sounds of this pixel screen module.
     */
    public int getNumberOfSounds() {
        if (soundFilePathsArray == null) {
            return 0;
        }
        return soundFilePathsArray.length;
    }

    /**
     * Gets the current sound index, or -1 if there are no sounds.
     */
    public int getSoundIndex() {
        // Reports -1 whenever there are no sound paths, whatever soundIndex holds.
        if (soundFilePathsArray == null) {
            return -1;
        }
        return soundIndex;
    }

    public void setSoundIndex(int index) {
        // An invalid index does not keep the previous one; it resets to -1, meaning none.
        if ((soundFilePathsArray != null) && (index >= 0) && (index < soundFilePathsArray.length)) {
            soundIndex = index;
        } else {
            soundIndex = -1;
        }
    }
    
    /**
     * Gets the background image file path with the given index in this pixel screen module.
     */
    public String getBackgroundImagePath(int index) {
        if (imageFilePathsArray == null) {
            return null;
        }
        return ((index >= 0) && (index < imageFilePathsArray.length)) ? imageFilePathsArray[index] : null;
    }

    /**
     * Gets the background image file path at the current background image index of
     * this pixel screen module.
     */
    public String getBackgroundImagePath() {
        return getBackgroundImagePath(backgroundImageIndex);
    }

    /**
     * Gets the array with the image file paths of this pixel screen module.
     */
    public String[] getImageFilePaths() {
        return imageFilePathsArray;
    }

    /**
     * Gets the number of background images of this pixel screen module.
     */
    public int getNumberOfBackgroundImages() {
        if (imageFilePathsArray == null) {
            return 0;
        }
        return imageFilePathsArray.length;
    }

    /**
     * Gets the current background image index, or -1 if there are no images.
     */
    public int getBackgroundImageIndex() {
        if (imageFilePathsArray == null) {
            return -1;
        }
        return backgroundImageIndex;
    }

    public void setBackgroundImageIndex(int index) {
        if ((imageFilePathsArray != null) && (index >= 0) && (index < imageFilePathsArray.length)) {
            backgroundImageIndex = index;
        } else {
            backgroundImageIndex = -1;
        }
        // The new path goes to the simulation window only when one already exists.
        if (getTrueSimGui() != null) {
            getSimGui().updateBackgroundImage(getBackgroundImagePath());
        }
    }
    
    private void cleanPixelMemory() {
        addressableData.clearMemory();
    }

    /**
     * Executes a read command command and returns the data from the interface.
     */
    public int executeReadCommand(int commandIndex) {
        // Component reads take the packed colour of the pixel at the current line and column.
        // Alpha is the top byte. Unknown codes read as 0.
        switch (commandIndex) {
        case GET_RED_COMPONENT_COMMAND: {
            int pixel = addressableData.getPixelColor(currentPixelLine, currentPixelColumn);
            return (pixel >> 16) & 0xff;
        }
        case GET_GREEN_COMPONENT_COMMAND: {
            int pixel = addressableData.getPixelColor(currentPixelLine, currentPixelColumn);
            return (pixel >> 8) & 0xff;
        }
        case GET_BLUE_COMPONENT_COMMAND: {
            int pixel = addressableData.getPixelColor(currentPixelLine, currentPixelColumn);
            return pixel & 0xff;
        }
        case GET_ALPHA_COMPONENT_COMMAND: {
            int pixel = addressableData.getPixelColor(currentPixelLine, currentPixelColumn);
            return (pixel >> 24) & 0xff;
        }
        case GET_PIXEL_COMMAND:
            // Any non-zero packed colour reads as 1, whatever its components.
            return (addressableData.getPixelColor(currentPixelLine, currentPixelColumn) == 0) ? 0 : 1;
        case GET_LINE_COMMAND:
            return currentPixelLine;
        case GET_COLUMN_COMMAND:
            return currentPixelColumn;
        case GET_BACKGROUND_IMAGE_INDEX_COMMAND:
            return getBackgroundImageIndex();
        case GET_N_BACKGROUND_IMAGES_COMMAND:
            return getNumberOfBackgroundImages();
        case GET_SOUND_INDEX_COMMAND:
            return getSoundIndex();
        case GET_N_SOUNDS_COMMAND:
            return getNumberOfSounds();
        case GET_SCREEN_WIDTH_COMMAND:
            return getNColumns();
        case GET_SCREEN_HEIGHT_COMMAND:
            return getNLines();
        default:
            return 0;
        }
    }

    /**
     * Executes a write command with the given int data in its interface.
     */
    public void executeWriteCommand(int commandIndex, int value) {
        switch (commandIndex) {
        case SET_RED_COMPONENT_COMMAND:
            // The SET_*_COMPONENT commands change the default pixel colour fields, not the pixel
            // at the current position. Masking to 8 bits keeps each one inside its byte when
            // packed.
            defaultPixelRedComponent = value & 0xff;
            break;
        case SET_GREEN_COMPONENT_COMMAND:
            defaultPixelGreenComponent = value & 0xff;
            break;
        case SET_BLUE_COMPONENT_COMMAND:
            defaultPixelBlueComponent = value & 0xff;
            break;
        case SET_ALPHA_COMPONENT_COMMAND:
            defaultPixelAlphaComponent = value & 0xff;
            break;
        case SET_PIXEL_COMMAND:
            // Writes 1 bit value to the given pixel of the positioned pixel location [line, column].
            // 0 to reset, non 0 to set it.
            addressableData.setPixelBit(currentPixelLine, currentPixelColumn, value);
            break;
        case SET_LINE_COMMAND:
            // Writes a line position in the pixel screen.
            // SPEC: value is the index of the line, starting from 0 (top of the screen).
            if ((value >= 0) && (value < getNLines())) {
                currentPixelLine = value;
            }
            break;
        case SET_COLUMN_COMMAND:
            // Writes a column position in the pixel screen.
            // Value is the index of the column, starting from 0.
            if ((value >= 0) && (value < getNColumns())) {
                currentPixelColumn = value;
            }
            break;
        case SET_BACKGROUND_IMAGE_COMMAND:
            setBackgroundImageIndex(value);
            break;
        case CLEAR_SCREEN_COMMAND:
            // Memory is cleared before the window image, so a redraw cannot bring back old pixels.
            cleanPixelMemory();
            if (getTrueSimGui() != null) {
                getSimGui().clearImage();
            }
            break;
        case PLAY_SOUND_COMMAND:
            // An invalid index sets -1, so getSoundPath returns null and playSound does nothing.
            setSoundIndex(value);
            playSound(getSoundPath());
            break;
        default:
            break;
        }
    }

    /**
     * Updates the module by letting its slave bus interface handle the current
     * bus cycle.
     */
    @Override
    public void update() throws SException {
        // let the bus interface do its update 
        busInterface.update();
    }

    /**
     * Play a clip started from a thread by Clip, after loading the file from
     * the path in fileName.
     * 
     * @param fileName path to sound file
     */
    public synchronized void playSound(String fileName) {
        // A null path, as from an invalid index, plays nothing and starts no thread.
        if (fileName == null) {
            return;
        }
        // Loading and playing run on their own thread, so the bus cycle that issued the command is
        // not held up by file access. The synchronized lock covers only starting the thread, not
        // playback.
        Thread playSoundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Clip clip = AudioSystem.getClip();
                    // Listener which closes the clip
                    // once sound has stopped
                    clip.addLineListener(new LineListener() {
                        @Override
                        public void update(LineEvent myLineEvent) {
                            if (myLineEvent.getType() == LineEvent.Type.STOP) {
                                // close the clip to release all associated resources
                                clip.close();
                            }
                        }
                    });

                    AudioInputStream inputStream = AudioSystem.getAudioInputStream(new File(fileName));
                    try {
                        clip.open(inputStream);
                        clip.start();
                    } finally {
                        // The clip has loaded the audio data by the time open returns, so the stream
                        // can be closed while playback continues.
                        inputStream.close();
                    }
                } catch (Exception e) {
                    // Failures are only printed, and the simulation carries on without the sound.
                    System.err.println("Play sound error: " + e.getMessage() + " for " + fileName);
                }
            }
        });
        // Thread drivers created in SEE must be daemon (no user control).
        playSoundThread.setDaemon(true);
        playSoundThread.start();
    }
}
