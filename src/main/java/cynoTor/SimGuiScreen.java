/*
 * Shows a text screen module in a read-only, scrolling, line-wrapping text area, with a cursor
 * space of 80 columns by 22 lines. Text reaches the area only through updateMsg events, which run
 * on the Swing event thread. A control message moves the write cursor, and any other message puts
 * one character at it. Keys typed into the area are not shown; they become the module's last read
 * character.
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

import modules.ModuleTextScreen;

public class SimGuiScreen extends SimGuiModule {

	//number of columns and lines of text
	final int NCOL = 80;
	final int NLINE = 22;

	/**
	 * Character index in the text area where the next character goes; advanced by one after each
	 * successful write and zeroed on reset.
	 */
	private int writeOffset = 0;

	/**
	 * Added to the last line's end offset in perform; set to -1 when the JTextArea package reports
	 * specification version 1.3.
	 */
	private int correction = 0;

	
	// constructor
	public SimGuiScreen(ModuleTextScreen module) {
		super(module);
		Package pack = JTextArea.class.getPackage();
		if ("1.3".equals(pack.getSpecificationVersion()))
			correction = -1;
	}

	
	@Override
	public ModuleTextScreen getBaseModule() {
		return (ModuleTextScreen) super.getBaseModule();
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
		boolean controlo = false;
		int data = -1;
		public updateMsg (boolean controlo, int data) {
			this.controlo = controlo;
			this.data = data;
		}
		@Override
		public void execute() { 
			// Queues this event on the Swing event thread instead of changing the text area from
			// the caller's thread.
			SwingUtilities.invokeLater(this);
		}
		@Override
		protected void perform() {
			//if char is read
			if (data == -1)
				return;
			//if pos is written
			if (controlo) {
				int col = data & 255;
				if (col >= NCOL)
					return;
				int line = data >> 8;
				if (line >= NLINE)
					return;
				writeOffset = line * NCOL + col;
			} else {
				try {
					//my sequence
					int lines = texto.getLineCount();
					int end = (lines == 0) ? 0 : texto.getLineEndOffset(lines-1) + correction;
					// pad picks the case: zero appends at the end, positive fills the gap with
					// spaces before the character, and negative overwrites the character at
					// writeOffset. Example: text of length 10 and writeOffset 13 give pad 3, so
					// three spaces and the character go in at offset 10.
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
					// On failure the exception is shown in a dialog and writeOffset does not
					// advance.
					JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
					return;
				}
				writeOffset++;
			}
		}
	}

	public RunningEvent getUpdateMsg(boolean controlo, int data) {
		return new updateMsg(controlo,data);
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
		// The area is not editable, so the typed key is not displayed; it only becomes the
		// module's last read character.
		getBaseModule().setLastReadChar(evt.getKeyChar());
	}

	
	private void exitForm(WindowEvent evt) {
		setVisible(false);
	}

	
	// Variables declaration
	private JScrollPane jScrollPane1;
	private JTextArea texto;
	// End of variables declaration
}
