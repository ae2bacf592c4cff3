/*
 * Builds XSL-FO report documents as DOM trees from a Swing tree whose nodes carry
 * OcilReferencedTestAction objects, writes each document beside the requested report file with an
 * .xml extension, and returns that written file. generateReport picks one of five generators by a
 * type string. Each generator follows the same order: it defines text formats, builds a base
 * document with Builder, adds a title page and a profile page, optionally a table of contents, and
 * then body text. It then serializes the DOM with a JAXP Transformer. All generators need
 * CurrentSettings.ActiveBenchmark to be set, share the static date formatter, and return null when
 * any step throws.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.ArtifactResult;
import com.melnenor.benchmarks.ArtifactResultCollection;
import com.melnenor.benchmarks.OcilArtifact;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.QuestionResult;
import com.melnenor.benchmarks.TestActionResult;
import com.melnenor.utilities.PlatformManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Text;

import melnenor.reporting.fo.Builder;
import melnenor.reporting.fo.PageFormat;
import melnenor.reporting.fo.TextBlockFormat;

public class ReportFormatter
	{

	/**
	 * XSL-FO namespace used for the elements that addProfilePage and addNoteItem create directly,
	 * without going through Builder.
	 */
	public final static String foNS = "http://www.w3.org/1999/XSL/Format";

	/**
	 * Report type keys, compared case-insensitively in generateReport; REPORT_CATEGORY is never
	 * tested there, because the category report is the fallback for any unmatched key.
	 */
	public final static String REPORT_ALL = "ALL";
	public final static String REPORT_CATEGORY = "CATEGORY";
	public final static String REPORT_FLAGGED = "FLAGGED";
	public final static String REPORT_ORDER_FLAGGED = "ORDER_FLAGGED";
	public final static String REPORT_COMMENTS = "COMMENTS";

	/**
	 * Full month name, two-digit day and four-digit year; it is shared by every generator for the
	 * "Generated:" line on the title page.
	 */
	public final static SimpleDateFormat timestamper = new SimpleDateFormat("MMMM dd, yyyy");

	/****************************************************************************************************************************************************************/

	public static File generateReport(String type, File report, Element profile, DefaultMutableTreeNode treeRoot)
		{
		// Returns null for a missing report, type or tree, or when no benchmark is active; profile
		// may be null because addProfilePage then adds nothing.
		if (report == null) return null;
		if (type == null) return null;
		if (treeRoot == null) return null;
		if (CurrentSettings.ActiveBenchmark == null) return null;

		// For example, "flagged" matches REPORT_FLAGGED, while "CATEGORY", "summary" or any other
		// string falls through to generateCategoryReport.
		if (type.equalsIgnoreCase(REPORT_ALL)) return generateFullReport(report, profile, treeRoot);
		else if (type.equalsIgnoreCase(REPORT_FLAGGED)) return generateFlagReport(report, profile, treeRoot);
		else if (type.equalsIgnoreCase(REPORT_ORDER_FLAGGED)) return generateOrderedFlagReport(report, profile, treeRoot);
		else if (type.equalsIgnoreCase(REPORT_COMMENTS)) return generateCommentsReport(report, profile, treeRoot);
		else return generateCategoryReport(report, profile, treeRoot);
		}

	/****************************************************************************************************************************************************************/
	/****************************************************************************************************************************************************************/

	public static File generateOrderedFlagReport(File report, Element profile, DefaultMutableTreeNode treeRoot)
		{
		// Lists every flagged question grouped by numeric flag level 1 to 5, with its answer,
		// comments and attachment names, across the whole tree rather than per chapter, and has no
		// table of contents.
		Document doc = null;

		if (treeRoot == null) return null;
		if (report == null) return null;
		if (CurrentSettings.ActiveBenchmark == null) return null;

		try
			{
			// The FO file, not the report itself, is what gets written and returned; for example
			// "out/survey.pdf" yields "out/survey.xml".
			File reportfo = getIntermediaryFile(report);
			if (reportfo == null) return null;

			// Each TextBlockFormat is a named bundle of FO attributes that Builder.addTextBlock
			// applies to the blocks it creates; sizes are given as strings.
			TextBlockFormat chapter = new TextBlockFormat("chapter");
			chapter.set("font-size", "12");

			TextBlockFormat title = new TextBlockFormat("title");
			title.set("font-size", "36");
			title.set("text-align", "center");

			TextBlockFormat subtitle = new TextBlockFormat("subtitle");
			subtitle.set("font-size", "14");
			subtitle.set("font-weight", "bold");
			subtitle.set("text-align", "center");

			TextBlockFormat question = new TextBlockFormat("question");
			question.set("font-size", "8");
			question.set("start-indent", "8");
			question.set("color", "#336633");

			TextBlockFormat answer = new TextBlockFormat("answer");
			answer.set("font-size", "10");
			answer.set("start-indent", "14");
			answer.set("color", "#333366");

			TextBlockFormat comments = new TextBlockFormat("comments");
			comments.set("font-size", "8");
			comments.set("start-indent", "14");
			comments.set("color", "#333333");

			TextBlockFormat nothing = new TextBlockFormat("nothing");
			nothing.set("font-size", "10");
			nothing.set("start-indent", "14");
			nothing.set("color", "#336633");

			// build the document
			PageFormat pfNormal = new PageFormat("normal");
			// The "normal" page format carries the margins and the footer region name used by the
			// body page sequences.
			pfNormal.setAttributeValue("margin-left", "1in");
			pfNormal.setAttributeValue("margin-bottom", ".5in");
			pfNormal.setAttributeValue("region-after-name", "footer-center");

			// The base document must exist before further page formats are registered and before
			// the root element can be fetched.
			doc = Builder.buildBaseDocument(pfNormal);

			PageFormat pfTitle = new PageFormat("title");
			// Registering "title" lets the first page sequence below reference it by master name.
			Builder.addPageFormat(doc, pfTitle);

			org.w3c.dom.Element root = doc.getDocumentElement();
			// If there is no root, no content is added, but the document is still serialized and
			// returned.
			if (root != null)
				{
				// create the title page
				org.w3c.dom.Element sequence = Builder.createPageSequenceElement(doc, "title");
				org.w3c.dom.Element flow;
				root.appendChild(sequence);
				// A flow must sit inside its page sequence; text blocks are then added to the
				// flow.
				flow = Builder.createPageSequenceFlowElement(doc);
				sequence.appendChild(flow);

				Builder.addTextBlock(flow, "\n\n\nHIPAA Security Rule Toolkit\n\n", null, title);
				Builder.addTextBlock(flow, "Flagged Items Ordered By Level\n\n", null, subtitle);
				Builder.addTextBlock(flow, "Generated: " + timestamper.format(new Date()), null, subtitle);

				// Called after the title sequence is appended, so the profile's page sequence
				// follows the title page in the output.
				addProfilePage(doc, profile);

				// main body
				sequence = Builder.createPageSequenceElement(doc, "normal");
				root.appendChild(sequence);
				flow = Builder.createPageSequenceFlowElement(doc);
				sequence.appendChild(flow);

				// group the flagged actions by flag level (1 to 5)
				ArrayList[] flagged = new ArrayList[5];

				// Post-order depth-first walk of the whole tree, including treeRoot, so each level
				// list holds its questions in that visiting order.
				Enumeration en = treeRoot.depthFirstEnumeration();
				while (en.hasMoreElements())
					{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
					if (node == null) continue;
					// A user object that is not an OcilReferencedTestAction throws here; the outer
					// catch then makes the whole report return null.
					OcilReferencedTestAction orta = (OcilReferencedTestAction)node.getUserObject();
					if (orta == null) continue;
					// This filter calls getType(), while the other generators test getActionType();
					// both give the same type.
					if (orta.getType() != OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) continue; // question
					OcilTestAction ta = orta.getTestAction();
					if (ta == null) continue;
					TestActionResult tar = ta.getTestActionResult();
					if (tar == null) continue;
					String tag = tar.getTag();
					if (tag == null) continue;

					// A non-numeric tag parses to 0 and is skipped; for example " 3 " trims to 3
					// and lands in flagged[2], and "7" is dropped by the range check.
					int level = getIntValue(tag, 0);
					if (level < 1 || level > 5) continue;

					// Lists are created only when first needed, so a null slot means that level is
					// empty; the contains check keeps a question from being listed twice.
					if (flagged[level-1] == null) flagged[level-1] = new ArrayList<>();
					if (!flagged[level-1].contains(orta)) flagged[level-1].add(orta);
					}

				// for each level list the questions
				for (int i=0; i < 5; i++)
					{
					// A heading is written for all five levels, even those with no items.
					Builder.addTextBlock(flow, "\n\nItems flagged at level = " + (i+1) + "\n\n", null, chapter);

					if (flagged[i] == null || flagged[i].size() < 1) Builder.addTextBlock(flow, "No items have been flagged at this level.\n", null, nothing);
					else
						{
						Iterator it = flagged[i].iterator();
						while (it.hasNext())
							{
							OcilReferencedTestAction orta = (OcilReferencedTestAction)it.next();
							if (orta == null) continue;

							// The node's string form is used as the question text, cut at any
							// instructions and flattened onto one line.
							Builder.addTextBlock(flow, "\nQ: " + normalizeQuestionText(orta.toString()) + "\n", null, question);

							OcilTestAction ta = orta.getTestAction();
							if (ta != null)
								{
								String ans = null;

								OcilQuestion oq = ta.getQuestion();
								if (oq != null)
									{
									QuestionResult qr = oq.getQuestionResult();
									if (qr != null)
										{
										// Answer text is the QuestionResult's string form; a
										// missing question or result gives the "no response" line
										// instead.
										ans = qr.toString();
										}
									}

								if (ans != null) Builder.addTextBlock(flow, "\nA: " + ans + "\n", null, answer);
								else Builder.addTextBlock(flow, "\nA:  No response has been recorded for this question.\n", null, answer);

								TestActionResult tar = ta.getTestActionResult();
								if (tar != null)
									{
									ArtifactResultCollection artc = tar.getArtifacts();
									if (artc != null)
										{
										// produce the text of the comment/reference
										String cmt = null;
										String att = null;

										// Exceptions while reading artifacts are swallowed, so any
										// comments or references gathered before the failure are
										// still printed.
										try {
										Iterator iter = artc.values().iterator();
										while (iter.hasNext())
											{
											ArtifactResult ars = (ArtifactResult)iter.next();
											if (ars == null) continue;

											if (ars.getType() == OcilArtifact.TYPE_TEXT) // comment
												{
												String t1 = ars.getText();
												if (t1 == null) continue;
												// Comment text is flattened to one line before
												// joining.
												t1 = t1.replaceAll("\n", " ").trim();

												// Joining "a" then "b" gives "a\n\nb\n", so comments
												// after the first are set off by a blank line.
												if (cmt == null) cmt = t1 + "\n";
												else cmt += "\n" + t1 + "\n";
												}

											else if (ars.getType() == OcilArtifact.TYPE_REFERENCE) // reference
												{
												String t2 = ars.getReferencedValue();
												if (t2 == null) continue;
												// Only the trailing file name is kept; for example
												// "C:\docs\plan.pdf" becomes "plan.pdf".
												t2 = normalizeReference(t2.replaceAll("\n", " ").trim());

												// References are joined one per line with no blank
												// lines between them.
												if (att == null) att = t2 + "\n";
												else att += t2 +  "\n";
												}

											} // foreach artifact
										} catch (Exception e) {}

										if (cmt != null) Builder.addTextBlock(flow, "Comments:\n" + cmt + "\n", null, comments);
										// Each reference was reduced to its file name as it was
										// joined, as the full report does.
										if (att != null) Builder.addTextBlock(flow, "Attachments:\n" + att + "\n", null, comments);
										} // artc

									} // tar

								// A blank block separates one question from the next.
								Builder.addTextBlock(flow, "\n", null, comments);
								} // ta
							} // foreach question
						} // else
					}
				}

			// INDENT and STANDALONE only shape the written XML; the FO content is already complete
			// in the DOM at this point.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			// The stream is opened only after the DOM is built, and the finally block closes it
			// even when transform throws.
			FileOutputStream out = new FileOutputStream(reportfo);
			StreamResult result = new StreamResult(out);
			DOMSource source = new DOMSource(doc);
			try { transformer.transform(source, result); } finally { out.close(); }

			return reportfo;
			}
		catch (Exception ex) { ex.printStackTrace(); }

		// Reached only after an exception, whose stack trace has been printed.
		return null;
		}

	/****************************************************************************************************************************************************************/

	public static File generateFlagReport(File report, Element profile, DefaultMutableTreeNode treeRoot)
		{
		// Writes one chapter per top-level child with a table-of-contents entry, then lists each
		// question in that chapter with any tag, plus its answer and flag level, under the nearest
		// category heading.
		Document doc = null;

		if (treeRoot == null) return null;
		if (report == null) return null;
		if (CurrentSettings.ActiveBenchmark == null) return null;

		try
			{
			File reportfo = getIntermediaryFile(report);
			if (reportfo == null) return null;

			TextBlockFormat chapter = new TextBlockFormat("chapter");
			chapter.set("font-size", "10");

			TextBlockFormat title = new TextBlockFormat("title");
			title.set("font-size", "36");
			title.set("text-align", "center");

			TextBlockFormat subtitle = new TextBlockFormat("subtitle");
			subtitle.set("font-size", "14");
			subtitle.set("font-weight", "bold");
			subtitle.set("text-align", "center");

			TextBlockFormat question = new TextBlockFormat("question");
			question.set("font-size", "8");
			question.set("start-indent", "8");
			question.set("color", "#336633");

			TextBlockFormat answer = new TextBlockFormat("answer");
			answer.set("font-size", "10");
			answer.set("start-indent", "14");
			answer.set("color", "#333366");

			TextBlockFormat comments = new TextBlockFormat("comments");
			comments.set("font-size", "10");
			comments.set("start-indent", "8");
			comments.set("color", "#333333");

			// build the document
			PageFormat pfNormal = new PageFormat("normal");
			pfNormal.setAttributeValue("margin-left", "1in");
			pfNormal.setAttributeValue("margin-bottom", ".5in");
			pfNormal.setAttributeValue("region-after-name", "footer-center");

			doc = Builder.buildBaseDocument(pfNormal);

			PageFormat pfTitle = new PageFormat("title");
			Builder.addPageFormat(doc, pfTitle);

			org.w3c.dom.Element root = doc.getDocumentElement();
			if (root != null)
				{
				// create the title page
				org.w3c.dom.Element sequence = Builder.createPageSequenceElement(doc, "title");
				org.w3c.dom.Element flow;
				root.appendChild(sequence);
				flow = Builder.createPageSequenceFlowElement(doc);
				sequence.appendChild(flow);

				org.w3c.dom.Element contents = null;

				Builder.addTextBlock(flow, "\n\n\nHIPAA Security Rule Toolkit\n\n", null, title);
				Builder.addTextBlock(flow, "Flagged Items Report\n\n", null, subtitle);
				Builder.addTextBlock(flow, "Generated: " + timestamper.format(new Date()), null, subtitle);

				addProfilePage(doc, profile);

				// create the table of contents page
				PageFormat pfToc = new PageFormat("toc");
				Builder.addPageFormat(doc, pfToc);
				// The returned contents element collects TOC entries as chapters are added below.
				contents = Builder.addTableOfContents(doc, subtitle, "toc");

				// append each chapter
				Enumeration e = treeRoot.children();
				// All chapters share one "normal" page sequence, unlike the full report, which
				// opens one per chapter.
				if (e != null)
					{
					// c_index is raised only for nodes with a user object, so ids run "chapter-1",
					// "chapter-2" and so on without gaps and match their TOC entries.
					int c_index = 0;
					sequence = Builder.createPageSequenceElement(doc, "normal");
					root.appendChild(sequence);
					flow = Builder.createPageSequenceFlowElement(doc);
					sequence.appendChild(flow);

					while (e.hasMoreElements())
						{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
						if (node == null) continue;

						OcilReferencedTestAction orta = (OcilReferencedTestAction)node.getUserObject();
						if (orta == null) continue;
						c_index++;

						// The id given here is the link target for the TOC entry added on the next
						// line.
						Builder.addTextBlock(flow, "\n\n\n" + orta.toString() + "\n", "chapter-" + c_index, chapter);
						Builder.addTocEntry(contents, orta.toString() + "\n", "chapter-" + c_index);

						boolean flagFound = false;

						// get child categories and questions
						int count = node.getChildCount();
						if (count > 0)
							{
							// Pre-order walk that starts at the first child and follows
							// getNextNode; isNodeDescendant stops the loop as soon as the walk
							// leaves this chapter's subtree.
							DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(0);

							// walk the questions; show a topic heading before its first flagged question
							String topic = null;
							boolean topicDisplayed = false;

							while (n != null && node.isNodeDescendant(n))
								{
								OcilReferencedTestAction rta = (OcilReferencedTestAction)n.getUserObject();
								if (rta == null)
									{
									n = n.getNextNode();
									continue;
									}
								// Non-question nodes are treated as topics; questions are the only
								// nodes whose results are read.
								int type = rta.getActionType();

								if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) // question
									{
									OcilTestAction ta = rta.getTestAction();
									if (ta != null)
										{
										TestActionResult tar = ta.getTestActionResult();
										if (tar != null)
											{
											String tag = tar.getTag();
											// Any non-null tag counts as flagged here, including
											// tags outside 1 to 5 or non-numeric ones, which the
											// ordered report would skip.
											if (tag != null)
												{
												flagFound = true;

												// The topic heading is written once, just before the
												// first flagged question that follows a category
												// node, so topics with no flags print nothing.
												if (!topicDisplayed && topic != null)
													{
													topicDisplayed = true;
													Builder.addTextBlock(flow, "\n" + topic + "\n", null, chapter);
													}

												Builder.addTextBlock(flow, "\n" + normalizeQuestionText(rta.toString()) + "\n", null, question);

												String ans = null;

												OcilQuestion oq = ta.getQuestion();
												if (oq != null)
													{
													QuestionResult qr = oq.getQuestionResult();
													if (qr != null)
														{
														ans = qr.toString();
														}
													} // oq

												if (ans != null) Builder.addTextBlock(flow, "Answer: " + ans + "\n", null, answer);
												else Builder.addTextBlock(flow, "\nA:  No response has been recorded for this question.\n", null, answer);
												Builder.addTextBlock(flow, "\nFlag Level: " + tag + "\n\n", null, comments);
												} // tag
											} // tar
										} // ta

									} // ota
								else
									{
									// A new category resets topicDisplayed so that its heading can
									// appear before its own first flagged question.
									topic = rta.toString();
									topicDisplayed = false;
									}

								n = n.getNextNode();
								} // while n
							} // child

						// Printed when no question in the whole chapter had a tag.
						if (!flagFound) Builder.addTextBlock(flow, "\nThis section does not contain any flagged items.", null, answer);
						} // foreach child
					}
				}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			FileOutputStream out = new FileOutputStream(reportfo);
			StreamResult result = new StreamResult(out);
			DOMSource source = new DOMSource(doc);
			try { transformer.transform(source, result); } finally { out.close(); }

			return reportfo;
			}
		catch (Exception ex) { ex.printStackTrace(); }

		return null;
		}

	/****************************************************************************************************************************************************************/

	public static File generateCommentsReport(File report, Element profile, DefaultMutableTreeNode treeRoot)
		{
		// Per chapter, counts questions and those without a text comment, then lists the
		// uncommented questions under their topic headings; it has a table of contents.
		Document doc = null;

		if (treeRoot == null) return null;
		if (report == null) return null;
		if (CurrentSettings.ActiveBenchmark == null) return null;

		try
			{
			File reportfo = getIntermediaryFile(report);
			if (reportfo == null) return null;

			TextBlockFormat chapter = new TextBlockFormat("chapter");
			chapter.set("font-size", "10");

			TextBlockFormat title = new TextBlockFormat("title");
			title.set("font-size", "36");
			title.set("text-align", "center");

			TextBlockFormat subtitle = new TextBlockFormat("subtitle");
			subtitle.set("font-size", "14");
			subtitle.set("font-weight", "bold");
			subtitle.set("text-align", "center");

			TextBlockFormat question = new TextBlockFormat("question");
			question.set("font-size", "8");
			question.set("start-indent", "8");
			question.set("color", "#336633");

			TextBlockFormat answer = new TextBlockFormat("answer");
			answer.set("font-size", "10");
			answer.set("start-indent", "14");
			answer.set("color", "#333366");

			TextBlockFormat comments = new TextBlockFormat("comments");
			comments.set("font-size", "10");
			comments.set("start-indent", "8");
			comments.set("color", "#333333");

			// build the document
			PageFormat pfNormal = new PageFormat("normal");
			pfNormal.setAttributeValue("margin-left", "1in");
			pfNormal.setAttributeValue("margin-bottom", ".5in");
			pfNormal.setAttributeValue("region-after-name", "footer-center");

			doc = Builder.buildBaseDocument(pfNormal);

			PageFormat pfTitle = new PageFormat("title");
			Builder.addPageFormat(doc, pfTitle);

			org.w3c.dom.Element root = doc.getDocumentElement();
			if (root != null)
				{
				// create the title page
				org.w3c.dom.Element sequence = Builder.createPageSequenceElement(doc, "title");
				org.w3c.dom.Element flow;
				root.appendChild(sequence);
				flow = Builder.createPageSequenceFlowElement(doc);
				sequence.appendChild(flow);

				org.w3c.dom.Element contents = null;

				Builder.addTextBlock(flow, "\n\n\nHIPAA Security Rule Toolkit\n\n", null, title);
				Builder.addTextBlock(flow, "Items With No Comments\n\n", null, subtitle);
				Builder.addTextBlock(flow, "Generated: " + timestamper.format(new Date()), null, subtitle);

				addProfilePage(doc, profile);

				// create the table of contents
				PageFormat pfToc = new PageFormat("toc");
				Builder.addPageFormat(doc, pfToc);
				contents = Builder.addTableOfContents(doc, subtitle, "toc");

				// append each chapter
				Enumeration e = treeRoot.children();
				if (e != null)
					{
					int c_index = 0;
					sequence = Builder.createPageSequenceElement(doc, "normal");
					root.appendChild(sequence);
					flow = Builder.createPageSequenceFlowElement(doc);
					sequence.appendChild(flow);

					while (e.hasMoreElements())
						{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
						if (node == null) continue;

						OcilReferencedTestAction orta = (OcilReferencedTestAction)node.getUserObject();
						if (orta == null) continue;
						c_index++;

						Builder.addTextBlock(flow, "\n\n\n" + orta.toString() + "\n", "chapter-" + c_index, chapter);
						Builder.addTocEntry(contents, orta.toString() + "\n", "chapter-" + c_index);

						int questions = 0;
						// A question whose test action is null adds to questions but not to
						// uncommented, so for example 10 questions with one null action and 2
						// uncommented report 10 and 2.
						int uncommented = 0;

						// get child categories and questions
						Enumeration en = node.depthFirstEnumeration();
						if (en != null)
							{
							while (en.hasMoreElements())
								{
								DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
								if (n == null) continue;

								OcilReferencedTestAction rta = (OcilReferencedTestAction)n.getUserObject();
								if (rta == null) continue;
								int type = rta.getActionType();

								if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) // question
									{
									questions++;

									OcilTestAction ta = rta.getTestAction();
									if (ta != null)
										{
										boolean commentFound = false;

										TestActionResult tar = ta.getTestActionResult();
										if (tar != null)
											{
											ArtifactResultCollection artc = tar.getArtifacts();
											if (artc != null)
												{
												try
													{
													Iterator i = artc.values().iterator();
													while (i.hasNext())
														{
														ArtifactResult ars = (ArtifactResult)i.next();
														if (ars == null) continue;

														// A comment is any TEXT artifact with non-null text;
														// references alone leave the question uncommented.
														if (ars.getType() == OcilArtifact.TYPE_TEXT && ars.getText() != null) // comment
															{
															commentFound = true;
															break;
															}
														} // while artifacts
													} catch (Exception ex) { }
												} // artifact collection
											} // tar

										if (!commentFound) uncommented++;
										} // ta
									} // ota
								} // while records

							Builder.addTextBlock(flow,  "Total questions: " + questions + "\n", null, answer);
							Builder.addTextBlock(flow,  "Questions without comments: " + uncommented + "\n", null, answer);
							} // enumeration

						// This is a second pass over the same subtree that repeats the comment
						// test but now writes output; it is kept apart from the counting pass.
						boolean noCommentFound = false;

						// get child categories and questions
						int count = node.getChildCount();
						if (count > 0)
							{
							DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(0);

							// walk the questions; show a topic heading before its first uncommented question
							String topic = null;
							boolean topicDisplayed = false;

							// The same bounded pre-order walk as in the flag report, ending when
							// getNextNode leaves this chapter.
							while (n != null && node.isNodeDescendant(n))
								{
								OcilReferencedTestAction rta = (OcilReferencedTestAction)n.getUserObject();
								if (rta == null)
									{
									n = n.getNextNode();
									continue;
									}
								int type = rta.getActionType();

								if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) // question
									{
									OcilTestAction ta = rta.getTestAction();
									if (ta != null)
										{
										boolean commentFound = false;
										TestActionResult tar = ta.getTestActionResult();
										if (tar != null)
											{
											ArtifactResultCollection artc = tar.getArtifacts();
											if (artc != null)
												{
												try
													{
													Iterator i = artc.values().iterator();
													while (i.hasNext())
														{
														ArtifactResult ars = (ArtifactResult)i.next();
														if (ars == null) continue;

														if (ars.getType() == OcilArtifact.TYPE_TEXT && ars.getText() != null) // comment
															{
															commentFound = true;
															break;
															}
														} // while artifacts
													} catch (Exception ex) { }
												} // artifact collection
											} // tar

										if (!commentFound)
											{
											noCommentFound = true;

											// The topic heading, trimmed here, is written once
											// before the first uncommented question under it.
											if (!topicDisplayed && topic != null)
												{
												topicDisplayed = true;
												Builder.addTextBlock(flow, "\n" + topic.trim() + "\n", null, chapter);
												}

											Builder.addTextBlock(flow, "\n" + normalizeQuestionText(rta.toString()) + "\n", null, question);
											} // comment not found

										} // ta
									} // ota
								else
									{
									// Each category node starts a new topic whose heading has not
									// yet been shown.
									topic = rta.toString();
									topicDisplayed = false;
									}

								n = n.getNextNode();
								} // while n
							} // child

						// Printed when the listing pass found no uncommented question, including a
						// chapter with no children.
						if (!noCommentFound) Builder.addTextBlock(flow, "\nA comment has been provided for all items in this section.", null, answer);
						} // foreach child
					}
				}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			FileOutputStream out = new FileOutputStream(reportfo);
			StreamResult result = new StreamResult(out);
			DOMSource source = new DOMSource(doc);
			try { transformer.transform(source, result); } finally { out.close(); }

			return reportfo;
			}
		catch (Exception ex) { ex.printStackTrace(); }

		return null;
		}

	/****************************************************************************************************************************************************************/

	public static File generateCategoryReport(File report, Element profile, DefaultMutableTreeNode treeRoot)
		{
		// Summarizes each top-level category with its total question count and how many have a
		// response; it has no table of contents and no question text.
		Document doc = null;

		if (treeRoot == null) return null;
		if (report == null) return null;
		if (CurrentSettings.ActiveBenchmark == null) return null;

		try
			{
			File reportfo = getIntermediaryFile(report);
			if (reportfo == null) return null;

			TextBlockFormat chapter = new TextBlockFormat("chapter");
			chapter.set("font-size", "10");

			TextBlockFormat answer = new TextBlockFormat("answer");
			answer.set("font-size", "8");
			answer.set("start-indent", "8");
			answer.set("color", "#0000FF");

			TextBlockFormat title = new TextBlockFormat("title");
			title.set("font-size", "36");
			title.set("text-align", "center");

			TextBlockFormat subtitle = new TextBlockFormat("subtitle");
			subtitle.set("font-size", "14");
			subtitle.set("font-weight", "bold");
			subtitle.set("text-align", "center");

			// build the document
			PageFormat pfNormal = new PageFormat("normal");
			pfNormal.setAttributeValue("margin-left", "1in");
			pfNormal.setAttributeValue("margin-bottom", ".5in");
			pfNormal.setAttributeValue("region-after-name", "footer-center");

			doc = Builder.buildBaseDocument(pfNormal);

			PageFormat pfTitle = new PageFormat("title");
			Builder.addPageFormat(doc, pfTitle);

			org.w3c.dom.Element root = doc.getDocumentElement();
			if (root != null)
				{
				// create the title page
				org.w3c.dom.Element sequence = Builder.createPageSequenceElement(doc, "title");
				org.w3c.dom.Element flow;
				root.appendChild(sequence);
				flow = Builder.createPageSequenceFlowElement(doc);
				sequence.appendChild(flow);

				Builder.addTextBlock(flow, "\n\n\nHIPAA Security Rule Toolkit\n\n", null, title);
				Builder.addTextBlock(flow, "Safeguards Family Summary\n\n", null, subtitle);
				Builder.addTextBlock(flow, "Generated: " + timestamper.format(new Date()), null, subtitle);

				addProfilePage(doc, profile);

				// main body
				sequence = Builder.createPageSequenceElement(doc, "normal");
				root.appendChild(sequence);
				flow = Builder.createPageSequenceFlowElement(doc);
				sequence.appendChild(flow);

				// append each chapter
				Enumeration e = treeRoot.children();
				if (e != null)
					{
					int c_index = 0;

					while (e.hasMoreElements())
						{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
						if (node == null) continue;

						OcilReferencedTestAction orta = (OcilReferencedTestAction)node.getUserObject();
						if (orta == null) continue;
						c_index++;

						// The heading gets a chapter id even though this report adds no TOC
						// entries.
						Builder.addTextBlock(flow, "\n" + orta.toString() + "\n", "chapter-" + c_index, chapter);

						int questions = 0;
						int not_answered = 0;

						// get child categories and questions
						Enumeration en = node.breadthFirstEnumeration();
						while (en.hasMoreElements())
							{
							DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
							if (n == null) continue;

							OcilReferencedTestAction rta = (OcilReferencedTestAction)n.getUserObject();
							if (rta == null) continue;
							int type = rta.getActionType();

							if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) // question
								{
								questions++;
								// The response state comes from the referenced action itself, not
								// from its question result.
								int state = rta.getResponseState();
								// Every question not NOT_TESTED counts as answered, so "answered"
								// is questions minus NOT_TESTED questions. For example, 12
								// questions with 3 NOT_TESTED gives 9.
								if (state == OcilResults.RESULT_TYPE_NOT_TESTED) not_answered++; // no response recorded
								}
							}

						int answered = questions - not_answered;
						Builder.addTextBlock(flow, "Questions in category: " + questions + "\n", null, answer);
						Builder.addTextBlock(flow, "Questions with responses: " + answered + "\n\n", null, answer);
						} // foreach category
					}
				}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			FileOutputStream out = new FileOutputStream(reportfo);
			StreamResult result = new StreamResult(out);
			DOMSource source = new DOMSource(doc);
			try { transformer.transform(source, result); } finally { out.close(); }

			return reportfo;
			}
		catch (Exception ex) { ex.printStackTrace(); }

		return null;
		}

	/****************************************************************************************************************************************************************/

	public static File generateFullReport(File report, Element profile, DefaultMutableTreeNode treeRoot)
		{
		// Writes the complete survey: each top-level category gets its own page sequence, a TOC
		// entry, question counts, then every question in pre-order with its answer, flag level,
		// comments and attachment file names, and nested category headings inline.
		Document doc = null;

		if (treeRoot == null) return null;
		if (report == null) return null;
		if (CurrentSettings.ActiveBenchmark == null) return null;

		try
			{
			File reportfo = getIntermediaryFile(report);
			if (reportfo == null) return null;

			TextBlockFormat chapter = new TextBlockFormat("chapter");
			chapter.set("font-size", "12");
			chapter.set("font-weight", "bold");

			TextBlockFormat section = new TextBlockFormat("section");
			section.set("font-size", "10");
			section.set("font-weight", "bold");

			TextBlockFormat title = new TextBlockFormat("title");
			title.set("font-size", "36");
			title.set("text-align", "center");

			TextBlockFormat subtitle = new TextBlockFormat("subtitle");
			subtitle.set("font-size", "14");
			subtitle.set("font-weight", "bold");
			subtitle.set("text-align", "center");

			TextBlockFormat question = new TextBlockFormat("question");
			question.set("font-size", "12");
			question.set("start-indent", "8");
			question.set("color", "#336633");

			TextBlockFormat answer = new TextBlockFormat("answer");
			answer.set("font-size", "10");
			answer.set("start-indent", "14");
			answer.set("end-indent", "14");
			answer.set("color", "#333366");

			TextBlockFormat comments = new TextBlockFormat("comments");
			comments.set("font-size", "8");
			comments.set("start-indent", "18");
			comments.set("end-indent", "18");
			comments.set("color", "#333333");

			TextBlockFormat smallspace = new TextBlockFormat("smallspace");
			smallspace.set("font-size", "4");

			// build the document
			PageFormat pfNormal = new PageFormat("normal");
			// Margins here are narrower than in the other reports, and this format adds top and
			// right margins.
			pfNormal.setAttributeValue("margin-left", ".6in");
			pfNormal.setAttributeValue("margin-right", ".6in");
			pfNormal.setAttributeValue("margin-bottom", ".5in");
			pfNormal.setAttributeValue("margin-top", ".5in");
			pfNormal.setAttributeValue("region-after-name", "footer-center");

			doc = Builder.buildBaseDocument(pfNormal);

			PageFormat pfTitle = new PageFormat("title");
			Builder.addPageFormat(doc, pfTitle);

			String id;
			org.w3c.dom.Element root = doc.getDocumentElement();
			if (root != null)
				{
				// create the title page
				org.w3c.dom.Element sequence = Builder.createPageSequenceElement(doc, "title");
				org.w3c.dom.Element flow;
				root.appendChild(sequence);
				flow = Builder.createPageSequenceFlowElement(doc);
				sequence.appendChild(flow);

				org.w3c.dom.Element contents = null;

				Builder.addTextBlock(flow, "\n\n\nHIPAA Security Rule Toolkit\n\n", null, title);
				Builder.addTextBlock(flow, "Complete Survey\n\n", null, subtitle);
				Builder.addTextBlock(flow, "Generated: " + timestamper.format(new Date()), null, subtitle);

				addProfilePage(doc, profile);

				// create the table of contents page
				PageFormat pfToc = new PageFormat("toc");
				Builder.addPageFormat(doc, pfToc);
				contents = Builder.addTableOfContents(doc, subtitle, "toc");

				// append each chapter
				Enumeration e = treeRoot.children();
				if (e != null)
					{
					int c_index = 0;

					while (e.hasMoreElements())
						{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
						if (node == null) continue;

						OcilReferencedTestAction orta = (OcilReferencedTestAction)node.getUserObject();
						if (orta == null) continue;

						// create a new sub-page for this category
						sequence = Builder.createPageSequenceElement(doc, "normal");
						root.appendChild(sequence);
						flow = Builder.createPageSequenceFlowElement(doc);
						sequence.appendChild(flow);

						c_index++;

						Builder.addTextBlock(flow, "\n" + orta.toString() + "\n", "chapter-" + c_index, chapter);
						id = "chapter-" + c_index;

						// The leading newline in the TOC text spaces the entries apart.
						Builder.addTocEntry(contents, "\n" + orta.toString(), id);

						int questions = 0;
						int not_answered = 0;

						// get child categories and questions
						Enumeration en = node.breadthFirstEnumeration();
						while (en.hasMoreElements())
							{
							DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
							if (n == null) continue;

							OcilReferencedTestAction rta = (OcilReferencedTestAction)n.getUserObject();
							if (rta == null) continue;
							int type = rta.getActionType();

							if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) // question
								{
								questions++;
								int state = rta.getResponseState();
								if (state == OcilResults.RESULT_TYPE_NOT_TESTED) not_answered++; // no response recorded
								}
							}

						int answered = questions - not_answered;
						Builder.addTextBlock(flow, "Questions in category: " + questions + "\n", null, comments);
						Builder.addTextBlock(flow, "Questions with responses: " + answered + "\n\n", null, comments);

						// get child categories and questions
						int count = node.getChildCount();
						if (count > 0)
							{
							DefaultMutableTreeNode n = (DefaultMutableTreeNode)node.getChildAt(0);
							int index = 1;

							// Pre-order walk over the chapter's subtree only, so nested categories
							// and their questions appear in tree order.
							while (n != null && node.isNodeDescendant(n))
								{
								OcilReferencedTestAction rta = (OcilReferencedTestAction)n.getUserObject();
								if (rta == null)
									{
									n = n.getNextNode();
									continue;
									}
								int type = rta.getActionType();

								if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) // question
									{
									// Small 4-point blocks between parts give tighter spacing than
									// full blank lines in the larger formats.
									Builder.addTextBlock(flow, "\nQ:  " + normalizeQuestionText(rta.toString()) + "\n", null, question);
									Builder.addTextBlock(flow, "\n", null, smallspace);

									// Any exception for one question is swallowed, so the report
									// keeps going with the next node, and the blocks already added
									// for this question stay.
									try {
									OcilTestAction ta = rta.getTestAction();
									if (ta != null)
										{
										String ans = null;
										OcilQuestion oq = ta.getQuestion();
										if (oq != null)
											{
											QuestionResult qr = oq.getQuestionResult();
											if (qr != null)
												{
												ans = qr.toString();
												}
											}

										if (ans != null) Builder.addTextBlock(flow, "A:  " + ans.trim(), null, answer);
										else Builder.addTextBlock(flow, "A:  No response has been recorded for this question.", null, answer);

										Builder.addTextBlock(flow, "\n", null, smallspace);

										TestActionResult tar = ta.getTestActionResult();
										if (tar != null)
											{
											String tag = tar.getTag();
											if (tag != null)
												{
												// The flag level line appears only when the result
												// has a tag, and it prints the raw tag text.
												Builder.addTextBlock(flow, "Flag Level: " + tag + "\n", null, answer);
												}

											ArtifactResultCollection artc = tar.getArtifacts();
											if (artc != null)
												{
												String cmt = null;
												String att = null;

												try {
												Iterator i = artc.values().iterator();
												while (i.hasNext())
													{
													ArtifactResult ars = (ArtifactResult)i.next();
													if (ars == null) continue;

													if (ars.getType() == OcilArtifact.TYPE_TEXT) // comment
														{
														String t1 = ars.getText();
														if (t1 == null) continue;
														t1 = t1.replaceAll("\n", " ").trim();

														// Comments are joined as in the ordered report; the
														// joined text is trimmed before printing, which
														// drops the final newline.
														if (cmt == null) cmt = t1 + "\n";
														else cmt += "\n" + t1 + "\n";
														}

													else if (ars.getType() == OcilArtifact.TYPE_REFERENCE) // reference
														{
														String t2 = ars.getReferencedValue();
														if (t2 == null) continue;
														t2 = t2.replaceAll("\n", " ").trim();

														// Each reference is reduced to its trailing file
														// name as it is appended.
														if (att == null) att = normalizeReference(t2) + "\n";
														else att += normalizeReference(t2) + "\n";
														}
													}
												} catch (Exception x) {}

												if (cmt != null)
													{
													Builder.addTextBlock(flow, "\n", null, smallspace);
													Builder.addTextBlock(flow, "Comments:\n", null, answer);
													Builder.addTextBlock(flow, cmt.trim(), null, comments);
													}

												if (att != null)
													{
													Builder.addTextBlock(flow, "\n", null, smallspace);
													Builder.addTextBlock(flow, "Attachments:\n", null, answer);
													Builder.addTextBlock(flow, att.trim() + "\n", null, comments);
													}
												} // artc
											} // tar
										} // ta
									else // no test action
										{
										// A question whose test action is null still gets the "no
										// response" line.
										Builder.addTextBlock(flow, "\nA:  No response has been recorded for this question.", null, answer);
										Builder.addTextBlock(flow, "\n", null, smallspace);
										}
									} catch (Exception xx) {}

									index++;
									} // ota

								else // category or subcategory
									{
									index = 1;
									// Nested category and subcategory names are written in the
									// chapter style inside the current page sequence.
									Builder.addTextBlock(flow, "\n" + rta.toString(), null, chapter);
									Builder.addTextBlock(flow, "\n", null, smallspace);
									}

								n = n.getNextNode();
								} // while ota
							}
						} // foreach category
					}
				}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			FileOutputStream out = new FileOutputStream(reportfo);
			StreamResult result = new StreamResult(out);
			DOMSource source = new DOMSource(doc);
			try { transformer.transform(source, result); } finally { out.close(); }

			return reportfo;
			}
		catch (Exception ex)
			{
			// Like the other generators, it prints its failure and returns null.
			ex.printStackTrace();
			}

		return null;
		}

	/****************************************************************************************************************************************************************/
	/****************************************************************************************************************************************************************/

	private static void addProfilePage(Document document, Element profile)
    	{
    	// Without a document or profile, no profile page is added at all.
    	if (document == null || profile == null) return;

    	org.w3c.dom.Element root = document.getDocumentElement();
    	if (root == null) return;

    	// Exceptions are swallowed, so a failure leaves whatever part of the page was already
    	// appended.
    	try {
    	org.w3c.dom.Element s;
    	org.w3c.dom.Element flow;
		org.w3c.dom.Element title;
		org.w3c.dom.Element details;
		org.w3c.dom.Element pn;
    	org.w3c.dom.Element footerblock;
    	org.w3c.dom.Element footer;
		Text elementText;

		// A "notes" page format is registered on each call, for the page sequence created below.
		PageFormat pfNotes = new PageFormat("notes");
		Builder.addPageFormat(document, pfNotes);

        s = document.createElementNS(foNS, "fo:page-sequence");
        s.setAttributeNS(null, "master-reference", "notes");
        // In XSL-FO the "i" format numbers these pages with lowercase roman numerals.
        s.setAttributeNS(null, "format", "i");
        root.appendChild(s);

        footer = document.createElementNS(foNS, "fo:static-content");
        // The static footer holds a centered italic page number in the region-after area.
        footer.setAttributeNS(null, "flow-name", "xsl-region-after");
        s.appendChild(footer);

        footerblock = document.createElementNS(foNS, "fo:block");
		footerblock.setAttributeNS(null, "font-size", "8");
		footerblock.setAttributeNS(null, "font-style", "italic");
		footerblock.setAttributeNS(null, "text-align", "center");
		footer.appendChild(footerblock);
		pn = document.createElementNS(foNS, "fo:page-number");
		footerblock.appendChild(pn);

        flow = document.createElementNS(foNS, "fo:flow");
        flow.setAttributeNS(null, "flow-name", "xsl-region-body");
        s.appendChild(flow);

		title = document.createElementNS(foNS, "fo:block");
		elementText = document.createTextNode("\n\nReport Information\n\n\n\n");
		flow.appendChild(title);
		title.appendChild(elementText);
		title.setAttributeNS(null, "font-size", "16");
		title.setAttributeNS(null, "font-weight", "bold");
		title.setAttributeNS(null, "text-align", "center");
		// Preserved linefeeds make the newlines in this text show as blank lines.
		title.setAttributeNS(null, "linefeed-treatment", "preserve");

		details = document.createElementNS(foNS, "fo:block");
		details.setAttributeNS(null, "font-size", "12");
		details.setAttributeNS(null, "start-indent", "24");
		details.setAttributeNS(null, "text-align", "left");
		details.setAttributeNS(null, "linefeed-treatment", "preserve");
		// These settings keep the newlines and spacing that addNoteItem writes into the details
		// block.
		details.setAttributeNS(null, "white-space-collapse", "false");
		details.setAttributeNS(null, "white-space-treatment", "ignore-if-after-linefeed");
		flow.appendChild(details);

		// The profile element is read through SurveyProfile; each field is printed only when it is
		// non-empty.
		SurveyProfile sp = new SurveyProfile(profile);
		if (sp.getAssessmentDescription() != null && sp.getAssessmentDescription().length() > 0)
			addNoteItem(details, "Description: ", sp.getAssessmentDescription());
		if (sp.getAssessmentScope() != null && sp.getAssessmentScope().length() > 0)
			addNoteItem(details, "Scope: ", sp.getAssessmentScope());
		if (sp.getAssessmentSubject() != null && sp.getAssessmentSubject().length() > 0)
			addNoteItem(details, "Subject: ", sp.getAssessmentSubject());
		if (sp.getAssessmentType() != null && sp.getAssessmentType().length() > 0)
			addNoteItem(details, "Type: ", sp.getAssessmentType());

		// With a null title this appends just "\n", separating the assessment fields from the
		// contact fields.
		addNoteItem(details, null, "\n");

		String first = sp.getFirstName();
		String last = sp.getLastName();
		// Both names present join with a space; with only the last name that name is used, and
		// with only the first name it stays as is.
		if (first != null && last != null) first += " " + last;
		else if (first == null && last != null) first = last;

		if (first != null && first.length() > 0) addNoteItem(details, "Prepared by: ", first);
		if (sp.getLocation() != null && sp.getLocation().length() > 0) addNoteItem(details, "Location: ", sp.getLocation());
		if (sp.getPhone() != null && sp.getPhone().length() > 0) addNoteItem(details, "Phone: ", sp.getPhone());
		if (sp.getEMail() != null && sp.getEMail().length() > 0) addNoteItem(details, "E-Mail: ", sp.getEMail());

		} catch (Exception e) {}
    	}

	/****************************************************************************************************************************************************************/

    private static void addNoteItem(org.w3c.dom.Element parent, String title, String text)
    	{
    	// A null text adds nothing; a null title adds the text alone.
    	if (parent == null || text == null) return;
    	Document document = parent.getOwnerDocument();
    	if (document == null) return;

    	if (title == null)
    		{
    		// Ensures each item ends with exactly the newline it needs, so a text already ending
    		// in "\n" is not doubled.
    		if (!text.endsWith("\n")) parent.appendChild(document.createTextNode(text+"\n"));
    		else parent.appendChild(document.createTextNode(text));
    		}
    	else
	    	{
	    	// The title goes in a bold inline element, and the value follows it as a plain text
	    	// node, so ("Scope: ", "Office") gives bold "Scope: " then "Office\n".
	    	org.w3c.dom.Element textinline = parent.getOwnerDocument().createElementNS(foNS, "fo:inline");
			textinline.setAttributeNS(null, "font-weight", "bold");
			textinline.setAttributeNS(null, "linefeed-treatment", "ignore");
			parent.appendChild(textinline);
			textinline.appendChild(document.createTextNode(title));

			if (!text.endsWith("\n")) parent.appendChild(document.createTextNode(text+"\n"));
			else parent.appendChild(document.createTextNode(text));
	    	}
    	}

	/****************************************************************************************************************************************************************/

	private static File getIntermediaryFile(File report)
		{
		// Derives the FO file path beside the report and creates missing parent folders; returns
		// null on any exception.
		if (report == null) return null;

		try {
		String name = report.getName();
		if (name == null) return null;

		// For a path with no parent folder getParentFile gives null, the next line throws, and the
		// catch returns null.
		File parent = report.getParentFile();
		if (!parent.exists()) parent.mkdirs();

		// get the name for the intermediary
		String location = report.getParent();
		String foname = name;
		int pos = foname.lastIndexOf('.');
		// Cuts the last dot and what follows, so "survey.pdf" becomes "survey" and then
		// "survey.xml". A name with no dot, or whose only dot is first, keeps its full name.
		if (pos > 0) foname = foname.substring(0, pos);
		foname += ".xml";

		// create the file
		return new File(PlatformManager.toLocalFileSpec(location + "/" + foname));
       	} catch (Exception e) {}

        return null;
		}

	/****************************************************************************************************************************************************************/

	public static String normalizeQuestionText(String txt)
		{
		// Null gives an empty string, so callers can concatenate the result directly.
		if (txt == null) return "";
		try {
		// The cut applies only when the marker is not at the very start; "Is it
		// done?\nInstructions: check" becomes "Is it done?", and the remaining newlines become
		// spaces.
		int ptr = txt.indexOf("\nInstructions:");
		if (ptr > 0) txt = txt.substring(0, ptr);
		txt = txt.replaceAll("\n", " ");
		} catch (Exception e) {}
		return txt;
		}

	private static int getIntValue(String s, int def)
		{
		if (s == null) return def;
		// Surrounding spaces are trimmed before parsing; "abc" or an overflowing number returns
		// def.
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
		}

	private static String normalizeReference(String s)
		{
		if (s == null) return null;
		// A forward slash is preferred: "a\b/c" gives "c", and "a/b\c" gives "b\c" because the
		// backslash is looked for only when there is no slash.
		int p = s.lastIndexOf("/");
		if (p < 0) p = s.lastIndexOf("\\");
		// A path with no separator, or one ending in a separator such as "dir/", is returned
		// unchanged.
		if (p < 0 || p >= s.length()-1) return s;
		return s.substring(p+1);
		}

	} // class
