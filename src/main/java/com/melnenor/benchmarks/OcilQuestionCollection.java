package com.melnenor.benchmarks;

import java.util.Hashtable;
import java.util.Map;

/** A series of convenience methods for handling the collection of OcilQuestion
 * objects, using Hashtable for storage.  This class acts as an inner collection
 * associated with a defined OCIL document.
 *
 *
 *
 */

public class OcilQuestionCollection extends Hashtable {

    /**  Creates an empty OcilQuestionCollection with the standard 11 values for
     * initial capacity.
     * @see Hashtable#Hashtable()
     */
    public OcilQuestionCollection() {
        super();
    }

    /** Creates an empty OcilQuestionCollection with the specified initial
     * capacity.
     *
     * @param   initialCapacity     a non-negative value
     * @throws  IllegalArgumentException if the initial capacity is less than
     * zero
     */
    public OcilQuestionCollection(int initialCapacity) {
        super(initialCapacity);
    }

    /** Creates a new OcilQuestionCollection containing the requested OcilQuestion
     * objects.
     *
     * @param   question    a populated Map with OcilQuestion objects.
     * @throws  NullPointerException if the specified map is null.
     */
    public OcilQuestionCollection( Map question ) {
        super(question);
    }

    /** Creates an empty OcilQuestionCollection with the specified initial
     * capacity and load factor.
     *
     * @param   initialCapacity     a non-negative value
     * @param   loadFactor          a number greater than 0.0
     * @throws  IllegalArgumentException if the initial capacity is less than
     * zero or the load factor is less than or equal to zero.
     */
    public OcilQuestionCollection(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**  Attempts to locate an OcilQuestion object using a specified ID.
     * If a null ID is passed or no questions are available, then null is
     * returned.  Otherwise, if no question is found this returns null.
     *
     * @param id    the question value to look for.
     * @return a valid OcilQuestion or null.
     */
    public OcilQuestion getQuestion (String id) {
        // Hashtable.get throws on a null key, so a null id is answered with null before the
        // lookup.
        if ( id == null )
            return null;
        else if ( size() < 1 )
            return null;
        else
            return (OcilQuestion)this.get(id);
    }

}
