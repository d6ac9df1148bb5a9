package com.pelrimex.business;

import com.pelrimex.util.FormValidators;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one submitted application form, keeping only the parameters named in fields, and validates
 * them. A field absent from the request has no entry, so looking it up gives null.
 */
public class ApplicationBean {

	Map<String,String> values;
	public String applicationID = "";
	public String errorMessage = "";
	public String constructedEmail = "";
	public String confirmationLink;
	/**
	 * The fields array represents all of the fields passed from the form and their types ("required", "NTB" or "")
	 */
	public static final String[][] fields = {
		{"Applicant",""},
		{"Uid",""},
		{"Product",""},
		{"RewardIds",""},
		{"CardImageId",""},
		{"CreditCardPersonilizationType",""},
		{"Title","required"},
		{"LastName","required"},
		{"MiddleName",""},
		{"FirstName","required"},
		{"NameWritenOnCard",""},
		{"Email","required"},
		{"MobileNo","required"},
		{"DateOfBirth","required"},
		{"Gender","required"},
		{"City",""},
		{"AddressLine1","NTB"},
		{"AddressLine2",""},
		{"AddressLine3",""},
		{"Pincode","NTB"},
		{"STDCode",""},
		{"State","NTB"},
		{"City","NTB"},
		{"ResidencePhoneNumber",""},
		{"PanNo","NTB"},
		{"Qualification","NTB"},
		{"OccupationType","NTB"},
		{"NatureOfBusiness","NTB"},
		{"IndustryGroup","NTB"},
		{"IndustryGroupSector","NTB"},
		{"GrossAnnualIncome","NTB"},
		{"CompanyName",""},
		{"OfficeAddressLine1","NTB"},
		{"OfficeAddressLine2","NTB"},
		{"OfficeAddressLine3",""},
		{"OfficePincode","NTB"},
		{"OfficeSTDCode","NTB"},
		{"OfficeCity","NTB"},
		{"OfficeStateCode","NTB"},
		{"OfficePhone","NTB"},
		{"SupportingDocument",""},
		{"SupportingDocValue",""},
		{"isValidAIP",""},
		{"CorpCode",""},
		{"DesigDesc",""},
		{"DesigGrp","NTB"},
		{"QualificationCode","NTB"},
		{"IndGrpId","NTB"},
		{"IndustryGroupSectorCode","NTB"},
		{"PromoCode","NTB"},
		{"tAAINCOM","NTB"}
	};
	/**
	 * 
	 * @param parameters a map of the fields and their value(s) as passed from the HttpRequest
	 */
	public ApplicationBean(Map<String,String[]> parameters) {
		this.values = new HashMap<String,String>();
		for(int i = 0; i < fields.length; i++) {
			String[] value = parameters.get(fields[i][0]);
			if(value != null) {
				// Only the first value of a multi-valued parameter is kept, trimmed, so "  Smith "
				// is stored as "Smith". A zero-length array here would throw.
				this.values.put(fields[i][0], value[0].trim());
			}
		}
	}
	/**
	 * Checks the values based on static data in fields
	 * @return An empty Map if validation is successful.  A Map with field names and the errors as keys and values if invalid.
	 */
	public Map<String,String> validate() {
		// All checks write into this one map keyed by field name, so a later failing check on the
		// same field replaces the earlier message.
		Map<String,String> errors = new HashMap<String,String>();
		// Check for required field
		for(int i = 0; i < fields.length; i++) {
			if("required".equals(fields[i][1]) || fields[i][1].equals(this.values.get("Applicant"))) {
				String value = this.values.get(fields[i][0]);
				// A null value matches neither string, so only an empty string or "-1" counts as
				// missing. "-1" is treated the same as empty.
				if("".equals(value) || "-1".equals(value)) {
					errors.put(fields[i][0],"Required");
				}
			}
		}
		// Alphabets validation for First Name and Last Name
		if(!FormValidators.noSpecialChars(this.values.get("FirstName"))) {
			errors.put("FirstName","No Special Chars");
		}
		if(!FormValidators.noSpecialChars(this.values.get("LastName"))) {
			errors.put("LastName","No Special Chars");
		}
		//residence phone validation
		if("NTB".equals(this.values.get("Applicant"))){
			// Residence phone and STD code are checked only for NTB applicants on the suite or
			// creditcard product. An absent field is null, not "", and passes.
			if("".equals(this.values.get("ResidencePhoneNumber")) && ("suite".equals(this.values.get("Product")) || "creditcard".equals(this.values.get("Product"))))
				errors.put("ResidencePhoneNumber", "Invalid ResidencePhoneNumber");
		}
		//std code validation
		if("NTB".equals(this.values.get("Applicant"))){
			if("".equals(this.values.get("STDCode")) && ("suite".equals(this.values.get("Product")) || "creditcard".equals(this.values.get("Product"))))
				errors.put("STDCode", "Invalid STDCode");
		}
		//Name written on card
		if("".equals(this.values.get("NameWritenOnCard")) && ("suite".equals(this.values.get("Product")) || "creditcard".equals(this.values.get("Product"))) )
			errors.put("NameWritenOnCard", "Invalid NameWritenOnCard");
		// Email validation
		if(!FormValidators.email( this.values.get("Email") ) ) {
			errors.put("Email","Invalid Email");
		}
		
		// Number validation
		if( FormValidators.isNaN( this.values.get("MobileNo") ) ) {
			errors.put("MobileNo","NaN");
		}
		
		// Date of birth
		if(!FormValidators.date( this.values.get("DateOfBirth") ) ) {
			errors.put("DateOfBirth","Invalid Date");
		}
		// Current Address 
		if( !FormValidators.address( this.values.get("AddressLine1")) && "NTB".equals(this.values.get("Applicant")) ) {
			errors.put("AddressLine1","Invalid Address");
		}
		
		// Office Address
		if( !FormValidators.address( this.values.get("OfficeAddressLine1")) && "NTB".equals(this.values.get("Applicant")) ) {
			errors.put("OfficeAddressLine1","Invalid Address");
		}
		// Office Phone
		if( FormValidators.isNaN( this.values.get("OfficePhone") ) && "NTB".equals(this.values.get("Applicant")) ) {
			errors.put("OfficePhone","NaN");
		}
		// Gross Annual Income
		if( FormValidators.isNaN( this.values.get("GrossAnnualIncome")) && "NTB".equals(this.values.get("Applicant"))  ) {
			errors.put("GrossAnnualIncome","NaN");
		}
		
		// An empty map means every check passed.
		return errors;
	}
	
	/**
	 * True only for an NTB applicant whose isValidAIP field is exactly "True" (case-sensitive) and
	 * whose pincode and income both pass the FormValidators checks.
	 */
	public boolean isValidAIP() {
	    return ( "NTB".equals(this.values.get("Applicant")) && "True".equals(this.values.get("isValidAIP")) && FormValidators.pincode(this.values.get("Pincode")) && FormValidators.income(this.values.get("GrossAnnualIncome")) );
	}
	
	/**
	 * Given a valid AIP, the result is true for the creditcard and suite products and false for
	 * any other product value, including savings.
	 */
	public boolean hasAIP() {
	    String creditNo = this.values.get("SCBCreditNo");
	    boolean noCCNo = true;
	    
	    if(!isValidAIP()) {
	        return false;
	    }
	    
	    // if the option "Credit Card Only" then return value of noCCNo
		return ( "creditcard".equals(this.values.get("Product")) && noCCNo ) || ( "suite".equals(this.values.get("Product")) ) ;
	}
	
	/**
	 * Gets the submitted field values
	 * @return a map of field names to their trimmed values
	 */
	public Map<String,String> getValues() {
		// Returns the live map, not a copy, so changes made by the caller show up in later
		// validate, isValidAIP and hasAIP calls.
		return this.values;
	}
}
