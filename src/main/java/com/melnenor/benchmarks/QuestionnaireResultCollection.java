/*
 * Indexes questionnaire results in a Hashtable by their getId value and offers a typed lookup that
 * accepts null.
 */
package com.melnenor.benchmarks;

import java.util.Hashtable;

public class QuestionnaireResultCollection extends Hashtable {

	
	public QuestionnaireResultCollection() {
		super();
	} // end ctor


	public QuestionnaireResultCollection(int initialCapacity) {
		super(initialCapacity);
	} // end ctor

	public QuestionnaireResult get(String identifier) {
		if (identifier == null) return null;
		return (QuestionnaireResult) super.get(identifier);
	}

	/**
	 * Skips null results, results already stored, a null id and an id already present, so the
	 * first result stored for an id keeps it.
	 */
	public void add(QuestionnaireResult or) {
		if(or == null) return;
		if (containsValue(or)) return;
		String id = or.getId();
		if(id == null) return;
		if(containsKey(id)) return;
		put(id, or);
	}

} // end class QuestionnaireResultCollection
