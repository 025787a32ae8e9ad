/*
 * Lays out the micro-machine's diagram. setSensors places a value point on the wires of each
 * block, the name of the microword being run at a fixed spot, and finally a box for each block.
 * Each point goes through show, which gives it its text and a fixed box, and then through place,
 * which comes from the superclass. The pipeline subclass places its own points and boxes first and
 * then calls this setSensors.
 */
package guis.MicroPepe;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import modules.MicroPepe.IValue;
import modules.MicroPepe.PepeMicroCode;
import modules.ModuleMicroPEPE;

/**
 * The blocks of the micro-machine with a value point on each of their wires (hover for the
 * value) and the name of the microword being run.
 */
public class MicroPepeNormalSchematic extends MicroPepeSchematic {

    public MicroPepeNormalSchematic(ModuleMicroPEPE pepe, String iconName) {
        super(pepe, iconName);
    }

    /**
     * Draws a block: its name at the top of a box.
     */
    protected void block(String name, int x, int y, int w, int h) {
        JLabel b = new JLabel(name, SwingConstants.CENTER);
        // Top alignment keeps the block's name at the box's upper edge, clear of the value points
        // placed inside the box.
        b.setVerticalAlignment(SwingConstants.TOP);
        b.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        b.setBounds(x, y, w, h);
        place(b);
    }

    /**
     * A value point with its name written beside it.
     */
    protected void sensor(int x, int y, String name, IValue value) {
        // The SensorPoint is given the coordinates, the name and the wire it reads; show then sets
        // its text and size.
        show(new SensorPoint(x, y, name, value), name);
    }

    /**
     * Places a value point with its name beside the dot; hovering either shows the value.
     */
    protected void show(JLabel point, String name) {
        point.setText(name);
        // Keeps x, lifts y by 4 and gives the label a 130 by 16 box, which leaves room for names
        // as long as I_MEM_ESPERA after the dot.
        point.setBounds(point.getX(), point.getY() - 4, 130, 16);
        place(point);
    }

    public void setSensors() {
        ModuleMicroPEPE p = pepe;
        sensor(60, 70, "PC", p.mpBusca.getPC());
        sensor(60, 100, "RI", p.mpBusca.getRI());
        sensor(60, 130, "PC_RI", p.mpBusca.getPC_RI());
        sensor(60, 160, "I_OK_M", p.mpBusca.getI_OK_M());
        sensor(60, 290, "I_ACESSO", p.mpCC.getI_ACESSO());
        sensor(60, 320, "I_OK", p.mpCC.getI_OK());
        sensor(60, 350, "I_SAIDA", p.mpCC.getI_SAIDA());
        sensor(60, 450, "MEM_ENTR", p.mpMI.getMEM_ENTR());
        sensor(60, 480, "I_MEM_ESPERA", p.mpMI.getI_MEM_ESPERA());
        sensor(60, 510, "D_MEM_ESPERA", p.mpMI.getD_MEM_ESPERA());

        // Shows the name the microcode gives to the current MPC value, that is, the microword
        // being run.
        place(new LabelPoint(410, 75, p.getMicrocode(), p.mpCtl.getMPCVal()));
        sensor(320, 110, "MPC", p.mpCtl.getMPCVal());
        // The whole microword from the control unit is shown as one vector point rather than as
        // separate fields.
        show(new SensorVector(320, 140, p.mpCtl), "microword");
        sensor(320, 170, "MAP", p.mpCtl.getMAP());

        sensor(320, 290, "BARR_A", p.mpRB.getBARR_A());
        sensor(320, 320, "BARR_B", p.mpRB.getBARR_B());
        // SAIDA_RE here and ENTR_RE on the ALU are flag values, so they use the flag form of the
        // vector point.
        show(new SensorVectorFlags(320, 350, p.mpRB.getSAIDA_RE()), "SAIDA_RE");
        sensor(320, 380, "IND_C", p.mpRB.getIND_C_BO());
        sensor(320, 410, "SALTO", p.mpRB.getSALTO());

        sensor(620, 290, "SAIDA_ALU", p.mpAlu.getSAIDA_ALU());
        show(new SensorVectorFlags(620, 320, p.mpAlu.getENTR_RE()), "ENTR_RE");
        // The ALU and MEM points each read one field of the current microword from the control
        // unit, chosen by its key.
        show(new SensorCtlPoint(620, 350, PepeMicroCode.ALU, p.mpCtl), "ALU");

        sensor(620, 490, "D_ACESSO", p.mpDC.getD_ACESSO());
        sensor(620, 520, "D_MEM_SAIDA", p.mpDC.getD_MEM_SAIDA());
        sensor(620, 550, "D_SAIDA", p.mpDC.getD_SAIDA());
        show(new SensorCtlPoint(620, 580, PepeMicroCode.MEM, p.mpCtl), "MEM");

        sensor(840, 290, "BARR_C", p.mpWR.getBARR_C());
        sensor(840, 320, "REM", p.mpWR.getREM());
        sensor(840, 350, "INT_OK", p.mpWR.getINT_OK());

        sensor(840, 70, "UE_EXC", p.mpExp.getUE_EXC());
        sensor(840, 100, "UE_EXC_NUM", p.mpExp.getUE_EXC_NUM());
        sensor(840, 130, "UE_EXC_B", p.mpExp.getUE_EXC_B());

        // The boxes come last. Each one surrounds the points placed above at matching coordinates;
        // for example, Fetch spans x 40 to 220 and y 40 to 190, which holds the points at x 60 and
        // y 70 to 160.
        block("Fetch", 40, 40, 180, 150);
        block("Code cache", 40, 260, 180, 120);
        block("Memory interface", 40, 420, 180, 120);
        block("Control", 300, 40, 220, 160);
        block("Register bank", 300, 260, 220, 180);
        block("ALU", 600, 260, 180, 120);
        block("Data cache", 600, 460, 180, 150);
        block("Write result", 820, 260, 160, 120);
        block("Exceptions", 820, 40, 160, 120);
    }

}
