/*
 * Tests the profile manager against profiles kept in the personal settings. Each test stores
 * profiles through Fixtures and opens a ProfileManager with no owner. It then drives the manager's
 * combo box and buttons, calls saveProfiles, and reads the values back through a fresh
 * ApplicationFrame. Ids carry a System.nanoTime suffix so that profiles saved to the settings by
 * other tests or runs never collide with the ones a test checks.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnenor.utilities.PersonalSettings;
import com.melnenor.xml.XmlAssistant;

import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class ProfileTest
{
	/**
	 * Set by each test that opens a manager. tearDown hands it to Fixtures.close, which first
	 * interrupts any dialog watcher still waiting.
	 */
	private ProfileManager pm;

	@After
	public void tearDown()
	{
		Fixtures.close(pm);
	}

	private static String stored(String id, String path)
	{
		Element profile = new ApplicationFrame().getProfile(id);
		return XmlAssistant.getFirstMatch(profile, path);
	}

	private static Element store(String id, String first, String email)
	{
		// Stores the basic profile first, with the last name built as first + "son" ("Bob" gives
		// "Bobson", checked below). It then wraps that same element to add an email and the scope
		// "<id> scope", commits, and saves the settings again.
		SurveyProfile sp = new SurveyProfile(Fixtures.storeProfile(id, first, first + "son"));
		sp.setIdentifier(id);
		sp.setEMail(email);
		sp.setAssessmentScope(id + " scope");
		sp.commit();
		PersonalSettings.save();
		return sp.getElement();
	}

	/**
	 * Searched afresh on every call, taking the first JComboBox found depth-first under pm.
	 */
	private JComboBox combo()
	{
		return (JComboBox) Fixtures.find(pm, JComboBox.class);
	}

	/**
	 * Matches items by toString. If several match, the last one stays selected; if none match, the
	 * selection is left as it was.
	 */
	private void select(String id)
	{
		for (int i = 0; i < combo().getItemCount(); i++)
			if (id.equals(combo().getItemAt(i).toString()))
				combo().setSelectedIndex(i);
	}

	/**
	 * Text of every JTextField under pm, in component order, used to check what the form currently
	 * shows.
	 */
	private ArrayList fieldTexts()
	{
		ArrayList fields = Fixtures.all(pm, JTextField.class, new ArrayList());
		ArrayList texts = new ArrayList();
		for (int i = 0; i < fields.size(); i++)
			texts.add(((JTextField) fields.get(i)).getText());
		return texts;
	}

	@Test
	public void listingAndSavingKeepsEveryProfile()
	{
		String run = "" + System.nanoTime();
		store("Ann" + run, "Ann", "ann@example.org");
		store("Bob" + run, "Bob", "bob@example.org");
		store("Cat" + run, "Cat", "cat@example.org");
		pm = new ProfileManager(null, true);
		// Renders every item's label, as the list does, before saving; none of the stored values
		// may change because of it.
		for (int i = 0; i < combo().getItemCount(); i++)
			combo().getItemAt(i).toString();
		// Bob is selected when saving, so the asserts cover both the selected profile and the
		// unselected ones.
		select("Bob" + run);
		pm.saveProfiles();
		assertEquals("Ann", stored("Ann" + run, "assessor/first_name"));
		assertEquals("cat@example.org", stored("Cat" + run, "assessor/email/@value"));
		assertEquals("Cat" + run + " scope", stored("Cat" + run, "assessment/scope/@value"));
		assertEquals("Bobson", stored("Bob" + run, "assessor/last_name"));
	}

	@Test
	public void deleteShowsTheNextProfileAsItIsAndAClosedBoxDeletesNothing()
	{
		String run = "" + System.nanoTime();
		store("Dee" + run, "Dee", "dee@example.org");
		store("Eve" + run, "Eve", "eve@example.org");
		pm = new ProfileManager(null, true);
		select("Dee" + run);

		// The first Delete's confirmation box is shut with its close box, which must leave Dee
		// selected and undeleted.
		Fixtures.closeWhenShown(JOptionPane.class);
		Fixtures.button(pm, "Delete").doClick();
		assertEquals("Dee" + run, combo().getSelectedItem().toString());

		// The second Delete is confirmed, so the manager must move to another profile and fill its
		// fields from that profile.
		Fixtures.answer(JOptionPane.YES_OPTION);
		Fixtures.button(pm, "Delete").doClick();
		String shown = combo().getSelectedItem().toString();
		assertTrue(shown, !shown.equals("Dee" + run));
		SurveyProfile next = (SurveyProfile) combo().getSelectedItem();
		// A non-empty first name keeps the contains check below from passing against an empty
		// field.
		assertTrue(next.getFirstName().length() > 0);
		assertTrue(fieldTexts().toString(), fieldTexts().contains(next.getFirstName()));
		pm.saveProfiles();
		// After saving, Dee must be gone from the settings while Eve keeps her name and email.
		assertEquals(null, new ApplicationFrame().getProfile("Dee" + run));
		assertEquals("Eve", stored("Eve" + run, "assessor/first_name"));
		assertEquals("eve@example.org", stored("Eve" + run, "assessor/email/@value"));
	}

	@Test
	public void aLoadedProfileCopiesItsStoredValuesAndAnUnnamedOneKeepsNoPlaceholder()
	{
		// Built with no element; commit supplies one, whose clone is wrapped and duplicated, and
		// the copy must keep each value set here.
		SurveyProfile sp = new SurveyProfile(null);
		sp.setIdentifier("Fay");
		sp.setFirstName("Fay");
		sp.setEMail("fay@example.org");
		sp.setAssessmentType("annual");
		SurveyProfile copy = new SurveyProfile((Element) sp.commit().clone()).duplicate();
		assertEquals("Fay", copy.getFirstName());
		assertEquals("fay@example.org", copy.getEMail());
		assertEquals("annual", copy.getAssessmentType());

		// No identifier is set; after toString is called, the committed element must still carry
		// no id attribute.
		SurveyProfile unnamed = new SurveyProfile(new Element("profile"));
		unnamed.toString();
		assertEquals(null, unnamed.commit().getAttribute("id"));
	}
}
