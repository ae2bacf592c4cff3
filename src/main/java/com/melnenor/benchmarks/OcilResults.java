package com.melnenor.benchmarks;

import com.melnenor.utilities.PlatformManager;
import com.melnenor.utilities.XmlTools;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class OcilResults extends OcilElement
{

	// Result types:
	public static final int RESULT_TYPE_PASS = 1;
	public static final int RESULT_TYPE_FAIL = 2;
	public static final int RESULT_TYPE_ERROR = 3;
	public static final int RESULT_TYPE_UNKNOWN = 4;

	/** this test result has not been executed yet. */
	public static final int RESULT_TYPE_NOT_TESTED = 5;

	/** this test result is not applicable to the given system in its current state. */
	public static final int RESULT_TYPE_NOT_APPLICABLE = 6;

	/** this test result is answered, we don't know what the answer is yet. */
	public static final int RESULT_TYPE_ANSWERED = 7;

	/**
	 * PARTIAL has no name in getResultTypeValue or getResultName, so it turns into "UNKNOWN" when
	 * written out and cannot be read back from a name.
	 */
	public static final int RESULT_TYPE_PARTIAL = 8;
	

	private ArtifactResultCollection artifactResults;
	private QuestionResultCollection questionResults;
	private TestActionResultCollection testActionResults;
	private QuestionnaireResultCollection questionnaireResults;

// properties -------------------------------------------

	/**
		Converts a result name to a result type number.
	*/
	public static int getResultTypeValue(String resultName)
		{
		// A null name maps to UNKNOWN, the same as any unrecognised name. Callers cannot tell a
		// missing result from an unknown one.
		if (resultName == null) return RESULT_TYPE_UNKNOWN;

		// Matching ignores case, so "pass" and "Pass" both give PASS.
		if (resultName.equalsIgnoreCase("PASS")) return RESULT_TYPE_PASS;
		if (resultName.equalsIgnoreCase("FAIL")) return RESULT_TYPE_FAIL;
		if (resultName.equalsIgnoreCase("ERROR")) return RESULT_TYPE_ERROR;
		if (resultName.equalsIgnoreCase("UNKNOWN")) return RESULT_TYPE_UNKNOWN;
		if (resultName.equalsIgnoreCase("NOT_TESTED")) return RESULT_TYPE_NOT_TESTED;
		if (resultName.equalsIgnoreCase("NOT_APPLICABLE")) return RESULT_TYPE_NOT_APPLICABLE;
		if (resultName.equalsIgnoreCase("ANSWERED")) return RESULT_TYPE_ANSWERED;

		// Anything else, "PARTIAL" included, falls back to UNKNOWN, and an empty string does too.
		return RESULT_TYPE_UNKNOWN;
		}

	/**
		Converts a result type number to a result name.
	*/
	public static String getResultName(int result)
		{
		switch (result)
			{
			case RESULT_TYPE_PASS: return "PASS";
			case RESULT_TYPE_FAIL: return "FAIL";
			case RESULT_TYPE_ERROR: return "ERROR";
			// UNKNOWN shares its branch with default, so any number outside 1 to 7, including
			// PARTIAL (8), is written as "UNKNOWN". Moving the default would change that.
			case RESULT_TYPE_UNKNOWN: 
			default:
				return "UNKNOWN";
			case RESULT_TYPE_NOT_TESTED: return "NOT_TESTED";
			case RESULT_TYPE_NOT_APPLICABLE: return "NOT_APPLICABLE";
			case RESULT_TYPE_ANSWERED: return "ANSWERED";
			}
		}

	/**
		Takes in information about a user and creates a "user" node that is
		properly formatted for insertion into an OCIL file. The node is not
		added to the parent; the parent only supplies the namespace.
	
		Note that it is up to the calling routine to make sure that the string
		inputs aren't null (though if they are, they're not added).
	
	@param parent is the element whose namespace is used. Can be null.
	@param name is the user's name
	@param organization is the organization the user works for
	@param position is the user's position
	@param email is the user's email
	@param notes is the user's notes
	
	@return the created node.
	*/
	public static Element createUserElement(Element parent, 
		String name, String organization, 
		String position, String email, String notes)
		{
		// Both branches build the same children in the same order. The only difference is whether
		// each element takes the parent's namespace or none.
		if (parent != null)
			{
			Element e_user = new Element("user", parent.getNamespace());

			if (name != null)
				{
				Element e_name = new Element("name", parent.getNamespace());
				// Values are trimmed, so surrounding whitespace is dropped. An empty or blank
				// string still produces an empty child element.
				e_name.setText(name.trim());
				e_user.addContent(e_name);
				}
	
			if (organization != null)
				{
				Element e_org = new Element("organization", parent.getNamespace());
				e_user.addContent(e_org);
				e_org.setText(organization.trim());
				}
	
			if (position != null)
				{
				Element e_pos = new Element("position", parent.getNamespace());
				e_user.addContent(e_pos);
				e_pos.setText(position.trim());
				}

			if (email != null)
				{
				Element e_email = new Element("email", parent.getNamespace());
				e_user.addContent(e_email);
				e_email.setText(email.trim());
				}

			if (notes != null)
				{
				Element e_notes = new Element("notes", parent.getNamespace());
				e_user.addContent(e_notes);
				e_notes.setText(notes.trim());
				}
	
			return e_user;
			}

		// With no parent, every element is created with no namespace.
		Element e_user = new Element("user");

		if (name != null)
			{
			Element e_name = new Element("name");
			e_name.setText(name.trim());
			e_user.addContent(e_name);
			}

		if (organization != null)
			{
			Element e_org = new Element("organization");
			e_user.addContent(e_org);
			e_org.setText(organization.trim());
			}

		if (position != null)
			{
			Element e_pos = new Element("position");
			e_user.addContent(e_pos);
			e_pos.setText(position.trim());
			}

		if (email != null)
			{
			Element e_email = new Element("email");
			e_user.addContent(e_email);
			e_email.setText(email.trim());
			}

		if (notes != null)
			{
			Element e_notes = new Element("notes");
			e_user.addContent(e_notes);
			e_notes.setText(notes.trim());
			}

		return e_user;
		}
	
// ------------------------------------------------------------------

	/**
		Takes in information about an organization and creates an "organization"
		node that is properly formatted for insertion into an OCIL file. The node
		is not added to the parent; the parent only supplies the namespace.
	
		Note that it is up to the calling routine to make sure that the string
		inputs aren't null (though if they are, they're not added).
	
	@param parent is the element whose namespace is used. Can be null.
	@param organization is the organization's name
	@param unit is the OU the organization
	@param type is the organization type
	@param contact is the contact information
	@param location is the organization's location
	@param notes is the organization's notes
	
	@return the created node.
	*/
	public static Element createOrganizationElement(Element parent,
		String organization, String unit, String type, String contact,
			String location, String notes)
		{
		// The parent only supplies the namespace. The child order is name, organization_unit,
		// type, contact, location, notes.
		if (parent != null)
			{
			Element e_org = new Element("organization", parent.getNamespace());

			if (organization != null)
				{
				Element e_name = new Element("name", parent.getNamespace());
				e_name.setText(organization.trim());
				e_org.addContent(e_name);
				}
	
			if (unit != null)
				{
				Element e_unit = new Element("organization_unit", parent.getNamespace());
				e_org.addContent(e_unit);
				e_unit.setText(unit.trim());
				}

			if (type != null)
				{
				Element e_type = new Element("type", parent.getNamespace());
				e_org.addContent(e_type);
				e_type.setText(type.trim());
				}

			if (contact != null)
				{
				Element e_cont = new Element("contact", parent.getNamespace());
				e_org.addContent(e_cont);
				e_cont.setText(contact.trim());
				}

			if (location != null)
				{
				Element e_loc = new Element("location", parent.getNamespace());
				e_org.addContent(e_loc);
				e_loc.setText(location.trim());
				}

			if (notes != null)
				{
				Element e_notes = new Element("notes", parent.getNamespace());
				e_org.addContent(e_notes);
				e_notes.setText(notes.trim());
				}
	
			return e_org;
			}

		Element e_org = new Element("organization");

		if (organization != null)
			{
			Element e_name = new Element("name");
			e_name.setText(organization.trim());
			e_org.addContent(e_name);
			}

		if (unit != null)
			{
			Element e_unit = new Element("organization_unit");
			e_org.addContent(e_unit);
			e_unit.setText(unit.trim());
			}

		if (type != null)
			{
			Element e_type = new Element("type");
			e_org.addContent(e_type);
			e_type.setText(type.trim());
			}

		if (contact != null)
			{
			Element e_cont = new Element("contact");
			e_org.addContent(e_cont);
			e_cont.setText(contact.trim());
			}

		if (location != null)
			{
			Element e_loc = new Element("location");
			e_org.addContent(e_loc);
			e_loc.setText(location.trim());
			}

		if (notes != null)
			{
			Element e_notes = new Element("notes");
			e_org.addContent(e_notes);
			e_notes.setText(notes.trim());
			}

		return e_org;
		}
	
// ------------------------------------------------------------------

	/**
		Takes in information about a machine and creates a "system" node that
		is properly formatted for insertion into an OCIL file. The node is not
		added to the parent; the parent only supplies the namespace.
	
		Note that it is up to the calling routine to make sure that the string
		inputs aren't null (though if they are, they're not added).
	
	@param parent is the element whose namespace is used. Can be null.
	@param name is the environment's hostname
	@param organization is the organization this box is associated with
	@param ipaddress is the machine's IP address
	@param description is a description of the machine
	@param notes is what the user writes about the machine
	
	@return the created node.
	*/
	public static Element createSystemElement(Element parent, String name, 
			String organization, String ipaddress, String description, String notes)
		{
		// The parent only supplies the namespace. The child order is name, organization,
		// ipaddress, description, notes.
		if (parent != null)
			{
			Element e_system = new Element("system", parent.getNamespace());

			if (name != null)
				{
				Element e_name = new Element("name", parent.getNamespace());
				e_name.setText(name.trim());
				e_system.addContent(e_name);
				}
	
			if (organization != null)
				{
				Element e_org = new Element("organization", parent.getNamespace());
				e_system.addContent(e_org);
				e_org.setText(organization.trim());
				}

			if (ipaddress != null)
				{
				Element e_ip = new Element("ipaddress", parent.getNamespace());
				e_system.addContent(e_ip);
				e_ip.setText(ipaddress.trim());
				}

			if (description != null)
				{
				Element e_desc = new Element("description", parent.getNamespace());
				e_system.addContent(e_desc);
				e_desc.setText(description.trim());
				}

			if (notes != null)
				{
				Element e_notes = new Element("notes", parent.getNamespace());
				e_system.addContent(e_notes);
				e_notes.setText(notes.trim());
				}
	
			return e_system;
			}

		Element e_system = new Element("system");

		if (name != null)
			{
			Element e_name = new Element("name");
			e_name.setText(name.trim());
			e_system.addContent(e_name);
			}

		if (organization != null)
			{
			Element e_org = new Element("organization");
			e_system.addContent(e_org);
			e_org.setText(organization.trim());
			}

		if (ipaddress != null)
			{
			Element e_ip = new Element("ipaddress");
			e_system.addContent(e_ip);
			e_ip.setText(ipaddress.trim());
			}

		if (description != null)
			{
			Element e_desc = new Element("description");
			e_system.addContent(e_desc);
			e_desc.setText(description.trim());
			}

		if (notes != null)
			{
			Element e_notes = new Element("notes");
			e_system.addContent(e_notes);
			e_notes.setText(notes.trim());
			}

		return e_system;
		}
	
// ------------------------------------------------------------------

	public OcilResults(Element resultsElement)
		{
		super(resultsElement);
		return;
		}
	
	public String getId()
		{
		// The id is read from the test_action_ref attribute of the wrapped element.
		return XmlTools.getAttributeValue(element, "test_action_ref");
		}

	/**
		Get all of the "artifact_result" children nodes no matter what type of artifact it is [life is too short].
		<br> Returns a collection of ArtifactResult objects.
	*/
	public ArtifactResultCollection getArtifactResults()
		{
		// The collection is built once and cached, so later changes to the XML are not seen until
		// the field is cleared, as updateAttachmentDirectory does.
		if (artifactResults != null) return artifactResults;
		Element eTA = XmlTools.getChildElement(element, "artifact_results");
		if (eTA == null) return null;

		List childList = XmlTools.getChildren(eTA, "artifact_result");

		if (childList == null) return null;
		// An empty or missing artifact_results gives null rather than an empty collection, and
		// nothing is cached, so the XML is searched again on each call.
		if (childList.size() < 1) return null;

		try	{
			artifactResults = new ArtifactResultCollection(childList.size());
			Iterator i = childList.iterator();
			while (i.hasNext() == true)
				{
				Element e = (Element) i.next();
				if (e == null) continue;
				ArtifactResult oa = new ArtifactResult(e);
				artifactResults.add(oa);
				}
			}
		catch (Exception e) {}
		return artifactResults;
		}

	/**
		Get all of the "test_action_result" children nodes.
	*/
	public TestActionResultCollection getTestActionResults()
		{
		if (testActionResults != null) return testActionResults;
		Element eTA = XmlTools.getChildElement(element, "test_action_results");
		if (eTA == null) return null;

		List childList = XmlTools.getChildren(eTA, "test_action_result");

		if (childList == null) return null;
		// Missing or empty gives null and nothing is cached, as in getArtifactResults.
		if (childList.size() < 1) return null;

		try	{
			testActionResults = new TestActionResultCollection(childList.size());
			Iterator i = childList.iterator();
			while (i.hasNext() == true)
				{
				Element e = (Element) i.next();
				if (e == null) continue;
				TestActionResult tar = new TestActionResult(e);
				testActionResults.add(tar);
				}
			}
		catch (Exception e) {}
		return testActionResults;
		}

	/**
		Get all of the "questionnaire_result" children nodes.
	*/
	public QuestionnaireResultCollection getQuestionnaireResults()
		{
		if (questionnaireResults != null) return questionnaireResults;
		Element eTA = XmlTools.getChildElement(element, "questionnaire_results");
		if (eTA == null) return null;

		List childList = XmlTools.getChildren(eTA, "questionnaire_result");

		if (childList == null) return null;
		// Missing or empty gives null and nothing is cached, as in getArtifactResults.
		if (childList.size() < 1) return null;

		try	{
			questionnaireResults = new QuestionnaireResultCollection(childList.size());
			Iterator i = childList.iterator();
			while (i.hasNext() == true)
				{
				Element e = (Element) i.next();
				if (e == null) continue;
				QuestionnaireResult qr = new QuestionnaireResult(e);
				questionnaireResults.add(qr);
				}
			}
		catch (Exception e) {}
		return questionnaireResults;
		}

	/**
		Get all of the question result children nodes:
		'boolean_question_result choice_question_result numeric_question_result string_question_result'
		no matter what type of question it is [life is too short].
		<br> Returns <code>QuestionResult</code> objects.
	*/
	public QuestionResultCollection getQuestionResults()
		{
		if (questionResults != null) return questionResults;

		Element eTA = XmlTools.getChildElement(element, "question_results");
		if (eTA == null) return null;

		try {
			// Unlike the other getters, this caches an empty collection when question_results
			// exists but has no children. It is null only when the container itself is missing.
			questionResults = new QuestionResultCollection();

			// boolean case
			List childList = XmlTools.getChildren(eTA, "boolean_question_result");
			if (childList != null)
				{
				Iterator i = childList.iterator();
				while (i.hasNext() == true)
					{
					Element e = (Element) i.next();
					if (e == null) continue;
					QuestionResult qr = new QuestionResult(e);
					questionResults.add(qr);
					}
				}

			// choice case
			childList = XmlTools.getChildren(eTA, "choice_question_result");
			if (childList != null)
				{
				Iterator i = childList.iterator();
				while (i.hasNext() == true)
					{
					Element e = (Element) i.next();
					if (e == null) continue;
					QuestionResult qr = new QuestionResult(e);
					questionResults.add(qr);
					}
				}

			// numeric case
			childList = XmlTools.getChildren(eTA, "numeric_question_result");
			if (childList != null)
				{
				Iterator i = childList.iterator();
				while (i.hasNext() == true)
					{
					Element e = (Element) i.next();
					if (e == null) continue;
					QuestionResult qr = new QuestionResult(e);
					questionResults.add(qr);
					}
				}

			// string case
			childList = XmlTools.getChildren(eTA, "string_question_result");
			if (childList != null)
				{
				Iterator i = childList.iterator();
				while (i.hasNext() == true)
					{
					Element e = (Element) i.next();
					if (e == null) continue;
					QuestionResult qr = new QuestionResult(e);
					questionResults.add(qr);
					}
				}

			}
		catch (Exception e) {}

		return questionResults;
		}

	/**
		Returns the result node for the given question, creating a new
		NOT_TESTED result node if none exists yet.
	*/
	public QuestionResult getOrCreateQuestionResult(OcilQuestion oq)
		{
		if (this.element == null) return null;
		if (oq == null) return null;

		String id = oq.getId();
		if (id == null) return null;

		// This loads the cache from the XML first, so a result already in the file is found and no
		// second node is added for the same question.
		if (this.questionResults == null) getQuestionResults();

		// If the results had no question_results, or had an empty one, the cache starts as a new
		// empty collection. This is set before the read-only check further down, so a read-only
		// benchmark can still leave an empty cache in place.
		if (this.questionResults == null) this.questionResults = new QuestionResultCollection();
		else 
			{
			QuestionResult qr = this.questionResults.get(id);
			if (qr != null) return qr;
			}

		// A result node is only created while a benchmark is loaded for these results. Without one
		// the method returns null and changes nothing.
		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
		if (bm == null) return null;

		try	{
			Element eQR = XmlTools.getChildElement(this.element, "question_results");
			if (eQR == null)
				{
				// A read-only benchmark only stops the creation of the question_results container.
				// If the container already exists, a new result node is still added to it.
				if (bm.isReadOnly() == true) return null;
				eQR = new Element("question_results", this.element.getNamespace());
				this.element.addContent(eQR);
				}

			// The element name comes from the question's type, so the node is typed the same way
			// getQuestionResults expects when it reads it back.
			Element eq = new Element(QuestionResult.getElementTypeName(oq.getType()), this.element.getNamespace());
			eQR.addContent(eq);
			eq.setAttribute("question_ref", id);
			// New nodes start as NOT_TESTED with an empty answer child, and they are added to the
			// cache so the next call returns this same node.
			eq.setAttribute("response", "NOT_TESTED");
			Element eAnswer = new Element("answer", this.element.getNamespace());
			eq.addContent(eAnswer);
			QuestionResult qr = new QuestionResult(eq);
			this.questionResults.add(qr);
			return qr;
			} catch (Exception e) {}
		return null;
		}

	/**
		Returns the result node for the given test action, creating a new
		NOT_TESTED result node if none exists yet.
	*/
	public TestActionResult getOrCreateTestActionResult(OcilTestAction ta)
		{
		if (this.element == null) return null;
		if (ta == null) return null;

		String id = ta.getId();
		if (id == null) return null;

		if (this.testActionResults == null) getTestActionResults();

		// This works the same way as getOrCreateQuestionResult. An empty cache is set before the
		// benchmark and read-only checks.
		if (this.testActionResults == null) this.testActionResults = new TestActionResultCollection();
		else
			{
			// found it in the cached set, just return it then
			TestActionResult tar = this.testActionResults.get(id);
			if (tar != null) return tar;
			}

		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
		if (bm == null) return null;

		try	{
			Element eTAR = XmlTools.getChildElement(this.element, "test_action_results");
			if (eTAR == null)
				{
				// Read-only only stops a new test_action_results container from being made. An
				// existing container still gets the new node.
				if (bm.isReadOnly() == true) return null;
				eTAR = new Element("test_action_results", this.element.getNamespace());
				this.element.addContent(eTAR);
				}

			Element et = new Element("test_action_result", this.element.getNamespace());
			// New test action results start as NOT_TESTED and refer back to the action by its id.
			et.setAttribute("result", "NOT_TESTED");
			et.setAttribute("test_action_ref", id);
			eTAR.addContent(et);
			TestActionResult tar = new TestActionResult(et);
			this.testActionResults.add(tar);

			return tar;
			} catch (Exception e) {}
		return null;
		}

	public QuestionResult getQuestionResult(OcilQuestion oq)
		{
		if (oq == null) return null;

		String id = oq.getId();
		if (id == null) return null;

		if (this.questionResults == null) getQuestionResults();
		// This only looks results up and never creates one. Null means no result exists for the
		// question, or no question_results container exists.
		if (this.questionResults == null) return null;

		return this.questionResults.get(id);
		}

	public TestActionResult getTestActionResult(OcilTestAction ta)
		{
		if (ta == null) return null;

		String id = ta.getId();
		if (id == null) return null;

		if (this.testActionResults == null) getTestActionResults();
		if (this.testActionResults == null) return null;

		return this.testActionResults.get(id);
		}
	
	/**
		Add a user to the results, or remove pre-existing users if the input <code>user</code> is null.
	*/
	public void setUser(Element userElement)
		{
		if (this.element == null) return;

		if (userElement == null)
			{
			// remove the existing user
			Element targets = XmlTools.getChildElement(this.element, "targets");
			// Removing when there is no targets element, or no user inside it, does nothing.
			if (targets != null)
				{
				Element e = XmlTools.getChildElement(targets, "user");
				if (e != null)
					{
					Element p = e.getParentElement();
					if (p != null) p.removeContent(e);
					}
				}
			return;
			}

		try	{
			Element targets = XmlTools.getChildElement(this.element, "targets");
			if (targets == null)
				{
				targets = new Element("targets", this.element.getNamespace());
				// This namespace is already given in the constructor. Setting it again has no
				// further effect.
				targets.setNamespace(this.element.getNamespace());
				this.element.addContent(targets);
				}

			Element user = XmlTools.getChildElement(targets, "user");
			// An existing user is emptied and refilled in place, so it keeps its position among
			// the targets children.
			if (user != null) user.removeContent();
			else
				{
				user = new Element("user", this.element.getNamespace());
				targets.addContent(user);
				}

			// The children are cloned from the argument, not moved, so the caller's element stays
			// as it was. Its own attributes and namespace are not copied, only its content.
			List l = userElement.cloneContent();
			if (l != null) user.addContent(l);
			} catch (Exception e) {}

		return;
		}
	
	/**
		Add an organization to the results, or remove the pre-existing organization if the input is null.
	*/
	public void setOrganization(Element organizationElement)
		{
		if (this.element == null) return;

		if (organizationElement == null)
			{
			// remove the existing organization
			Element targets = XmlTools.getChildElement(this.element, "targets");
			if (targets != null)
				{
				Element e = XmlTools.getChildElement(targets, "organization");
				if (e != null)
					{
					Element p = e.getParentElement();
					if (p != null) p.removeContent(e);
					}
				}
			return;
			}

		try	{
			Element targets = XmlTools.getChildElement(this.element, "targets");
			if (targets == null)
				{
				targets = new Element("targets", this.element.getNamespace());
				targets.setNamespace(this.element.getNamespace());
				this.element.addContent(targets);
				}

			Element organization = XmlTools.getChildElement(targets, "organization");
			if (organization != null) organization.removeContent();
			else
				{
				organization = new Element("organization", this.element.getNamespace());
				targets.addContent(organization);
				}

			List l = organizationElement.cloneContent();
			if (l != null) organization.addContent(l);
			} catch (Exception e) {}

		return;
		}
	
	/**
		Add a system to the results, or remove pre-existing system if the input <code>system</code> is null.
	*/
	public void setSystem(Element systemElement)
		{
		if (this.element == null) return;

		if (systemElement == null)
			{
			// remove the existing system
			Element targets = XmlTools.getChildElement(this.element, "targets");
			if (targets != null)
				{
				Element e = XmlTools.getChildElement(targets, "system");
				if (e != null)
					{
					Element p = e.getParentElement();
					if (p != null) p.removeContent(e);
					}
				}
			return;
			}

		try	{
			Element targets = XmlTools.getChildElement(this.element, "targets");
			if (targets == null)
				{
				targets = new Element("targets", this.element.getNamespace());
				targets.setNamespace(this.element.getNamespace());
				this.element.addContent(targets);
				}

			Element system = XmlTools.getChildElement(targets, "system");
			if (system != null) system.removeContent();
			else
				{
				system = new Element("system", this.element.getNamespace());
				targets.addContent(system);
				}

			List l = systemElement.cloneContent();
			if (l != null) system.addContent(l);
			} catch (Exception e) {}

		return;
		}

	/**
		Get the raw system XML that is attached to these results.
	*/
	public Element getSystemElement() 
		{
		// If there is no targets element, null is passed to the second lookup. The result is
		// expected to be null in that case.
		Element targets = XmlTools.getChildElement(this.element, "targets");
		return XmlTools.getChildElement(targets, "system");
		}
	
	/**
		Get the raw user XML that is attached to these results.
	*/
	public Element getUserElement() 
		{
		Element targets = XmlTools.getChildElement(this.element, "targets");
		return XmlTools.getChildElement(targets, "user");
		}
	

	/**
		Clears the recorded question answer and test action result for the given test action.
	*/
	public void clearResponse(OcilTestAction testAction)
		{
		if (testAction == null) return;

		// The question is found through the test action, so the question's answer and the action's
		// own result are both reset. Either one may be missing and is then skipped.
		QuestionResult qr = getQuestionResult(testAction.getQuestion());
		if (qr != null) qr.clearAnswer();

		TestActionResult tar = getTestActionResult(testAction);
		if (tar != null) tar.clear();

		return;
		}

	/**
		Rewrites the attachment hrefs of all artifact results so that they
		point at files of the same name within the given directory.
	*/
	public void updateAttachmentDirectory(String newdirin)
		{
		String newdir = newdirin;
		// A null directory leaves just the bare file name. For example, "a/b/shot.png" with
		// directory "out" becomes "out/shot.png" before it is converted to the local file form.
		if (newdir == null) newdir = ""; else newdir += "/";

		// top-level 'artifact_results'
		try	{
			Element eTA = XmlTools.getChildElement(this.element, "artifact_results");
			if (eTA != null)
				{
				List childList = XmlTools.getChildren(eTA, "artifact_result");
				if (childList != null)
					{
					Iterator i = childList.iterator();
					while (i.hasNext() == true)
						{
						Element res = (Element) i.next();
						if (res == null) continue;
						Element crav = XmlTools.getChildElement(res, "reference_artifact_value");
						if (crav == null) continue;
						Element ref = XmlTools.getChildElement(crav, "reference");
						if (ref == null) continue;
						String path = XmlTools.getAttributeValue(ref, "href");
						if (path != null)
							{
							File f = new File(path);
							// Only the last part of the old path is kept. Two attachments with the
							// same file name in different folders end up pointing at the same new
							// file.
							String name = f.getName();
							String newpath = PlatformManager.toLocalFileSpec(newdir+name);
							// A null result from the conversion leaves the href as it was.
							if (newpath != null) ref.setAttribute("href", newpath);
							}
						} // end while for each artifact result
					}
				}
			}
		catch (Exception e) {}

		// In case we had artifactResults loaded, expire it
		if (this.artifactResults != null) this.artifactResults = null;

		// artifact results nested within 'test_action_results'
		Element eTAR = XmlTools.getChildElement(this.element, "test_action_results");
		if (eTAR == null) return;

		List childList = XmlTools.getChildren(eTAR, "test_action_result");
		if (childList == null) return;
		if (childList.size() < 1) return;

		Iterator i = childList.iterator();
		while (i.hasNext() == true)
			{
			Element res = (Element) i.next();
			if (res == null) continue;
			Element eAR = XmlTools.getChildElement(res, "artifact_results");
			if (eAR == null) continue;
			List lres = XmlTools.getChildren(eAR, "artifact_result");
			if (lres == null) continue;
			if (lres.size() < 1) continue;
			Iterator it = lres.iterator();
			while (it.hasNext() == true)
				{
				Element eres = (Element) it.next();
				if (eres == null) continue;
				Element crav = XmlTools.getChildElement(eres, "reference_artifact_value");
				if (crav == null) continue;
				Element ref = XmlTools.getChildElement(crav, "reference");
				if (ref == null) continue;
				String path = XmlTools.getAttributeValue(ref, "href");
				if (path != null)
					{
					File f = new File(path);
					String name = f.getName();
					String newpath = PlatformManager.toLocalFileSpec(newdir+name);
					if (newpath != null) ref.setAttribute("href", newpath);
					}
				}
			}

		return;
		}


} // end of OcilResults
