/*
 * An IMessager that passes each message to the Swing event thread through invokeLater, so callers
 * on other threads never touch the components directly. Output goes to the text area if one was
 * given, otherwise to the list model, otherwise to standard error, prefixed "LOG: " or "ERROR: ".
 */
package application;

import core.IMessager;

import javax.swing.DefaultListModel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ThreadSafeMessager implements IMessager {
	DefaultListModel fMsgListModel = null;

	JTextArea fText = null;

	public ThreadSafeMessager(DefaultListModel fMsgListModel) {
		this.fMsgListModel = fMsgListModel;
	}

	public ThreadSafeMessager(JTextArea fText) {
		this.fText = fText;
	}

	private void dbgGenericMsg(final String msg) {
		class SendMsg implements Runnable {
			public void run() {
				if (fText != null) {
					fText.append(msg + "\n");
				} else if (fMsgListModel != null) {
					fMsgListModel.addElement(msg);
				} else
					System.err.println(msg);
			}
		}
		SendMsg sendMsg = new SendMsg();
		SwingUtilities.invokeLater(sendMsg);
	}

	@Override
	public void dbgMsg(String msg) {
		dbgGenericMsg("LOG: " + msg);
	}

	@Override
	public void dbgErrorMsg(String msg) {
		dbgGenericMsg("ERROR: " + msg);
	}

}
