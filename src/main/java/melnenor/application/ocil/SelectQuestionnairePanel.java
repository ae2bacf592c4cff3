/*
 * A Swing panel that lists earlier surveys from the "surveys" section of PersonalSettings in a
 * sortable, single-selection table, and shows the selected entry's save file and assessor beneath
 * it. The constructor builds everything through jbInit. Row clicks and the right-click "Remove
 * Selected" item both read the table's selected row into the shared `selected` field, which
 * removeSelectedSurvey then acts on. Changes are reported to the caller component as property
 * changes named "childSelected", "childSelectionChanged" or "childRemoved".
 */
package melnenor.application.ocil;

import com.melnenor.utilities.PersonalSettings;
import com.melnenor.xml.XmlAssistant;
import com.melnenor.xml.XmlTableColumn;
import com.melnenor.xml.XmlTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Element;

public class SelectQuestionnairePanel extends JPanel {

	private final JPanel panelResume = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane();
	private final XmlTableModel xtm = new XmlTableModel();
	private final JPanel panel = new JPanel();
	private final JLabel organizationLabel = new JLabel();
	private final JLabel labelFilePath = new JLabel();
	private final JLabel assessorLabel = new JLabel();
	private final JLabel labelAssessor = new JLabel();
	JTable table = null;
	private Component caller; // receives firePropertyChange(...) notifications
	/**
	 * The model element for the row last clicked or chosen for removal; removeSelectedSurvey acts
	 * on it, and it still refers to the removed element after a removal.
	 */
	private Element selected = null;
	private final JPopupMenu popupMenu = new JPopupMenu();
	final JMenuItem menuContextDelete = new JMenuItem();
	
	/**
	 * Any error from jbInit is printed and swallowed, so construction always completes, possibly
	 * with a partly built panel.
	 */
	public SelectQuestionnairePanel(Component parentContainer) {
		this.caller = parentContainer;
		try {
			jbInit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public Element getSelectedSurvey() {
		return this.selected;
	}
	
	/**
	 * Returns false when nothing is selected, when there is no surveys section, or when any step
	 * throws; true only after the model, the XML, the saved settings and the caller have all been
	 * updated.
	 */
	public boolean removeSelectedSurvey() {
		
		// do nothing if nothing selected
		if (this.selected == null) 
			return false;
		
		// get up to date copy of surveys section
		Element surveys = PersonalSettings.getSection("surveys");
		if (surveys == null)
			return false;
		
		// The steps run in order, so if save throws, the entry is already gone from the table
		// model and from the XML in memory, yet false is returned.
		try {
			// remove it from the table
			this.xtm.removeItem(this.selected);
			
			// remove the item from the xml
			surveys.removeContent(this.selected);
			
			// save your changes
			PersonalSettings.save();
			
			// tell the ui about it
			this.xtm.fireTableDataChanged();
			
			// Old and new values differ (0 and 1) so the change is actually delivered; equal
			// values would be dropped by the property change machinery.
			if (this.caller != null) {
				this.caller.firePropertyChange("childRemoved", 0L, 1L);
			}
			return true;
			
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Builds the four columns, then fills the model from the settings, then lays out the
	 * components. Column errors are swallowed silently, and errors in the later parts reach the
	 * constructor's handler.
	 */
	private void jbInit() throws Exception {
		try {
			// add columns from xml
			XmlTableColumn xtc = new XmlTableColumn("Profile", "%questions/answered,questions/total", XmlTableColumn.DATA_TYPE_NUMERIC, false);
			this.xtm.addColumn(xtc);
			xtc = new XmlTableColumn("Profile", "id", XmlTableColumn.DATA_TYPE_STRING, false);
			this.xtm.addColumn(xtc);
			xtc = new XmlTableColumn("Profile", "questions/total", XmlTableColumn.DATA_TYPE_NUMERIC, false);
			this.xtm.addColumn(xtc);
			xtc = new XmlTableColumn("Profile", "actions/last_edit", XmlTableColumn.DATA_TYPE_NUMERIC, false);
			this.xtm.addColumn(xtc);
			// The shown date is text; it sorts by the time saveStatistics stores beside it.
			this.xtm.setColumnSortValue(3, "actions/last_edit_time");

			// setup the table and format it
			this.table = new JTable(this.xtm);
			// Single selection lets getSelectedRow name the one row that clicks and the delete
			// menu act on.
			this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.table.addMouseListener(new TableMouseListener(this));

			// set renderers, headers and widths of the columns
			SurveyTableCellRenderer renderer = new SurveyTableCellRenderer();
			TableColumnModel	tcm = this.table.getColumnModel();
			TableColumn tc = tcm.getColumn(0);
			tc.setCellRenderer(renderer);
			tc.setHeaderValue("Completion");
			tc.setMinWidth(55);
			tc.setMaxWidth(65);
			tc = tcm.getColumn(1);
			tc.setCellRenderer(renderer);
			tc.setHeaderValue("Profile Name");
			tc = tcm.getColumn(2);
			tc.setCellRenderer(renderer);
			tc.setMaxWidth(65);
			tc.setMinWidth(55);
			tc.setHeaderValue("Questions");
			tc = tcm.getColumn(3);
			tc.setCellRenderer(renderer);
			tc.setHeaderValue("Last Edited");
			tc.setMinWidth(200);
			tc.setMaxWidth(220);

			// get the table header so we can add an event listener for mouse events
			JTableHeader th = this.table.getTableHeader();
			// Header clicks are routed to sortHeader, which sorts the model by the clicked column.
			th.addMouseListener(new SurveyTableHeaderAdapter(this));

			// setup a popup menu for right clicks
			this.addPopup(this.table, this.popupMenu);
			this.popupMenu.add(this.menuContextDelete);
			this.menuContextDelete.addActionListener(new MenuContextDeleteActionListener());
			this.menuContextDelete.setText("Remove Selected");

		} catch (Exception e) {}
		
		// populate the questionnaire table with entries from the personal settings
		Element surveys = PersonalSettings.getSection("surveys");
		// An entry is listed only if it is non-null, has a save_file attribute and that file
		// exists; skipped entries stay in the settings XML and are simply not shown.
		if (surveys != null) {
			List children = surveys.getChildren();
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				Element survey = (Element) iterator.next();
				if (survey == null) continue; 
				String fname = survey.getAttributeValue("save_file");
				if (fname == null) continue;
				try {
					File file = new File(fname);
					if (file.exists() == false) continue;
					this.xtm.add(survey);
				} catch (Exception e) {}
			}
		}			

		
		// panelResume fills this panel; inside it, the scrolled table takes row 0 and grows, and
		// the info panel with "Local File:" and "Assessor:" takes row 1 and grows only
		// horizontally.
		GridBagLayout layout = new GridBagLayout();
		layout.rowHeights = new int[1];
		layout.columnWidths = new int[2];
		this.setLayout(layout);
		GridBagConstraints resumeConstraints = new GridBagConstraints();
		resumeConstraints.insets = new Insets(2, 2, 2, 2);
		resumeConstraints.fill = GridBagConstraints.BOTH;
		resumeConstraints.weighty = 1.0;
		resumeConstraints.weightx = 1.0;
		resumeConstraints.gridy = 0;
		resumeConstraints.gridx = 0;
		this.add(this.panelResume, resumeConstraints);
		this.panelResume.setBorder(new TitledBorder(null, " Resume Previous ", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));
		GridBagLayout resumeLayout = new GridBagLayout();
		resumeLayout.rowHeights = new int[2];
		this.panelResume.setLayout(resumeLayout);
		GridBagConstraints scrollConstraints = new GridBagConstraints();
		scrollConstraints.fill = GridBagConstraints.BOTH;
		scrollConstraints.weighty = 1.0;
		scrollConstraints.weightx = 1.0;
		this.panelResume.add(this.scrollPane, scrollConstraints);
		this.scrollPane.setBackground(Color.WHITE);
		this.scrollPane.setViewportView(this.table);
		this.table.setBackground(Color.WHITE);
		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.weightx = 1.0;
		panelConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints.gridy = 1;
		panelConstraints.gridx = 0;
		this.panelResume.add(this.panel, panelConstraints);
		this.panel.setLayout(new GridBagLayout());
		GridBagConstraints orgLabelConstraints = new GridBagConstraints();
		orgLabelConstraints.insets = new Insets(2, 12, 0, 2);
		this.panel.add(this.organizationLabel, orgLabelConstraints);
		this.organizationLabel.setText("Local File:");
		GridBagConstraints filePathConstraints = new GridBagConstraints();
		filePathConstraints.insets = new Insets(2, 2, 0, 2);
		filePathConstraints.fill = GridBagConstraints.HORIZONTAL;
		filePathConstraints.anchor = GridBagConstraints.WEST;
		filePathConstraints.weightx = 1.0;
		filePathConstraints.gridy = 0;
		filePathConstraints.gridx = 1;
		this.panel.add(this.labelFilePath, filePathConstraints);
		this.labelFilePath.setForeground(Color.BLUE);
		this.labelFilePath.setText(" -- ");
		GridBagConstraints assessorLabelConstraints = new GridBagConstraints();
		assessorLabelConstraints.insets = new Insets(0, 2, 2, 2);
		assessorLabelConstraints.anchor = GridBagConstraints.EAST;
		assessorLabelConstraints.gridy = 1;
		assessorLabelConstraints.gridx = 0;
		this.panel.add(this.assessorLabel, assessorLabelConstraints);
		this.assessorLabel.setText("Assessor:");
		GridBagConstraints assessorConstraints = new GridBagConstraints();
		assessorConstraints.insets = new Insets(0, 2, 2, 2);
		assessorConstraints.gridwidth = 3;
		assessorConstraints.fill = GridBagConstraints.HORIZONTAL;
		assessorConstraints.anchor = GridBagConstraints.WEST;
		assessorConstraints.weightx = 1.0;
		assessorConstraints.gridy = 1;
		assessorConstraints.gridx = 1;
		this.panel.add(this.labelAssessor, assessorConstraints);
		this.labelAssessor.setForeground(Color.BLUE);
		this.labelAssessor.setText(" -- ");

		
	}

	// method for handling sort on this table
	private static class SurveyTableHeaderAdapter extends MouseAdapter {
		final SelectQuestionnairePanel owner;
		private SurveyTableHeaderAdapter(SelectQuestionnairePanel panel) {
			this.owner = panel;
		}
		public void mouseClicked(MouseEvent event) {
			this.owner.sortHeader(event);
		}
	}
	/**
	 * Only single left-button clicks sort. The x position is mapped to a view column and then to a
	 * model column, so sorting follows the right data after the user drags columns into a new
	 * order.
	 */
	protected void sortHeader(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) return;
		TableColumnModel columnModel = this.table.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = this.table.convertColumnIndexToModel(viewColumn);
		// A click past the last column gives -1 from getColumnIndexAtX, and
		// convertColumnIndexToModel passes a negative index through, so such clicks do nothing.
		if (e.getClickCount() == 1 && column != -1) {
			this.xtm.sort(column);
		}
	}
	
	// method to listen for mouseclicks
	private static class TableMouseListener extends MouseAdapter {
		final SelectQuestionnairePanel owner;
		private TableMouseListener(SelectQuestionnairePanel panel) {
			this.owner = panel;
		}
		public void mouseClicked(MouseEvent event) {
			this.owner.table_mouseClicked(event);
		}
	}
	private class MenuContextDeleteActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			SelectQuestionnairePanel.this.menuContextDelete_actionPerformed(event);
		}
	}
	
	/**
	 * Reads the selection after the click, updates the two info labels and the menu item's enabled
	 * state, then tells the caller. A double click (or more) fires "childSelected" and a single
	 * click fires "childSelectionChanged", even when no row is selected.
	 */
	protected void table_mouseClicked(MouseEvent e) {
		
		// reset attributes of selected item
		int index = this.table.getSelectedRow();
		this.selected = this.xtm.getItem(index);

		// update display
		if (this.selected != null) {
			
			// set the local path string
			String file_name = XmlAssistant.getFirstMatch(selected, "save_file", false);
			// Each label falls back to " -- " when the path has no match in the selected element.
			if (file_name != null) {
				this.labelFilePath.setText(file_name);
			} else {
				this.labelFilePath.setText(" -- ");
			}

			// set the assessor
			String assessor = XmlAssistant.getFirstMatch(this.selected, "user/@value", false);
			if (assessor != null) {
				this.labelAssessor.setText(assessor);
			} else {
				this.labelAssessor.setText(" -- ");
			}
			
			// enable the context menu
			this.menuContextDelete.setEnabled(true);
			
		} else {
			
			// disable the context menu item
			this.menuContextDelete.setEnabled(false);
			
		}
		
		// did they double click a row?
		if (e.getClickCount() > 1) {
			if (this.caller != null)
				this.caller.firePropertyChange("childSelected", 0L, 1L);
		} else {
			if (this.caller != null)
				this.caller.firePropertyChange("childSelectionChanged", 0L, 1L);			
		}

	}
	
	// method to add a mouseListener to our table
	private void addPopup(Component component, final JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}
			// The delete item is enabled only while a row is selected, so choosing it with an
			// empty selection cannot happen from this menu.
			private void showMenu(MouseEvent e) {
				// enable a menu item IFF it makes sense
				int index = table.getSelectedRow();
				if (index < 0) {
					menuContextDelete.setEnabled(false);
				} else {
					menuContextDelete.setEnabled(true);
				}
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}
	// method corresponding to menu item being selected
	protected void menuContextDelete_actionPerformed(ActionEvent event) {
		
		// get selected row
		int index = this.table.getSelectedRow();
		this.selected = this.xtm.getItem(index);
		if (this.selected == null) return;
		
		// be sure they want to delete it
		int answer = JOptionPane.showConfirmDialog(this, "Do you really want to remove the selected item from the survey history list?", "Confirm Action", JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) 
			return;
		
		this.removeSelectedSurvey();
		return;
		
	}

}
