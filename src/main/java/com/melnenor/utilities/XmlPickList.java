/*
 * A modal dialog lists XML elements in a one-column table and returns the one the user clicks. The
 * constructor stores the XPath that reads each row's text, defaulting to "@value". It then builds
 * the column and layout, and fills the model with the given items. Clicking a row stores that
 * row's element and hides the dialog, while Cancel clears it. Callers show the dialog, which
 * blocks because it is modal, then read getSelectedItem.
 */
package com.melnenor.utilities;

import com.melnenor.xml.XmlTableColumn;
import com.melnenor.xml.XmlTableModel;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.jdom.Element;

public class XmlPickList extends JDialog {

	/**
	 * Stays null until a row is clicked, and Cancel resets it to null.
	 */
	private Element selected = null;
	private String XPath = null;
	
	private final JPanel panel = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane();
	private final JButton buttonCancel = new JButton();

	private final XmlTableModel xtm = new XmlTableModel();
	private final JTable table = new JTable(xtm);

	public XmlPickList(Frame parent, ArrayList items, String xpath) {
		super(parent, "Click To Select", true);
		try {
			if (xpath != null) {
				XPath = xpath; 
			} else {
				XPath = "@value";
			}
			// XPath must be set before this call, since jbInit builds the table column from it.
			jbInit();
			xtm.populate(items);	
		}
		catch(Throwable e) {
			// Any failure is only printed, so the dialog still opens, perhaps with no rows or
			// columns.
			e.printStackTrace();
		}
	}
	
	public Element getSelectedItem() {
		return selected;
	}
	
	private void jbInit() throws Exception {	
		try {
			XmlTableColumn xtc = new XmlTableColumn("Item", XPath, XmlTableColumn.DATA_TYPE_STRING, false);
			xtm.addColumn(xtc);
	        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	        table.addMouseListener(new TableMouseListener(this));
		} catch (Exception e) { }

		
		getContentPane().add(panel);
		panel.setLayout(new GridBagLayout());

		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.weightx = 1.0;
		// Row 0 holds the scroll pane, which takes all extra space in both directions.
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		panel.add(scrollPane, gridBagConstraints);

		scrollPane.setViewportView(table);
        table.addMouseListener(new TableMouseListener(this));
		
		
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		buttonConstraints.weightx = 1.0;
		// The Cancel button sits in row 1 and stretches only horizontally.
		buttonConstraints.gridy = 1;
		buttonConstraints.gridx = 0;
		panel.add(buttonCancel, buttonConstraints);

		buttonCancel.addActionListener(new ButtonCancelActionListener());
		buttonCancel.setText("Cancel");



	}


	private class ButtonCancelActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent event) {
			buttonCancel_actionPerformed(event);
		}
	}

	private static class TableMouseListener extends MouseAdapter {
		final XmlPickList owner;
		private TableMouseListener(XmlPickList list) {
			owner = list;
		}
		public void mouseClicked(MouseEvent event) {
			owner.table_mouseClicked(event);
		}
	}

	

	protected void buttonCancel_actionPerformed(ActionEvent event) {			
		selected = null;
		setVisible(false);
	}
	

	protected void table_mouseClicked(MouseEvent event) {
		// getSelectedRow returns -1 when no row is selected, so the stored element then depends on
		// how XmlTableModel handles that index.
		selected = xtm.getItem(table.getSelectedRow());
		setVisible(false);
	}




}
