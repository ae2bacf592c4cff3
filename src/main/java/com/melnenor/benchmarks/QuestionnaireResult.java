package com.melnenor.benchmarks;

import org.jdom.Element;

/**
 * A thin element wrapper; its id comes from OcilElement.getId().
 */
public class QuestionnaireResult extends OcilElement {

	
	public QuestionnaireResult(Element jdomElement) {
		super(jdomElement);
	} // end ctor



} // end class QuestionnaireResult
