package com.melnenor.benchmarks;

import java.util.ArrayList;

/**
 * OcilActionReferenceCollection is a list of zero or more
 * action references.
 */
public class OcilActionReferenceCollection extends ArrayList {


    /** Constructor
     * @param initialCapacity The initial capacity of this collection.
     */
    public OcilActionReferenceCollection(int initialCapacity)  {
        // Capacity only presizes the backing array; the list still grows.
        super(initialCapacity);
    }
}
