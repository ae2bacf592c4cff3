package melnenor.reporting.fo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 * Renders an XSL-FO document, such as the ones Builder creates, into its final
 * form (e.g. "application/pdf") with Apache FOP.
 */
public class Render
{

/**
 * Renders the XSL-FO file fo into out, synchronously.  Returns true when out was
 * written; any failure is printed and gives false.
 */
public static boolean renderFO(File fo, File out, String mime)
{
	// Missing arguments, or an FO path that is not an existing file, give false without creating
	// out.
	if (fo==null || out==null || mime==null) return false;
	if (!fo.isFile()) return false;
	OutputStream os=null;
	try
	{
		// Relative references in the FO (images, fonts) resolve against the FO file's folder.
		FopFactory factory=FopFactory.newInstance(fo.getAbsoluteFile().getParentFile().toURI());
		os=new BufferedOutputStream(new FileOutputStream(out));
		Fop fop=factory.newFop(mime,os);
		Transformer transformer=TransformerFactory.newInstance().newTransformer();
		transformer.transform(new StreamSource(fo),new SAXResult(fop.getDefaultHandler()));
		// The stream is closed before out.length() so buffered bytes are counted. It is nulled so
		// finally does not close it again.
		os.close();
		os=null;
		// An empty output file counts as a failure.
		return out.length()>0;
	}
	catch(Throwable ex)
	{
		// Catching Throwable turns errors as well as exceptions into false. A failed render can
		// leave out empty or partial.
		ex.printStackTrace();
	}
	finally
	{
		try
		{
			if (os!=null) os.close();
		}
		catch(Exception ex)
		{}
	}
	return false;
}

}
