/*
 * Checks two XML helpers: sorting a table model of elements by a numeric column, and undoing URL
 * encoding throughout an element.
 */
package com.melnenor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import org.junit.Test;

/** The XML helpers under the survey list. */
public class XmlHelpersTest
{
	private static Element parse(String xml) throws Exception
	{
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	/**
	 * Joins the id of each row in its current order, so the order of rows a, b and c can be
	 * compared as one string such as "bca".
	 */
	private static String order(XmlTableModel model)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < model.getRowCount(); i++)
			buf.append(model.getItem(i).getAttributeValue("id"));
		return buf.toString();
	}

	@Test
	public void numericSortOrdersEveryRow() throws Exception
	{
		XmlTableModel model = new XmlTableModel();
		model.addColumn(new XmlTableColumn("Total", "n", XmlTableColumn.DATA_TYPE_NUMERIC, false));
		model.populate(parse("<l><r id='a' n='10'/><r id='b' n='2'/><r id='c' n='7'/></l>"));
		// The values 10, 2 and 7 sorted as numbers in ascending order give 2, 7, 10, that is b, c,
		// a; a sort by text would put "10" first.
		model.numericSort(0, true);
		assertEquals("bca", order(model));

		// This model gets no added columns and row b has no name attribute; sorting on column 0
		// must still keep all three rows.
		XmlTableModel unnamed = new XmlTableModel();
		unnamed.populate(parse("<l><r id='a' name='2'/><r id='b'/><r id='c' name='1'/></l>"));
		unnamed.numericSort(0, true);
		assertEquals(3, unnamed.getRowCount());
	}

	@Test
	public void undecodableTextFailsTheDecoding() throws Exception
	{
		// %20 decodes to a space and + in text is allowed; in "100%" the trailing percent sign
		// can't be decoded, so the whole result must be null.
		Element ok = parse("<r><a v='x%20y'>b+c</a></r>");
		assertEquals("x y", XmlAssistant.dereferenceUrlEncodings(ok).getChild("a").getAttributeValue("v"));
		assertNull(XmlAssistant.dereferenceUrlEncodings(parse("<r><a v='100%'>b</a></r>")));
	}
}
