/*
 * Reads and writes the answer held in a question result element. The element name fixes the answer
 * kind through getResultType, and each setter or getter checks that kind before touching the
 * answer child. A setter that finds no answer child creates one in the same namespace, and every
 * successful setter marks the response attribute ANSWERED. getResultValue turns the answer into
 * the text that OcilTestAction.getResult matches against condition clauses, while toString renders
 * it for display, resolving choice ids to choice values through the question's choice group.
 */
package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

public class QuestionResult extends OcilElement {

	/**
	 * Result types are the OcilQuestion TYPE_ values of the question answered, following the
	 * element names below; NOT_ANSWERED marks any other element.
	 */
	public static final int NOT_ANSWERED = 0;
	
	/**
	 * Returns a keyword that represents the type of QuestionResult the 
	 * passed element represents. 
	 * 
	 * @param element an element representing a QuestionResult
	 * @return a keyword that represents the type of QuestionResult the 
	 *		passed element represents.
	 */
	public static int getResultType(Element element) {
		if (element == null) return NOT_ANSWERED;
		String element_name = element.getName();
		
		if (element_name == null) return NOT_ANSWERED;
		if (element_name.equals("boolean_question_result")) return OcilQuestion.TYPE_BOOLEAN;
		else if (element_name.equals("choice_question_result")) return OcilQuestion.TYPE_CHOICE;
		else if (element_name.equals("numeric_question_result")) return OcilQuestion.TYPE_NUMERIC;
		else if (element_name.equals("string_question_result")) return OcilQuestion.TYPE_STRING;
		else return NOT_ANSWERED;
	} // end method getResultType()
	
	
	/**
	 * An unknown type, including NOT_ANSWERED, maps to the string result name.
	 */
	public static String getElementTypeName(int type) {
	    if (type == OcilQuestion.TYPE_BOOLEAN) return "boolean_question_result";
	    if (type == OcilQuestion.TYPE_CHOICE) return "choice_question_result";
	    if (type == OcilQuestion.TYPE_NUMERIC) return "numeric_question_result";
	    if (type == OcilQuestion.TYPE_STRING) return "string_question_result";
	    return "string_question_result";
	}

	/**
	 * Looks the question up on every call through the loaded benchmark, using the question_ref
	 * attribute; nothing is cached, and null comes back when no benchmark is loaded.
	 */
	public OcilQuestion getQuestion() {
		if (this.element == null) return null;
		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
		if (bm != null) {
			String question_ref = XmlTools.getAttributeValue(this.element, "question_ref");
			return bm.getQuestionByReference(question_ref);
		}
		return null;
	}

	/**
	 * Only results whose response attribute maps to RESULT_TYPE_ANSWERED are rendered; others give
	 * null. Booleans become "True" or "False", choices become the choice's value text rather than
	 * its id, and numbers come from getNumericAnswer, so an unparsable number shows as "-1".
	 */
	public String toString() {
		if (this.element == null) return null;
		if (getResultTypeValue() != OcilResults.RESULT_TYPE_ANSWERED) return null;
		int type = getResultType(this.element);
		if (type == OcilQuestion.TYPE_BOOLEAN) {
			if(getBooleanAnswer()) return "True";
			else return "False";
		}
		else if (type == OcilQuestion.TYPE_CHOICE) {
			String id = getChoiceAnswer();
			if (id == null) return null;
			OcilQuestion q = getQuestion();
			if (q == null) return null;
			OcilChoiceGroup cg = q.getChoiceGroup();
			if (cg == null) return null;
			return cg.getChoiceValue(id);
		}
		else if (type == OcilQuestion.TYPE_STRING) {
			return getStringAnswer();
		}
		else if (type == OcilQuestion.TYPE_NUMERIC) {
			return "" + getNumericAnswer();
		}
		else return null;
	}

	public QuestionResult(Element element) {
		super(element);
	} // end ctor

	
	public int getResultType() {
		return getResultType(this.element);
	} // end method getResultType()
	
	
	/**
	 * The id is the question_ref attribute, so collections keyed by getId index results by the
	 * question they answer.
	 */
	public String getId() {
		return XmlTools.getAttributeValue(this.element, "question_ref");
	} // end method getId()


	/**
	 * Empties the answer text, drops choice_ref, then sets response to NOT_TESTED. When no answer
	 * child exists it returns true without changing the response attribute; false comes only from
	 * an exception.
	 */
	public boolean clearAnswer() {
		if(this.element == null) return false;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) return true;
			eAnswer.setText("");
			eAnswer.removeAttribute("choice_ref");
			this.element.setAttribute("response", "NOT_TESTED");
		} catch (Exception e) {
			return false;
		}
		return true;
	} // end method clearAnswer()
	
	/**
	 * Returns false for a null string or a non-string result. Otherwise the whole answer text is
	 * replaced, and getStringAnswer reads it back trimmed.
	 */
	public boolean setStringAnswer(String s) {
		if(this.element == null) return false;
		if (s == null) return false;
		if (getResultType(this.element) != OcilQuestion.TYPE_STRING) return false;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) {
				eAnswer = new Element("answer", this.element.getNamespace());
				this.element.addContent(eAnswer);
			}
			eAnswer.setText(s);
			this.element.setAttribute("response", "ANSWERED");
		} catch (Exception e) {
			return false;
		}
		return true;
	} // end method setStringAnswer(String s)


	public String getStringAnswer() {
		if(this.element == null) return null;
		if (getResultType(this.element) != OcilQuestion.TYPE_STRING) return null;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) return null;
			String answer = eAnswer.getText();
			if(answer == null) return null;
			return answer.trim();
		} catch (Exception e) {
			return null;
		}
	} // end method getStringAnswer()
	
	/**
	 * The choice is stored as the choice_ref attribute on the answer, not as its text, and any
	 * existing answer text is left unchanged.
	 */
	public boolean setChoiceAnswer(String choice_ref) {
		if(this.element == null) return false;
		if (choice_ref == null) return false;
		if (getResultType(this.element) != OcilQuestion.TYPE_CHOICE) return false;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) {
				eAnswer = new Element("answer", this.element.getNamespace());
				this.element.addContent(eAnswer);
			}
			eAnswer.setAttribute("choice_ref", choice_ref);
			this.element.setAttribute("response", "ANSWERED");
		} catch (Exception e) {
			return false;
		}
		return true;
	} // end method setChoiceAnswer(String choice_ref)


	public String getChoiceAnswer() {
		if(this.element == null) return null;
		if (getResultType(this.element) != OcilQuestion.TYPE_CHOICE) return null;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) return null;
			String answer = XmlTools.getAttributeValue(eAnswer, "choice_ref");
			if(answer == null) return null;
			return answer.trim();
		} catch (Exception e) {
			return null;
		}
	} // end method getChoiceAnswer()
	
	
	/**
	 * There is no null or number check here: the text is stored as given and is only parsed when
	 * read.
	 */
	public boolean setNumericAnswer(String num) {
		if(this.element == null) return false;
		if (getResultType(this.element) != OcilQuestion.TYPE_NUMERIC) return false;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) {
				eAnswer = new Element("answer", this.element.getNamespace());
				this.element.addContent(eAnswer);
			}
			eAnswer.setText(num);
			this.element.setAttribute("response", "ANSWERED");
		} catch (Exception e) {
			return false;
		}
		return true;
	} // end method setNumericAnswer(String num)


	/**
	 * Returns -1 for a missing element, a wrong result type, a missing answer, or text that
	 * Integer.parseInt rejects. So "4.5" gives -1 and " 12 " gives 12, and a stored answer of -1
	 * cannot be told apart from these failures.
	 */
	public int getNumericAnswer() {
		if(this.element == null) return -1;
		if (getResultType(this.element) != OcilQuestion.TYPE_NUMERIC) return -1;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) return -1;
			String answer = eAnswer.getText();
			if(answer == null) return -1;
			return Integer.parseInt(answer.trim());
		} catch (Exception e) {
			return -1;
		}
	} // end method getNumericAnswer()

	
	/**
	 * Writes uppercase TRUE or FALSE, which getBooleanAnswer reads back ignoring case.
	 */
	public boolean setBooleanAnswer(boolean b) {
		if(this.element == null) return false;
		if (getResultType(this.element) != OcilQuestion.TYPE_BOOLEAN) return false;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) {
				eAnswer = new Element("answer", this.element.getNamespace());
				this.element.addContent(eAnswer);
			}
			if (b) eAnswer.setText("TRUE");
			else eAnswer.setText("FALSE"); 
			this.element.setAttribute("response", "ANSWERED");
		} catch (Exception e) {
			return false;
		}
		return true;
	} // end method setBooleanAnswer(boolean b)


	/**
	 * Passes the raw response attribute to OcilResults.getResultTypeValue; toString compares the
	 * outcome with RESULT_TYPE_ANSWERED.
	 */
	public int getResultTypeValue() {
		return OcilResults.getResultTypeValue(XmlTools.getAttributeValue(this.element, "response"));
	} // end method getResultTypeValue()
	
	public boolean getBooleanAnswer() {
		if(this.element == null) return false;
		if (getResultType(this.element) != OcilQuestion.TYPE_BOOLEAN) return false;
		try {
			Element eAnswer = XmlTools.getChildElement(this.element, "answer");
			if (eAnswer == null) return false;
			String answer = eAnswer.getText();
			if(answer == null) return false;
			// Boolean.parseBoolean ignores case, so the "TRUE" and "FALSE" written by
			// setBooleanAnswer read back correctly; any other trimmed text reads as false.
			return Boolean.parseBoolean(answer.trim());
		} catch (Exception e) {
			return false;
		}
	} // end method getBooleanAnswer()
	
	/**
	 * Booleans give lowercase "true" or "false", which OcilTestAction.getActionValue also accepts.
	 * Choices give the choice_ref id, numbers give their decimal text ("-1" when unset or
	 * unparsable), and strings give the trimmed text. A NOT_ANSWERED type leaves the value null,
	 * and OcilTestAction.getResult then returns ACTION_UNKNOWN.
	 */
	public String getResultValue() {
		String value = null;
		switch(getResultType()){
			case OcilQuestion.TYPE_BOOLEAN: {
				if (getBooleanAnswer()) value = "true";  else value = "false"; 
				break;
			}
			case OcilQuestion.TYPE_CHOICE: {
				value = getChoiceAnswer();
				break;
			}
			case OcilQuestion.TYPE_NUMERIC: {
				value = "" + getNumericAnswer();
				break;
			}
			case OcilQuestion.TYPE_STRING: {
				value = getStringAnswer();
				break;
			}
		}
		return value;
	} // end method getResultValue();
	
	
} // end class QuestionResult
