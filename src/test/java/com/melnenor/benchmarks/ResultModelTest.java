/*
 * Checks the survey model classes against small JDOM elements parsed from literal XML. It covers
 * result name lookups, how result elements are typed and read, finding artifact references by
 * idref, test action outcomes and ranges, walking related actions through a cycle, and adding
 * artifacts to a test action result. Most tests build model objects straight from one element. The
 * cycle test loads a whole document as a benchmark and removes it again in finally, so later tests
 * don't see it.
 */
package com.melnenor.benchmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import org.junit.Test;

/** The survey model's rules for results, test actions and artifacts. */
public class ResultModelTest
{
	/**
	 * Only the loaded document and the elements of the last test are built in this namespace; the
	 * single-element tests use none.
	 */
	private static final Namespace OCIL = Namespace.getNamespace("http://scap.nist.gov/schema/ocil/2.0");

	/**
	 * Each call builds a new document and returns its root, so every parsed element belongs to a
	 * document of its own.
	 */
	private static Element parse(String xml) throws Exception
	{
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	@Test
	public void resultNamesKeepTheirOwnCodes()
	{
		// Names in lower case and upper case are both looked up here, and each must map to its own
		// constant.
		assertEquals(OcilBenchmark.RESULT_NOT_APPLICABLE, OcilBenchmark.getResultValue("not_applicable"));
		assertEquals(OcilBenchmark.RESULT_ERROR, OcilBenchmark.getResultValue("ERROR"));
		assertEquals(OcilBenchmark.RESULT_UNKNOWN, OcilBenchmark.getResultValue("UNKNOWN"));
		assertEquals(OcilBenchmark.RESULT_FAIL, OcilBenchmark.getResultValue("FAIL"));
	}

	@Test
	public void questionAndArtifactResultsAreTypedAndRead() throws Exception
	{
		// The question_ref has spaces around it, and the assertions below expect it read back
		// trimmed to q1.
		Element e = parse("<boolean_question_result question_ref=' q1 ' response='ANSWERED'/>");
		OcilResult r = new OcilResult(e);
		assertEquals(OcilResult.RESULT_TYPE_QUESTION, r.getResultType());
		assertEquals("q1", r.getQuestionReference());
		assertEquals("ANSWERED", r.getQuestionResponse());
		// The static form types an element by its name alone: artifact_result is an artifact, and
		// choice_group, which isn't a result, gives the unknown type.
		assertEquals(OcilResult.RESULT_TYPE_ARTIFACT, OcilResult.getResultType(new Element("artifact_result")));
		assertEquals(OcilResult.RESULT_TYPE_UNKNOWN, OcilResult.getResultType(new Element("choice_group")));
	}

	@Test
	public void artifactReferencesAreFoundByTheirIdref() throws Exception
	{
		OcilArtifactReferenceCollection refs = new OcilArtifactReferenceCollection();
		OcilArtifactReference ref = new OcilArtifactReference(parse("<artifact_ref idref='a:1' required='true'/>"));
		refs.add(ref);
		assertSame(ref, refs.get("a:1"));
	}

	@Test
	public void choiceGroupOfAnUnloadedDocumentIsNull() throws Exception
	{
		Element q = parse("<choice_question id='q'><choice_group_ref>g</choice_group_ref></choice_question>");
		// The question points at choice group g, but no benchmark holding g is loaded, so the
		// lookup must give null rather than throw.
		assertNull(new OcilQuestion(q).getChoiceGroup());
	}

	@Test
	public void testActionOutcomesAndRanges() throws Exception
	{
		Element ta = parse("<boolean_question_test_action id='t'>"
			+ "<when_true><result>PASS</result></when_true><when_false><result>FAIL</result></when_false>"
			+ "</boolean_question_test_action>");
		OcilTestAction action = new OcilTestAction(ta);
		assertEquals(OcilActionResult.STATUS_PASS, action.invokeAction(OcilTestAction.ACTION_TRUE).getStatusCode());
		assertEquals(OcilActionResult.STATUS_FAIL, action.invokeAction(OcilTestAction.ACTION_FALSE).getStatusCode());
		// The action has no branch for ACTION_PATTERN, and the test expects that case to come out
		// as FAIL; the two expected references match its two when branches.
		assertEquals(OcilActionResult.STATUS_FAIL, action.invokeAction(OcilTestAction.ACTION_PATTERN).getStatusCode());
		assertEquals(2, action.getActionReferences().size());

		// The range's min 1 and max 9 must be read back as the ints 1 and 9.
		VariableSet range = new VariableSet(parse("<when_range><result>PASS</result><range><min>1</min><max>9</max></range></when_range>"));
		assertEquals(1, range.getMinimum());
		assertEquals(9, range.getMaximum());
	}

	@Test
	public void relatedActionsStopAtACycle() throws Exception
	{
		// t:1 refers to t:2 and t:2 back to t:1; the walk must return true and stop with each
		// action collected once, 2 in all, rather than loop.
		Element root = parse("<ocil xmlns='" + OCIL.getURI() + "'><test_actions>"
			+ "<boolean_question_test_action id='t:1'><when_true><test_action_ref>t:2</test_action_ref></when_true></boolean_question_test_action>"
			+ "<boolean_question_test_action id='t:2'><when_true><test_action_ref>t:1</test_action_ref></when_true></boolean_question_test_action>"
			+ "</test_actions></ocil>");
		// The loaded benchmark is removed in finally, even when an assertion fails, so it can't
		// affect other tests.
		OcilBenchmark bm = OcilBenchmark.Load(root.getDocument());
		try
		{
			ArrayList actions = new ArrayList();
			assertTrue(bm.getAllRelatedActions(actions, "t:1"));
			assertEquals(2, actions.size());
		}
		finally
		{
			OcilBenchmark.removeLoadedBenchmark(bm);
		}
	}

	@Test
	public void artifactsAlreadyInTheXmlStayWhenOneIsAdded() throws Exception
	{
		// The XML already holds artifact a:1, so adding a:2 must give two artifacts, which shows
		// the parsed one is kept.
		Element tar = parse("<test_action_result xmlns='" + OCIL.getURI() + "' test_action_ref='t'><artifact_results>"
			+ "<artifact_result artifact_ref='a:1'><reference_artifact_value><reference href='x.txt'/></reference_artifact_value></artifact_result>"
			+ "</artifact_results></test_action_result>");
		TestActionResult result = new TestActionResult(tar);
		assertNotNull(result.addArtifact(new ArtifactResult(null, "a:2", 3, "p", "s")));
		assertEquals(2, result.getArtifacts().size());

		Element binary = new Element("artifact_result", OCIL);
		binary.addContent(new Element("binary_artifact_value", OCIL));
		// setData on an element that has a binary_artifact_value must create a data child in the
		// OCIL namespace under it.
		new ArtifactResult(binary).setData(new byte[] { 1, 2 });
		assertNotNull(binary.getChild("binary_artifact_value", OCIL).getChild("data", OCIL));
	}
}
