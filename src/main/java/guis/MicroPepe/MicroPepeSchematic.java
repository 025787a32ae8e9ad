package guis.MicroPepe;

import application.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import modules.MicroPepe.IValue;
import modules.MicroPepe.IValues;
import modules.MicroPepe.PepeMicroCode;
import modules.ModuleMicroPEPE;

import cynoTor.SimGuiModule;

//! Panel que representa el esquemático de un microPEPE.

/**
 * This class implements a schematic panel drawn from an image, with sensor
 * points placed over it.
 */
public class MicroPepeSchematic extends JPanel implements IWake, Globals {

  //! PEPE del micro.
  ModuleMicroPEPE pepe;
  
  //! Avisos a despertar en el refresco.
  Vector<IWake> wakes;
  
  /**
   * initComponents must run first, because it creates the label, the layered pane and the scroll
   * pane that the following lines size to the image.
   */
  public MicroPepeSchematic(ModuleMicroPEPE pepe, String iconName) {
    initComponents();
    this.pepe = pepe;
    // The image is loaded from the classpath under images/, and its size sets the size of every
    // layer below.
    ImageIcon iconImage = new ImageIcon(ClassLoader.getSystemResource("images/"+iconName));
    jLabel1.setIcon(iconImage);
    jLabel1.setBounds(0, 0, iconImage.getIconWidth(), iconImage.getIconHeight());
    // JLayeredPane has no layout manager, so it shows only what its explicit bounds cover; sizing
    // it to the image keeps the whole schematic visible.
    pane.setBounds(0, 0, iconImage.getIconWidth(), iconImage.getIconHeight());
    jScrollPane1.setBounds(0, 0, iconImage.getIconWidth(), iconImage.getIconHeight());
    setBounds(0, 0, iconImage.getIconWidth(), iconImage.getIconHeight());
    
    this.setSize(new Dimension(iconImage.getIconWidth(), iconImage.getIconHeight()));
    // pSchemaComponentShown copies this preferred size to the enclosing tab pane.
    this.setPreferredSize(new Dimension(iconImage.getIconWidth(), iconImage.getIconHeight()));
    this.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
          pSchemaComponentShown(evt);
      }
    });
    // wakes must exist before setSensors runs, since a LabelPoint adds itself to wakes in its
    // constructor.
    wakes = new Vector<IWake>();
    setSensors();
  }
  
  /**
   * Forwards the refresh to every registered IWake, in the order they were added.
   */
  public void updateSimGui() {
    Iterator<IWake> iter = wakes.iterator();
    while(iter.hasNext())
      iter.next().updateSimGui();
  }
  
    /**
     * Resizes the enclosing tab pane to this panel and repacks the owning
     * simulation window.
     *
     * @param evt The component event.
     */
    protected void pSchemaComponentShown(ComponentEvent evt) {
        // The listener is registered only on this panel, so the event source is always a
        // MicroPepeSchematic.
        MicroPepeSchematic panel=(MicroPepeSchematic)(evt.getComponent());
        Container x=getParent();

        // With no parent yet there is nothing to resize or repack. Otherwise the parent is
        // expected to be a JTabbedPane.
        if ((x!=null)&&(panel!=null)) {
            ((JTabbedPane)getParent()).setPreferredSize(panel.getPreferredSize());
            // the new size reaches pack only once the layout is marked out of date
            getParent().invalidate();
        }
        else
            return;

        // Walks up the ancestors to the owning SimGuiModule window so it can be packed to the new
        // size.
        while (!(x instanceof SimGuiModule)) {
            x=x.getParent();
        }
        ((SimGuiModule)x).pack();
    }
    
  /**
   * Places a component over the schematic image.
   * @param c The component to place.
   */
  public void place(Component c) {
      // PALETTE_LAYER lies above DEFAULT_LAYER, where the image label sits, so placed components
      // draw over the schematic.
      pane.add(c, JLayeredPane.PALETTE_LAYER);
  }

  /**
   * Empty hook for placing sensors. It is called at the end of the constructor, after wakes
   * exists.
   */
  public void setSensors() {
  }

  //! Diferentes tipos de sensores.
  public class SensorPoint extends JLabel {
    //! Donde se almacena el valor del micro para mostrar.
    IValue value;
    //! Nombre del punto de sensor.
    String name;

    /**
     * @param x
     * @param y
     * @param name
     * @param value
     */
    SensorPoint(int x, int y, String name, IValue value) {
      this.value = value;
      this.name = name;
      ImageIcon iconImage = new ImageIcon(ClassLoader.getSystemResource("images/smalldot.png"));
      setIcon(iconImage);
      // Centres the dot on (x,y). With an 8x8 icon at (100,50), the bounds start at (96,46).
      setBounds(x-iconImage.getIconWidth()/2, y-iconImage.getIconHeight()/2, iconImage.getIconWidth(), iconImage.getIconHeight());
      // A non-null tool tip registers the label with Swing's tool tip manager, so
      // getToolTipText(MouseEvent) is asked on each hover.
      setToolTipText(name);
    }

    /**
     * {@see javax.swing.JComponent#getToolTipText(MouseEvent)}
     */
    public String getToolTipText(MouseEvent e) {
      // The value is read again on every hover and shown in hex, then decimal. For example, 26
      // gives "1ah(26)".
      return "<html><b>"+name+"=</b>"+Integer.toHexString(value.get())+"h(" + value.get() + ")" + "</html>";
    }
  }

  public class SensorVector extends JLabel {
    //! Donde se almacena el valor del micro para mostrar.
    IValues values;

    SensorVector(int x, int y, IValues values) {
      this.values = values;
      ImageIcon iconImage = new ImageIcon(ClassLoader.getSystemResource("images/smalldot.png"));
      setIcon(iconImage);
      setBounds(x-iconImage.getIconWidth()/2, y-iconImage.getIconHeight()/2, iconImage.getIconWidth(), iconImage.getIconHeight());
      // The empty text only turns tool tips on; the real text comes from
      // getToolTipText(MouseEvent).
      setToolTipText("");
    }

    public String getToolTipText(MouseEvent e) {
      String result = "<html>";
      // The key packs the family above the field's low 4 bits. Family 2, field 3 gives (2<<4)|3 =
      // 0x23 = 35.
      for(int i=0; i<PepeMicroCode.getNFamilies(); i++)
        for(int j=0; j<PepeMicroCode.getNFields(i); j++)
          result += "<b>" + PepeMicroCode.getFieldName(j, i) + "=</b>" + PepeMicroCode.value2string(values.get((i<<4)|j), j, i) + "<br>";
      return result + "</html>";
    }
  }

  public class SensorVectorFlags extends JLabel {
    //! Donde se almacena el valor del micro para mostrar.
    IValue value;

    SensorVectorFlags(int x, int y, IValue value) {
      this.value = value;
      ImageIcon iconImage = new ImageIcon(ClassLoader.getSystemResource("images/smalldot.png"));
      setIcon(iconImage);
      setBounds(x-iconImage.getIconWidth()/2, y-iconImage.getIconHeight()/2, iconImage.getIconWidth(), iconImage.getIconHeight());
      setToolTipText("");
    }

    public String getToolTipText(MouseEvent e) {
      String result = "<html>";
      // Bit 0 is fZ, 1 is fN, 2 is fC, 3 is fV and 4 is fO. For example, flags 0x05 shows fZ=1 and
      // fC=1.
      int flags = value.get();
      result += "<b>fZ=</b>" + ((flags&1)>0 ? 1 : 0) + "<br>";
      result += "<b>fN=</b>" + ((flags&2)>0 ? 1 : 0) + "<br>";
      result += "<b>fC=</b>" + ((flags&4)>0 ? 1 : 0) + "<br>";
      result += "<b>fV=</b>" + ((flags&8)>0 ? 1 : 0) + "<br>";
      result += "<b>fO=</b>" + ((flags&0x10)>0 ? 1 : 0) + "<br>";
      return result + "</html>";
    }
  }

  public class SensorCtlPoint extends JLabel {
    //! Donde se almacena el valor del micro para mostrar.
    IValues values;
    //! Número del campo del que se muestra el valor.
    int index;

    SensorCtlPoint(int x, int y, int index, IValues values) {
      this.values = values;
      this.index = index;
      ImageIcon iconImage = new ImageIcon(ClassLoader.getSystemResource("images/smalldot.png"));
      setIcon(iconImage);
      setBounds(x-iconImage.getIconWidth()/2, y-iconImage.getIconHeight()/2, iconImage.getIconWidth(), iconImage.getIconHeight());
      setToolTipText("");
    }

    public String getToolTipText(MouseEvent e) {
      return "<html><b>"+PepeMicroCode.getFieldName(index) + "=</b>" + PepeMicroCode.value2string(values.get(index), index) + "</html>";
    }
  }

  public class LabelPoint extends JLabel implements IWake {
    //! Donde se almacena el valor del micro para mostrar.
    IValue value;
    PepeMicroCode mpCtl;

    LabelPoint(int x, int y, PepeMicroCode mpCtl, IValue value) {
        // The width is fixed from a sample string, so the box does not change size as the shown
        // name changes.
        FontMetrics fm = this.getFontMetrics(this.getFont());
        int hgt = fm.getHeight();
        int width = fm.stringWidth("m_SUM1XX");
        this.value = value;
        this.mpCtl = mpCtl;
        setBounds(x-width/2, y-hgt/2, width, hgt);
        BevelBorder b = new BevelBorder(BevelBorder.RAISED);
        setBorder(b);
        setForeground(Color.RED);
        // This registers the label for the schematic's refresh. It needs the outer wakes to be
        // already created.
        wakes.add(this);
    }

    public void updateSimGui() {
      // The text and the tool tip are both derived from the current value on every refresh.
      setText(mpCtl.getNamefor(value.get()));
      setToolTipText(mpCtl.getRTLfor(value.get()));
    }
  }

    /**
     * Builds the scroll pane, the layered pane and the image label.
     */
    protected void initComponents() {//GEN-BEGIN:initComponents
  jScrollPane1 = new JScrollPane();
  pane       = new JLayeredPane();
  jLabel1    = new JLabel();
  
  //======== this ========
  setLayout(new BorderLayout());
  
  //---- jLabel1 ----
  jLabel1.setText("jLabel1");
  jLabel1.addMouseListener(new MouseAdapter() {
    public void mouseClicked(MouseEvent e) {
      jLabel1MouseClicked(e);
    }
  });
  // These are placeholder bounds; the constructor replaces them with the image size.
  jLabel1.setBounds(0, 0, -1, -1);
  pane.add(jLabel1, JLayeredPane.DEFAULT_LAYER);
  
  //======== jScrollPane1 ========
  {
    jScrollPane1.setViewportView(pane);
  }
  add(jScrollPane1, BorderLayout.CENTER);
    }//GEN-END:initComponents

    /**
     * Shows the clicked coordinates as the image tool tip.
     *
     * @param evt The mouse event.
     */
    private void jLabel1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jLabel1MouseClicked
        // The image label sits at (0,0) in the layered pane, so the clicked point matches the
        // coordinates used to place sensors.
        jLabel1.setToolTipText("Clicked at X="+evt.getX()+" Y="+evt.getY());
    }//GEN-LAST:event_jLabel1MouseClicked


    // Variables declaration - do not modify//GEN-BEGIN:variables

    private JLabel jLabel1;

    private JScrollPane jScrollPane1;

    protected JLayeredPane pane;
    // End of variables declaration//GEN-END:variables

}
