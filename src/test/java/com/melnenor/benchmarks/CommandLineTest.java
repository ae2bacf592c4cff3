/*
 * Runs the command-line entry points of the benchmark, FO builder and utility classes with
 * System.out sent into a buffer, then checks the captured text for expected lines. One test
 * instead calls the builder's document methods directly, checking that a second page master can be
 * added to a built document.
 */
package com.melnenor.benchmarks;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import melnenor.reporting.fo.Builder;
import melnenor.reporting.fo.PageFormat;
import melnenor.tools.swing.SwingFacilities;

import com.melnenor.utilities.XmlTools;
import com.melnenor.xml.XmlAssistant;

import org.junit.Test;

public class CommandLineTest
{
	/**
	 * Swaps System.out for a buffer while main runs and restores the old stream in finally, so a
	 * main that throws still leaves later tests printing to the console; the captured bytes are
	 * decoded with the platform charset.
	 */
	private static String run(Runnable main)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void benchmarkDumpListsQuestionnairesAndCounts()
	{
		// The assertions expect the dump of this template to hold the quoted title, questionnaires
		// #2 and #3 and a question count of 5.
		String out = run(new Runnable() { public void run() { OcilBenchmark.main(new String[] { "-f", "hsr-ocil-std.xml", "-v" }); } });
		assertTrue(out, out.contains("Title: \"Security Rule Self-Assessment (Standard)\""));
		assertTrue(out, out.contains("Questionnaire #2: Workforce Training"));
		assertTrue(out, out.contains("Questionnaire #3: Workforce Security"));
		assertTrue(out, out.contains("Number of questions: 5"));
	}

	@Test
	public void builderPrintsASampleDocument()
	{
		String out = run(new Runnable() { public void run() { Builder.main(new String[] { "-s", "sample" }); } });
		assertTrue(out, out.contains("<fo:root"));
		assertTrue(out, out.contains("This is some sort of title"));
	}

	@Test
	public void builderAddsAPageMasterToTheExistingMasterSet() throws Exception
	{
		// The base document is built with page format "first"; adding a master for "second" must
		// return true and leave master-name="second" in the serialized text.
		org.w3c.dom.Document doc = Builder.buildBaseDocument(new PageFormat("first"));
		assertTrue(Builder.addSimplePageMasterElement(doc, Builder.createPageMasterElement(doc, new PageFormat("second"))));
		assertTrue(Builder.getStringFromDoc(doc), Builder.getStringFromDoc(doc).contains("master-name=\"second\""));
	}

	@Test
	public void utilityMainsPrintTheirBanners()
	{
		String out = run(new Runnable() { public void run() {
			XmlTools.main(new String[0]);
			XmlAssistant.main(new String[0]);
			SwingFacilities.main(new String[0]);
		} });
		assertTrue(out, out.contains("XML Tools"));
		assertTrue(out, out.contains("JDOM"));
		assertTrue(out, out.contains("Swing Facilities"));
	}
}
