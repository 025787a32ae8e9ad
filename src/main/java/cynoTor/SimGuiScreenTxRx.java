/*
 * Shows the characters received by a serial screen module in a read-only, scrolling, line-wrapping
 * text area. Each updateMsg event carries one character and runs on the Swing event thread, where
 * it writes the character at a running offset. Keys typed into the area are passed to the module's
 * sendChar and are not echoed, so the text holds only what the events deliver.
 */
package cynoTor;

import core.RunningEvent;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import modules.ModuleMUARTScreen;

public class SimGuiScreenTxRx extends SimGuiModule {

	//number of columns and lines of text
	final int NCOL = 80;
	final int NLINE = 22;

	/**
	 * Character index of the next write; it only moves forward, one step per successful write,
	 * until reset sets it back to zero.
	 */
	private int writeOffset = 0;

	/**
	 * Set to -1 when the JTextArea package reports specification version 1.3, and added to the
	 * last line's end offset.
	 */
	private int correction = 0;

	
	// constructor
	public SimGuiScreenTxRx(ModuleMUARTScreen module) {
		super(module);
		Package pack = JTextArea.class.getPackage();
		if ("1.3".equals(pack.getSpecificationVersion()))
			correction = -1;
	}

	
	@Override
	public ModuleMUARTScreen getBaseModule() {
		return (ModuleMUARTScreen) super.getBaseModule();
	}
	
	
	@Override
	public void updateGui() {
		super.updateGui();
	}
	
	
	@Override
	public void reset() {
		super.reset();
		writeOffset = 0;
		texto.setText("");
	}
	

	class updateMsg extends RunningEvent {
		int data = -1;
		public updateMsg (int data) {
			this.data = data;
		}
		@Override
		public void execute() { 
			// Posts the event to the Swing event thread, so the text area is touched only from
			// there.
			SwingUtilities.invokeLater(this);
		}
		@Override
		protected void perform() {
			//if char is read
			if (data == -1)
				return;
			try {
				//my sequence
				int lines = texto.getLineCount();
				int end = (lines == 0) ? 0 : texto.getLineEndOffset(lines-1) + correction;
				// Zero pad appends, positive pad fills the gap with spaces first, and negative pad
				// overwrites at writeOffset. For example, end 4 with writeOffset 4 appends the
				// character at offset 4.
				int pad = writeOffset - end;
				if (pad == 0)
					texto.insert(String.valueOf((char) data), writeOffset);
				else if (pad > 0) {
					char [] filling = new char[pad+1];
					Arrays.fill(filling,' ');
					filling[pad] = (char) data;
					texto.insert(new String(filling), end);
				} else
					texto.replaceRange(String.valueOf((char) data), writeOffset, writeOffset + 1);
			} catch (Exception e) {
				// A failed write shows the exception in a dialog and leaves writeOffset unchanged.
				JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
				return;
			}
			writeOffset++;
		}
	}

	public RunningEvent getUpdateMsg(int data) {
		return new updateMsg(data);
	}

	
	@Override
	protected void initComponents() {
		super.initComponents();
		jScrollPane1 = new JScrollPane();
		texto = new JTextArea();
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});
		jScrollPane1.setPreferredSize(new Dimension(560, 370));
		texto.setLineWrap(true);
		texto.setEditable(false);
		texto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				textoKeyTyped(evt);
			}
		});
		jScrollPane1.setViewportView(texto);
		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);
	}

	
	private void textoKeyTyped(KeyEvent evt) {
		// The typed character goes to the module as outgoing data rather than into the text area.
		getBaseModule().sendChar(evt.getKeyChar());
	}

	
	private void exitForm(WindowEvent evt) {
		setVisible(false);
	}

	
	// Variables declaration
	private JScrollPane jScrollPane1;
	private JTextArea texto;
	// End of variables declaration

}
