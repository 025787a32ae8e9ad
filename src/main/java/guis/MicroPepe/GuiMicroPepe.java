package guis.MicroPepe;

import application.ISimulatorOrchestrator;

import core.ModuleWithToolBar;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.MicroPepe.PepeMicroCode;
import modules.ModuleMicroPEPE;

import cynoTor.SimGuiModuleToolBar;
import cynoTor.SimGuiPEPE16;

/**
 * GUI that implements a simulated execution window.
 * Implements the set of components required to control the execution
 * of a simulator and also to display the state of a PEPE16 machine
 * in various tab panes
 */

public class GuiMicroPepe extends SimGuiPEPE16 {
    /**
     * Set up in initToolBar. setMicrocodeButtonsEnable uses all six without a null check, so
     * initToolBar must run before any status change reaches it.
     */
    protected SimGuiModuleToolBar.ToolBarButton loadCodeButton, saveCodeButton, resetCodeButton;
    protected SimGuiModuleToolBar.ToolBarButton loadMapButton, saveMapButton, resetMapButton;


    /**
     * Stays null until addMicrocodePanel runs. reset and updateGui treat a non-null value as the
     * sign that pMicroPanel has been filled.
     */
    protected PepeMicroCode mcode=null;

    protected PepeRoms pPepeRoms =null;
    protected MicroPepeSchematic pNormalSchema=null;
    /**
     * Fixed at 10 slots. If PepeMicroCode.getNFamilies() exceeds 10, addMicrocodePanel throws
     * ArrayIndexOutOfBoundsException.
     */
    protected MicroCodePanel pMicroPanel[] = new MicroCodePanel[10];

    protected MicroPepeNormalSchematic normalPane;
    protected MicroPepePipelineSchematic pipedPane;
    protected GuiMicroPepeCache codeCachePane;
    /**
     * Bit 0 of this copy of mpRB.getAux(2) says whether the Code Cache tab is present. It is
     * compared with the live value to detect a change.
     */
    protected int codeCacheState=-1;
    /**
     * The last pipe type applied to the schematic tabs. addMicrocodePanel sets it to 0, matching
     * the Normal Schematic it installs.
     */
    protected int oldPippedState=-1;

    /**
     * Creates the GUI for the given MicroPepe module.
     */
    public GuiMicroPepe(ModuleMicroPEPE mod) {
        super(mod);
    }

    public ModuleMicroPEPE getBaseModule() {
        return (ModuleMicroPEPE)super.getBaseModule();
    }

    /** Interface implementation reset
     *  Called by the simulator (or directly) to reset the visual state of the simulated machine
     */
    public void reset() {
        super.reset();
        resetUserInterface();
        // The family panels exist only once addMicrocodePanel has set mcode.
        if (mcode!=null) {
            for(int i=0;i<PepeMicroCode.getNFamilies();i++)
                pMicroPanel[i].reset();
        }

        if (pPepeRoms !=null) pPepeRoms.reset();
        // updateGui rebuilds the tabs, so the panels reset above are replaced straight away.
        updateGui();
    }

    /** Interface implementation update
    *  Called by the simulator when a change has been made for the test
    * panel to be updated
    */
    public void updateGui() {
        fBreakpoints=simulator.getBreakPointListModel();
        // This runs on every update and rebuilds the microcode, mapping ROM and schematic tabs.
        // The panes refreshed below are therefore the new ones.
        addMicrocodePanel();
        wakeUserInterface();
        if (mcode!=null) {
           for(int i=0;i<PepeMicroCode.getNFamilies();i++)
               pMicroPanel[i].updateSimGui();
        }

        if (pPepeRoms !=null) pPepeRoms.updateSimGui();

        // The tabs are swapped only when the pipe type differs from the last one applied. A value
        // of 1 shows the pipeline schematic, and any other value shows the normal one.
        if (pipedPane!=null && normalPane!=null) {
            if (oldPippedState != getBaseModule().mpRB.pipeType()) {
                if (getBaseModule().mpRB.pipeType()==1) {
                    removePane("Normal Schematic");
                    addPane("Pipeline Schematic", pipedPane);
                }
                else {
                    addPane("Normal Schematic", normalPane);
                    removePane("Pipeline Schematic");
                }
            }
            oldPippedState=getBaseModule().mpRB.pipeType();
        }
		// add or remove the Code Cache pane if state have changed
        if (codeCacheState!=getBaseModule().mpRB.getAux(2)) {
            // Remove the tab only if the previous state had it shown.
            if ((codeCacheState&1)!=0) removePane("Code Cache");

            // Record the new state before testing bit 0, so the next call compares against it.
            codeCacheState=getBaseModule().mpRB.getAux(2);
            if ((codeCacheState&1)!=0) {
                codeCachePane = new GuiMicroPepeCache(getBaseModule().mpCC);
                addPane("Code Cache",codeCachePane);
            }
        }
        else {
            // codeCachePane stays null until bit 0 has been set at least once.
            if (codeCachePane!=null)
                codeCachePane.updateSimGui();
        }
        if (normalPane!=null) normalPane.updateSimGui();
        if (pipedPane!=null) pipedPane.updateSimGui();
        // The base class updates after all tabs have been swapped and refreshed.
        super.updateGui();
    }

    /** Interface implementation setParent
     *  Called when starting a simulation to link this panel to the simulator and
     *  and perform the basic initialization of displayed elements
     */
    public void setParent(ISimulatorOrchestrator simul) {
        super.setParent(simul);
        simulator.registerSimGui(this);
        fBreakpoints=simulator.getBreakPointListModel();
        // The breakpoint model is fetched before building the tabs, as in updateGui.
        addMicrocodePanel();
    }

    /** Creates the toolbar
     */
    protected void initToolBar() {
        super.initToolBar();
        loadCodeButton = new SimGuiModuleToolBar.ToolBarButton("loadcode", "loadcode.png", "loadcodeDisabled.png", "Load MicroCode");
        saveCodeButton = new SimGuiModuleToolBar.ToolBarButton("savecode", "savecode.png", "savecodeDisabled.png", "Save MicroCode");
        resetCodeButton = new SimGuiModuleToolBar.ToolBarButton("resetcode", "resetcode.png", "resetcodeDisabled.png", "Reset MicroCode");
        loadMapButton = new SimGuiModuleToolBar.ToolBarButton("loadmap", "loadmap.png", "loadmapDisabled.png", "Load Mapping ROM");
        saveMapButton = new SimGuiModuleToolBar.ToolBarButton("savemap", "savemap.png", "savemapDisabled.png", "Save Mapping ROM");
        resetMapButton = new SimGuiModuleToolBar.ToolBarButton("resetmap", "resetmap.png", "resetmapDisabled.png", "Reset Mapping ROM");


        // The separators split the microcode buttons from the mapping ROM buttons.
        moduleToolBar.addSeparator();
        moduleToolBar.add(loadCodeButton);
        moduleToolBar.add(saveCodeButton);
        moduleToolBar.add(resetCodeButton);

        moduleToolBar.addSeparator();
        moduleToolBar.add(loadMapButton);
        moduleToolBar.add(saveMapButton);
        moduleToolBar.add(resetMapButton);

        // the toolbar buttons currently perform no action
        loadCodeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        saveCodeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        resetCodeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        loadMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        saveMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        resetMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });
    }

    /**
     * Called to set the enabled state for all the toolbar components
     * linked to microCode (except for breakPoint setting in microcode window)
     */
    protected void setMicrocodeButtonsEnable(boolean enable) {
        // All six buttons share one enabled flag.
        loadCodeButton.setEnabled(enable);
        saveCodeButton.setEnabled(enable);
        resetCodeButton.setEnabled(enable);
        loadMapButton.setEnabled(enable);
        saveMapButton.setEnabled(enable);
        resetMapButton.setEnabled(enable);
    }

   /**
     * Changes status of toolbar buttons depending on new
     * state of the simulation
     */
    public void moduleHasChangedStatus(ModuleWithToolBar.ModuleStatus newStatus) {
        super.moduleHasChangedStatus(newStatus);
        // Every listed status disables the buttons, so none is ever enabled here. A status not
        // listed leaves them as they were.
        switch (newStatus) {
            case NOT_READY:
                setMicrocodeButtonsEnable(false);
                break;
            case READY:
                setMicrocodeButtonsEnable(false);
                break;
            case RUNNING:
                setMicrocodeButtonsEnable(false);
                break;
            case PAUSED:
                setMicrocodeButtonsEnable(false);
                break;
            case SUSPENDED:
                setMicrocodeButtonsEnable(false);
                break;
        }
    }

    /**
     * Simulation control actions, not handled by this GUI
     */
    protected void bStartActionPerformed(java.awt.event.ActionEvent evt) {
    }

    protected void bPauseActionPerformed(java.awt.event.ActionEvent evt) {
    }

    protected void bStepActionPerformed(java.awt.event.ActionEvent evt) {
    }

    protected void bTerminateActionPerformed(java.awt.event.ActionEvent evt) {
    }

    protected void initComponents() {
       super.initComponents();
    }
    /**
     * Creates the tabbed panes and all the other programatically added elements
     * and (re)places them in the window
     */
    private void addMicrocodePanel() {

        mcode = getBaseModule().getMicrocode();

        // A new tabbed pane is built on each call. When it becomes visible, the window is sized to
        // the selected family.
        JTabbedPane pMicroTabbedPanel = new JTabbedPane();
       pMicroTabbedPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                pMicroTabbedPanelComponentShown(evt);
            }
        });

        // Tab index i is also the family number given to the panel.
        for (int i=0;i< PepeMicroCode.getNFamilies();i++) {
            pMicroPanel[i] = new MicroCodePanel(this,mcode,getBaseModule(),i);
            pMicroTabbedPanel.addTab(PepeMicroCode.getFamilyName(i),pMicroPanel[i]);

            pMicroPanel[i].addComponentListener(new java.awt.event.ComponentAdapter() {
                public void componentShown(java.awt.event.ComponentEvent evt) {
                    pMicroPanelComponentShown(evt);
                }
            });
        }

        // Each pane is removed by name before being added again, because this method runs on every
        // updateGui.
        removePane("Microcode"); addPane("Microcode",pMicroTabbedPanel);
        pPepeRoms = new PepeRoms(getBaseModule());

        removePane("Mapping ROM"); addPane("Mapping ROM",pPepeRoms);

        removePane("Normal Schematic");
        normalPane=new MicroPepeNormalSchematic(getBaseModule(),"schematic-normal.gif");
        addPane("Normal Schematic",normalPane);

        removePane("Pipeline Schematic");
        // The pipeline pane is built but not added. updateGui adds it when the pipe type is 1,
        // since oldPippedState starts at 0 here.
        pipedPane=new MicroPepePipelineSchematic(getBaseModule(),"schematic-pipeline.gif");
        oldPippedState=0;

        // Bit 0 decides whether the Code Cache tab is shown.
        codeCacheState=getBaseModule().mpRB.getAux(2);
        // rebuilt like the tabs above, so the tabs keep their order and a cache turned off loses its tab
        removePane("Code Cache");
		//Decide if Cache tag is to be shown or not
        if ((codeCacheState&1)!=0) {
            codeCachePane=new GuiMicroPepeCache(getBaseModule().mpCC);
            addPane("Code Cache",codeCachePane);
        }

        // Repack after the tabs change.
        this.pack();

    }

    /**
     * The window size is set per tab pane when it is shown
     */
    protected void setUserWindowSize() {

    }
     protected void pMicroPanelComponentShown(java.awt.event.ComponentEvent evt) {
         // Showing a family tab resizes the window to that panel's computed width and fixed
         // height.
         setTabbedSize(((MicroCodePanel)evt.getComponent()).getWindowPreferedSizeX(),
                 ((MicroCodePanel)evt.getComponent()).getWindowPreferedSizeY());
        this.pack();
    }

    protected void pMicroTabbedPanelComponentShown(java.awt.event.ComponentEvent evt) {
        // The cast holds because addMicrocodePanel adds only MicroCodePanel tabs. With zero
        // families nothing is selected and p is null.
        MicroCodePanel p=(MicroCodePanel)((JTabbedPane)evt.getComponent()).getSelectedComponent();
        setTabbedSize(p.getWindowPreferedSizeX(), p.getWindowPreferedSizeY());
        this.pack();
    }

    public void setVisible(boolean b) {
	super.setVisible(b);
	// Runs after showing, so it can override the packed size. Here it does nothing.
	setUserWindowSize();

    }

    /**
     * Microcode file loading routine....Actually non used
     * @param evt The ActionEvent fired by the GUI control
     */
    private void loadMicroCode(java.awt.event.ActionEvent evt) {                                        
       JFileChooser chooser = new JFileChooser();
       FileNameExtensionFilter filter = new FileNameExtensionFilter(
        "Microcode files", "mic");
       chooser.setFileFilter(filter);
       int returnVal = chooser.showOpenDialog(this);
       // A cancelled dialog returns with no change.
       if(returnVal != JFileChooser.APPROVE_OPTION) {
         return;
       }
       try {
           getBaseModule().setMicroFileName(chooser.getSelectedFile().getPath());
           getBaseModule().loadMicro();

           // The GUI is rebuilt only after a successful load. Any exception is shown in a dialog
           // instead.
           updateGui();
       }
       catch (Exception e) {
           JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
       }
    }

    /**
     * Microcode file saving routine...Actually non used
     * @param evt The ActionEvent fired by the GUI control
     */
    private void saveMicroCode(java.awt.event.ActionEvent evt) {
      JFileChooser chooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter(
        "Microcode files", "mic");
        chooser.setFileFilter(filter);

        int returnVal = chooser.showSaveDialog(this);
       if(returnVal != JFileChooser.APPROVE_OPTION) {
         return;
       }
      try {
          String filename = chooser.getSelectedFile().getPath();
          // The extension is added when missing: "prog" becomes "prog.mic". endsWith is
          // case-sensitive, so "prog.MIC" becomes "prog.MIC.mic".
          if (!filename.endsWith(".mic") ) filename=filename+".mic";
          getBaseModule().setMicroFileName(filename);
          getBaseModule().saveMicro();
      }
      catch (Exception e) {
          JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
      }
    }

    /**
     * Microcode invalidation routine...Actually non used
     * @param evt The ActionEvent fired by the GUI control
     */
    private void resetMicroCode(java.awt.event.ActionEvent evt) {
        // resetMicroCode - Invalidate the final microcode file to force the loading
        // of the default one
        try {
            getBaseModule().setMicroFileName(null);
            getBaseModule().loadMicro();
            updateGui();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Mapping file loading routine....Actually non used
     * @param evt The ActionEvent fired by the GUI control
     */
    private void loadMap(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Mapping rom files", "map");
        chooser.setFileFilter(filter);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            getBaseModule().setMappingFileName(chooser.getSelectedFile().getPath());
            getBaseModule().loadMap();
            updateGui();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Mapping file saving routine....Actually non used
     * @param evt The ActionEvent fired by the GUI control
     */
    private void saveMap(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Mapping rom files", "map");
        chooser.setFileFilter(filter);
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            String filename = chooser.getSelectedFile().getPath();
            // Same rule: "rom" becomes "rom.map".
            if (!filename.endsWith(".map")) filename = filename + ".map";
            getBaseModule().setMappingFileName(filename);
            getBaseModule().saveMap();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Mapping invalidation routine...Actually non used
     * @param evt The ActionEvent fired by the GUI control
     */
    private void resetMap(java.awt.event.ActionEvent evt) {
        // Invalidate the mapping rom file to force the loading
        // of the default one
        try {
            getBaseModule().setMappingFileName(null);
            getBaseModule().loadMap();
            updateGui();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
        }
    }
}
