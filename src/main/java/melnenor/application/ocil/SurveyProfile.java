package melnenor.application.ocil;

import com.melnenor.utilities.XmlTools;
import com.melnenor.xml.XmlAssistant;

import org.jdom.Element;

/**
 * Class to manage survey profiles.
 */
public class SurveyProfile {
	
	/**
	 * May be null; commit creates it then.
	 */
	private Element					element;				// contains this object's version of the truth
    private String                  Identifier;             // profile identifier
    private String                  AssessmentSubject;
    private String                  AssessmentType;
    private String                  AssessmentScope;
    private String                  AssessmentDescription;
    private String                  FirstName;              // assessor or profile creator information
    private String                  LastName;
    private String                  Location;
    private String                  Phone;
    private String                  EMail;

    
    public SurveyProfile(Element survey) {
    	this.element = survey;
    }
    
    public Element getElement() {
    	return this.element;
    }
    
    /**
     * The copy gets a fresh element, so its values are read through this profile's getters, which
     * load any not yet read from the XML.
     */
    public SurveyProfile duplicate() {
    	Element profile = new Element("profile");
    	SurveyProfile sp = new SurveyProfile(profile);
    	sp.setAssessmentDescription(this.getAssessmentDescription());
    	sp.setAssessmentScope(this.getAssessmentScope());
    	sp.setAssessmentSubject(this.getAssessmentSubject());
    	sp.setAssessmentType(this.getAssessmentType());
    	sp.setEMail(this.getEMail());
    	sp.setFirstName(this.getFirstName());
    	// The identifier is set so that commit on the copy is not skipped.
    	sp.setIdentifier("DUPLICATED PROFILE");
    	sp.setLastName(this.getLastName());
    	sp.setLocation(this.getLocation());
    	sp.setPhone(this.getPhone());
    	return sp;
    }

    // displays the profile identifier
    public String toString() {
    	return this.getIdentifier();
    }
    
    
    /**
     * Identifier is not cleared, so commit still writes after a clearAll.
     */
    public void clearAll() {
        AssessmentSubject = "";
        AssessmentType = "";
        AssessmentScope = "";
        AssessmentDescription = ""; 
        FirstName = "";
        LastName = "";
        Location = "";
        Phone = "";
        EMail = ""; 
    }
    
    public void setIdentifier(String identifier) {
    	Identifier = identifier;
    }

    /**
     * Reads the "id" attribute that commit writes (the last step of an XmlAssistant path names an
     * attribute); with no id, the fallback placeholder is only shown, never kept, so commit does not
     * persist it.
     */
    public String getIdentifier() {
    	if (Identifier == null && XmlAssistant.getFirstMatch(element, "id") != null) {
    		Identifier = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "id"));
    	}
    	if (Identifier == null) {
    		return " [[ NEW PROFILE ]] ";
    	}
        return Identifier;
    }
    
    public void setAssessmentSubject(String subject) {
    	AssessmentSubject = subject;
    }

    /**
     * Each getter caches its first result, including "", so later changes to the element are not
     * seen.
     */
    public String getAssessmentSubject() {
    	if (AssessmentSubject == null) {
    		AssessmentSubject = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessment/subject"));
    	}
    	if (AssessmentSubject == null) {
    		AssessmentSubject = "";
    	}
        return AssessmentSubject;
    }
    
    public void setAssessmentType(String type) {
    	AssessmentType = type;
    }

    public String getAssessmentType() {
    	if (AssessmentType == null) {
    		AssessmentType = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessment/type/@value"));
    	}
    	if (AssessmentType == null) {
    		AssessmentType = "";
    	}
        return AssessmentType;
    }
    
    public void setAssessmentScope(String scope) {
    	AssessmentScope = scope;
    }

    public String getAssessmentScope() {
    	if (AssessmentScope == null) {
    		AssessmentScope = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessment/scope/@value"));
    	}
    	if (AssessmentScope == null) {
    		AssessmentScope = "";
    	}
        return AssessmentScope;
    }
    
    public void setAssessmentDescription(String description) {
    	AssessmentDescription = description; 
    }

    public String getAssessmentDescription() {
    	if (AssessmentDescription == null) {
    		AssessmentDescription = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessment/description/@value"));
    	}
    	if (AssessmentDescription == null) {
    		AssessmentDescription = ""; 
    	}
        return AssessmentDescription;
    }
    
    public void setFirstName(String fname) {
    	FirstName = fname;
    }

    public String getFirstName() {
    	if (FirstName == null) {
    		FirstName = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessor/first_name"));
    	}
    	if (FirstName == null) {
    		FirstName = "";
    	}
        return FirstName;
    }
    
    public void setLastName(String lname) {
    	LastName = lname;
    }

    public String getLastName() {
    	if (LastName == null) {
    		LastName = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessor/last_name"));
    	}
    	if (LastName == null) {
    		LastName = "";
    	}
        return LastName;
    }
    
    public void setLocation(String location) {
    	Location = location;
    }

    public String getLocation() {
    	if (Location == null) {
    		Location = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessor/location/@value"));
    	}
    	if (Location == null) {
    		Location = "";
    	}
        return Location;
    }
    
    public void setPhone(String phone) {
    	Phone = phone;
    }

    public String getPhone() {
    	if (Phone == null) {
    		Phone = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessor/phone/@value"));
    	}
    	if (Phone == null) {
    		Phone = "";
    	}
        return Phone;
    }
    
    public void setEMail(String email) {
    	EMail = email; 
    }

    public String getEMail() {
    	if (EMail == null) {
    		EMail = XmlTools.toHumanReadableString(XmlAssistant.getFirstMatch(element, "assessor/email/@value"));
    	}
    	if (EMail == null) {
    		EMail = "";
    	}
        return EMail; 
    }
    
    // method to dump this object's data to the xml and return it to the caller
    public Element commit() {

    	// we can't commit anything without an id
    	if (this.Identifier == null) return this.element;
    	
    	// Fields never read or changed are loaded from the element first, so their stored values
    	// are written back as they were.
    	getAssessmentSubject();
    	getAssessmentType();
    	getAssessmentScope();
    	getAssessmentDescription();
    	getFirstName();
    	getLastName();
    	getLocation();
    	getPhone();
    	getEMail();

    	// create the element if there is none yet
    	if (this.element == null) {
    		this.element = new Element("profile");
    	}
    	
    	// set the id
    	this.element.setAttribute("id", XmlTools.toXmlSafeString(this.Identifier));
    	
    	// set assessment attributes
    	Element as = this.element.getChild("assessment");
    	if (as == null) {
    		as = new Element("assessment");
    		this.element.addContent(as);
    	}
    	// subject, first_name and last_name are written as attributes, which is what their getters'
    	// paths read, since the last step of an XmlAssistant path names an attribute.
    	if (this.AssessmentSubject != null) {
    		as.setAttribute("subject", XmlTools.toXmlSafeString(this.AssessmentSubject));
    	} else {
    		as.setAttribute("subject", "");
    	}
    	
    	// scope
    	Element ass = as.getChild("scope");
    	if (ass == null) {
    		ass = new Element("scope");
    		as.addContent(ass);
    	}
    	// A field still null is written as empty text.
    	if (this.AssessmentScope != null) {
    		ass.setText(XmlTools.toXmlSafeString(this.AssessmentScope));
    	} else {
    		ass.setText("");
    	}
    	
    	// type
    	Element ast = as.getChild("type");
    	if (ast == null) {
    		ast = new Element("type");
    		as.addContent(ast);
    	}
    	if (this.AssessmentType != null) {
    		ast.setText(XmlTools.toXmlSafeString(this.AssessmentType));
    	} else {
    		ast.setText("");
    	}
    	
    	// description
    	Element ad = as.getChild("description");
    	if (ad == null) {
    		ad = new Element("description");
    		as.addContent(ad);
    	}
    	if (this.AssessmentDescription != null) {
    		ad.setText(XmlTools.toXmlSafeString(this.AssessmentDescription));
    	} else {
    		ad.setText("");
    	}
    	
    	
    	// set assessor/creator attributes
    	Element assessor = this.element.getChild("assessor");
    	if (assessor == null) {
    		assessor = new Element("assessor");
    		this.element.addContent(assessor);
    	}
    	
    	// first_name
    	if (this.FirstName != null) {
    		assessor.setAttribute("first_name", XmlTools.toXmlSafeString(this.FirstName));
    	} else {
    		assessor.setAttribute("first_name", "");
    	}
    	
    	// last_name
    	if (this.LastName != null) {
    		assessor.setAttribute("last_name", XmlTools.toXmlSafeString(this.LastName));
    	} else {
    		assessor.setAttribute("last_name", "");
    	}
    	
    	// email
    	Element email = assessor.getChild("email");
    	if (email == null) {
    		email = new Element("email");
    		assessor.addContent(email);
    	}
    	// email, location and phone are written as element text, which their getters read through
    	// "@value".
    	if (this.EMail != null) {
    		email.setText(XmlTools.toXmlSafeString(this.EMail));
    	} else {
    		email.setText("");
    	}
    	
    	// location
    	Element location = assessor.getChild("location");
    	if (location == null) {
    		location = new Element("location");
    		assessor.addContent(location);
    	}
    	if (this.Location != null) {
    		location.setText(XmlTools.toXmlSafeString(this.Location));
    	} else {
    		location.setText("");
    	}
    	
    	// phone
    	Element phone = assessor.getChild("phone");
    	if (phone == null) {
    		phone = new Element("phone");
    		assessor.addContent(phone);
    	}
    	if (this.Phone != null) {
    		phone.setText(XmlTools.toXmlSafeString(this.Phone));
    	} else {
    		phone.setText("");
    	}
    	
    	// return the element
    	return this.element;
    	
    }
    
}
