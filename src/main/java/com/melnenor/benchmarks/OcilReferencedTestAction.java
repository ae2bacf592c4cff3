package com.melnenor.benchmarks;

import java.util.Iterator;

import org.jdom.Element;

/** This class defines an object that is a test action reference within the
 * OCIL schema.  The referenced object is either a test action or a
 * questionnaire.
 *
 *
 */

public class OcilReferencedTestAction {

    private Object action = null;

    public static final int ACTION_TYPE_UNKNOWN     = 0;
    public static final int ACTION_TYPE_QUESTIONNAIRE   = 1;
    public static final int ACTION_TYPE_TEST_ACTION = 2;

    private int type = OcilReferencedTestAction.ACTION_TYPE_UNKNOWN;

    /** Initializes a new basic OCIL test action reference using a provided
     * OCIL Test Action.  The test action is stored as given, not copied.
     */
    public OcilReferencedTestAction( OcilTestAction ota ) {
        action = ota;
        type = OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION;
    }

    /** Initializes a new basic OCIL test action reference using a provided
     * OCIL Questionnaire.  The questionnaire is stored as given, not copied.
     */
    public OcilReferencedTestAction( OcilQuestionnaire q ) {
        action = q;
        type = OcilReferencedTestAction.ACTION_TYPE_QUESTIONNAIRE;
    }

    /** This method retrieves the constant that we use to assist in interpretting
     * the actual contents of the main action object.
     *
     * @return  one of the ACTION_TYPE_ values.  The constructors never leave it
     * as ACTION_TYPE_UNKNOWN.
     */
    public int getType() {
        return type;
    }

    /** Retrieves the id for this object.
     * @return  A valid string or null
     */
    public String getId() {
        if ( action == null )
            return null;

        try {
            if ( type == ACTION_TYPE_QUESTIONNAIRE ) {
                OcilQuestionnaire oq = (OcilQuestionnaire)action;

                return oq.getId();
            }
            else if ( type != ACTION_TYPE_TEST_ACTION )
                return null;

            OcilTestAction ota = (OcilTestAction)action;
            return ota.getId();
        }
        catch ( Exception e ) {
            return null;
        }
    }

    /** This method overrides the default presentation of the object to output
     * the presentation of the referenced object.  This text string should not
     * be parsed and used by the program.
     *
     * @return      the presentation value for the referenced object, or null
     * if no object is set.
     */
    public String toString() {
        if ( action == null )
            return null;

        // type is fixed by the constructor, so the cast matches the stored object.
        if ( type == ACTION_TYPE_QUESTIONNAIRE ) {
            OcilQuestionnaire oq = (OcilQuestionnaire)action;
            return oq.toString();
        }
        else if ( type == ACTION_TYPE_TEST_ACTION ) {
            OcilTestAction ota = (OcilTestAction)action;
            return ota.toString();
        }
        else
            return "-- UNK ---";

    }

    /** This method retrieves the element for the object that is an action in
     * the OcilReferencedTestAction object.  What type of object is not strictly
     * determined -- this method will figure out which ACTION_TYPE_ to apply.
     *
     * @return  the jdom Element associated with the object or null
     */
    public Element getElement() {
        if ( action == null )
            return null;

        if ( type == ACTION_TYPE_QUESTIONNAIRE ) {
            OcilQuestionnaire oq = (OcilQuestionnaire)action;
            return oq.getElement();
        }
        else if ( type == ACTION_TYPE_TEST_ACTION ) {
            OcilTestAction ota = (OcilTestAction)action;
            return ota.getElement();
        }
        else
            return null;
    }

    /** Retrieves the appropriate action reference.  It is the responsibility of the
     * caller to know the type of this action before attempting to avoid cast mistakes.
     * @return  A valid Object that can be cast to the accurate type or null if none specified.
     */
    public Object getAction() {
        return action;
    }

    /** If the type of the action is ACTION_TYPE_TEST_ACTION then return the object
     * as an OcilTestAction object.
     *
     * @return      a valid OcilTestAction object or null if the Action type is not the
     * data type we are searching for.
     */
    public OcilTestAction getTestAction() {
        if ( this.type == ACTION_TYPE_TEST_ACTION )
            return (OcilTestAction)this.action;
        else
            return null;
    }

    /** If the type of the action is ACTION_TYPE_QUESTIONNAIRE then return the object
     * as an OcilQuestionnaire.
     *
     * @return      a valid OcilQuestionnaire object or null if the Action type is not the
     * data type we are searching for.
     */
    public OcilQuestionnaire getQuestionnaire() {
        if ( this.type == ACTION_TYPE_QUESTIONNAIRE )
            return (OcilQuestionnaire)this.action;
        else
            return null;
    }

    /** Retrieves the type of the action associated with this object.  Note that
     * one could convert this if they approach data handling differently.  However,
     * this method was implemented to allow numeric switches.
     *
     * @return      returns one of the ACTION_TYPE_ values.  In the case of an
     * unset type, this is ACTION_TYPE_UNKNOWN, although this should never be
     * returned unless the development of an extension forgets to set this value.
     */
    public int getActionType() {
        return type;
    }

    /** Retrieves the reference ID for the test action or questionnaire
     * associated with this reference.  For a questionnaire this is its ID,
     * for a test action it is the referenced question.
     *
     * @return  the appropriate reference object's ID or null if none specified.
     */
    public String getReferenceId() {
        if ( action == null )
            return null;

        if ( type == ACTION_TYPE_QUESTIONNAIRE ) {
            OcilQuestionnaire oq = (OcilQuestionnaire)action;
            return oq.getId();
        }
        else if ( type == ACTION_TYPE_TEST_ACTION ) {
            OcilTestAction ota = (OcilTestAction)action;
            // For a test action this returns its question reference, not its own id, unlike getId.
            return ota.getQuestionReference();
        }
        else
            return "-- UNK ---";
    }

    /** This method attempts to find out the internal state of the reference.
     * The value returned is the result type of the question's result, or a
     * state value if the question can not be found (NOT_APPLICABLE), there was no
     * result (NOT_TESTED), or a required artifact is missing (PARTIAL).
     *
     * @return  a result type value as used by QuestionResult
     */
    public int getResponseState() {

        // get the questionnaire or test action's question associated
        OcilTestAction ota = this.getTestAction();
        // Questionnaire references always return NOT_APPLICABLE here, since getTestAction is null
        // for them.
        if ( ota == null ) return OcilResults.RESULT_TYPE_NOT_APPLICABLE;
        OcilQuestion q = ota.getQuestion();
        if ( q == null ) return OcilResults.RESULT_TYPE_NOT_APPLICABLE;

        // get the associated result and value...
        QuestionResult r = q.getQuestionResult();
        if ( r == null ) return OcilResults.RESULT_TYPE_NOT_TESTED;
        int result = r.getResultTypeValue();

        // if this is a choice question, then we need to make sure that the appropriate artifact
        // is present...
        if ( result == OcilResults.RESULT_TYPE_ANSWERED && r.getResultType() == OcilQuestion.TYPE_CHOICE ) {
            // find the choice result, and the choice condition.  With this, we can determine...
            String choiceId = r.getChoiceAnswer();
            if ( choiceId == null ) return OcilResults.RESULT_TYPE_NOT_TESTED;
            ChoiceConditionClause cc = ota.getChoiceConditionClause(choiceId);
            // No condition clause for the chosen answer means no artifacts are required, so the
            // result stands.
            if ( cc == null ) return result;  // choice condition does not require artifact

            // we have a choice condition...make sure it has the required artifacts...
            OcilArtifactReferenceCollection required = cc.getRequiredArtifactReferences();
            if (( required == null ) || (required.size()<1))
                return result;

            // if required, find results in the result set and then...
            TestActionResult tar = ota.getTestActionResult();
            if ( tar == null ) return OcilResults.RESULT_TYPE_PARTIAL;
            ArtifactResultCollection arc = tar.getArtifacts();
            // A count check only: fewer results than requirements fails at once, but enough
            // results still need the type match below.
            if (( arc == null ) || (arc.size() < required.size()))   // too few artifacts to cover all requirements
                return OcilResults.RESULT_TYPE_PARTIAL;

            // loop through the requirement list and look for a matching result...
            Iterator i = required.values().iterator();
            while ( i.hasNext()) {
                OcilArtifactReference oart = (OcilArtifactReference)i.next();
                if ( oart == null ) continue;

                OcilArtifact art_resolved = oart.resolveToArtifact();   // find the path for the artifact...
                // Unresolvable references and, below, TYPE_ANY artifacts are skipped rather than
                // counted as missing.
                if ( art_resolved == null ) continue;

                // loop through and find a match or all the artifacts we need...
                boolean found = false;
                int needed_type = art_resolved.getType();
                if ( needed_type == OcilArtifact.TYPE_ANY ) continue;  // unknown artifact type is skipped

                Iterator it = arc.values().iterator();
                while ( it.hasNext()) {
                    ArtifactResult arti = (ArtifactResult)it.next();
                    if ( arti == null ) continue;

                    int have_type = arti.getType();
                    if ( needed_type == have_type ) {
                        found = true;
                        break;
                    }
                    else if (( needed_type == OcilArtifact.TYPE_ATTACHMENT) &&
                            (( have_type == OcilArtifact.TYPE_BINARY ) ||
                             ( have_type == OcilArtifact.TYPE_REFERENCE )))
                    {
                        found = true;
                        break;  // would match...
                    }
                }

                // if not found, tell the user
                if ( !found ) return OcilResults.RESULT_TYPE_PARTIAL;
            }

            /// if we got here, all the artifacts exist...
        }

        // return the boolean or choice value...
        return result;
    }

}
