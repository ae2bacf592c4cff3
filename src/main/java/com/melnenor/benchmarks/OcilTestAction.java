/*
 * Wraps one test action element and works out outcomes from recorded answers. Static helpers turn
 * an action keyword into an ACTION_ code, turn an ACTION_ code into the matching when_ child
 * element name, and turn the element name into a TYPE_ code. getResult follows a chain: the loaded
 * benchmark, then the question (resolved lazily from question_ref), then that question's result
 * value, then the first condition clause child of the matching type that applies to that value.
 * invokeAction reads the when_ child for a given ACTION_ code and turns its text into a pass, fail
 * or string result.
 */
package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.xpath.XPath;

public class OcilTestAction extends OcilElement {
    /**
     * TYPE_ codes come from the element's own name in getActionType. Only the first four select a
     * condition clause in getTestActionCondition, so TYPE_QUESTION and TYPE_UNKNOWN get none.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_CHOICE = 2;
    public static final int TYPE_NUMERIC = 3;
    public static final int TYPE_STRING = 4;
    public static final int TYPE_QUESTION = 5;
    
    /**
     * ACTION_ codes name the outcome branches. getActionValue parses them from text, and
     * getActionElementName maps each one to the child element that holds what to do.
     */
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_NOT_TESTED = 1;
    public static final int ACTION_NOT_APPLICABLE = 2;
    public static final int ACTION_ERROR = 3;
    public static final int ACTION_TRUE = 4;
    public static final int ACTION_FALSE = 5;
    public static final int ACTION_CHOICE = 6;
    public static final int ACTION_EQUALS = 7;
    public static final int ACTION_RANGE = 8;
    public static final int ACTION_PATTERN = 9;
    
    /**
     * Matching ignores case but needs the whole text, so "Yes" and "TRUE" both give ACTION_TRUE,
     * while " yes" with a leading space gives ACTION_UNKNOWN, as null does.
     */
    public static final int getActionValue(String action_name) {
        if (action_name == null) return ACTION_UNKNOWN;
        
        if (action_name.equalsIgnoreCase("true")) return ACTION_TRUE;
        if (action_name.equalsIgnoreCase("yes")) return ACTION_TRUE;
        if (action_name.equalsIgnoreCase("false")) return ACTION_FALSE;
        if (action_name.equalsIgnoreCase("no")) return ACTION_FALSE;
        if (action_name.equalsIgnoreCase("not tested")) return ACTION_NOT_TESTED;
        if (action_name.equalsIgnoreCase("not applicable")) return ACTION_NOT_APPLICABLE;
        if (action_name.equalsIgnoreCase("error")) return ACTION_ERROR;
        if (action_name.equalsIgnoreCase("choice")) return ACTION_CHOICE;
        if (action_name.equalsIgnoreCase("equals")) return ACTION_EQUALS;
        if (action_name.equalsIgnoreCase("range")) return ACTION_RANGE;
        if (action_name.equalsIgnoreCase("pattern")) return ACTION_PATTERN;
        
        return ACTION_UNKNOWN;
    } 

    /**
     * Each ACTION_ code maps to when_ plus its lowercase name. Codes outside 0 to 9 fall to the
     * default and share "when_unknown" with ACTION_UNKNOWN. invokeAction uses the result as the
     * child name to look up.
     */
    public static final String getActionElementName(int action_type) {
        switch (action_type) {
            case ACTION_TRUE: {
                return "when_true";
            } 
            case ACTION_FALSE: {
                return "when_false";
            } 
            case ACTION_NOT_TESTED: {
                return "when_not_tested";
            } 
            case ACTION_NOT_APPLICABLE: {
                return "when_not_applicable";
            } 
            case ACTION_ERROR: {
                return "when_error";
            } 
            case ACTION_CHOICE: {
                return "when_choice";
            } 
            case ACTION_EQUALS: {
                return "when_equals";
            } 
            case ACTION_RANGE: {
                return "when_range";
            } 
            case ACTION_PATTERN: {
                return "when_pattern";
            } 
            case ACTION_UNKNOWN: {
                return "when_unknown";
            } 
            default: {
                return "when_unknown";
            } 
        } 
    } 

    /**
     * Matching is exact and case-sensitive on the element name. A null element, a null name or any
     * other name gives TYPE_UNKNOWN.
     */
    public static final int getActionType(Element actionElement) {
        if (actionElement == null) return TYPE_UNKNOWN;
        String name = actionElement.getName();
        if (name == null) return TYPE_UNKNOWN;
        if (name.equals("boolean_question_test_action")) return TYPE_BOOLEAN;
        else if (name.equals("choice_question_test_action")) return TYPE_CHOICE;
        else if (name.equals("numeric_question_test_action")) return TYPE_NUMERIC;
        else if (name.equals("string_question_test_action")) return TYPE_STRING;
        else if (name.equals("question_test_action")) return TYPE_QUESTION;
        else return TYPE_UNKNOWN;
    } 

    public OcilTestAction(Element e) {
        super(e);
    } 
    
    
    
    /**
     * Cached question, set directly by setQuestion or filled in by the first successful lookup in
     * getQuestion.
     */
    private OcilQuestion question;
    public void setQuestion(OcilQuestion q) {
        this.question = q;
    }
    
    /**
     * Resolves lazily: while the cache is null, each call asks the loaded benchmark for the
     * question named by the question_ref attribute, so a failed lookup is tried again on the next
     * call rather than remembered.
     */
    public OcilQuestion getQuestion() {
        if (this.question == null) {
            OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
            if (bm != null) this.question = bm.getQuestionByReference(getQuestionReference());
        }
        return this.question;
    }
    
    /**
     * Returns ACTION_UNKNOWN whenever a link in the chain is missing: no loaded benchmark, no
     * result for the question, no result value, or no condition clause that applies. For a boolean
     * question answered true the result value is "true", and the first boolean clause whose
     * appliesTo accepts "true" supplies the returned code.
     */
    public int getResult() {
        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
        if (bm == null) return ACTION_UNKNOWN;
        
        QuestionResult qr = bm.getQuestionResult(getQuestion());
        if (qr == null) return ACTION_UNKNOWN;
        String result = qr.getResultValue();
        if (result == null) return ACTION_UNKNOWN;
        
        OcilConditionElement oce = getTestActionCondition(result);
        if (oce == null) return ACTION_UNKNOWN;
        
        return oce.getResultValue();
    }
    
    /**
     * Dispatches on this element's TYPE_ code to the matching clause search. When called from
     * getResult, the id is the answer text from QuestionResult.getResultValue.
     */
    public OcilConditionElement getTestActionCondition(String id) {
        int type = getActionType();
        switch (type) {
            case OcilTestAction.TYPE_BOOLEAN:
                return getBooleanConditionClause(id);
            case OcilTestAction.TYPE_CHOICE:
                return getChoiceConditionClause(id);
            case OcilTestAction.TYPE_NUMERIC:
                return getNumericConditionClause(id);
            case OcilTestAction.TYPE_STRING:
                return getStringConditionClause(id);
            default: return null;
        }
    }

    /**
     * Returns null when no benchmark is loaded or it has no results object; otherwise the results
     * object supplies the record for this action, creating one if none exists.
     */
    public TestActionResult getTestActionResult() {
        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
        if (bm == null) return null;
        
        OcilResults results = bm.getResults();
        if (results == null) return null;
        
        return results.getOrCreateTestActionResult(this);
        
    }

    /**
     * Wraps each child in turn and returns the first clause whose appliesTo accepts the response
     * id, so child order decides which clause wins when several match. Any exception while
     * wrapping or testing ends the search and yields null, as does an element with no children.
     */
    public ChoiceConditionClause getChoiceConditionClause(String responseId) {
        List l = this.element.getChildren();
        if (l == null || l.size() < 1) return null;
        try {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                Element e = (Element)i.next();
                if (e == null) continue;
                ChoiceConditionClause cc = new ChoiceConditionClause(e);
                if (cc.appliesTo(responseId)) return cc;
            }
        } catch (Exception e) {
        }
        return null;
    } 

    /**
     * Same first-match search as the choice version, but over string clauses; here a null element
     * returns null before getChildren is called.
     */
    public StringConditionClause getStringConditionClause(String text) {
        if (this.element == null) return null;
        List l = this.element.getChildren();
        try {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                Element e = (Element)i.next();
                if (e == null) continue;
                StringConditionClause scc = new StringConditionClause(e);
                if (scc.appliesTo(text)) return scc;
            }
        } catch (Exception e) {
        }
        return null;
    } 

    /**
     * The first numeric clause whose appliesTo accepts the answer text wins; an exception from any
     * child stops the search and gives null.
     */
    public NumericConditionClause getNumericConditionClause(String text) {
        if (this.element == null) return null;
        List l = this.element.getChildren();
        try {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                Element e = (Element)i.next();
                if (e == null) continue;
                NumericConditionClause ncc = new NumericConditionClause(e);
                if (ncc.appliesTo(text)) return ncc;
            }
        } catch (Exception e) {
        }
        return null;
    } 

    /**
     * Boolean variant of the same search; when reached from getResult, the text is "true" or
     * "false" in lowercase.
     */
    public BooleanConditionClause getBooleanConditionClause(String text) {
        if (this.element == null) return null;
        List l = this.element.getChildren();
        try {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                Element e = (Element)i.next();
                if (e == null) continue;
                BooleanConditionClause bcc = new BooleanConditionClause(e);
                if (bcc.appliesTo(text)) return bcc;
            }
        } catch (Exception e) {
        }
        return null;
    } 

    /**
     * Wraps each artifact_ref element returned by XmlTools.getDescendents. It returns null rather
     * than an empty collection when there are none, so callers must check for null.
     */
    public OcilArtifactReferenceCollection getReferencedArtifacts() {
        ArrayList list = XmlTools.getDescendents(this.element, "artifact_ref");
        if (list == null || list.size() < 1) return null;
        OcilArtifactReferenceCollection myList = new OcilArtifactReferenceCollection(list.size());

        Iterator i = list.iterator();
        while (i.hasNext()) {
            Element e = (Element)i.next();
            if (e == null) continue;
            OcilArtifactReference myFact = new OcilArtifactReference(e);
            myList.add(myFact);
        }

        return myList;
    } 

    public String getId() {
        return XmlTools.getAttributeValue(this.element, "id");
    } 

    /**
     * Shows the question text when the question can be resolved, and otherwise falls back to the
     * id attribute, which may be null.
     */
    public String toString() {
        OcilQuestion q = getQuestion();
        if (q != null) return q.getText();
        return getId();
    } 

    public String getQuestionReference() {
        return XmlTools.getAttributeValue(this.element, "question_ref");
    } 

    /**
     * A missing when_ child counts as FAIL. The text is trimmed and compared ignoring case, so "
     * pass " under when_true gives STATUS_PASS, while "escalate" comes back as a string result.
     */
    public OcilActionResult invokeAction(int action_value) {
        String result = null;
        String element_name = getActionElementName(action_value);
        Element e = XmlTools.getChildElement(this.element, element_name);
        if (e != null) result = e.getValue();
        if (result == null) result = "FAIL";
        else result = result.trim();
        
        // PASS and FAIL give their status; any other trimmed text is passed on as a string result.
        if (result.equalsIgnoreCase("PASS")) {
            return new OcilActionResult(OcilActionResult.STATUS_PASS);
        }
        if (result.equalsIgnoreCase("FAIL")) {
            return new OcilActionResult(OcilActionResult.STATUS_FAIL);
        }
        
        return new OcilActionResult(result);
    } 

    public int getActionType() {
        return getActionType(this.element);
    } 

    public List getActionReferences() {
        try {
            // Selects grandchildren of this element; on failure it prints the trace and returns null.
            return XPath.selectNodes(this.element, "*/*");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    } 





}
