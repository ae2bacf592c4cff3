package com.melnenor.benchmarks;

import java.util.Hashtable;

/** Represents the result of a testing request from an external testing
 * application and allows a TestAction result to retrieve a questionnaire
 * result and vice versa.  In any case, a hash table is used to store the
 * references and reference via unique IDs for the results.
 *
 *
 */
public class OcilResultCollection
    extends Hashtable {

    /**  Initializes a new default OcilResultCollection (Hashtable)
     */
    public OcilResultCollection() {
        super();
    }

    /** Creates an OcilResultCollection with the initial capacity specified.
     * @param initialCapacity       the number of buckets in the internal hash table.
     * @see Hashtable#Hashtable(int)
     */
    public OcilResultCollection(int initialCapacity) {
        super(initialCapacity);
    }

    /** Gets an OcilResult based on the provided identifier.
     *
     * @param   identifier      the element identifier or reference.
     * @return  non-null objects associated with the value of the key or null if
     * the identifier is null, the hash table is empty, or the object can not be
     * found.
     */
    public OcilResult get( String identifier ) {
        if ( identifier == null )
            return null;
        else
            return (OcilResult)super.get(identifier);
    }

    /** Puts the result parameter into the collection if it does not already
     * appear there.
     *
     * @param   or           a new result to map.  The ID value appears as
     * the attribute ID of the element.
     */
    public void add( OcilResult or ) {

        // Hashtable rejects null values, so a null result is ignored before any table call.
        if ( or == null ) return;

        // make sure the object is not already in the collection...
        if ( containsValue( or ) )
            return;

        String id = or.getId();
        if ( id == null ) return;   // we need an ID to handle the others...

        // The first result stored under an id is kept; a later one with the same id is silently
        // dropped.
        if ( containsKey(id))
            return;

        put (id, or);
    }

}
