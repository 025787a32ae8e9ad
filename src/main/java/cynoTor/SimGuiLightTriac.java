/*
 * Shows a controlled light as a disabled AWT button whose background colour stands for a level
 * from 0 to 9. getUpdateMsg wraps a level in an event. When executed, the event queues itself on
 * the Swing event thread, where perform picks the colour from the intensidade table.
 */
package cynoTor;

import core.RunningEvent;

import java.awt.Color;

import javax.swing.SwingUtilities;

import modules.ModuleVariableLight;

public class SimGuiLightTriac extends SimGuiModule {

    Color[] intensidade;
    Color cbase = Color.RED;
    /** Creates new form SimGuiLightTriac */
    public SimGuiLightTriac(ModuleVariableLight simMdl) {
        super(simMdl);
        // colour shown for each light level 0..9
        intensidade = new Color[10];
        Color ccurr=cbase;
        // The loop fills indexes 4 down to 0 with red darkened 0 to 4 times. Most entries are
        // replaced below, but index 2 keeps red darkened twice.
        for (int i=4; i>=0; ccurr=ccurr.darker(), i--)
            intensidade[i]=ccurr;
        
        intensidade[0] = Color.BLACK;
        intensidade[1] = Color.MAGENTA.darker().darker();
        intensidade[3] = Color.RED.darker().darker();
        intensidade[3] = Color.MAGENTA.darker();
        intensidade[4] = Color.RED.darker();
        // cbase is reassigned to magenta here, so the button starts out in the level-5 colour.
        intensidade[5] = cbase = Color.MAGENTA;
        intensidade[6] = Color.RED;
        intensidade[7] = Color.ORANGE;
        intensidade[8] = Color.YELLOW;
        intensidade[9] = Color.WHITE;
        
        button1.setBackground(cbase);
    }

    @Override
    public ModuleVariableLight getBaseModule() {
        return (ModuleVariableLight) super.getBaseModule();
    }        

    @Override
    public void updateGui() {
        super.updateGui();
    }

    class updateMsg extends RunningEvent {

        int data;

        public updateMsg(int data) {
            this.data = data;
        }


        @Override
        public void execute() {
            // invokeLater takes this event as a Runnable, so the colour change runs later on the
            // event dispatch thread rather than on the caller's thread.
            SwingUtilities.invokeLater(this);
        }

        @Override
        protected void perform() {
            // Levels outside 0..9, such as -1 or 10, leave the current colour unchanged instead of
            // indexing past the table.
            if (data < 0 || data > 9)
                return;
            button1.setBackground(intensidade[data]);
        }

    }

    public RunningEvent getUpdateMsg(int valor) {
        return new updateMsg(valor);
    }

    protected void initComponents() {
        super.initComponents();
        button1 = new java.awt.Button();

        setTitle("Leds");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        getAccessibleContext().setAccessibleName("Controlled Light");

        button1.setEnabled(false);
        getContentPane().add(button1, java.awt.BorderLayout.CENTER);
    }

    private void exitForm(java.awt.event.WindowEvent evt) {
        setVisible(false);
    }

    private java.awt.Button button1;

}
