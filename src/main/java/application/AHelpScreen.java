/*
 * Shows an HTML help page from the classpath folder html/ in a read-only editor pane inside its
 * own frame. The constructor that takes a file name looks the resource up with the system class
 * loader. If the resource is missing, it shows an error dialog and returns before any components
 * are built, so the frame stays untitled and empty. Clicked links go through an inner listener:
 * links aimed at a frame are handled by the HTML document, and all other links are reloaded into
 * the same pane later on the event thread.
 */
package application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class AHelpScreen extends JFrame {

	private static final long serialVersionUID = -8318424847867220087L;

	private JEditorPane jEditorPane;
	private JScrollPane jScrollPane1;

	public AHelpScreen() {
		initComponents();
	}

	public AHelpScreen(String helpFileName) {
		// The name is resolved from the classpath root, so a help file named ModuleAND.html is
		// looked up as html/ModuleAND.html.
		URL url = ClassLoader.getSystemResource(Globals.HTML_HEAD + helpFileName);

		if (url == null) {
			JOptionPane.showMessageDialog(null, "Help file for " + helpFileName + " could not be found", "Error",
					JOptionPane.INFORMATION_MESSAGE);

			return;
		} else {
			initComponents();
			try {
				setTitle("Help file for " + helpFileName);
				jEditorPane.addHyperlinkListener(new HyperactiveAdapter());
				// setPage can throw if the page cannot be read; the catch shows a second message
				// while the frame keeps its title and an empty pane.
				jEditorPane.setPage(url);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Help file for " + helpFileName + " could not be shown", "Error",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	class HyperactiveAdapter implements HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only clicks act here; hover events (ENTERED and EXITED) are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				JEditorPane pane = (JEditorPane) e.getSource();
				// Links that target a frame of a frameset arrive as this subtype and are handed to
				// the document, so only that frame is replaced.
				if (e instanceof HTMLFrameHyperlinkEvent) {
					HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
					HTMLDocument doc = (HTMLDocument) pane.getDocument();
					doc.processHTMLFrameHyperlinkEvent(evt);
				} else {

					loadPage(e.getURL().toString());
				}
			}
		}
	}

	private void loadPage(final String url) {

		// Deferring the load lets the listener return before the pane swaps its document; any
		// failure is reported with the exception text.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				try {
					jEditorPane.setPage(url);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Error loading page! " + e.toString(), "Error",
							JOptionPane.INFORMATION_MESSAGE);
				}

			}

		});

	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	protected void initComponents() {
		jScrollPane1 = new JScrollPane();
		jEditorPane = new JEditorPane();
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
			
		});

		// Only vertical scrolling is offered, and the 750x580 preferred size below sets the window
		// size that pack() computes.
		jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jEditorPane.setEditable(false);
		jEditorPane.setPreferredSize(new Dimension(750, 580));
		jScrollPane1.setViewportView(jEditorPane);

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);

		pack();
	}

	/** Closes the help window */
	private void exitForm(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

}
