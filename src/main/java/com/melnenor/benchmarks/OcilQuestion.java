package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

/**  This class holds the definition of an OCIL question, or the an element
 * that represents how the user should interact and enter data.  While there are
 * several distinct OCIL question types as well as a choice_group element that
 * allows for question references to be localized, this class is the base class
 * that all types inherit to make processing simpler.
 *
 *
 */
public class OcilQuestion
    extends OcilElement {

    /** This static value is used to determine if the question_type value is
     * unknown -- for now, it is set to zero (0).
     */
    public static final int TYPE_UNKNOWN = 0;
    /** This static value is used to determine if the question_type value is
     * Boolean (yes/no) or (true/false) -- for now, it is set to one (1). */
    public static final int TYPE_BOOLEAN = 1;
    /** This static value is used to determine if the question_type value is
     * choice (multiple value) -- for now, it is set to two (2). */
    public static final int TYPE_CHOICE = 2;
    /** This static value is used to determine if the question_type value is
     * a float value -- for now, it is set to three (3). */
    public static final int TYPE_NUMERIC = 3;
    /** This static value is used to determine if the question_type value is
     * a text value -- for now, it is set to four (4). */
    public static final int TYPE_STRING = 4;
    /** This static value is used to determine if the question_type value is
     * a choice group -- for now, it is set to five (5). */
    public static final int TYPE_CHOICE_GROUP = 5;

    /** This static value is used to determine if the question_type subtype value
     * is not set -- for now, it is set to zero (0).
     */
    public static final int SUBTYPE_NONE = 0;
    /** This static value is used to determine if the question_type value is
     * of subtype yes/no -- for now, it is set to one (1). */
    public static final int SUBTYPE_YESNO = 1;
    /** This static value is used to determine if the question_type value is
     * subtype true/false -- for now, it is set to two (2). */
    public static final int SUBTYPE_TRUEFALSE = 2;


    /**  This static method retrieves the question type as a valid static value, using
     * the question element as a starting point.  If the element can not
     * be found then TYPE_UNKNOWN is returned, otherwise an appropriate
     * question type is returned.
     * @see #TYPE_BOOLEAN
     * @see #TYPE_CHOICE
     * @see #TYPE_NUMERIC
     * @see #TYPE_STRING
     * @see #TYPE_CHOICE_GROUP
     * @see #TYPE_UNKNOWN
     * @return  a valid value that represents the type of question.
     */
    public static int getQuestionType ( Element element ) {
        // if the element is unknown, we return unknown
        if ( element == null ) return TYPE_UNKNOWN;

        // get the element's name as a string.
        String eName = element.getName();
        // Names are matched exactly and case-sensitively; any other element, including a result
        // element, is TYPE_UNKNOWN.
        if ( eName == null ) return TYPE_UNKNOWN;

        // otherwise we currently compare the names
        if ( eName.equals("boolean_question") )
            return TYPE_BOOLEAN;
        else if ( eName.equals("choice_question")  )
            return TYPE_CHOICE;
        else if ( eName.equals("numeric_question") )
            return TYPE_NUMERIC;
        else if  ( eName.equals("string_question") )
            return TYPE_STRING;
        else if ( eName.equals("choice_group"))
            return TYPE_CHOICE_GROUP;
        else
            return TYPE_UNKNOWN;

    }

    /** This static method determines if a JDOM element is a question of some sort
     * of if it anything else.  In this case, an element is determined not to be
     * a question if it is not a boolean, choice, numeric, or string question
     * type.
     *
     * @param e     the jdom element to check.
     * @return  true if the element is a question type, false if the element is
     * not a question type or is null.
     */
    public static boolean isQuestionElement( Element e ) {
        if ( e == null ) return false;

        int t = getQuestionType(e);
        // TYPE_UNKNOWN is 0, so t <= 0 catches unknown names; choice_group has a type code but is
        // not itself a question.
        if (( t <= 0 ) || (t==OcilQuestion.TYPE_CHOICE_GROUP))
            return false;

        return true;
    }

    /** This static method retrieves the question subtype associated with
     * a particular element, if any is specified.
     *
     * @param element       the jdom element to check (must be boolean question)
     * @return      a valid static value of question subtype.
     */
    public static int getQuestionSubtype ( Element element ) {

        // if the element is unknown, we return unknown
        if ( element == null ) return SUBTYPE_NONE;

        // get the element's name as a string.
        String eName = element.getName();
        // Only boolean_question carries a subtype; every other name falls through to SUBTYPE_NONE.
        if ( eName == null ) return SUBTYPE_NONE;

        // otherwise we currently compare the names
        if ( eName.equals("boolean_question")) {
            // check the model
            String model = XmlTools.getAttributeValue(element, "model");

            // if the question_type is true_false specified then return true/false
            if ( model != null ) {
                // do an ignore case check for possible entry errors...
                if ( model.equalsIgnoreCase("MODEL_TRUE_FALSE") )
                    return SUBTYPE_TRUEFALSE;
                else
                    return SUBTYPE_YESNO;
            }
            else
                return SUBTYPE_YESNO;  // if none is specified, answers default to yes/no
        }
        else
            return SUBTYPE_NONE;
    }

    /** Creates a new question from the jdom Element that should be an
     * OCIL question.
     * @param e            a valid jdom Element that represents a question or
     * questionnaire object.
     */
    public OcilQuestion (Element e) {
        super(e);
    }

    /** Retrieves a text value that represents the type of the question.  Rather
     * than allow for raw values to be stored, or for a lookup into a resource
     * file, this method lets objects that extend understand that they could
     * have descriptions that are far more extensive than the element name.
     *
     * @return  valid text objects.
     */
    public String getTypeText() {
        // Lower-case "unknown" for a missing element or name; an unrecognized name returns "
        // unknown " with spaces, so callers comparing these strings must handle both.
        if ( element == null ) return "unknown";

        // get the element's name as a string.
        String eName = element.getName();
        if ( eName == null ) return "unknown";

        if ( eName.equals("boolean_question")) {
            // check the model
            String model = XmlTools.getAttributeValue(element, "model");

            // if the question_type is true_false specified then return true/false
            if ( model != null ) {
                // do an ignore case check for possible entry errors...
                if ( model.equalsIgnoreCase("MODEL_TRUE_FALSE") )
                    return "BOOLEAN (TRUE/FALSE)";
                else
                    return "BOOLEAN (YES/NO)";
            }
            else
                return "BOOLEAN (YES/NO)";  // if none is specified, answers default to yes/no
        }
        else if ( eName.equals("choice_question")  )
            return "CHOICE";
        else if ( eName.equals("numeric_question") )
            return "NUMERIC";
        else if  ( eName.equals("string_question") )
            return "TEXT RESPONSE";
        else if ( eName.equals("choice_group"))
            return "CHOICE GROUP";
        else
            return " unknown ";
    }

    /** Retrieves the text of the element's original question_text element as the
     * return value of the toString method.
     * @return  a string with the representation of the XML element via getText().
     */
    public String toString()
    {
        // Never null: getText returns "" when there is no question_text.
        return getText();
    }

    /** Retrieves the question type as defined in the OcilQuestion type
     * constants.
     * @see #getSubType()
     * @return the leading {@link #TYPE_CHOICE } values or {@link #TYPE_UNKNOWN }  if none or unknown.
     */
    public int getType () {
        return getQuestionType ( element);
    }

    /** Retrieves the question subtype that has been defined by OCIL
     * for Boolean question types.  Certain questions that use this type
     * have a model attribute, which is used to map the true/false or yes/no
     * values associated with the question object.
     *
     * @return a value that is a valid static value of SUBTYPE_ constants.
     */
    public int getSubType() {
        return getQuestionSubtype ( element);
    }

    /** Retrieves the default answer reference as a string, which can be used to
     * link to the appropriate OcilChoice value within the related OcilChoiceGroup
     * object.
     *
     * @return  the default_answer_ref attribute value or null (unassigned).
     */
    public String getDefaultAnswerReference() {
        return XmlTools.getAttributeValue(element, "default_answer_ref");
    }

    /** Retrieves the &lt;question_text&gt; element's text value as
     * a string.
     *
     * @return The trimmed and associated question_text value, or "" if
     * no question_text child is found.
     */
    public String getText () {

        Element eText = XmlTools.getChildElement(element, "question_text");
        if ( eText == null ) return "";

        String s = eText.getTextTrim();
        if ( s != null )
            return s;
        else
            return "";
    }

    /** If this is a choice question, this method retrieves the choice_group
     * object associated with this question element.  If the object is not a
     * choice question or the question does have a choice, then null is returned.
     *
     * @return An OcilChoiceGroup object that contains the choices for this
     *  question or null if either the object is not a choice question or the
     *  choice group can not be found by reference.
     */
    public OcilChoiceGroup getChoiceGroup()
    {
        if ( element == null ) return null; // no element, no answer

        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark( element.getDocument());
        Element cg = XmlTools.getChildElement(element, "choice_group_ref");
        if ( cg == null || bm == null ) return null;  // not a choice question, or no benchmark

        // getValue returns all descendant text, untrimmed, so surrounding whitespace stays part of
        // the reference.
        String cg_ref = cg.getValue();
        return bm.getChoiceGroup(cg_ref);
    }

    /** Retrieves the QuestionResult object associated with
     * this OcilQuestion.  This is needed to determine the result of
     * using a particular question as a question.  Note: this can
     * return a null value, depending upon the question type.
     *
     * @return  a valid QuestionResult associated with this question or
     * null if an appropriate one can not be found.
     */
    public QuestionResult getQuestionResult() {
        if ( element == null ) return null; // no element, no answer

        // The benchmark is found from this object here, but from the document in getChoiceGroup.
        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark( this );
        if ( bm != null )
            return bm.getQuestionResult(this);
        else
            return null;

    }

    /** Retrieves the references (the &lt;notes&gt; element) as a
     * normalized String.
     *
     * @return      the normalized notes text, or "" if there are no notes.
     */
    public String getReferences () {
        Element eNotes = XmlTools.getChildElement( element, "notes");
        if ( eNotes == null ) return "";
        else return eNotes.getTextNormalize();
    }

}
