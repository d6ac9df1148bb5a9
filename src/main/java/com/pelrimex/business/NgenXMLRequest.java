package com.pelrimex.business;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Just a simple wrapper to create an XML request document
 */
public class NgenXMLRequest{

	protected Map<String, String>	settings;
	protected Document document;
	protected String requestType;
	/**
	 * Creates a Document
	 * 
	 * @param settings a map of configurations
	 * @throws Exception if there is an error creating the DOM object
	 */
	public NgenXMLRequest(Map<String, String> settings) throws Exception {
		this.settings = settings;
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		this.document = documentBuilder.newDocument();
		// xmlns is set as an ordinary attribute on an element created without a namespace. It
		// still appears in the serialised text.
		Element root = this.document.createElement("DCRequest");
		root.setAttribute("xmlns", "http://transunion.com/dc/extsvc");
		this.document.appendChild(root);
		// Called from the constructor, so Authentication is always the first child of DCRequest
		// and every request carries the soapUserName and soapPassword settings.
		this.addAuthentication();
	}
	/**
	 * Adds a group as a child of the root node, or returns the existing one
	 * 
	 * @param groupName The name of the new element
	 * @param attributes 2 dimensional String array of key/value pairs to be added as attributes
	 * @return Element
	 */
	public Element addGroup(String groupName, String[][] attributes) {
		// Groups are found by tag name anywhere in the document. A repeat call returns the first
		// match and ignores the new attributes.
		NodeList list = this.document.getElementsByTagName(groupName);
		if(list.getLength() > 0) {
			return (Element) list.item(0);
		}
		list = this.document.getElementsByTagName("DCRequest");
		Element body = (Element) list.item(0);
		Element group = this.document.createElement(groupName);

		// Each attribute row is {name, value}. A row shorter than two entries throws.
		for(int i = 0; i < attributes.length; i++)
			group.setAttribute(attributes[i][0], attributes[i][1]);

		body.appendChild(group);

		return group;
	}
	/**
	 * Adds a group as a child of the root node 
	 * @param groupName The name of the new element
	 * @return Element
	 */
	public Element addGroup(String groupName) {
		return this.addGroup(groupName, new String[][] {});
	}
	/**
	 * Adds the authentication portion of the request
	 * @return boolean true if added successfully
	 */
	public boolean addAuthentication() {
		Element authentication = this.addGroup("Authentication", new String[][] { {"type", "OnDemand"} });
		Element userIdElement = this.document.createElement("UserId");
		userIdElement.appendChild(this.document.createTextNode(this.settings.get("soapUserName")));
		Element passwordElement = this.document.createElement("Password");
		passwordElement.appendChild(this.document.createTextNode(this.settings.get("soapPassword")));
		authentication.appendChild(userIdElement);
		authentication.appendChild(passwordElement);
		return true;
	}
	/**
	 * Adds an element to the RequestInfo portion of the request
	 * @param key the field name
	 * @param value the field value
	 * @return boolean true if added successfully
	 */
	public boolean addRequestInfo(String key, String value) {
		// RequestInfo is created on first use, so group order follows first use. In
		// buildMandatoryRequest the order is Authentication, RequestInfo, UserData, Fields.
		Element requestInfo = this.addGroup("RequestInfo");
		Element field = this.document.createElement(key);
		field.appendChild(this.document.createTextNode(value));
		requestInfo.appendChild(field);
		return true;
	}
	/**
	 * Adds a field to the XMLRequest
	 * @param key the field name
	 * @param value the field value
	 * @return boolean true if added successfully
	 */
	public boolean addField(String key, String value) {
		return this.addField(key, value, false);
	}
	/**
	 * Adds a field to the XMLRequest with an option for CDATA encapsulation
	 * @param key the field name
	 * @param value the field value
	 * @param cData true if value should be encapsulated in CDATA tags
	 * @return boolean true if added successfully
	 */
	public boolean addField(String key, String value, boolean cData) {
		// Every field goes into the single Fields group, a sibling of UserData, not inside it.
		// Repeated keys stay as separate Field elements.
		Element fields = this.addGroup("Fields");
		Element field = this.document.createElement("Field");
		field.setAttribute("key", key);
		if(cData){
			// CDATA lets template markup pass through without entity escaping.
			field.appendChild(this.document.createCDATASection(value));
		}else{	
			field.appendChild(this.document.createTextNode(value));
		}
		fields.appendChild(field);
		return true;
	}
	/**
	 * Sets the request type for this request
	 * @param requestType the request type
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	/**
	 * Gets the requestType for this request
	 * @return String the request type
	 */
	public String getRequestType() {
		return this.requestType;
	}
	/**
	 * Gets the a representation of the document as a DOM object
	 * @return the Document representation of this XML
	 */
	public Document getDocument() {
		return this.document;
	}
	/**
	 * Gets the a string representation of document
	 * @return the String representation of this XML or null if an error occurs
	 */
	@Override
	public String toString() {
		// Builds a fresh transformer on each call. The output declares UTF-8 and standalone,
		// indented by four spaces. The indent-amount key is honoured only by Xalan-based
		// transformers. Callers must handle a null result on failure.
		try{
			DOMSource domSource = new DOMSource(this.document);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
	        StringWriter sw = new StringWriter();
	        StreamResult sr = new StreamResult(sw);
	        transformer.transform(domSource, sr);
	        return sw.toString();
		}catch(TransformerConfigurationException tce) {
			return null;
		}catch(TransformerException te){
			return null;
		}
	}
}
