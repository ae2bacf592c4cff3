package melnenor.reporting.fo;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * This class implements a basic XML-FO document builder that is configured to support the creation of simple
 * documents.  It has special methods for creating parts of the document like master sets, page formats, 
 * footers, etc. which can be combined to create more complex documents.  
 */
public class Builder
{
	
/**
 * XSL-FO namespace URI; every element built here is created in it with an "fo:" prefix, so
 * serialized output declares it once on fo:root.
 */
public static final String foNS="http://www.w3.org/1999/XSL/Format";
	
/**
 * Only "-s <name>" is recognised; other arguments are skipped, and a trailing "-s" with no name
 * after it does nothing.
 */
public static void main(String args[])
{
	System.out.println("\n  XML-FO Document Builder");
	System.out.println("      Copyright 2011, Example Software, Inc.\n");
	if (args!=null)
	{
		for(int i=0;i<args.length;i++)
		{
			if (args[i].equals("-s"))
			{
				// Consumes the name that follows "-s" so the loop does not treat it as another
				// option.
				i++;
				if (i<args.length) 
				{
					System.out.println("Generating PDF sample \""+args[i]+"\"");
					generateSample(args[i]);
				}
			}
		}
	}
}

/**
 * Generates a sample XML-FO document and prints it to standard output.  The destination is currently unused.
 */
public static void generateSample(String dest)
{
	// Any failure while building or serializing is printed as a stack trace and swallowed, so main
	// still exits normally.
	try
	{			
		PageFormat pfTitle=new PageFormat("title");			
		pfTitle.setAttributeValue(PageFormat.MARGIN_LEFT, "1in");
		Document doc=buildBaseDocument(pfTitle);		
		Element root=doc.getDocumentElement();
		if (root!=null)
		{			
			// Create a Table of Contents page format and add it to our document
			PageFormat pfToc=new PageFormat("toc");
			// The base document already holds a master set from pfTitle, so this appends to it
			// rather than creating a second one.
			addPageFormat(doc,pfToc);
			// Create another page format and add it to our document
			PageFormat pfLeft=new PageFormat("left");
			addPageFormat(doc,pfLeft);
			// Create a new page sequence section, specifying the "left" page format
			Element sequence=createPageSequenceElement(doc,"left","chapter-1");
			root.appendChild(sequence);
			// Create the flow inside the page sequence 
			Element flow=createPageSequenceFlowElement(doc);
			sequence.appendChild(flow);
			// Add a few blocks to the flow, the last one bold, red and indented. 
			addTextBlock(flow,"Section Header\n\n","22",null,null,null,null,"center",true);
			// The third argument is the font size; no id is set on these blocks by this overload.
			addTextBlock(flow,"This is some sort of title","14",null,"bold",null,null,"center",true);
			addTextBlock(flow,"\nThis is some sample text\nthat contains some embedded line feeds and " +
					"   extra spaces plus a single line long enough to force automatic line wrappage.","10",null,null,null,null,null,true);
			// Arguments are size 8, weight bold, color red and start-indent 10, with default
			// alignment.
			addTextBlock(flow,"\nAnd here's another block of text in the same section in a different font and color.","8",null,"bold","#FF0000","10",null,true);
			// Get the XML document as a text string
			String doctext=getStringFromDoc(doc);
			System.out.println("Custom Document\n----------------------------------------\n"+doctext+"\n---------------------------------");			
		}	
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
}

/**
 * Obtains an XML string representation of a DOM-based XML document.
 */
public static String getStringFromDoc(Document doc)
{
	// Assumes the DOM implementation also implements DOMImplementationLS; if it does not, the cast
	// throws ClassCastException.
	DOMImplementationLS domImplementation = (DOMImplementationLS) doc.getImplementation();
	LSSerializer lsSerializer = domImplementation.createLSSerializer();
	return lsSerializer.writeToString(doc);   
}

/**
 * Create a base document with optional page format
 */
public static Document buildBaseDocument(PageFormat pf) throws Exception
{
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	// Namespace awareness is needed so getLocalName() returns "layout-master-set" in getMasterSet;
	// without it that lookup would not match.
	dbf.setNamespaceAware(true);
	DocumentBuilder db = dbf.newDocumentBuilder();
	Document doc = db.newDocument();
	// Create FO root element
	Element root=doc.createElementNS(foNS,"fo:root");
	if (root==null) return null;
	// The master set has to be the first child of fo:root, so it is added before any page sequence
	// is appended.
	doc.appendChild(root);
	// With a null format no master set is created here; addPageFormat(Document, PageFormat)
	// creates one later on demand.
	if (pf!=null)
	{
		Element masterSet=createMasterSetElement(doc);
		root.appendChild(masterSet);
		addPageFormat(doc,masterSet,pf);
	}
	return doc;
}

/**
 * Adds a page format to an existing XML-FO document.
 */
public static boolean addPageFormat(Document document,PageFormat pf) throws Exception
{
	if (document==null) return false;
	if (pf==null) return false;
	// Reuses an existing master set so that a document never gets two of them.
	Element masterSet=getMasterSet(document);
	if (masterSet==null) 
	{
		// We have to create one.
		Element root=document.getDocumentElement();
		if (root==null) return false;
		masterSet=createMasterSetElement(document);
		if (masterSet==null) return false;
		// Appended after any existing children, so call this before adding page sequences if
		// fo:root must keep the master set first.
		root.appendChild(masterSet);		
	}
	addPageFormat(document,masterSet,pf);
	return true;
}

/**
 * Obtains the master set element for a document (or null if not found)
 */
public static Element getMasterSet(Document document)
{
	if (document==null) return null;
	Element root=document.getDocumentElement();
	if (root==null) return null;
	try
	{
		NodeList nodes=root.getChildNodes();
		if (nodes==null) return null;
		// Only direct children of fo:root are searched, and the first matching one is returned.
		if (nodes.getLength()<1) return null;
		for(int i=0;i<nodes.getLength();i++)
		{
			Node node=nodes.item(i);
			if (node==null) continue;
			String localname=node.getLocalName();
			// Text nodes and nodes created without a namespace have no local name and are skipped.
			if (localname==null) continue;
			if (localname.equals("layout-master-set")) return (Element)node;
		}
		return null;
	}
	catch(Exception ex)
	{}
	return null;
}

/**
 * Adds a simple page master element to an existing XML-FO document
 */
public static boolean addSimplePageMasterElement(Document document, Element spm)
{
	if (document==null) return false;
	if (spm==null) return false;
	try
	{
		Element root=document.getDocumentElement();
		if (root==null) return false;
		// Searches by local name within foNS (the "fo:" prefix is not part of the local name), and
		// the first match anywhere below the root is used.
		NodeList nodes=root.getElementsByTagNameNS(foNS,"layout-master-set");
		if (nodes==null) return false;
		if (nodes.getLength()<1) return false;
		Element lms=(Element)nodes.item(0);
		if (lms==null) return false;
		lms.appendChild(spm);
		return true;
	}
	catch(Exception ex)
	{}
	return false;
}

/**
 * Creates a table of contents page sequence.
 * Returns the flow element of that page sequence, which we can add entries to.
 */
public static Element addTableOfContents(Document document, TextBlockFormat format, String mr) throws Exception
{
	// Create a new page sequence for the table of contents
	if (document==null) return null;
	Element root=document.getDocumentElement();
	if (root==null) return null;
	// Create a page sequence element with the specific master reference
	Element s = document.createElementNS(foNS,"fo:page-sequence");
    // With a null mr the sequence has no master-reference attribute at all; there is no "letter"
    // fallback here.
    if (mr!=null) s.setAttributeNS(null, "master-reference", mr);
    // Lower-case roman numerals for this sequence's page numbers, e.g. i, ii, iii.
    s.setAttributeNS(null, "format", "i");
    root.appendChild(s);
	// Create the page footer
    Element footer = document.createElementNS(foNS,"fo:static-content");
    // Goes into region-after, the footer area that createPageMasterElement sets up.
    footer.setAttributeNS(null, "flow-name", "xsl-region-after");
    s.appendChild(footer);
    Element footerblock = document.createElementNS(foNS,"fo:block");
    footerblock.setAttributeNS(null,"font-size","8");
    footerblock.setAttributeNS(null,"font-style","italic");
    footerblock.setAttributeNS(null,"text-align", "center");
    footer.appendChild(footerblock);
    Element pn = document.createElementNS(foNS,"fo:page-number");
    footerblock.appendChild(pn);
    // Create the page flow element
	Element flow=document.createElementNS(foNS,"fo:flow");
	flow.setAttributeNS(null, "flow-name", "xsl-region-body");
	s.appendChild(flow);	
	// Now add a "table of contents" block title
    Element title=document.createElementNS(foNS,"fo:block");
    // Leading and trailing line feeds are kept because linefeed-treatment is set to "preserve"
    // below.
    Text elementText=flow.getOwnerDocument().createTextNode("\n\nTable of Contents\n\n");		
    flow.appendChild(title);
    title.appendChild(elementText);
    title.setAttributeNS(null, "font-size", "18");
    title.setAttributeNS(null, "font-weight", "bold");
    title.setAttributeNS(null, "text-align", "center");
    title.setAttributeNS(null, "linefeed-treatment", "preserve");    
	return flow;
}

/**
 * Adds a single TOC entry consisting of a title, a bunch of periods, and a link to the page number. 
 */
public static boolean addTocEntry(Element flow, String text, String id)
{
	// The "flow" parameter is actually the same as the returned "flow" object from the addTableOfContents() method.
	// So, to add TOC entries, just call this method, passing that flow and the following parameters:
	// text:  This is the section name, e.g. "1. Project Scope"
	// id:    This is the id of the referenced section, e.g. "1-Scope"
	if (flow==null) return false;
	if (text==null) return false;
	if (id==null) return false;
	Element textblock=flow.getOwnerDocument().createElementNS(foNS,"fo:block");
	flow.appendChild(textblock);
	// Justifying the last line stretches the dot leader so the page number ends up flush right.
	textblock.setAttributeNS(null, "text-align-last","justify");
    textblock.setAttributeNS(null, "font-size", "10");
    Text elementText=flow.getOwnerDocument().createTextNode(text);		
    textblock.appendChild(elementText);
    // Add a line leader block (pattern ". . . . .")
    Element leader=flow.getOwnerDocument().createElementNS(foNS,"fo:leader");
    leader.setAttributeNS(null, "leader-pattern", "dots");
    leader.setAttributeNS(null, "leader-length.minimum", "0pt");
    leader.setAttributeNS(null, "leader-length.optimum", "10pt");
    // The leader may grow to the full line width but can also shrink to nothing when the title is
    // long.
    leader.setAttributeNS(null, "leader-length.maximum","100%");
    textblock.appendChild(leader);
    Element pn = flow.getOwnerDocument().createElementNS(foNS,"fo:page-number-citation");
    // id must equal the id of some element in the document, such as the one passed to
    // createPageSequenceElement, or the citation cannot be resolved.
    pn.setAttributeNS(null, "ref-id", id);
    textblock.appendChild(pn);
	return true;
}

/**
 * Creates a layout-master-set element.
 */
public static Element createMasterSetElement(Document document)
{
	if (document==null) return null;
	// Returned detached; the caller must attach it under fo:root.
	return document.createElementNS(foNS,"fo:layout-master-set");
}

/**
 * Add a simple page master based on a PageFormat object.
 */
public static void addPageFormat(Document document,Element masterSet,PageFormat format)
{
	if (document==null) return;
	if (masterSet==null) return;
	if (format==null) return;
	// A duplicate master name is not checked for; each call appends another page master.
	Element pageMaster=createPageMasterElement(document,format);
	masterSet.appendChild(pageMaster);
}

/**
 * Creates a simple page master element based on a PageFormat object.
 */
public static Element createPageMasterElement(Document document, PageFormat pf)
{
	if (document==null) return null;
	if (pf==null) return null;
	Element e=document.createElementNS(foNS,"fo:simple-page-master");
	if (e==null) return null;
	e.setAttributeNS(null, "master-name", pf.getMasterName());
	e.setAttributeNS(null, "page-height", pf.getPageHeight());
    e.setAttributeNS(null, "page-width", pf.getPageWidth());
    e.setAttributeNS(null, "margin-top",pf.getMarginTop());
	e.setAttributeNS(null, "margin-bottom",pf.getMarginBottom());
	e.setAttributeNS(null, "margin-left",pf.getMarginLeft());
	e.setAttributeNS(null, "margin-right",pf.getMarginRight());
    // Although we are allowed to specify more than one "body" (kind of like a text flow block), we only need one.  Therefore,
	// we'll generate a single body section with a fixed footer size so that the footers will be placed at the bottom of each page.
    Element region = document.createElementNS(foNS,"fo:region-body");
    // Keeps body text from running into the region-after footer; it needs to be at least the
    // 0.25in extent set below.
    region.setAttributeNS(null, "margin-bottom","0.5in");
    e.appendChild(region);    
    // Now we add a "region-after" tag
    Element regionafter= document.createElementNS(foNS,"fo:region-after");
    e.appendChild(regionafter);
    // After we've created the "region-after" tag, we need to add optional properties to it
    String aftername=pf.getAttributeValue("region-after-name");
    // Without a name the region keeps its default name, xsl-region-after, which addTableOfContents
    // targets.
    if (aftername!=null) regionafter.setAttributeNS(null, "region-name", aftername);
    regionafter.setAttributeNS(null,"extent", "0.25in");
	return e;
}

/**
 * Creates a page-sequence element.
 */
public static Element createPageSequenceElement(Document document, String masterReference)
{
	return createPageSequenceElement(document,masterReference,null);
}

/**
 * Creates a page-sequence element with an optional id.
 */
public static Element createPageSequenceElement(Document document, String masterReference,String id)
{
	if (document==null) return null;
	String mr=null;
	if (masterReference!=null)
	{
		mr=masterReference;
	}
	else
	{
		// A null reference falls back to "letter", the same default as PageFormat.getMasterName().
		mr="letter";
	}	
	Element s = document.createElementNS(foNS,"fo:page-sequence");
    s.setAttributeNS(null, "master-reference", mr);   
    if (id!=null) s.setAttributeNS(null, "id", id);
    Element footer = document.createElementNS(foNS,"fo:static-content");
    // Content only shows if a region named "footer-center" exists; createPageMasterElement gives
    // that name only when "region-after-name" is set to it.
    footer.setAttributeNS(null, "flow-name", "footer-center");
    s.appendChild(footer);
    Element footerblock = document.createElementNS(foNS,"fo:block");
    footer.appendChild(footerblock);
    footerblock.setAttributeNS(null, "text-align","center");
    footerblock.setAttributeNS(null, "font-style", "italic");    
    footerblock.setAttributeNS(null,  "font-size", "10");
    Element pagenumber=document.createElementNS(foNS,"fo:page-number");    
    footerblock.appendChild(pagenumber);    
	return s;   	
}

/**
 * Creates a page-sequence flow element.
 */
public static Element createPageSequenceFlowElement(Document document)
{
	Element flow = document.createElementNS(foNS,"fo:flow");
    // Directs content into the region-body that every page master built here defines.
    flow.setAttributeNS(null, "flow-name", "xsl-region-body");
    return flow;    
}

/**
 * Adds an inline block of text.  The in-line block is placed inside some node.
 */
public static Element addTextInline(Node parent,String text, String id,Hashtable attributes) throws Exception
{
	if (parent==null) return null;
	Element textinline=parent.getOwnerDocument().createElementNS(foNS,"fo:inline");
	if (id!=null) textinline.setAttributeNS(null, "id", id);
	if (attributes!=null)
	{
		Enumeration e=attributes.keys();
		while(e.hasMoreElements())
		{
			// Keys and values have to be Strings; anything else causes a ClassCastException.
			String name=(String)e.nextElement();
			if (name==null) continue;			
			String value=(String)attributes.get(name);
			if (value==null) continue;
			// Entries are set without a namespace, in no fixed order, as given, without checking
			// names against XSL-FO.
			textinline.setAttributeNS(null,name,value);
		}
	}
	if (text!=null)
	{		
	    Text elementText=parent.getOwnerDocument().createTextNode(text);		
	    textinline.appendChild(elementText);	    
	}
	parent.appendChild(textinline);
	return textinline;
}

/**
 * Adds a block of text to a section.
 */
public static Element addTextBlock(Node parent,String blockText,String id,TextBlockFormat format) throws Exception
{
	if (parent==null) return null;
	Element textblock=parent.getOwnerDocument().createElementNS(foNS,"fo:block");
	if (id!=null) textblock.setAttributeNS(null, "id", id);
	if (format!=null)
	{
		String ws_treatment=format.get(TextBlockFormat.WHITE_SPACE_TREATMENT);
	    if (ws_treatment!=null)
	    {
	    	textblock.setAttributeNS(null, "white-space-treatment", ws_treatment);	    
	    }
	    else
	    {
	    	// Each format property that is missing falls back to the same default used when format
	    	// is null, so both paths look the same.
	    	textblock.setAttributeNS(null, "white-space-treatment", "ignore-if-after-linefeed");
	    }
	    String ws_collapse=format.get(TextBlockFormat.WHITE_SPACE_COLLAPSE);
	    if (ws_collapse!=null)
	    {
	    	textblock.setAttributeNS(null, "white-space-collapse", ws_collapse);
	    }
	    else
	    {
	    	textblock.setAttributeNS(null, "white-space-collapse", "false");
	    }
	    String linefeed=format.get(TextBlockFormat.LINEFEED_TREATMENT);
	    if (linefeed!=null)
	    {
	    	textblock.setAttributeNS(null, "linefeed-treatment", linefeed);
	    }
	    else
	    {
	    	textblock.setAttributeNS(null, "linefeed-treatment", "preserve");
	    }
	    String alignment=format.get(TextBlockFormat.TEXT_ALIGN);
	    if (alignment!=null)
	    {
	    	textblock.setAttributeNS(null, "text-align", alignment);
	    }
	    else
	    {
	    	// "inside" aligns toward the binding edge, so it alternates on facing pages.
	    	textblock.setAttributeNS(null, "text-align", "inside");
	    }
	    String fontsize=format.get(TextBlockFormat.FONT_SIZE);
	    if (fontsize!=null)
	    {
	    	textblock.setAttributeNS(null, "font-size", fontsize);
	    }
	    else
	    {
	    	textblock.setAttributeNS(null, "font-size", "10");
	    }
	    String style=format.get(TextBlockFormat.FONT_STYLE);
	    if (style!=null) textblock.setAttributeNS(null, "font-style", style);
	    String color=format.get(TextBlockFormat.COLOR);
	    if (color!=null) textblock.setAttributeNS(null, "color", color);
	    String weight=format.get(TextBlockFormat.FONT_WEIGHT);
	    if (weight!=null) textblock.setAttributeNS(null, "font-weight", weight);
	    // The same variable is reused for start and end indent; each one is set only when present.
	    String indent=format.get(TextBlockFormat.START_INDENT);
	    if (indent!=null) textblock.setAttributeNS(null, "start-indent", indent);
	    indent=format.get(TextBlockFormat.END_INDENT);
	    if (indent!=null) textblock.setAttributeNS(null, "end-indent", indent);
	}
	else
	{
	    textblock.setAttributeNS(null, "white-space-treatment", "ignore-if-after-linefeed");
	    textblock.setAttributeNS(null, "white-space-collapse", "false");
	    textblock.setAttributeNS(null, "linefeed-treatment", "preserve");
	    textblock.setAttributeNS(null, "text-align", "inside");
	    textblock.setAttributeNS(null, "font-size", "10");
	}
	// With null text the block is appended empty.
	if (blockText!=null)
	{		
	    Text elementText=parent.getOwnerDocument().createTextNode(blockText);		
	    textblock.appendChild(elementText);	    
	}
	parent.appendChild(textblock);
	return textblock;
}

/**
 * Adds a block of text to a section.
 */
public static Element addTextBlock(Node parent,String blockText,String fontsize,String style,String weight,
		String color,String indent,String alignment, boolean preserve_linefeed) throws Exception
{
	if (parent==null) return null;
	Element textblock=parent.getOwnerDocument().createElementNS(foNS,"fo:block");    
    // Unlike the TextBlockFormat overload, this one has no end-indent and no id.
    textblock.setAttributeNS(null, "white-space-treatment", "ignore-if-after-linefeed");
    textblock.setAttributeNS(null, "white-space-collapse", "false");
    if (preserve_linefeed)
    {
    	textblock.setAttributeNS(null, "linefeed-treatment", "preserve");	
    }
    else
    {
    	textblock.setAttributeNS(null, "linefeed-treatment", "ignore");
    }
    if (alignment!=null)
    {
    	textblock.setAttributeNS(null, "text-align", alignment);
    }
    else
    {
    	textblock.setAttributeNS(null, "text-align", "inside");
    }
    if (fontsize!=null)
    {
    	textblock.setAttributeNS(null, "font-size", fontsize);
    }
    else
    {
    	textblock.setAttributeNS(null, "font-size", "10");
    }
    if (style!=null) textblock.setAttributeNS(null, "font-style", style);
    if (color!=null) textblock.setAttributeNS(null, "color", color);
    if (weight!=null) textblock.setAttributeNS(null, "font-weight", weight);
    if (indent!=null) textblock.setAttributeNS(null, "start-indent", indent);
	// textblock is never null here, so a text node is always added, even when blockText is null.
	if (textblock!=null)
	{		
	    Text elementText=parent.getOwnerDocument().createTextNode(blockText);		
	    textblock.appendChild(elementText);	    
	}
	parent.appendChild(textblock);
	return textblock;
}

}
