package com.pelrimex.business;

import com.pelrimex.util.Util;

import java.util.Collection;
import java.util.Map;

/**
 * Builds the request documents for each step: the initial application, the personalisation update,
 * SMS resend, confirmation and application lookup. Settings supply the credentials, solution-set
 * ids and email values.
 */
public class NgenXMLBuilder {

	protected Map<String, String>	settings;
	
	public NgenXMLBuilder(Map<String, String> settings) {
		this.settings = settings;
	}
	/**
	 * Build an XML version of a standard application request
	 * @param application an ApplicationBean that represents the application as returned from the form
	 * @param emailTemplate the email template contents to be sent via Ngen 
	 * @param smsTemplate the sms template contents to be sent via Ngen 
	 * @return NgenXMLRequest
	 * @throws Exception if the request cannot be built
	 */
	public NgenXMLRequest buildMandatoryRequest(ApplicationBean application, String emailTemplate, String smsTemplate) throws Exception {
		// The new request already holds the Authentication group built from the settings.
		NgenXMLRequest xmlRequest = new NgenXMLRequest(this.settings);
		xmlRequest.addRequestInfo("SolutionSetId",this.settings.get("soapSolutionSetId"));
		xmlRequest.addRequestInfo("SolutionSetVersion",this.settings.get("soapSolutionSetVersion"));        
		xmlRequest.addRequestInfo("ExecutionMode", "NewWithContext");
		xmlRequest.addGroup("UserData");
		
		Map<String,String> values = application.getValues();
		Collection<String> keys = values.keySet();

		String rewardIds = values.get("RewardIds");
		String cardImageId = values.get("CardImageId");

		// The literal text "null" counts as absent, the same as null or an empty string.
		boolean hasRewardsIds = rewardIds != null && !"".equals(rewardIds) && !"null".equals(rewardIds);
		boolean hasCardImageId = cardImageId != null && !"".equals(cardImageId) && !"null".equals(cardImageId);
		
		// SMS fields
		xmlRequest.addField("SMS_Active", application.hasAIP() ? "true" : "false");
		// This is the computed result, not the raw form value. The form's own isValidAIP entry is
		// also emitted by the loop below, so two Field elements carry this key.
		xmlRequest.addField("isValidAIP", application.isValidAIP() ? "true" : "false"); 
		xmlRequest.addField("SMS_Message", smsTemplate, true);
		
		xmlRequest.addField("RewardsPersonilizationComplete", hasRewardsIds ? "True" : "False");	
		xmlRequest.addField("RewardsPersonilizationInfo", hasRewardsIds ? rewardIds : "");
		xmlRequest.addField("CreditCardPersonilizationComplete",  hasCardImageId ? "True" : "False");	
		
		xmlRequest.addField("CreditCardPersonilizationInfo", hasCardImageId ? cardImageId : "");	
		boolean isExistingCustomer = false;
		// Iterates a HashMap, so the field order in the XML follows hash order, not the order of
		// the fields array.
		for(String key : keys) {
			String value = values.get(key);
			// Product is translated into ApplyingFor and ProductCode rather than sent as is. An
			// unrecognised product value emits neither.
			if("Product".equals(key)) {
				if("suite".equals(value)) {
					xmlRequest.addField("ApplyingFor", "SA+CC"); 
					xmlRequest.addField("ProductCode", "Credit Card"); 
				} else if("creditcard".equals(value)) {
					xmlRequest.addField("ApplyingFor", "CC"); 
					xmlRequest.addField("ProductCode", "Credit Card");
				} else if("savings".equals(value)) {
					xmlRequest.addField("ApplyingFor", "SA");
					xmlRequest.addField("ProductCode", "Credit Card");
				}
			} else if("RewardIds".equals(key) || "CardImageId".equals(key)) {
				// already sent as the personalization fields above
			} else if("".equals(value) || "null".equals(value) || "-1".equals(value)) {
				// "", "null" and "-1" are all sent as an empty field.
				xmlRequest.addField(key,"");
			} else {
				xmlRequest.addField(key,values.get(key));	
			}
        	
        	
		}
		
		// Any value other than "ETB", including a missing Applicant, is reported as not existing
		// and as NTB.
		xmlRequest.addField("ExistingCustomerOfSCB", "ETB".equals(values.get("Applicant")) ? "Yes" : "No");
		xmlRequest.addField("ExistingAccountType", "");
		xmlRequest.addField("ApplyingStatus", "ETB".equals(values.get("Applicant")) ? "ETB" : "NTB");
		// With a CorpCode and a valid AIP, the source is "EB-" plus CorpCode, e.g. "X1" gives "EB-X1"
		// and Type "EB". A valid AIP without CorpCode gives "not-eligible". No valid AIP gives "BB".
		if(values.get("CorpCode") != null && !"".equals(values.get("CorpCode")) && application.isValidAIP())  {
			xmlRequest.addField("AppSource", "EB-"+ values.get("CorpCode"));
			xmlRequest.addField("Type", "EB");
		} else if (application.isValidAIP()) {
		    xmlRequest.addField("AppSource", "");
		    xmlRequest.addField("Type", "not-eligible");
		} else {
		    xmlRequest.addField("AppSource", "");
			xmlRequest.addField("Type", "BB");	
		}
		xmlRequest.addField("ExistingAccountNumber", "");
		// Each placeholder is added only when the form did not supply the field, so it never
		// duplicates a key emitted by the loop.
		if(values.get("CompanyName")==null){
			xmlRequest.addField("CompanyName", "");
		}
		if(values.get("OfficeMobile")==null){
			xmlRequest.addField("OfficeMobile", "");
		}
    	if(values.get("AccountNo")==null){
			xmlRequest.addField("AccountNo", "");
		}
		xmlRequest.addField("Location",values.get("City"));
		xmlRequest.addField("MemberReferenceNo","12");

		xmlRequest.addField("LoanAmount", "10000");		
		xmlRequest.addField("FileName", this.settings.get("FileName"));
		xmlRequest.addField("PassportNo", "");
		xmlRequest.addField("VoterId", "");
		xmlRequest.addField("DocumentType", "Scored");
		xmlRequest.addField("Surrogate_Type", "Non surrogate");
		xmlRequest.addField("AnonymousEmailFrom",this.settings.get("emailFromAddress"));
		xmlRequest.addField("AnonymousEmailTo",values.get("Email"));
		xmlRequest.addField("AnonymousEmailBody", emailTemplate, true);
		xmlRequest.addField("AnonymousEmailSubject",settings.get("emailSubject"));
		xmlRequest.addField("IsAnonymousRequest", "Y");
		xmlRequest.addField("GeneratedCaptchaId", Util.createCaptcha());
	
		// Only "P" selects the production CIBIL field names. Any other value, including a missing
		// setting, uses the UAT names. The same member code and password settings feed both.
		if( "P".equals(this.settings.get("soapEnvironmentType")) ) {
			xmlRequest.addField("CIBILProdMemberCode", this.settings.get("soapCIBILMemberCode"));
			xmlRequest.addField("CIBILProdPassword", this.settings.get("soapCIBILPassword"));
		} else {
			xmlRequest.addField("CIBILUATMemberCode", this.settings.get("soapCIBILMemberCode"));
			xmlRequest.addField("CIBILUATPassword", this.settings.get("soapCIBILPassword"));
		}
		xmlRequest.addField("EnvironmentType", this.settings.get("soapEnvironmentType"));

		// ETB applicants are flagged as holding savings and credit-card accounts. Every other
		// account flag is fixed at "0".
		xmlRequest.addField("isSavingsAcct","ETB".equals(values.get("Applicant"))?"1":"0");
		xmlRequest.addField("isCurrentAcctPer","0");
		xmlRequest.addField("isCurrentAcctBusi","0");
		xmlRequest.addField("isTermDeposit","0");
		xmlRequest.addField("isCCAcct","ETB".equals(values.get("Applicant"))?"1":"0");
		xmlRequest.addField("isPLAcct","0");
		xmlRequest.addField("isHLAcct","0");
		xmlRequest.addField("isOthrsAcct","0");		
		return xmlRequest;
		
	}
	/**
	 * Build an XML version of an optional request
	 * @param applicationId the application id associated with the original application request
	 * @param rewardIds the reward ids
	 * @param cardImageId the Credit Card Image Id
	 * @return NgenXMLRequest
	 * @throws Exception if the request cannot be built
	 */
	public NgenXMLRequest buildOptionalRequest(String applicationId, String rewardIds, String cardImageId) throws Exception {
		// Refers back to the earlier application by its id and sends only the personalisation
		// fields, using the same rule that treats "null" as absent.
		NgenXMLRequest xmlRequest = new NgenXMLRequest(this.settings);
		xmlRequest.addRequestInfo("ApplicationId",applicationId);
		xmlRequest.addRequestInfo("QueueName","AnonymousUserQue");       
		xmlRequest.addRequestInfo("ExecutionMode", "Send");
		xmlRequest.addGroup("UserData");
		
		boolean hasRewardsIds = rewardIds != null && !"".equals(rewardIds) && !"null".equals(rewardIds);
		boolean hasCardImageId = cardImageId != null && !"".equals(cardImageId) && !"null".equals(cardImageId);
		// Add rewards and CCImage fields
		xmlRequest.addField("RewardsPersonilizationComplete", hasRewardsIds ? "True" : "False");
		xmlRequest.addField("RewardsPersonilizationInfo", hasRewardsIds ? rewardIds : "");
		xmlRequest.addField("CreditCardPersonilizationComplete",  hasCardImageId ? "True" : "False");	
		xmlRequest.addField("CreditCardPersonilizationInfo", hasCardImageId ? cardImageId : "");
		
		return xmlRequest;
	} 
	
	public NgenXMLRequest buildSMSResendRequest(String appId, String UpdatedMobileNum, String smsTemplate, String emailTemplate) throws Exception {
		
		NgenXMLRequest xmlRequest = this.buildBaseRequest();
		xmlRequest.addRequestInfo("ApplicationId",appId);
		xmlRequest.addRequestInfo("QueueName","AnonymousUserQue");
		xmlRequest.addRequestInfo("ExecutionMode", "Send");
		xmlRequest.addGroup("UserData");
		// Creating Fields here only fixes its position after UserData. addField would otherwise
		// create it on first use.
		xmlRequest.addGroup("Fields");
		
		// Add fields
		xmlRequest.addField("IsRequestForEmail", "True");
		xmlRequest.addField("UpdatedMobileNum", UpdatedMobileNum);		
		xmlRequest.addField("TypeofRequest", "SMSResend");
		xmlRequest.addField("SMS_Message", smsTemplate, true);
		xmlRequest.addField("AnonymousEmailBody", emailTemplate, true);
		xmlRequest.addField("SMS_Active", "true");
		// Now that the request is built return it
		return xmlRequest;
	}
	/**
	 * Build the base request document
	 * @return NgenXMLRequest
	 * @throws Exception if the request cannot be built
	 */
	public NgenXMLRequest buildBaseRequest() throws Exception {
		return new NgenXMLRequest(this.settings);
	}
	public NgenXMLRequest buildConfirmationRequest(String appId, String VerificationCd) throws Exception {
		NgenXMLRequest xmlRequest = buildBaseRequest();
		// Add Nodes
		xmlRequest.addRequestInfo("ApplicationId",appId);
		xmlRequest.addRequestInfo("QueueName","AnonymousUserQue");
		xmlRequest.addRequestInfo("ExecutionMode", "Send");
		xmlRequest.addGroup("UserData");
		xmlRequest.addGroup("Fields");
		
		// Add fields
		xmlRequest.addField("VerificationCd", VerificationCd);
		xmlRequest.addField("TypeOfRequest", "Process");
		xmlRequest.addField("IsRequestForEmail", "True");
		
		return xmlRequest;
	}
	/**
	 * Sets the request type and RequestInfo only. No UserData or Fields group is created.
	 */
	public NgenXMLRequest buildApplicationRequest(String appId) throws Exception {
		NgenXMLRequest xmlRequest = buildBaseRequest();
		xmlRequest.setRequestType("Application");
		// Add Nodes
		xmlRequest.addRequestInfo("ApplicationId",appId);
		xmlRequest.addRequestInfo("QueueName","AnonymousUserQue");
		
		return xmlRequest;
	}
}
