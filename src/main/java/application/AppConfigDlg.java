/*
 * A dialog for editing the four directory paths held in an AppConfig. initComponents fills one
 * text field per path from the config. Each Browse button opens a chooser limited to directories,
 * starting at the field's current text, and writes the chosen absolute path back only when the
 * user approves. OK copies all four fields into the config under the same keys they were read from
 * and then closes; Cancel and the window's close button close without writing. The first
 * constructor works on a fresh AppConfig of defaults, so its edits reach no caller.
 */
package application;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AppConfigDlg extends JDialog {

	private static final long serialVersionUID = 8931526209142024139L;

	/**
	 * The object read while the form is built and written on OK; with the second constructor this
	 * is the caller's object, so the caller sees the edits once the dialog closes.
	 */
	private AppConfig cAppConfig = null;

	public AppConfigDlg(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		cAppConfig = new AppConfig();
		initComponents();
	}

	public AppConfigDlg(java.awt.Frame parent, AppConfig cAppConfig) {
		// Always modal, so the caller's setVisible(true) blocks until the dialog is closed.
		super(parent, true);
		this.cAppConfig = cAppConfig;
		initComponents();
	}

	/** Closes the dialog */
	private void closesDialog() {
		// Hiding and then disposing releases the window; Cancel, OK and the window's close button
		// all end here.
		setVisible(false);
		dispose();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	protected void initComponents() {
		jPanel4 = new JPanel();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		tfRootPath = new JTextField();
		bBrowseRP = new JButton();
		jPanel2 = new JPanel();
		jLabel2 = new JLabel();
		tfModulesPath = new JTextField();
		bBrowseMP = new JButton();
		jPanel3 = new JPanel();
		jLabel3 = new JLabel();
		tfCompoundModules = new JTextField();
		bBrowseCMP = new JButton();
		jPanel6 = new JPanel();
		jPanel7 = new JPanel();
		jLabel4 = new JLabel();
		tfGUIsPath = new JTextField();
		bBrowseGUI = new JButton();
		jPanel5 = new JPanel();
		bOK = new JButton();
		bCancel = new JButton();

		setTitle("Simulator Configuration");
		// The close button goes through closeDialog, which saves nothing, the same as Cancel.
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}

		});

		// jPanel4 stacks the root, modules and compound rows in NORTH, CENTER and SOUTH; the
		// content pane then holds jPanel4 at the top, the GUIs row in the middle and the buttons
		// at the bottom.
		jPanel4.setLayout(new BorderLayout());

		jPanel1.setLayout(new BorderLayout());

		jLabel1.setText("Root Path");
		jPanel1.add(jLabel1, BorderLayout.WEST);

		// A key missing from the config gives null, and setText(null) leaves the field empty.
		tfRootPath.setText(cAppConfig.get("AppConfig", "RootPath"));
		jPanel1.add(tfRootPath, BorderLayout.CENTER);

		bBrowseRP.setText("Browse");
		bBrowseRP.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				bBrowseRPActionPerformed(evt);
			}

		});

		jPanel1.add(bBrowseRP, BorderLayout.EAST);

		jPanel4.add(jPanel1, BorderLayout.NORTH);

		jPanel2.setLayout(new BorderLayout());

		jLabel2.setText("Modules Path");
		jPanel2.add(jLabel2, BorderLayout.WEST);

		tfModulesPath.setText(cAppConfig.get("AppConfig", "ModulesPath"));
		jPanel2.add(tfModulesPath, BorderLayout.CENTER);

		bBrowseMP.setText("Browse");
		bBrowseMP.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				bBrowseMPActionPerformed(evt);
			}

		});

		jPanel2.add(bBrowseMP, BorderLayout.EAST);

		jPanel4.add(jPanel2, BorderLayout.CENTER);

		jPanel3.setLayout(new BorderLayout());

		jLabel3.setText("Comp. Mod. Path");
		jPanel3.add(jLabel3, BorderLayout.WEST);

		tfCompoundModules.setText(cAppConfig.get("AppConfig", "CompoundModulesPath"));
		jPanel3.add(tfCompoundModules, BorderLayout.CENTER);

		bBrowseCMP.setText("Browse");
		bBrowseCMP.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				bBrowseCMPActionPerformed(evt);
			}

		});

		jPanel3.add(bBrowseCMP, BorderLayout.EAST);

		jPanel4.add(jPanel3, BorderLayout.SOUTH);

		getContentPane().add(jPanel4, BorderLayout.NORTH);

		jPanel6.setLayout(new BorderLayout());

		jPanel7.setLayout(new BorderLayout());

		jLabel4.setText("GUis Path");
		jPanel7.add(jLabel4, BorderLayout.WEST);

		tfGUIsPath.setText(cAppConfig.get("AppConfig", "GUIsPath"));
		jPanel7.add(tfGUIsPath, BorderLayout.CENTER);

		bBrowseGUI.setText("Browse");
		bBrowseGUI.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				bBrowseGUIActionPerformed(evt);
			}

		});

		jPanel7.add(bBrowseGUI, BorderLayout.EAST);

		jPanel6.add(jPanel7, BorderLayout.CENTER);

		getContentPane().add(jPanel6, BorderLayout.CENTER);

		bOK.setText("OK");
		bOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				bOKActionPerformed(evt);
			}

		});

		jPanel5.add(bOK);

		bCancel.setText("Cancel");
		bCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				bCancelActionPerformed(evt);
			}

		});

		jPanel5.add(bCancel);

		getContentPane().add(jPanel5, BorderLayout.SOUTH);

		// pack sizes the dialog to the preferred sizes of its rows.
		pack();
	}

	private void bBrowseGUIActionPerformed(ActionEvent evt) {
		// The chooser starts at whatever text is typed in the field; if the user cancels or closes
		// the chooser, the field keeps its text.
		JFileChooser chooser = new JFileChooser(tfGUIsPath.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showDialog(this, "Choose Directory");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			tfGUIsPath.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private void bCancelActionPerformed(ActionEvent evt) {
		closesDialog();
	}

	private void bOKActionPerformed(ActionEvent evt) {
		// Each field is stored exactly as typed, empty text included, with no check that the
		// directory exists.
		cAppConfig.set("AppConfig", "RootPath", tfRootPath.getText());
		cAppConfig.set("AppConfig", "ModulesPath", tfModulesPath.getText());
		cAppConfig.set("AppConfig", "CompoundModulesPath", tfCompoundModules.getText());
		cAppConfig.set("AppConfig", "GUIsPath", tfGUIsPath.getText());
		closesDialog();
	}

	private void bBrowseCMPActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser(tfCompoundModules.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showDialog(this, "Choose Directory");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			tfCompoundModules.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private void bBrowseMPActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser(tfModulesPath.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showDialog(this, "Choose Directory");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			tfModulesPath.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private void bBrowseRPActionPerformed(ActionEvent evt) {

		JFileChooser chooser = new JFileChooser(tfRootPath.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showDialog(this, "Choose Directory");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			tfRootPath.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		// Ignores the event and takes the same path as Cancel.
		closesDialog();
	}

	/**
	 * Component fields are assigned only in initComponents, so they are null until that method
	 * runs.
	 */
	private JButton bCancel;
	private JButton bOK;

	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;

	private JButton bBrowseRP;
	private JTextField tfRootPath;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JButton bBrowseMP;
	private JTextField tfModulesPath;
	private JPanel jPanel3;
	private JButton bBrowseCMP;
	private JTextField tfCompoundModules;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JButton bBrowseGUI;
	private JTextField tfGUIsPath;

}
