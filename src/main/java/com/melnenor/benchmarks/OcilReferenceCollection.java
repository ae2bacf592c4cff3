package com.melnenor.benchmarks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** A collection of OcilReference objects.  An ArrayList is the internal storage
 * for this collection.
 *
 *
 *
 */
public class OcilReferenceCollection extends ArrayList {

    /** Creates an empty Collection ArrayList with no elements.
     * @see java.util.ArrayList#ArrayList()
     */
    public OcilReferenceCollection() {

    }

    /** Creates an empty Collection ArrayList with the initial capacity specified.
     *
     * @param   initialCapacity     the initial array size.
     * @see java.util.ArrayList#ArrayList(int)
     */
    public OcilReferenceCollection(int initialCapacity) {
        super(initialCapacity);
    }

    /** Creates a new Collection with the reference values in the Collection passed
     *
     * @param   c   a valid Collection of OcilReference objects.
     * @see java.util.ArrayList#ArrayList(Collection)
     */
    public OcilReferenceCollection(Collection c) {
        super(c);
    }

    /** This method generates a list of the references, one per line.  Every
     * line, including the last, ends with a newline.
     *
     * @param   asHtml  also add an HTML line break before each newline.
     * @return  a string that contains the formatted references, or "" if there
     * are no references.
     */
    public String formatReferences(boolean asHtml) {
        // With only null entries the result is also "", since nothing is appended.
        if ( size() < 1 ) return "";

        StringBuilder sb = new StringBuilder();

        Iterator i = this.iterator();
        while (i.hasNext()) {
            OcilReference or = (OcilReference)i.next();
            if ( or == null ) continue;

            // output the line
            sb.append(or.toString());

            // The break tag comes before the newline, e.g. two references give "a<br>\nb<br>\n".
            if ( asHtml )
                sb.append("<br>");

            // write the line feed
            sb.append("\n");
        }

        return sb.toString();
    }
}
