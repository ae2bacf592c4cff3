package com.melnenor.benchmarks;

import java.util.Hashtable;

/**  A collection (effectively a Hashtable) of OCIL choice groups. A series
 * of convenience methods are offered to allow referencing of objects by the
 * unique identifier.
 *
 *
 *
 */

public class OcilChoiceGroupCollection extends Hashtable {

    /**  Creates a new OcilChoiceGroupCollection using the standard size and
     * load factor.
     */
    public OcilChoiceGroupCollection() {
        super();
    }

    /**  Creates a new OcilChoiceGroupCollection that contains the specified
     * number of items using the default load factor.
     *
     * @param   size        the initial number of elements to store in the
     *                      collection.
     * @throws  IllegalArgumentException if the initial size is negative.
     */
    public OcilChoiceGroupCollection( int size ) {
        super(size);
    }

    /** Retrieves an OcilChoiceGroup stored in the collection using the reference
     * or ID attribute as a key.
     *
     * @param   reference   the text identifier from the original OCIL
     *                      ID or reference attribute.
     * @return  the matching OcilChoiceGroup or null if the reference is null
     *          or not found.
     */
    public OcilChoiceGroup get(String reference) {
        if ( reference == null )
            return null;
        else
            return (OcilChoiceGroup)super.get(reference);
    }

    /** Adds a new OCIL Choice Group object to the collection, using its ID
     * attribute as the key and ignoring if the object is already in the
     * collection.
     *
     * @param   ocg     a valid OcilChoiceGroup object.
     */
    public void add( OcilChoiceGroup ocg ) {
        if ( ocg == null )
            return;

        // The whole body is wrapped so that a failure in getId or the table calls is swallowed;
        // the item is then simply not added.
        try {
            String id = ocg.getId();
            if (id==null)
                return;
            // The first object stored under an id wins; a later object with the same id is
            // dropped, not replaced.
            if ( containsKey(id) )
                return;
            // containsValue scans every entry, so each add costs time linear in the collection
            // size.
            if (containsValue(ocg))
                return;

            // Hashtable rejects null keys and values; the checks above keep put from throwing for
            // those.
            put(id, ocg);
        }
        catch ( Exception ex ) {
            // TODO :   generate warning that something went wrong, but the show
            // should go on.
        }
    }

}
