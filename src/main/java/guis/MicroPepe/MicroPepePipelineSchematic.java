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
        sensor(540, 470, "rop_barr_a", p.rop_barr_a);
        sensor(540, 490, "rop_barr_b", p.rop_barr_b);
        sensor(540, 510, "rop_c_re", p.rop_c_re);
        sensor(540, 530, "rop_ind_c", p.rop_ind_c);
        sensor(540, 550, "rop_add", p.rop_add);
        show(new SensorVector(540, 570, p.rop_control), "rop_control");
        place(new LabelPoint(590, 620, p.getMicrocode(), p.rop_mpc));
        sensor(820, 420, "rsa_saida_alu", p.rsa_saida_alu);
        sensor(820, 440, "rsa_flags", p.rsa_flags);
        sensor(820, 460, "rsa_ind_c", p.rsa_ind_c);
        sensor(820, 480, "rsa_add", p.rsa_add);
        show(new SensorVector(820, 500, p.rsa_control), "rsa_control");
        place(new LabelPoint(870, 540, p.getMicrocode(), p.rsa_mpc));
        block("ROP", 530, 455, 60, 130);
        block("RSA", 810, 405, 150, 110);
        super.setSensors();
    }
}
