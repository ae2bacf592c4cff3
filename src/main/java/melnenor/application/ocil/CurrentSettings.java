/*
 * Holds shared static state (the active benchmark, profile and survey file) and derives attachment
 * paths from the survey file's location. Both path methods return null instead of throwing.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.utilities.PlatformManager;

import java.io.File;

import org.jdom.Element;

public class CurrentSettings 
{
public static OcilBenchmark ActiveBenchmark = null;
public static Element ActiveProfile = null;
public static File surveyFile = null;
public static String DEFAULT_SURVEY_NAME = "hsr-ocil.xml";

/**
 * For example, survey.xml in folder C:\data gives C:\data\survey, which is then passed to
 * PlatformManager.toLocalFileSpec. A name with no dot, a leading dot as in .xml, or a trailing dot
 * yields null.
 */
public static String getAttachmentDirectory()
{
	if(surveyFile == null)
		return null;
	
	try
	{
		String name = surveyFile.getName();
		
		if(name == null)
			return null;
		
		int pos = name.lastIndexOf('.');
		
		if(pos <= 0  || pos >= (name.length() - 1))
			return null;  //expecting a dot suffix extension
		
		//the attachment directory is the file name without extension underneath the
		//file's parent path
		
		String aname = name.substring(0, pos);  //removes the '.' as well
		
		return  PlatformManager.toLocalFileSpec
		  (surveyFile.getParent() + "\\" + aname);
	}
	catch(Exception e)
	{
		return null;
	}
}

/**
 * The file must exist and the attachment directory must resolve; the result is that directory
 * joined with the file's own name.
 */
public static String getAttachmentName(File toAttach)
{
	if(toAttach == null)
		return null;
	
	try
	{
		if(!toAttach.exists())
			return null;
		
		String dir = getAttachmentDirectory();
	
		if(dir == null)
			return null;
	
		return PlatformManager.toLocalFileSpec
	  (dir + "\\" + toAttach.getName());
	}
	catch(Exception ee)
	{
		return null;
	}
}

}
