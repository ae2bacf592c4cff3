/*
 * Swing panel that shows one OCIL test action's question text, its references, a response panel
 * picked for the action, a flag-level combo, free-text comments and a table of the survey's
 * attachments, and it writes edits back into the loaded benchmark. setTestAction is the entry
 * point. It empties the table and comments and hides every response panel. It then fills the
 * widgets from the action's question and TestActionResult, shows or adds the response panel, and
 * recolors fields whose required artifacts are missing. Edits are stored as they happen: comments
 * on each key release, the flag level through the combo listener, and attachments through the Add,
 * Remove and table-click handlers, which raise data-changed events through GlobalEventManager.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.ArtifactResult;
import com.melnenor.benchmarks.ArtifactResultCollection;
import com.melnenor.benchmarks.ChoiceConditionClause;
import com.melnenor.benchmarks.OcilArtifact;
import com.melnenor.benchmarks.OcilArtifactReference;
import com.melnenor.benchmarks.OcilArtifactReferenceCollection;
import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.TestActionResult;
import com.melnenor.benchmarks.TestActionResultCollection;
import com.melnenor.utilities.BooleanTableCellRenderer;
import com.melnenor.utilities.FileTools;
import com.melnenor.utilities.PersonalSettings;
import com.melnenor.utilities.PlatformManager;
import com.melnenor.utilities.XmlTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Element;

public class PanelQuestion extends PanelQuestionDetail
{
	/**
	 * Background that updateArtifactStatus gives the attachment table, its viewport and the
	 * comments box when an artifact required by the chosen response is missing.
	 */
	private static final Color colorBad = new Color(240, 120, 120);
	
	/**
	 * The action now shown. It is null until setTestAction runs and after it is called with null,
	 * and several methods return early in that case.
	 */
	protected OcilTestAction TestAction;
	/**
	 * Set on every key release in the comments box. saveComments clears it before it tries to
	 * store anything, so didStateChange reports false after any save attempt, including one that
	 * stopped early.
	 */
	private boolean commentsChanged = false;
	/**
	 * While false, comboTag_actionPerformed ignores selection events. setTestAction sets it false
	 * around its own combo calls, so loading a question neither writes the tag back nor raises a
	 * data-changed event.
	 */
	private boolean Interactive = true;

	/**
	 * Model behind the attachments table; jbInit titles column 0 "Referenced Document" and column
	 * 1 "Attached".
	 */
	private final AttachmentListTableModel tm = new AttachmentListTableModel();
	private final JPanel panelResponse = new JPanel();
	private final JTextArea textQuestion = new JTextArea();
	private final JPanel panelControls = new JPanel();
	private final JButton buttonAttach = new JButton();
	/**
	 * Shared constraints for every response panel added to panelResponse: each one sits in cell
	 * 0,0 and fills it. getCurrentDetailPanel tells them apart by isHidden.
	 */
	private GridBagConstraints responseConstraints = new GridBagConstraints();
	private final JScrollPane scrollQuestion = new JScrollPane();
	private final JScrollPane scrollComments = new JScrollPane();
	private final JTextArea textComments = new JTextArea();
	private final JScrollPane scrollPane = new JScrollPane();
	private final JTable tableAttachments = new JTable(tm);
	private final JScrollPane scrollReferences = new JScrollPane();
	private final JTextArea textReferences = new JTextArea();
	private final JButton buttonAttachmentDelete = new JButton();
	private final JPanel panelFlag = new JPanel();
	private final TagChoiceRenderer tagRenderer = new TagChoiceRenderer();
	private final JComboBox comboTag = new JComboBox();
	
	/**
	 * Builds the widgets first, then loads the action. If jbInit throws, the action is never
	 * loaded and TestAction stays null.
	 */
	public PanelQuestion(OcilTestAction testAction)
	{
		super();

		try
		{
	        jbInit();

			this.setTestAction(testAction);
		}
		catch (Exception e)
		{
		}
	}

	public PanelQuestion()
	{
		super();

		try
		{
	        jbInit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Hiding the panel marks every response panel hidden, so getCurrentDetailPanel returns null
	 * until setTestAction unhides one; showing the panel does nothing more.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		
		if (visible)
		{
			return;
		}
		
		Component [] clist = panelResponse.getComponents();
		
		if (clist == null)
		{
			return;
		}
		
		for (int i = 0; i < clist.length; i++)
		{
			if (clist[i] == null)
			{
				continue;
			}

			// The cast depends on panelResponse holding only PanelQuestionDetail children; in this
			// class children are added only in setTestAction, from ResponsePanelFactory.getPanel.
			PanelQuestionDetail dp = (PanelQuestionDetail) clist[i];
			
			dp.setHidden(true);
		}
	}
	
	/**
	 * Adds a row built with false for each benchmark artifact result of TYPE_REFERENCE, so the
	 * table lists every file reference in the survey, not only this question's. Rows are appended
	 * without clearing, so callers empty the model first, as setTestAction does before calling
	 * this.
	 */
	public void showKnownAttachments()
	{
		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(TestAction);

		if (bm == null)
		{
			return;
		}

		ArtifactResultCollection artifacts = bm.getArtifactResults();
		
		if (artifacts == null)
		{
			return;
		}
		
		Iterator i = artifacts.values().iterator();
		
		while (i.hasNext())
		{
			ArtifactResult fact = (ArtifactResult) i.next();
			
			if (fact == null)
			{
				continue;
			}
			
			// only file attachments are listed
			if (fact.getType() != OcilArtifact.TYPE_REFERENCE)
			{
				continue;
			}
			
			AttachmentListEntry entry = new AttachmentListEntry(fact, false);
			tm.addItem(entry);
		}
	}

	/**
	 * Null shows as empty text. The caret goes to 0 so long reference text is shown from its top.
	 */
	public void setReferences(String references)
	{
		if (references == null)
		{
			textReferences.setText("");
		}
		else
		{
			textReferences.setText(references);
		}
		
		textReferences.setCaretPosition(0);
	}

	/**
	 * Returns the first child of panelResponse not marked hidden, or null when every child is
	 * hidden or there are none.
	 */
	public PanelQuestionDetail getCurrentDetailPanel()
	{
		Component [] clist = panelResponse.getComponents();
		
		if (clist == null)
		{
			return null;
		}
		
		for (int i = 0; i < clist.length; i++)
		{
			if (clist[i] == null)
			{
				continue;
			}

			PanelQuestionDetail dp = (PanelQuestionDetail) clist[i];
			
			if (dp.isHidden() == false)
			{
				return dp;
			}
		}
		
		return null;
	}
	
	/**
	 * First resets all three backgrounds to white, so marks from the last call disappear. It then
	 * takes the response id of the action's response panel, finds that choice's condition clause
	 * and checks each required artifact against the attached rows and the comments. Example: for
	 * required {TEXT, ATTACHMENT} with no attached rows and comments "ok", the table turns
	 * colorBad and the comments stay white.
	 */
	public void updateArtifactStatus()
	{
		scrollPane.getViewport().setBackground(Color.white);
		tableAttachments.setBackground(Color.white);
		textComments.setBackground(Color.white);
		textComments.setLineWrap(true);
		textComments.setWrapStyleWord(true);

		if (TestAction == null)
		{
			return;
		}
		
		PanelQuestionDetail c = (PanelQuestionDetail) ResponsePanelFactory.getPanel(TestAction);

		if (c == null)
		{
			return;
		}

		String choiceId = c.getResponseId();
		
		ChoiceConditionClause cc = TestAction.getChoiceConditionClause(choiceId);
		
		if (cc == null)
		{
			return;
		}

		OcilArtifactReferenceCollection required = cc.getRequiredArtifactReferences();
		
		if ((required == null)
		||	(required.size() < 1))
		{
			return;
		}

		// Counts only rows flagged as attached, not every listed attachment.
		int attachment_count = getAttachmentCount();
		boolean have_comments = false;
		
		// Comments made only of whitespace count as absent.
		if (textComments.getText().trim().length() > 0)
		{
			have_comments = true;
		}

		// Each required artifact only marks what it still misses, so a later one never clears a
		// mark set by an earlier one.
		Iterator i = required.values().iterator();
		
		while (i.hasNext())
		{
			OcilArtifactReference artRef = (OcilArtifactReference) i.next();
			
			if (artRef == null)
			{
				continue;
			}
			
			OcilArtifact art = artRef.resolveToArtifact();
			
			if (art == null)
			{
				continue;
			}
			
			int type = art.getType();
			
			// attachment, binary and reference types need an attachment, text needs comments, and
			// TYPE_ANY accepts either
			if ((type == OcilArtifact.TYPE_ATTACHMENT)
			||	(type == OcilArtifact.TYPE_REFERENCE)
			||  (type == OcilArtifact.TYPE_BINARY))
			{
				if (attachment_count < 1)
				{
					tableAttachments.setBackground(colorBad);
					scrollPane.getViewport().setBackground(colorBad);
				}
				
				continue;
			}
			
			if (type == OcilArtifact.TYPE_TEXT)
			{
				if (have_comments == false)
				{
					textComments.setBackground(colorBad);
				}
				
				continue;
			}
			
			if (type == OcilArtifact.TYPE_ANY)
			{
				if ((attachment_count < 1)
				&&	(have_comments == false))
				{
					tableAttachments.setBackground(colorBad);
					scrollPane.getViewport().setBackground(colorBad);
					textComments.setBackground(colorBad);
				}
				
				continue;
			}				
		}
	}
	
	/**
	 * Counts rows whose attached flag is true and skips null rows; rows flagged true, false, true
	 * give 2.
	 */
	public int getAttachmentCount()
	{
		int count = 0;
		
		for (int row = 0; row < tm.getRowCount(); row++)
		{
			AttachmentListEntry entry = tm.getItem(row);
			
			if (entry == null)
			{
				continue;
			}
			
			if (entry.attached == true)
			{
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Order matters. The old question's rows, comments and panels are cleared first. Then the new
	 * text, tag, comments and row flags are loaded and the response panel is shown.
	 * updateArtifactStatus runs last because it reads the row flags and comment text set here.
	 */
	public void setTestAction(OcilTestAction testAction)
	{
		tm.clear();
		textComments.setText("");
		this.TestAction = testAction;
		buttonAttachmentDelete.setEnabled(false);
		Component [] clist = panelResponse.getComponents();
		
		if (clist != null)
		{
			for (int i = 0; i < clist.length; i++)
			{
				if (clist[i] == null)
				{
					continue;
				}
	
				PanelQuestionDetail dp = (PanelQuestionDetail) clist[i];
				dp.setHidden(true);
			}
		}

		// With no action, or an action without a question, the question text and tag are reset and
		// every response panel stays hidden.
		if (testAction == null)
		{
			textQuestion.setText("");
			comboTag.setSelectedIndex(0);
			this.paintAll(this.getGraphics());
			return;
		}

		OcilQuestion q = testAction.getQuestion();

		if (q == null)
		{
			textQuestion.setText("");
			comboTag.setSelectedIndex(0);
			this.paintAll(this.getGraphics());
			return;
		}

		textQuestion.setText(q.getText());
		textQuestion.setCaretPosition(0);
		showKnownAttachments();
		
		TestActionResult tar = TestAction.getTestActionResult();
		
		if (tar != null)
		{
			String tag = tar.getTag();
			// Mutes the combo listener while the stored tag is put back.
			Interactive = false;
			
			if (tag != null)
			{
				comboTag.setSelectedItem(tag);
			}
			else
			{
				comboTag.setSelectedIndex(0);
			}
			
			Interactive = true;
		}
		else
		{
			// With no result there is no flag, so the previous question's level is not kept.
			Interactive = false;
			comboTag.setSelectedIndex(0);
			Interactive = true;
		}
		
		if (tar != null)
		{
			ArtifactResultCollection arc = tar.getArtifacts();
			
			if (arc != null)
			{
				Iterator i = arc.values().iterator();
				
				while (i.hasNext())
				{
					ArtifactResult ar = (ArtifactResult) i.next();
					
					if (ar == null)
					{
						continue;
					}
					
					// Stored comment text goes through toHumanReadableString for display, while
					// saveComments stores it through toXmlSafeString. If several TEXT artifacts
					// exist, the last one read fills the box.
					if (ar.getType() == OcilArtifact.TYPE_TEXT)
					{
						textComments.setText(XmlTools.toHumanReadableString(ar.getText()));
					}
					
					// Every artifact id of the result is passed to the model, text artifacts
					// included.
					tm.setSelected(ar.getId());
				}
				
				// Sorts only after all flags are set, so the order reflects them.
				tm.sort(1, true);
			}
		}			

		try
		{
			// The panel for the action is compared by identity with the children collected above.
			// A match is unhidden; otherwise the panel is added at cell 0,0 and made visible.
			Component c = ResponsePanelFactory.getPanel(TestAction);
			
			if (c != null)
			{
				c.setSize(200, 140);

				boolean found = false;
				
				if (clist != null)
				{
					for (int i = 0; i < clist.length; i++)
					{
						if (clist[i] == null)
						{
							continue;
						}
			
						if (clist[i] == c)
						{
							found = true;
							PanelQuestionDetail dp = (PanelQuestionDetail) clist[i];
							dp.setHidden(false);
						}
					}
				}

				if (found == false)
				{
					panelResponse.add(c, responseConstraints);
					c.setVisible(true);
				}
			}
			
			this.paintAll(this.getGraphics());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		updateArtifactStatus();
	}

	/**
	 * Clears the response panel's state, the table, the comments and the stored response in the
	 * benchmark results, then selects "- -". Interactive stays true here, so the combo listener
	 * runs: if the action still has a result, it stores a null tag and raises a data-changed
	 * event.
	 */
	public void clearResponse()
	{
		PanelQuestionDetail c = (PanelQuestionDetail) ResponsePanelFactory.getPanel(TestAction);

		if (c != null)
		{
			c.clearState();
		}

		// This empties the whole table, the survey's other attachments included, until
		// setTestAction reloads it.
		tm.clear();
		textComments.setText("");
		
		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(TestAction);
		
		if (bm != null)
		{
			OcilResults or = bm.getResults();

			if (or != null)
			{
				or.clearResponse(TestAction);
			}
		}
		
		comboTag.setSelectedIndex(0);
	}

	/**
	 * Empties only the three text areas; the table, tag and response panels are left as they are.
	 */
	public void clear()
	{
		textReferences.setText("");
		textComments.setText("");
		textQuestion.setText("");
	}

	public boolean didStateChange()
	{
		return this.commentsChanged;
	}
	
	/**
	 * Comments are stored before the response panel saves its own state.
	 */
	public void saveState()
	{
		this.saveComments();
		
		PanelQuestionDetail c = (PanelQuestionDetail) ResponsePanelFactory.getPanel(TestAction);

		if (c != null)
		{
			c.saveState();
		}
	}
	
	/**
	 * Copies the trimmed comments into the action's result. If the result already has a TEXT
	 * artifact, the first one found gets the new text, or, when the box is blank, is dropped from
	 * the result and from the benchmark's artifact results. Otherwise a new TEXT artifact result
	 * is created and added. Example: a box of "  " with no artifact result collection returns
	 * without creating one.
	 */
	public void saveComments()
	{
		if (this.commentsChanged == false)
		{
			return;
		}
		
		commentsChanged = false;
	
		if (TestAction == null)
		{
			return;
		}
		
		String comments = textComments.getText().trim();
		
		TestActionResult tar = TestAction.getTestActionResult();

		if (tar == null)
		{
			return;
		}
		
		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(TestAction);
		
		if (bm == null)
		{
			return;
		}

		// Because keyReleased saves on every key, a read-only benchmark shows this dialog on each
		// key release.
		if (bm.isReadOnly())
		{
			JOptionPane.showMessageDialog(	this, 
											"Unable to save your changes -- this benchmark\nis marked as read only.",
											"Unable To Save Changes",
											JOptionPane.ERROR_MESSAGE);
			return;
		}

		ArtifactResultCollection bmarc = bm.getArtifactResults();

		if (bmarc == null)
		{
			if ((comments == null)
			||	(comments.length() < 1))
			{
				return;
			}

			// The benchmark's collection is created only when there is text to store.
			bmarc = bm.createArtifactResults();
		}

		if (bmarc == null)
		{
			return;
		}
		
		ArtifactResultCollection arc = tar.getArtifacts();
		
		if (arc != null)
		{			
			Iterator i = arc.values().iterator();
			
			while (i.hasNext())
			{
				ArtifactResult ar = (ArtifactResult) i.next();
				
				if (ar == null)
				{
					continue;
				}
				
				if (ar.getType() != OcilArtifact.TYPE_TEXT)
				{
					continue;
				}

				// Benchmark entry with the same id as the result's artifact; it may be missing, in
				// which case only the result's copy is updated.
				ArtifactResult bmar = bmarc.get(ar.getId());
				
				if ((comments != null)
				&&	(comments.length() >= 1))
				{
					// The result's artifact gets the trimmed text as is, and the benchmark entry
					// gets the XML-safe form.
					ar.setText(comments);				
					
					if (bmar != null)
					{
						bmar.setText(XmlTools.toXmlSafeString(comments));
					}
				}
				else
				{
					tar.removeArtifact(ar);
					bmarc.remove(ar.getId());
				}

				// Only the first TEXT artifact is handled. This path raises no event itself;
				// textComments_keyReleased raises one afterwards.
				return;
			}
		}
		
		if ((comments != null)
		&& (comments.length() >= 1))
		{
			// A new TEXT artifact result is created only when the result had none and the box
			// holds text.
			ArtifactResult arf = bmarc.createArtifactResult(OcilArtifact.TYPE_TEXT, null, null);
			
			if (arf == null)
			{
				return;
			}
			
			arf.setText(XmlTools.toXmlSafeString(comments));
			tar.addArtifact(arf);

			GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
		}
	}
	
	public Element getResults()
	{
		if (TestAction == null)
		{
			return null;
		}
		
		OcilQuestion q = TestAction.getQuestion();
		
		if (q == null)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Removes a row and, when it carries an artifact, the artifact's file, its entry in the
	 * benchmark's artifact results and, when results exist, every test action's reference to it. A
	 * row without an artifact only leaves the table.
	 */
	private void removeAttachment(AttachmentListEntry entry)
	{
		if (entry == null)
		{
			return;
		}
		
		if (entry.artifact == null)
		{
			tm.removeItem(entry);
			return;
		}
		
		String filename = entry.artifact.getReferencedValue();
		File file = null;
		
		if (filename != null)
		{
			file = new File(filename);
			
			// The reference is relative to the survey's folder.
			if ((file.isAbsolute() == false)
			&&	(CurrentSettings.surveyFile != null))
			{
				file = new File(CurrentSettings.surveyFile.getAbsoluteFile().getParentFile(), filename);
			}
		}
				
		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(TestAction);
		
		// Without a loaded benchmark only the row and the file go.
		if (bm == null)
		{
			tm.removeItem(entry);

			if (file != null)
			{
				try
				{
					file.delete();
				}
				catch (Exception e)
				{
				}
			}
			
			return;
		}

		String artifactID = entry.artifact.getId();
		
		// Without an artifact id nothing is removed, not even the row.
		if (artifactID == null)
		{
			return;
		}
		
		ArtifactResultCollection arc = bm.getArtifactResults();

		OcilResults or = bm.getResults();
		
		// Without results there are no references to clear, so the row, the artifact result entry
		// and the file are removed directly.
		if (or == null)
		{
			tm.removeItem(entry);

			if (arc != null)
			{
				arc.remove(artifactID);
			}
			
			GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);

			if (file != null)
			{
				try
				{
					file.delete();
				}
				catch (Exception e)
				{
				}
			}
			
			return;
		}
		
		TestActionResultCollection tarc = or.getTestActionResults();
		
		// Same steps when the results hold no test action result collection.
		if (tarc == null)
		{
			tm.removeItem(entry);

			if (arc != null)
			{
				arc.remove(artifactID);
			}

			GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);

			if (file != null)
			{
				try
				{
					file.delete();
				}
				catch (Exception e)
				{
				}
			}
			
			return;
		}
		
		// Number of test action results that reference this artifact; a confirmation is asked only
		// when at least one does.
		int count = tarc.getReferenceUsageCount(artifactID);
		
		if (count > 0)
		{
			int answer = JOptionPane.showConfirmDialog(
					this, 
					new StringBuffer("This attachment is referenced in ").append(count).append(" questions.\n")
						.append("Removing it will also remove it from all these questions.\n\n")
						.append("Do you really want to permanently remove this attachment from the survey?").toString(),
					"Confirm Delete",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
		
			// Only an explicit Yes removes it. Closing the dialog returns CLOSED_OPTION, which
			// keeps the attachment.
			if (answer != JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		
		// From here the removal goes ahead: the event, the row, the references in every result,
		// the artifact result entry, then the file.
		GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);

		tm.removeItem(entry);
		tarc.removeAllArtifactReferences(artifactID);

		if (arc != null)
		{
			arc.remove(artifactID);
		}
		
		if (file != null)
		{
			try
			{
				file.delete();
			}
			catch (Exception e)
			{
			}
		}
	}
	
    private void jbInit() throws Exception 
    {
		// These constraints are applied to every response panel added in setTestAction.
		responseConstraints.anchor = GridBagConstraints.NORTHWEST;
		responseConstraints.fill = GridBagConstraints.BOTH;
		responseConstraints.weighty = 1.0;
		responseConstraints.weightx = 1.0;
		responseConstraints.gridy = 0;
		responseConstraints.gridx = 0;
    	
		GridBagLayout mainLayout = new GridBagLayout();
		mainLayout.rowHeights = new int [5];
        setLayout(mainLayout);
        {
			GridBagConstraints panelResponseConstraints = new GridBagConstraints();
			panelResponseConstraints.gridwidth = 2;
			panelResponseConstraints.fill = GridBagConstraints.BOTH;
			panelResponseConstraints.weighty = 0.6;
			panelResponseConstraints.weightx = 1.0;
			panelResponseConstraints.gridx = 0;
			panelResponseConstraints.gridy = 2;
		    add(panelResponse, panelResponseConstraints);
	        panelResponse.setLayout(new GridBagLayout());
		}
        {
			GridBagConstraints panelControlsConstraints = new GridBagConstraints();
			panelControlsConstraints.anchor = GridBagConstraints.SOUTH;
			panelControlsConstraints.weighty = 0.1;
			panelControlsConstraints.fill = GridBagConstraints.BOTH;
			panelControlsConstraints.weightx = 0.0;
			panelControlsConstraints.gridy = 3;
			panelControlsConstraints.gridx = 0;
		    add(panelControls, panelControlsConstraints);
	    	panelControls.setPreferredSize(new java.awt.Dimension(400, 140));
	    	panelControls.setMinimumSize( new java.awt.Dimension(200, 120));
	        panelControls.setBorder(BorderFactory.createTitledBorder(null, " Attachments ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 102, 0)));
            GridBagLayout controlsLayout = new GridBagLayout();
            // Inside the attachments box the table fills column 0 over two rows, with Add in row 0
            // and Remove in row 1 of column 1.
            controlsLayout.rowHeights = new int [2];
            controlsLayout.columnWidths = new int [2];
			panelControls.setLayout(controlsLayout);
	    	{
		    	{
					GridBagConstraints attachConstraints = new GridBagConstraints();
					attachConstraints.anchor = GridBagConstraints.NORTH;
					attachConstraints.weighty = 1.0;
				    attachConstraints.insets = new java.awt.Insets(2, 4, 2, 4);
					attachConstraints.weightx = 0.0;
					attachConstraints.gridy = 0;
					attachConstraints.gridx = 1;
				    panelControls.add(buttonAttach, attachConstraints);
	    	        buttonAttach.setMinimumSize(new Dimension(70, 21));
	    	        buttonAttach.setFont(new Font("", Font.PLAIN, 11));
	    	        buttonAttach.setMargin(new Insets(6, 8, 6, 8));
					buttonAttach.setPreferredSize(new Dimension(44, 21));
	    	        buttonAttach.addActionListener(new ButtonAttachActionListener());
	    	        buttonAttach.setText("Add");
	    	    }
	        }
			// Built here but used only when scrollComments is added below.
			GridBagConstraints commentsConstraints = new GridBagConstraints();
			commentsConstraints.gridwidth = 2;
			commentsConstraints.fill = GridBagConstraints.BOTH;
			commentsConstraints.anchor = GridBagConstraints.SOUTH;
			commentsConstraints.weighty = 0.0;
			commentsConstraints.weightx = 0.0;
			commentsConstraints.gridy = 3;
			commentsConstraints.gridx = 1;
	        {
				GridBagConstraints referencesConstraints = new GridBagConstraints();
				referencesConstraints.gridwidth = 3;
				referencesConstraints.anchor = GridBagConstraints.SOUTH;
				referencesConstraints.fill = GridBagConstraints.BOTH;
				referencesConstraints.weighty = 0.1;
				referencesConstraints.weightx = 1.0;
				referencesConstraints.gridy = 1;
				referencesConstraints.gridx = 0;
			    add(scrollReferences, referencesConstraints);
		        scrollReferences.setPreferredSize(new java.awt.Dimension(240, 70));
		        scrollReferences.setMinimumSize(new java.awt.Dimension(240, 70));
		        scrollReferences.setBorder(BorderFactory.createTitledBorder(null, " References ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		        scrollReferences.setViewportView(textReferences);
		        textReferences.setLineWrap(true);
		        textReferences.setWrapStyleWord(true);
		        textReferences.setOpaque(false);
		        textReferences.setEditable(false);
		    }
	    	{
				add(scrollComments, commentsConstraints);
		    	scrollComments.setMinimumSize(new Dimension(140, 120));
		    	scrollComments.setPreferredSize(new Dimension(220, 120));
		    	scrollComments.setBorder(BorderFactory.createTitledBorder(null, " Comments ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 102, 0)));
		    	{
			        scrollComments.setViewportView(textComments);
				}
	    	}
			{
				GridBagConstraints tableConstraints = new GridBagConstraints();
				tableConstraints.gridheight = 2;
				tableConstraints.fill = GridBagConstraints.BOTH;
				tableConstraints.weighty = 1.0;
				tableConstraints.weightx = 1.0;
				tableConstraints.gridy = 0;
				tableConstraints.gridx = 0;
			    panelControls.add(scrollPane, tableConstraints);
				{
					scrollPane.setViewportView(tableAttachments);
					// Clicks go to tableAttachments_mouseClicked, which toggles the attached flag
					// and enables Remove.
					tableAttachments.addMouseListener(new TableAttachmentsMouseListener(this));
					tableAttachments.setShowVerticalLines(false);
					tableAttachments.setShowHorizontalLines(false);
				    tableAttachments.setRowHeight(19);
				    scrollPane.getViewport().setBackground(Color.WHITE);
				}
			}	        
	    	{
				{
					// Comments are saved on each key release, not on focus loss.
					textComments.addKeyListener(new TextCommentsKeyListener(this));
				}
	        }
    		{
				GridBagConstraints questionConstraints = new GridBagConstraints();
				questionConstraints.gridwidth = 3;
				questionConstraints.anchor = GridBagConstraints.NORTH;
				questionConstraints.weighty = 0.3;
				questionConstraints.fill = GridBagConstraints.BOTH;
				questionConstraints.weightx = 1.0;
				questionConstraints.gridy = 0;
				questionConstraints.gridx = 0;
			    add(scrollQuestion, questionConstraints);
		    	scrollQuestion.setMinimumSize(new Dimension(120, 100));
		    	scrollQuestion.setPreferredSize(new Dimension(120, 100));
		    	scrollQuestion.setBorder(BorderFactory.createTitledBorder(null, " Question Text ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 139)));
		    	{
		    		scrollQuestion.setViewportView(textQuestion);
			        textQuestion.setOpaque(false);
			        textQuestion.setLineWrap(true);
			        textQuestion.setWrapStyleWord(true);
			        textQuestion.setEditable(false);
		            textQuestion.setBackground(this.getBackground());
		    	}
    		}    	
	    	{
	        	// Column 1 shows the attached flag through a centered boolean renderer and is held
	        	// between 40 and 80 pixels wide; header clicks go to sortHeader.
	        	try
	        	{
		        	TableColumnModel tcm = tableAttachments.getColumnModel();
		        	TableColumn tc = tcm.getColumn(0);
		        	tc.setHeaderValue("Referenced Document");
		        	BooleanTableCellRenderer booly = new BooleanTableCellRenderer();
		        	booly.setHorizontalTextPosition(JLabel.CENTER);
		        	booly.setHorizontalAlignment(JLabel.CENTER);
		        	tc = tcm.getColumn(1);
		            tc.setHeaderValue("Attached");
		            tc.setMinWidth(40);
		            tc.setMaxWidth(80);
		            tc.setCellRenderer(booly);
		            JTableHeader th = this.tableAttachments.getTableHeader();
		            th.addMouseListener(new AttachmentTableHeaderAdapter(this));
	        	}
	        	catch (Exception e)
	        	{
	        	}
			}
	    	{
				GridBagConstraints deleteConstraints = new GridBagConstraints();
		        deleteConstraints.insets = new java.awt.Insets(2, 4, 2, 4);
		        deleteConstraints.gridy = 1;
				deleteConstraints.gridx = 1;
			    panelControls.add(buttonAttachmentDelete, deleteConstraints);
		        buttonAttachmentDelete.addActionListener(new ButtonAttachmentDeleteActionListener());
		        buttonAttachmentDelete.setMinimumSize(new Dimension(70, 21));
		        buttonAttachmentDelete.setPreferredSize(new Dimension(44, 21));
		        buttonAttachmentDelete.setMargin(new Insets(6, 8, 6, 8));
		        buttonAttachmentDelete.setFont(new Font("", Font.PLAIN, 11));
		        buttonAttachmentDelete.setText("Remove");
		        // Remove starts disabled; a table click with a selected row enables it, and
		        // setTestAction disables it again.
		        buttonAttachmentDelete.setEnabled(false);
	        }
	    	{
				{
					GridBagConstraints flagConstraints = new GridBagConstraints();
					flagConstraints.anchor = GridBagConstraints.SOUTH;
					flagConstraints.weighty = 1.0;
					flagConstraints.gridy = 2;
					flagConstraints.gridx = 2;
					add(panelFlag, flagConstraints);
			        panelFlag.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black, 1, false), " Flag Level ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			        panelFlag.setLayout(new GridBagLayout());
			        {
						GridBagConstraints tagConstraints = new GridBagConstraints();
				        tagConstraints.insets = new java.awt.Insets(0, 10, 5, 10);
				        panelFlag.add(comboTag, tagConstraints);
				        comboTag.addActionListener(new ComboTagActionListener());
				        comboTag.setPreferredSize(new Dimension(50, 25));
				        comboTag.setRenderer(tagRenderer);
				        // Index 0, "- -", means no flag: comboTag_actionPerformed stores null for
				        // it and the text "1" to "5" for the others.
				        comboTag.addItem("- -");
				        comboTag.addItem("1");
				        comboTag.addItem("2");
				        comboTag.addItem("3");
				        comboTag.addItem("4");
				        comboTag.addItem("5");
			        }
				}
	    	}
        }
	}
	
	private class ButtonAttachActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			buttonAttach_actionPerformed(event);
		}
	}

	/**
	 * Static listener that holds its panel in owner instead of using an enclosing instance.
	 */
	private static class TableAttachmentsMouseListener extends MouseAdapter
	{
		final PanelQuestion owner;
		
		private TableAttachmentsMouseListener(PanelQuestion question)
		{
			owner = question;
		}
		
		public void mouseClicked(MouseEvent event)
		{
			owner.tableAttachments_mouseClicked(event);
		}
	}

	private static class TextCommentsKeyListener extends KeyAdapter
	{
		final PanelQuestion owner;
		
		private TextCommentsKeyListener(PanelQuestion question)
		{
			owner = question;
		}
		
		public void keyReleased(KeyEvent event)
		{
			owner.textComments_keyReleased(event);
		}
	}

	private class ButtonAttachmentDeleteActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			buttonAttachmentDelete_actionPerformed(event);
		}
	}

    /**
     * Lets the user pick one file, copies it into the attachment location, records it as a
     * TYPE_REFERENCE artifact result, links it to this action's result and lists it as attached. A
     * cancelled chooser changes nothing.
     */
    protected void buttonAttach_actionPerformed(ActionEvent event) 
    {
    	try
    	{
            String DefaultHome = PersonalSettings.getUserHome();
            // The chooser starts in the last folder used, or in the user's home folder when no
            // folder is stored.
            String lastdir = PersonalSettings.getStringSetting("Attachments", "LastDirectory", DefaultHome);
            File startDir = new File(lastdir);
            JFileChooser open = new JFileChooser(startDir);

            open.setFileSelectionMode(JFileChooser.FILES_ONLY);
            open.setMultiSelectionEnabled(false);
            int action = open.showOpenDialog(this);

            if (action == JFileChooser.APPROVE_OPTION)
            {
            	File chosen = open.getSelectedFile();
                
            	if (chosen == null)
				{
					this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					return;
				}

				// The folder is stored before the checks below, so it is remembered even if the
				// attachment is then refused.
				PersonalSettings.setStringSetting("Attachments", "LastDirectory", chosen.getParent());

            	OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(TestAction);
				
				if (bm == null)
				{
					return;
				}

				ArtifactResultCollection arc = bm.getArtifactResults();
		
				// Target path for the copy.
				String LocalAttachmentName = CurrentSettings.getAttachmentName(chosen);

				// The reference is the attachment directory's last name plus the chosen file
				// name, for example "attachments/report.pdf", converted to the local path form.
				String dir = CurrentSettings.getAttachmentDirectory();
				String reference = null;

				if (dir != null)
				{
					reference = PlatformManager.toLocalFileSpec((new StringBuffer(new File(dir).getName())).append("/").append(chosen.getName()).toString());
				}
				
				// The duplicate-name check runs before the copy, so an existing attachment file
				// with that name is never overwritten. It looks for the reference as it is stored.
				if ((arc != null)
				&&	(reference != null)
				&&	(arc.containsFileReference(reference)))
				{
					JOptionPane.showMessageDialog(	
							this, 
							"There is already an attachment in the survey by that name.",
							"Duplicate Attachment",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

            	// The collection is created only after the duplicate check passes; a null result
            	// is reported as a read-only benchmark.
            	if (arc == null)
				{
					arc = bm.createArtifactResults();
				}

            	if (arc == null)
				{
					JOptionPane.showMessageDialog(	
							this, 
							"Unable to save your changes.\nThis benchmark is marked as READ ONLY.",
							"Unable To Save Changes",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

            	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            	// A failed copy stops before any artifact result is created, so nothing is
            	// recorded.
            	if (FileTools.copyFile(
						chosen, 
						new File(LocalAttachmentName)) == false)
				{
					JOptionPane.showMessageDialog(	
							this, 
							"Unable to save a copy of the referenced document.",
							"Copy Error",
							JOptionPane.ERROR_MESSAGE);

					this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					return;
				}
            	
				ArtifactResult arf = arc.createArtifactResult(OcilArtifact.TYPE_REFERENCE, null, null);				
				
				if (arf == null)
				{
					this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					return;
				}

				// If dir is null, the copied file stays on disk but no entry is recorded.
				if (dir != null)
				{
					arf.setReference(reference);

					TestActionResult tar = TestAction.getTestActionResult();
					
					if (tar != null)
					{
						// Here the result gets the artifact's id, while the table-click handler
						// passes the artifact itself.
						tar.addArtifact(arf.getId());
					}
					
					AttachmentListEntry entry = new AttachmentListEntry(arf, true);
					tm.addItem(entry);
					tm.sort(1, true);
					GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
				}
            }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
			JOptionPane.showMessageDialog(	
					this, 
					"Unable to attach the referenced document.",
					"Attachment Error",
					JOptionPane.ERROR_MESSAGE);
    	}
    	
      	// Every path that reaches here gets the default cursor back, including exceptions
      	// reported above. The early returns inside the try skip this line.
      	this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Uses the table's selected row and column rather than the click point. A click in column 1
     * flips the row's attached flag and adds the artifact to or removes it from the action's
     * result. Example: a row with attached false becomes true and its artifact is added. Any click
     * that leaves a row selected enables Remove.
     */
    protected void tableAttachments_mouseClicked(MouseEvent e) 
    {
    	int row = tableAttachments.getSelectedRow();
    	int column = tableAttachments.getSelectedColumn();
    	
    	if (column == 1)
    	{
        	AttachmentListEntry entry = tm.getItem(row);
        	
        	if (entry != null)
			{
				entry.attached = !entry.attached;
	
				TestActionResult tar = TestAction.getTestActionResult();
				
				if (tar != null)
				{
					if (entry.attached == false)
					{
						tar.removeArtifact(entry.artifact);
					}
					else
					{
						tar.addArtifact(entry.artifact);
					}
				}

				tm.fireTableCellUpdated(row, 1);
				GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
			}    		
    	}

    	if (row >= 0)
    	{
        	this.buttonAttachmentDelete.setEnabled(true);
    	}
    	else
    	{
        	buttonAttachmentDelete.setEnabled(false);
    	}
    }

    /**
     * Each key release stores the comments at once and raises a data-changed event, even when
     * saveComments stored nothing.
     */
    protected void textComments_keyReleased(KeyEvent event) 
    {
    	commentsChanged = true;
    	saveComments();
    	GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
    }

    /**
     * Removes the selected row's attachment. A data-changed event is raised whether or not
     * removeAttachment removed anything, for example after the confirmation was declined.
     */
    protected void buttonAttachmentDelete_actionPerformed(ActionEvent event) 
    {
    	int row = tableAttachments.getSelectedRow();
    	AttachmentListEntry entry = tm.getItem(row);
    	
    	if (entry == null)
    	{
    		buttonAttachmentDelete.setEnabled(false);
    		return;
    	}
    	
    	this.removeAttachment(entry);
    	GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
    }

	private static class AttachmentTableHeaderAdapter extends MouseAdapter
	{
		final PanelQuestion owner;
		
		private AttachmentTableHeaderAdapter(PanelQuestion question)
		{
			owner = question;
		}
		
		public void mouseClicked(MouseEvent event)
		{
			owner.sortHeader(event);
		}
	}

	private class ComboTagActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			comboTag_actionPerformed(event);
		}
	}

	/**
	 * Handles single left clicks only. The view column is converted to the model column so sorting
	 * follows the model after columns are dragged; a click beyond the last column gives -1 and is
	 * ignored.
	 */
	protected void sortHeader(MouseEvent e)
    {		
		if (e.getButton() != MouseEvent.BUTTON1)
		{
			return;
		}

		TableColumnModel columnModel = this.tableAttachments.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = this.tableAttachments.convertColumnIndexToModel(viewColumn);
		
		if ((e.getClickCount() == 1)
		&&	(column != -1))
		{
			this.tm.sort(column);
		}
    }

	/**
	 * Stores the chosen flag level on the action's result: null for index 0, otherwise the item
	 * text. A data-changed event is raised whenever an action is loaded, even if it has no result.
	 */
	protected void comboTag_actionPerformed(ActionEvent event) 
    {
    	try
    	{
    		if (Interactive == false)
			{
				return;
			}

    		String value = (String) this.comboTag.getSelectedItem();
				
    		if (TestAction != null)
    		{
    			TestActionResult tar = TestAction.getTestActionResult();
    			
    			if (tar != null)
    			{
    		    	if (comboTag.getSelectedIndex() < 1)
    		        {
    		    		tar.setTag(null);
    		        }
    		    	else
    				{
    					tar.setTag(value);
    				}
    		    }

    			GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
    		}
    	}
    	catch (Exception e)
    	{
    	}
    }
}
