/*
 * Indexes question results in a Hashtable by getId, which is the question_ref attribute, and keeps
 * the first result added for each question.
 */
package com.melnenor.benchmarks;

import java.util.Hashtable;

public class QuestionResultCollection extends Hashtable {

	
	public QuestionResultCollection() {
		super();
	} // end ctor


	public QuestionResultCollection(int initialCapacity) {
		super(initialCapacity);
	} // end ctor

	/**
	 * Guards against null because Hashtable.get throws on a null key.
	 */
	public QuestionResult get(String identifier) {
		if (identifier == null) return null;
		return (QuestionResult) super.get(identifier);
	}

	public void add(QuestionResult or) {
		if(or == null) return;
		if (containsValue(or)) return;
		String id = or.getId();
		if(id == null) return;
		if(containsKey(id)) return;
		put(id, or);
	}


} // end class QuestionResultCollection
