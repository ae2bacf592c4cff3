package com.melnenor.benchmarks;

import java.util.ArrayList;
import java.util.Iterator;

/** A Collection is currently implemented as an ArrayList for no good reason --
 * at least at this time.
 *
 *
 */

public class OcilQuestionnaireCollection extends ArrayList {

    /**  Creates a new OcilQuestionnaireCollection using the standard size of
     *   10 items.
     */
    public OcilQuestionnaireCollection() {
        super();
    }

    /** Creates a new OcilQuestionnaireCollection with the specified initial
     * capacity.
     *
     * @param   initialCapacity        the initial number of elements to store in the
     *                      collection.
     * @throws  IllegalArgumentException if the initial size is negative.
     * @see         java.util.ArrayList#ArrayList(int)
     */
    public OcilQuestionnaireCollection(int initialCapacity) {
        super(initialCapacity);
    }

    /** This method returns a list of questionnaires that can be called
     * outside of others, which allows the calling system to avoid preloading
     * sub-questionnaires.
     *
     * @return  A valid ArrayList or null if no questionnaires are found.
     */
    public ArrayList getTopLevelQuestionnaires() {
        // An empty collection gives null, while a collection holding only child-only
        // questionnaires gives an empty list.
        if ( size() < 1 )
            return null;

        ArrayList list = new ArrayList(size());
        Iterator i = this.iterator();
        while (i.hasNext()) {
            OcilQuestionnaire q = (OcilQuestionnaire)i.next();
            if ( q == null ) continue;

            // contains uses object identity here, so only the same questionnaire added twice is
            // skipped.
            if ( q.isChildOnly() ||
                    list.contains(q))
                continue;

            // must be a top-level that is unique...
            list.add(q);
        }
        return list;
    }

    /** This method attempts to retrieve the questionnaire defined by the
     * id value passed as a parameter.  If none is found or there is
     * a problem, null is returned.
     *
     * @param id        A valid ID value to search for.
     * @return          The OCIL questionnaire referenced by the ID provided or
     * null if an error occurs or none is found.
     */
    public OcilQuestionnaire getQuestionnaire( String id ) {
        if ( id == null )
            return null;
        else if ( size() < 1 )
            return null;

        Iterator i = this.iterator();
        while (i.hasNext()) {
            OcilQuestionnaire q = (OcilQuestionnaire)i.next();
            if ( q == null ) continue;

            String thisId = q.getId();
            // A linear scan; the first questionnaire with a matching id is returned if ids repeat.
            if ( thisId != null && thisId.equals(id))
                return q;
        }

        return null;    // none found
    }



}
