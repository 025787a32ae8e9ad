/*
 * Contract for the object that drives a simulation: it exposes the config, the messager and the
 * breakpoint list, the run, step, pause and reset controls, and a way for simulation GUIs to
 * register.
 */
package application;

import core.IMessager;

import javax.swing.DefaultListModel;

import cynoTor.SimGuiModule;

public interface ISimulatorOrchestrator {
	public AppConfig getConfig();

	public IMessager getMessager();

	public DefaultListModel getBreakPointListModel();

	public void run();

	public void step();

	public void runEvents();

	public void pause();

	public void stop();

	public void join();

	public void registerSimGui(SimGuiModule gui);

	public void reset();
	
	void runSimulation();
}
