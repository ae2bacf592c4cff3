/*
 * Wraps a parsed benchmark document and exposes each top-level section (questionnaires, test
 * actions, questions, choice groups, variables, artifacts, results) as a typed collection that is
 * built on first request and cached in an instance field. Every instance registers itself in a
 * static list when it is constructed, so code that holds only an element can find its owning
 * benchmark through that element's document. Load reads a file with XmlTools and copies the parsed
 * content into a new instance, and any failure yields an empty instance instead of null. Lookups
 * by reference fill the matching cache first, and building test actions also builds questions so
 * that each action can be linked to its question. A read-only flag, on by default, blocks saving
 * and blocks the creation of results elements.
 */
package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

public class OcilBenchmark extends Document
{
    /**
     * The codes are plain ints, so getResultValue and getResultText are the only translation to
     * and from names; for example "pass" maps to RESULT_PASS, which maps back to "PASS".
     */
    public static final int RESULT_NOT_TESTED = 0;
    public static final int RESULT_PASS = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_NOT_APPLICABLE = 3;
    public static final int RESULT_ERROR = 4;
    public static final int RESULT_UNKNOWN = 5;

    /**
     * Maps a result name, case-insensitively, to its RESULT_ code. Null and unrecognised names give
     * RESULT_NOT_TESTED.
     */
    public static int getResultValue(
        String resultName
    )
    {
        if (resultName == null)
            return OcilBenchmark.RESULT_NOT_TESTED;

        if (resultName.equalsIgnoreCase("PASS"))
            return OcilBenchmark.RESULT_PASS;
        if (resultName.equalsIgnoreCase("FAIL"))
            return OcilBenchmark.RESULT_FAIL;
        if (resultName.equalsIgnoreCase("ERROR"))
            return OcilBenchmark.RESULT_ERROR;
        if (resultName.equalsIgnoreCase("UNKNOWN"))
            return OcilBenchmark.RESULT_UNKNOWN;
        if (resultName.equalsIgnoreCase("NOT_APPLICABLE"))
            return OcilBenchmark.RESULT_NOT_APPLICABLE;

        return OcilBenchmark.RESULT_NOT_TESTED;
    }

    /**
     * Reverse mapping from a RESULT_ code to its name. Any code outside 0 to 5 gives "NOT_TESTED".
     */
    public static String getResultText(
        int result
    )
    {
        String text = "NOT_TESTED";

        switch (result)
        {
            case RESULT_PASS:
                text = "PASS";
                break;
            case RESULT_FAIL:
                text = "FAIL";
                break;
            case RESULT_NOT_APPLICABLE:
                text = "NOT_APPLICABLE";
                break;
            case RESULT_ERROR:
                text = "ERROR";
                break;
            case RESULT_UNKNOWN:
                text = "UNKNOWN";
                break;
            case RESULT_NOT_TESTED:
                text = "NOT_TESTED";
                break;
            default:
                text = "NOT_TESTED";
                break;
        }

        return text;
    }

    /**
     * Command-line dump: -f names the file to load and each -v raises the detail level. A later -f
     * replaces an earlier one, unknown arguments are ignored, and a trailing -f with no value ends
     * parsing. For example "-f b.xml -v" prints the title, description and notice, each
     * questionnaire with its action and reference counts, then the counts of test actions,
     * questions and variables; without -v the per-questionnaire counts are left out.
     */
    public static void main(
        String[] args
    )
    {
        String source = null;
        int vlevel = 0;

        if (args != null)
        {
            for (int i = 0; i < args.length; i++)
            {
                if (args[i] != null)
                {
                    if (args[i].equals("-f"))
                    {
                        // filename
                        if (++i >= args.length)
                            break;
                        source = args[i];
                    }
                    else
                    if (args[i].equals("-v"))
                        vlevel++;
                }
            }
        }

        if (source == null)
        {
            System.out.println("\n Use the -f option to specify which benchmark file to load.\n");
            return;
        }
        // The existence check lets the tool report a missing file, because Load itself would
        // quietly return an empty benchmark in that case.
        File f = new File(source);
        if (!f.exists())
        {
            System.out.println("\n Referenced benchmark file not find.\n");
            return;
        }
        System.out.println("Loading document: " + source);

        OcilBenchmark obm = OcilBenchmark.Load(source);

        String t = obm.getTitle();
        if (t != null)
            System.out.println("\n      Title: \"" + t + "\"");
        else
            System.out.println("\n      Title: - - - ");

        String de = obm.getDescription();
        if (de != null)
            System.out.println("Description: \"" + de + "\"");
        else
        System.out.println("Description: - - -");

        String no = obm.getNotice();
        if (no != null)
            System.out.println("     Notice: \"" + no + "\"");
        else
        System.out.println("     Notice: - - -");

        OcilQuestionnaireCollection oqc = obm.getQuestionnaires();
        if (oqc != null)
        {
            System.out.println("\n      Number of questionnaires: " + oqc.size());

            // index is incremented only after the null skip, so the printed numbering starts at 1
            // and has no gaps when null entries are present.
            int index = 1;
            for (Iterator i = oqc.iterator(); i.hasNext(); )
            {
                OcilQuestionnaire oqe = (OcilQuestionnaire)i.next();
                if (oqe == null) continue;
                System.out.println("\n          Questionnaire #" + index + ":" + " " + oqe.getTitle());
                if (vlevel > 0)
                {
                    ReferencedTestActionCollection arc = oqe.getReferencedActions();
                    if (arc != null)
                        System.out.println("            ++ Number of referenced actions: " + arc.size());
                    else
                        System.out.println("            ++ This questionnaire does not contain any test actions");

                    OcilReferenceCollection orc = oqe.getReferences();
                    if (orc != null)
                        System.out.println("            ++ Number of references: " + orc.size());
                    else
                        System.out.println("            ++ This questionnaire does not contain any references");
                }

                index++;
            }
        }
        else
            System.out.println("\n ## This document does not define any questionnaires.");

        OcilTestActionCollection otac = obm.getTestActions();
        if (otac != null)
            System.out.println("\n      Number of test actions: " + otac.size());
        else
            System.out.println("\n ## This document does not define any test actions.");

        OcilQuestionCollection questions = obm.getQuestions();
        if (questions != null)
            System.out.println("\n      Number of questions: " + questions.size());
        else
            System.out.println("\n ## This document does not define any questions.");

        OcilVariableCollection variables = obm.getVariables();
        if (variables != null)
            System.out.println("\n      Number of variables: " + variables.size());
        else
            System.out.println("\n ## This document does not define any variables.");



    }

    /**
     * Finds the registered benchmark that is the very same object as the given document, by
     * reference identity rather than equality. A plain Document that was never wrapped, or a
     * benchmark that has been removed, gives null.
     */
    public static OcilBenchmark getLoadedBenchmark(
        Document ocilDocument
    )
    {
        if (ocilDocument == null)
            return null;

        if (benchmarkCollection == null)
            return null;
        if (benchmarkCollection.size() < 1)
            return null;

        for (Iterator i = benchmarkCollection.iterator(); i.hasNext(); )
        {
            OcilBenchmark ob = (OcilBenchmark)i.next();
            if (ob == null)
                continue;
            if (ob == ocilDocument)
                return ob;
        }

        return null;
    }

    /**
     * Resolves the benchmark that owns a wrapped element by going from its JDOM element to the
     * document it is attached to. A detached element has no document, so the lookup then yields
     * null.
     */
    public static OcilBenchmark getLoadedBenchmark(
        OcilElement e
    )
    {
        if (e == null)
            return null;

        Element oe = e.getElement();
        if (oe == null)
            return null;

        return OcilBenchmark.getLoadedBenchmark(oe.getDocument());
    }

    /**
     * Adds a benchmark to the static registry once: the list is created on first use, and an entry
     * that ArrayList.contains already finds is not added again. Every constructor calls this, so
     * instances stay registered until removeLoadedBenchmark is called for them.
     */
    public static void addLoadedBenchmark(
        OcilBenchmark benchmark
    )
    {
        if (benchmark == null)
            return;
        if (benchmarkCollection == null)
        {
            benchmarkCollection = new ArrayList();
            benchmarkCollection.add(benchmark);
            return;
        }

        try
        {
            if (benchmarkCollection.contains(benchmark))
                return;
            benchmarkCollection.add(benchmark);
        }
        catch (Exception ex)
        {
            // should never reach here!
        }
    }

    /**
     * Removes one matching entry from the registry. It does nothing for null or before any
     * benchmark has been registered.
     */
    public static void removeLoadedBenchmark(
        OcilBenchmark benchmark
    )
    {
        if (benchmark == null)
            return;
        if (benchmarkCollection == null)
            return;

        try
        {
            benchmarkCollection.remove(benchmark);
        }
        catch (Exception ex)
        {
            // should never reach here!
        }
    }

    /**
     * Registry of constructed benchmarks, shared by all instances and created lazily by
     * addLoadedBenchmark.
     */
    private static ArrayList benchmarkCollection;

    /**
     * One formatter shared by all callers. The trailing Z pattern writes a numeric zone offset,
     * for example +0100 for a zone one hour east.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public static String currentTimestamp()
    {
        return formatter.format(new Date());
    }


    /**
     * Defaults to true, so a freshly loaded benchmark cannot be saved and will not grow a results
     * element until setReadOnly(false) is called.
     */
    private boolean ReadOnly = true;
    /**
     * Lazily built caches, one per section. Null means either not yet built or the section was
     * absent, so an absent section is searched again on every call. Once built, a cache is not
     * refreshed when the underlying XML changes.
     */
    private OcilQuestionnaireCollection questionnaireCollection;
    private OcilTestActionCollection testActionCollection;
    private OcilQuestionCollection questionCollection;
    private OcilChoiceGroupCollection choiceGroupCollection;
    private OcilVariableCollection variableCollection;
    private OcilArtifactCollection artifactsCollection;
    private ArtifactResultCollection artifactResultCollection;
    private OcilResults results;

    public OcilBenchmark()
    {
        super();
        // automatically append this object to the repository of loaded ocil objects
        OcilBenchmark.addLoadedBenchmark(this);
    }

    /**
     * Load(Document) passes cloned content here, so the new benchmark owns its own copy of the
     * tree.
     */
    public OcilBenchmark(List content)
    {
        super(content);
        // automatically append this object to the repository of loaded ocil objects
        OcilBenchmark.addLoadedBenchmark(this);
    }

    public OcilBenchmark(Element rootElement)
    {
        super(rootElement);
        // automatically append this object to the repository of loaded ocil objects
        OcilBenchmark.addLoadedBenchmark(this);
    }

    public OcilBenchmark(Element rootElement, DocType docType)
    {
        super(rootElement, docType);
        // automatically append this object to the repository of loaded ocil objects
        OcilBenchmark.addLoadedBenchmark(this);
    }

    public OcilBenchmark(Element rootElement, DocType docType, String uriBase)
    {
        super(rootElement, docType, uriBase);
        // automatically append this object to the repository of loaded ocil objects
        OcilBenchmark.addLoadedBenchmark(this);
    }

    /**
     * Never returns null: a null or nonexistent file, or any exception while reading or wrapping,
     * gives a new empty benchmark, which is also registered. Callers can tell a failed load only
     * by the missing content.
     */
    public static OcilBenchmark Load(
        File source
    )
    {
        try
        {
            if (source == null) return new OcilBenchmark();
            if (!source.exists()) return new OcilBenchmark();

            Document d = XmlTools.readXmlDocument(source);
            return OcilBenchmark.Load(d);

        }
        catch (Exception ex)
        {
            return new OcilBenchmark();
        }
    }

    /**
     * A null name gives an empty benchmark; otherwise the name is treated as a path and handled by
     * Load(File).
     */
    public static OcilBenchmark Load(
        String filename
    )
    {
        if (filename == null) return new OcilBenchmark();

        File f = new File(filename);
        return OcilBenchmark.Load(f);
    }

    public static OcilBenchmark Load(
        Document d
    )
    {
        if (d == null) return new OcilBenchmark();

        // Copying the content rather than reusing d leaves the source document untouched and makes
        // the copied elements report the new benchmark as their document, which
        // getLoadedBenchmark(OcilElement) relies on.
        return new OcilBenchmark(d.cloneContent());
    }

    /**
     * Returns false when dest is null, when the benchmark is read-only, or when writing throws
     * (the stack trace is printed). Otherwise it returns the result of XmlTools.writeXmlDocument
     * for the root element.
     */
    public boolean save(
        File dest
    )
    {
        if (dest == null) return false;
        if (ReadOnly) return false;

        try
        {
            return XmlTools.writeXmlDocument(this.getRootElement(), dest);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public void setReadOnly(boolean isReadOnly)
    {
        ReadOnly = isReadOnly;
    }

    public boolean isReadOnly()
    {
        return ReadOnly;
    }

    /**
     * Title, description and notice are each read from a child of the root's document element,
     * with surrounding whitespace trimmed. A missing child gives null.
     */
    public String getTitle()
    {
        Element eDocument = XmlTools.getChildElement(this.getRootElement(), "document");
        Element eTitle = XmlTools.getChildElement(eDocument, "title");
        if (eTitle == null)
            return null;
        return eTitle.getTextTrim();
    }

    public String getDescription()
    {
        Element eDocument = XmlTools.getChildElement(this.getRootElement(), "document");
        Element eDescription = XmlTools.getChildElement(eDocument, "description");
        if (eDescription == null)
            return null;
        return eDescription.getTextTrim();
    }

    public String getNotice()
    {
        Element eDocument = XmlTools.getChildElement(this.getRootElement(), "document");
        Element eNotice = XmlTools.getChildElement(eDocument, "notice");
        if (eNotice == null)
            return null;
        return eNotice.getTextTrim();
    }

    /**
     * Resolves each test_action_ref under the given element's actions child, trying the reference
     * first as a test action id and then as a questionnaire id. References that match neither are
     * dropped without notice. A missing actions element gives null, and an exception prints its
     * trace and returns the entries collected so far.
     */
    public ReferencedTestActionCollection getReferencedActions(
        Element element
    )
    {
        Element eActions = XmlTools.getChildElement(element , "actions");
        if (eActions == null) return null;

        List l = XmlTools.getChildren(eActions, "test_action_ref");
        if (l == null) return null;

        ReferencedTestActionCollection tac = new ReferencedTestActionCollection();
        try
        {
            for (Iterator i = l.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                OcilTestActionReference otra = new OcilTestActionReference(e);

                // Test actions take precedence, so an id shared by a test action and a
                // questionnaire resolves to the test action.
                OcilTestAction ota = this.getTestActionByReference(otra.getReference());
                if (ota != null)
                {
                    OcilReferencedTestAction rat = new OcilReferencedTestAction(ota);
                    tac.add(rat);
                    continue;
                }

                OcilQuestionnaire oq = this.getQuestionnaireByReference(otra.getReference());
                if (oq != null)
                {
                    OcilReferencedTestAction rat = new OcilReferencedTestAction(oq);
                    tac.add(rat);
                    continue;
                }
            }
            return tac;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return tac;
    }

    /**
     * Builds the questionnaire cache on first use and returns null when the document has no
     * questionnaires. The other by-reference lookups below follow the same pattern against their
     * own caches.
     */
    public OcilQuestionnaire getQuestionnaireByReference(
        String id
    )
    {
        if (id == null) return null;

        if (questionnaireCollection == null)
            getQuestionnaires();
        if (questionnaireCollection == null)
            return null;

        return questionnaireCollection.getQuestionnaire(id);
    }

    /**
     * Builds one OcilQuestionnaire per questionnaire child of questionnaires and passes this
     * benchmark to each as its owner. It returns null without caching when the section is missing
     * or empty. If an exception occurs part-way, the partly filled collection stays cached and is
     * returned.
     */
    public OcilQuestionnaireCollection getQuestionnaires()
    {
        if (questionnaireCollection != null)
            return questionnaireCollection;
        try
        {
            // questionnaires
            Element eQuestionnaires = XmlTools.getChildElement(getRootElement(), "questionnaires");
            if (eQuestionnaires == null) return null;

            List childList = XmlTools.getChildren(eQuestionnaires, "questionnaire");
            if (childList == null) return null;
            if (childList.size() <= 0) return null;
            questionnaireCollection = new OcilQuestionnaireCollection(childList.size());

            for (Iterator i = childList.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                OcilQuestionnaire oce = new OcilQuestionnaire(e, this);
                // The check relies on the collection's own equality test, so of two equal
                // questionnaires only the first one read is kept.
                if (questionnaireCollection.contains(oce)) continue; // do not duplicate
                questionnaireCollection.add(oce);
            }

            return questionnaireCollection;
        }
        catch (Exception ex) { return questionnaireCollection; }
    }

    /**
     * Choice groups are read from the choice_group children of the same questions element that
     * getQuestions scans, and they are added without any duplicate check.
     */
    public OcilChoiceGroupCollection getChoiceGroups()
    {
        if (choiceGroupCollection != null)
            return choiceGroupCollection;
        try
        {
            // questions
            Element eQuestions = XmlTools.getChildElement(this.getRootElement(), "questions");
            if (eQuestions == null) return null;

            List childList = XmlTools.getChildren(eQuestions, "choice_group");
            if (childList == null) return null;
            if (childList.size() <= 0) return null;
            choiceGroupCollection = new OcilChoiceGroupCollection(childList.size());

            for (Iterator i = childList.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                OcilChoiceGroup oce = new OcilChoiceGroup(e);
                choiceGroupCollection.add(oce);
            }

            return choiceGroupCollection;
        }
        catch (Exception ex) { return choiceGroupCollection; }
    }

    /**
     * Every child of test_actions becomes a test action, whatever its element name. Each is linked
     * to its question through getQuestionByReference, which builds the question cache on first
     * use. An unknown or null question reference sets the action's question to null.
     */
    public OcilTestActionCollection getTestActions()
    {
        if (testActionCollection != null)
            return testActionCollection;

        try
        {
            // test actions
            Element eTA = XmlTools.getChildElement(getRootElement(), "test_actions");
            if (eTA == null) return null;

            List childList = eTA.getChildren();
            if (childList == null) return null;
            if (childList.size() <= 0) return null;
            testActionCollection = new OcilTestActionCollection(childList.size());

            for (Iterator i = childList.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                OcilTestAction ota = new OcilTestAction(e);
                // The action is added before its question is looked up, so if the lookup throws,
                // the action stays in the cached collection without its question link.
                testActionCollection.add(ota);

                OcilQuestion oq = this.getQuestionByReference(ota.getQuestionReference());
                ota.setQuestion(oq);
            }

            return testActionCollection;
        }
        catch (Exception ex) { return testActionCollection; }
    }

    /**
     * Only children accepted by OcilQuestion.isQuestionElement are kept, keyed by id. Children
     * without an id are skipped, and for a repeated id the first one wins; for example, two
     * questions with id q1 leave the first in the map.
     */
    public OcilQuestionCollection getQuestions()
    {
        if (questionCollection != null)
            return questionCollection;

        try
        {
            // questions
            Element eTA = XmlTools.getChildElement(getRootElement(), "questions");
            if (eTA == null) return null;

            List childList = eTA.getChildren();
            if (childList == null) return null;
            if (childList.size() <= 0) return null;
            questionCollection = new OcilQuestionCollection(childList.size());

            for (Iterator i = childList.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;
                if (!OcilQuestion.isQuestionElement(e))
                    continue;

                OcilQuestion q = new OcilQuestion(e);

                String id = q.getId();
                if (id == null) continue;
                if (questionCollection.containsKey(id))
                    continue; // do not duplicate the same key

                questionCollection.put(id, q);
            }


            return questionCollection;
        }
        catch (Exception ex) { return questionCollection; }
    }

    /**
     * Every child of variables becomes an OcilVariable; null is returned when the section is
     * missing or has no children.
     */
    public OcilVariableCollection getVariables()
    {
        if (variableCollection != null)
            return variableCollection;

        try
        {
            // variables
            Element eTA = XmlTools.getChildElement(getRootElement(), "variables");
            if (eTA == null) return null;

            List childList = eTA.getChildren();
            if (childList == null) return null;
            if (childList.size() <= 0) return null;
            variableCollection = new OcilVariableCollection(childList.size());

            for (Iterator i = childList.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                OcilVariable ova = new OcilVariable(e);
                variableCollection.add(ova);
            }

            return variableCollection;
        }
        catch (Exception ex) { return variableCollection; }
    }

    /**
     * An artifacts element with no children yields and caches an empty collection, whereas the
     * other section getters return null for an empty section.
     */
    public OcilArtifactCollection getArtifacts()
    {
        if (artifactsCollection != null)
            return artifactsCollection;

        try
        {
            // artifacts
            Element eTA = XmlTools.getChildElement(getRootElement(), "artifacts");
            if (eTA == null) return null;

            List childList = eTA.getChildren();
            if (childList == null) return null;
            if (childList.size() < 0) return null;
            artifactsCollection = new OcilArtifactCollection(childList.size());

            for (Iterator i = childList.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                OcilArtifact oa = new OcilArtifact(e);
                artifactsCollection.add(oa);
            }

            return artifactsCollection;
        }
        catch (Exception ex) { return artifactsCollection; }
    }

    ///////////////////////////////////////////////////////////////////////
    // results
    ///////////////////////////////////////////////////////////////////////
    public ArtifactResultCollection getArtifactResults()
    {
        // Reads results/artifact_results. When either element is missing, the cache is returned
        // while still null, so callers get null until createArtifactResults adds the elements. The
        // built collection is given the artifact_results element as its parent.
        if (artifactResultCollection != null)
            return artifactResultCollection;

        try
        {
            // artifact results
            Element eResults = XmlTools.getChildElement(getRootElement(), "results");
            if (eResults == null)
                return artifactResultCollection;
            Element eTars = XmlTools.getChildElement(eResults , "artifact_results");
            if (eTars == null)
                return artifactResultCollection;

            List childList = eTars.getChildren();
            if (childList == null) return null;
            if (childList.size() < 0) return null;
            artifactResultCollection = new ArtifactResultCollection(childList.size());
            artifactResultCollection.setParent(eTars);

            for (Iterator i = childList.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                ArtifactResult tar = new ArtifactResult(e);
                artifactResultCollection.add(tar);
            }

            return artifactResultCollection;
        }
        catch (Exception ex) { return artifactResultCollection; }
    }

    /**
     * Makes sure results and artifact_results exist under the root, creating each in its parent's
     * namespace when absent, then returns getArtifactResults. Read-only benchmarks get null, and a
     * collection cached earlier is returned unchanged. Exceptions while creating elements are
     * swallowed, and the getter decides the result.
     */
    public ArtifactResultCollection createArtifactResults()
    {
        if (isReadOnly())
            return null;
        
        try
        {
            // results
            Element root = this.getRootElement();
            if (root == null)
                return null;
            Element eResults = XmlTools.getChildElement(root, "results");
            if (eResults == null)
            {
                // create results
                eResults = new Element("results", root.getNamespace());
                this.getRootElement().addContent(eResults);
            }
            Element eTars = XmlTools.getChildElement(eResults, "artifact_results");
            if (eTars == null)
            {
                // create artifact results
                eTars = new Element("artifact_results", eResults.getNamespace());
                eResults.addContent(eTars);
            }
        }
        catch (Exception ex)
        {
        }

        return this.getArtifactResults();
    }


    public OcilTestAction getTestActionByReference(
        String id
    )
    {
        if (id == null) return null;

        if (testActionCollection == null)
            getTestActions();
        if (testActionCollection == null)
            return null;

        return testActionCollection.getTestAction(id);
    }

    /**
     * Builds the question map on first use, which lets getTestActions call this while its own
     * cache is still being filled.
     */
    public OcilQuestion getQuestionByReference(
        String id
    )
    {
        if (id == null) return null;

        if (questionCollection == null)
            this.getQuestions();
        if (questionCollection == null)
            return null;

        return questionCollection.getQuestion(id);
    }

    /**
     * Depth-first collection of an action and the actions it references, added to actions without
     * duplicates. Recursion stops at an action already present, so a reference cycle ends.
     * Returns false only for bad input or an unknown id.
     */
    public boolean getAllRelatedActions(
        ArrayList actions,
        String action_id
    )
    {
        if (action_id == null) return false;
        if (actions == null) return false;

        OcilTestAction action = this.getTestActionByReference(action_id);
        if (action == null) return false;

        // avoid duplicates, and cycles
        if (actions.contains(action))
            return true;
        // Adding before recursing is what ends cycles. If A references B and B references A, the
        // call for A adds A and recurses into B, and B's call then finds A already present and
        // returns.
        actions.add(action);

        List l = action.getActionReferences();
        if (l != null)
        {
            for (Iterator i = l.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                // Each reference element's text, trimmed, is used as a test action id. An id that
                // does not resolve makes the recursive call return false, which is ignored, so
                // broken links are skipped.
                String reference = e.getText();
                if (reference != null)
                    getAllRelatedActions(actions, reference.trim());
            }

            return true;
        }
        return true;
    }

    /**
     * Walks each reference in turn with one shared list, so actions reachable from several
     * references appear once, in the order they were first reached. Null or empty input gives null
     * rather than an empty list.
     */
    public ArrayList getAllRelatedActions(
        OcilActionReferenceCollection references
    )
    {
        if (references == null) return null;
        if (references.size() < 1) return null;

        ArrayList actions = new ArrayList();

        for (Iterator i = references.iterator(); i.hasNext(); )
        {
            OcilTestActionReference ar = (OcilTestActionReference)i.next();
            if (ar == null) continue;

            getAllRelatedActions(actions, ar.getReference());
        }

        return actions;
    }

    /**
     * Looks up a group by id in the lazily built choice group cache; null if the document defines
     * no choice groups.
     */
    public OcilChoiceGroup getChoiceGroup(
        String cg_ref
    )
    {
        if (cg_ref == null) return null;

        if (choiceGroupCollection == null)
            getChoiceGroups();
        if (choiceGroupCollection == null)
            return null;

        return choiceGroupCollection.get(cg_ref);
    }

    /**
     * Finds the variable bound to a question reference, building the variable cache on first use.
     */
    public OcilVariable getQuestionVariable(
        String questionRef
    )
    {
        if (questionRef == null) return null;

        if (variableCollection == null)
            getVariables();
        if (variableCollection == null)
            return null;

        return variableCollection.getByQuestionReference(questionRef);
    }

    /**
     * Wraps an existing results element in OcilResults and caches it. If there is none and the
     * benchmark is writable, an empty results element is appended to the root first; read-only
     * benchmarks get null. On an exception the trace is printed and the cached value, possibly
     * null, is returned.
     */
    public OcilResults getResults()
    {
        // already instantiated
        if (results != null)
            return results;

        try
        {
            Element root = this.getRootElement();
            Element element = XmlTools.getChildElement(root, "results");
            if (element != null)
            {
                // results found
                results = new OcilResults(element);
                return results;
            }
            else
            {
                // make sure we're not in read-only mode
                if (ReadOnly) return null;

                if (root == null)
                    return null;

                // create <results> element
                element = new Element("results", root.getNamespace());
                root.addContent(element);

                // return the results object
                results = new OcilResults(element);
                return results;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return results;
        }
    }

    /**
     * On a writable benchmark with no results element, calling this adds one through getResults as
     * a side effect.
     */
    public QuestionResult getQuestionResult(
        OcilQuestion oq
    )
    {
        if (oq == null) return null;

        // resultant files aren't loaded
        if (results == null)
            getResults();

        // still nothing???? Return null
        if (results == null)
            return null;

        return results.getQuestionResult(oq);
    }

    /**
     * Returns a new Generator on every call, even when no generator element exists; the root is
     * passed together with the possibly null element.
     */
    public Generator getGenerator()
    {
        Element root = this.getRootElement();
        Element element = XmlTools.getChildElement(root, "generator");
        return new Generator(root, element);
    }
}
