package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

/** This class is returned when a result is requested based on the local ID
 * passed to the method.
 *
 *
 */
public class OcilResult extends OcilElement {

    /** This static value is used to determine if the OCIL result is for an
     * unknown type -- for now, it is set to zero (0).
     */
    public static final int RESULT_TYPE_UNKNOWN = 0;
    /** This static value is used to determine if the OCIL result value is
     * a questionnaire -- for now, it is set to one (1).
     */
    public static final int RESULT_TYPE_QUESTIONNAIRE = 1;
    /** This static value is used to determine if the OCIL result value is
     * a test action -- for now, it is set to two (2).
     */
    public static final int RESULT_TYPE_TEST_ACTION = 2;
    /** This static value is used to determine if the OCIL result value is
     * a question -- for now, it is set to three (3).
     */
    public static final int RESULT_TYPE_QUESTION = 3;
    /** This static value is used to determine if the OCIL result type value is
     * an artifact result -- for now, it is set to four (4).
     */
    public static final int RESULT_TYPE_ARTIFACT = 4;

    /**  This static method retrieves the result type as a valid static value, using
     * the element as a starting point.
     * @see #RESULT_TYPE_UNKNOWN
     * @see #RESULT_TYPE_QUESTIONNAIRE
     * @see #RESULT_TYPE_TEST_ACTION
     * @see #RESULT_TYPE_QUESTION
     * @see #RESULT_TYPE_ARTIFACT
     * @return  a valid value that represents the result type.
     */
    public static int getResultType( Element element ) {
        // if the element is unknown, we return unknown
        if ( element == null ) return RESULT_TYPE_UNKNOWN;

        // get the element's name as a string.
        String eName = element.getName();
        if ( eName == null ) return RESULT_TYPE_UNKNOWN;

        // otherwise we currently compare the names
        if ( eName.equals("questionnaire_result") )
            return RESULT_TYPE_QUESTIONNAIRE;
        else if ( eName.equals("test_action_result")  )
            return RESULT_TYPE_TEST_ACTION;
        else if ( getQuestionResultType(element) != OcilQuestion.TYPE_UNKNOWN )
            return RESULT_TYPE_QUESTION;
        else if  ( eName.equals("artifact_result") )
            return RESULT_TYPE_ARTIFACT;
        else
            return RESULT_TYPE_UNKNOWN;
    }

    /** This method attempts to determine the question response type, or to see
     * what kind of question is associated with the OCIL Result object.
     * @return      the OcilQuestion type (boolean, choice, numeric or string), or
     * OcilQuestion.TYPE_UNKNOWN if not a question result
     */
    public static int getQuestionResultType(Element element) {
        if ( element == null )
            return OcilQuestion.TYPE_UNKNOWN;

        // pull apart the type if this is a question element....
        String element_name = element.getName();
        if ( element_name == null ) return OcilQuestion.TYPE_UNKNOWN;     // not a question

        // if it is the element type, parse it -- error is unknown...
        if ( element_name.equals("boolean_question_result"))
            return OcilQuestion.TYPE_BOOLEAN;
        else if ( element_name.equals("choice_question_result"))
            return OcilQuestion.TYPE_CHOICE;
        else if ( element_name.equals("numeric_question_result"))
            return OcilQuestion.TYPE_NUMERIC;
        else if ( element_name.equals("string_question_result"))
            return OcilQuestion.TYPE_STRING;
        else
            return OcilQuestion.TYPE_UNKNOWN;
    }

    /**  Creates a new Local Element for use in identifying parent question
     * and questionnaire elements.  Generally, this is the raw data and does
     * not pre-register or pre-initialize other elements.
     *
     * @param   result  a single but valid jdom Element to store and map to results
     * in other objects.
     */
    public OcilResult(Element result) {
        super(result);
    }

    /** This method retrieves the Title text defined for the result object, which
     * can be a questionnaire_result, test_action_result, question_result, or
     * an artifact_result.  If no title is found, null is returned.
     *
     * @return  a trimmed title String value or null
     */
    public String getTitle() {
        Element eTitle = XmlTools.getChildElement(element, "title");
        if ( eTitle == null ) return null;

        return eTitle.getTextTrim();
    }

    /** This method retrieves the jdom Element representing this result data.
     * While the element can be modified, this method is meant to allow element
     * extension and direct access for readers of the file.
     *
     * @return  a valid jdom Element, or null if none is defined.
     */
    public Element getResultElement() {
        return element;
    }

    /** Retrieves the Result Type associated with this local element as a
     * quick means to filter the type of the data.
     * @return      a value that corresponds to a result type static value.  If it is not
     * one of the recognized types, {@link #RESULT_TYPE_UNKNOWN } is returned.
     * @see #getResultType(org.jdom.Element)
     */
    public int getResultType() {
        return getResultType(element);
    }

    /** Retrieves the Question Response Type associated with this question
     * as a quick means to filter the type of data.  This is used to determine if
     * the associated question_result is a choice, numeric, etc.
     * @return      the OcilQuestion type (boolean, choice, numeric or string), or
     * OcilQuestion.TYPE_UNKNOWN if the element is unknown or not a valid question result.
     * @see #getQuestionResultType(org.jdom.Element)
     */
    public int getQuestionResultType() {
        return getQuestionResultType(this.element);
    }

    /** This method retrieves the referenced question value from the question result
     * local element.  The question value is stored in the question_ref attribute.
     * If the result is not a question result or the value is unassigned, null
     * is returned.
     *
     * @return  A String value that represents the local question id or null.
     */
    public String getQuestionReference() {
        // Only question result elements can give a reference; all others return null.
        if ( this.getResultType() != OcilResult.RESULT_TYPE_QUESTION )
            return null;

        String value = XmlTools.getAttributeValue(element, "question_ref");
        if ( value != null )
            return value.trim();
        else
            return null;
    }

    /** This method retrieves the question response from the response
     * attribute associated with the local result.  If the result is not a
     * question result or no response value is found, this method returns null.
     *
     * @return  A String representation of the answer or null.
     */
    public String getQuestionResponse() {
        // The same type gate as getQuestionReference applies, so other result elements never
        // report a response.
        if ( this.getResultType() != OcilResult.RESULT_TYPE_QUESTION )
            return null;

        String value = XmlTools.getAttributeValue(element, "response");
        if ( value != null )
            return value.trim();
        else
            return null;
    }

}
