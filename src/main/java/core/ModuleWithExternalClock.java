/*
 * Extends ModuleWithToolBar with a persisted flag saying whether the clock is external, and makes
 * the configuration GUI a ConfGuiModuleWithExternalClock that can edit it.
 */
package core;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModuleWithExternalClock;

import java.io.IOException;

public abstract class ModuleWithExternalClock extends ModuleWithToolBar {

	private static final String FIELD_CLOCK_EXTERNAL = "clockIsExternal";
	
	protected boolean clockIsExternal;

	public ModuleWithExternalClock(String name, int nBits, boolean autoStart, int period, boolean clockIsExternal) {
		super(name, nBits, autoStart, period);
		this.clockIsExternal = clockIsExternal;
	}

	/**
	 * Load a ModuleWithExternalClock from an input stream
	 * 
	 * @param jParser
	 * @throws IOException
	 * @throws SJsonParserException
	 */
	public ModuleWithExternalClock(SJsonParser jParser) throws IOException, SJsonParserException {
		// The flag is read after all superclass fields, in the same order savePersistentData
		// writes them.
		super(jParser);
		clockIsExternal = jParser.readBooleanField(FIELD_CLOCK_EXTERNAL);
	}

	/**
	 * Save the ModuleWithExternalClock persistent data
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeBooleanField(FIELD_CLOCK_EXTERNAL, clockIsExternal);
	}

	@Override
	protected ConfGuiModuleWithExternalClock getNewConfigGui() {
		return new ConfGuiModuleWithExternalClock(this);
	}

	/**
	 * The cast holds because Module.getConfigGui builds its cached GUI through the getNewConfigGui
	 * override above on the first call.
	 */
	@Override
	public ConfGuiModuleWithExternalClock getConfigGui() {
		return (ConfGuiModuleWithExternalClock) super.getConfigGui();
	}
	
	public boolean isClockExternal() {
		return clockIsExternal;
	}
		
	public void setClockExternal(boolean external) {
		this.clockIsExternal = external;
	}

}
