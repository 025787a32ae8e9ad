/*
 * Extends the normal diagram with the two pipeline registers, ROP and RSA. It shows their fields
 * as value points, their control words as vectors, and the name of the microword each register
 * holds. Its own points and boxes are placed first, and super.setSensors then adds the normal
 * diagram.
 */
package guis.MicroPepe;

import modules.ModuleMicroPEPE;

/**
 * The normal schematic plus the pipeline registers between the stages, with the microword each
 * stage runs.
 */
public class MicroPepePipelineSchematic extends MicroPepeNormalSchematic {

    public MicroPepePipelineSchematic(ModuleMicroPEPE pepe, String iconName) {
        super(pepe, iconName);
    }

    public void setSensors() {
        ModuleMicroPEPE p = pepe;
        sensor(250, 230, "rmi_ri", p.rmi_ri);
        sensor(250, 250, "rmi_add", p.rmi_add);
        sensor(320, 520, "rop_barr_a", p.rop_barr_a);
        sensor(320, 540, "rop_barr_b", p.rop_barr_b);
        sensor(320, 560, "rop_c_re", p.rop_c_re);
        sensor(320, 580, "rop_ind_c", p.rop_ind_c);
        sensor(320, 600, "rop_add", p.rop_add);
        show(new SensorVector(320, 620, p.rop_control), "rop_control");
        // The name comes from ROP's own micro-address, rop_mpc, so it is the microword this stage
        // runs and not the control unit's current one; RSA's label below works the same way with
        // rsa_mpc.
        place(new LabelPoint(410, 660, p.getMicrocode(), p.rop_mpc));
        sensor(840, 460, "rsa_saida_alu", p.rsa_saida_alu);
        sensor(840, 480, "rsa_flags", p.rsa_flags);
        sensor(840, 500, "rsa_ind_c", p.rsa_ind_c);
        sensor(840, 520, "rsa_add", p.rsa_add);
        show(new SensorVector(840, 540, p.rsa_control), "rsa_control");
        place(new LabelPoint(900, 585, p.getMicrocode(), p.rsa_mpc));
        block("ROP", 300, 495, 220, 140);
        block("RSA", 820, 435, 160, 125);
        // Called last, so that these points and boxes are placed before those of the normal
        // diagram.
        super.setSensors();
    }
}
