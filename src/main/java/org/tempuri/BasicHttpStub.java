package org.tempuri;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.datacontract.schemas._2004._07.DownloadDocumentResponseContract;

/**
 * Calls the decision service by SOAP 1.1, document/literal, one operation element a call.
 */
public class BasicHttpStub extends Stub implements IExternalSolutionExecution {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final QName CONTRACT = new QName("http://schemas.datacontract.org/2004/07/", "DownloadDocumentResponseContract");
    private static final String[] XML = {"xml"};
    private static final String[] DOCUMENT_ID = {"documentID"};

    public BasicHttpStub(URL endpointURL, javax.xml.rpc.Service service) {
        super.service = service == null ? new Service() : service;
        super.cachedEndpoint = endpointURL;
    }

    public String executeXMLString(String xml) throws RemoteException {
        return (String) invoke("ExecuteXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public byte[] executeXMLBinary(byte[] xml) throws RemoteException {
        return (byte[]) invoke("ExecuteXMLBinary", XMLType.XSD_BASE64, XML, (Object) xml);
    }

    public String saveXMLString(String xml) throws RemoteException {
        return (String) invoke("SaveXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String retrieveXMLString(String xml) throws RemoteException {
        return (String) invoke("RetrieveXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String viewApplicationXMLString(String xml) throws RemoteException {
        return (String) invoke("ViewApplicationXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String viewApplicationHistoryXMLString(String xml) throws RemoteException {
        return (String) invoke("ViewApplicationHistoryXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String unlockApplicationXMLString(String xml) throws RemoteException {
        return (String) invoke("UnlockApplicationXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String retrieveSSXMLString(String xml) throws RemoteException {
        return (String) invoke("RetrieveSSXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String retrieveAppsByRangeXMLString(String xml) throws RemoteException {
        return (String) invoke("RetrieveAppsByRangeXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String authenticateXMLString(String xml) throws RemoteException {
        return (String) invoke("AuthenticateXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String changePasswordXMLString(String xml) throws RemoteException {
        return (String) invoke("ChangePasswordXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String reassignApplicationXMLString(String xml) throws RemoteException {
        return (String) invoke("ReassignApplicationXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String serachApplicationXMLString(String xml) throws RemoteException {
        return (String) invoke("SerachApplicationXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String searchApplicationXMLString(String xml) throws RemoteException {
        return (String) invoke("SearchApplicationXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String retrieveSecretQuestionXMLString(String xml) throws RemoteException {
        return (String) invoke("RetrieveSecretQuestionXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String resetPasswordByUserXMLString(String xml) throws RemoteException {
        return (String) invoke("ResetPasswordByUserXMLString", XMLType.XSD_STRING, XML, xml);
    }

    public String uploadDocumentXMLString(String metaData, byte[] document) throws RemoteException {
        return (String) invoke("UploadDocumentXMLString", XMLType.XSD_STRING, new String[] {"metaData", "document"}, metaData, document);
    }

    public String retrieveDocumentMetaDataXMLString(String applNumber) throws RemoteException {
        return (String) invoke("RetrieveDocumentMetaDataXMLString", XMLType.XSD_STRING, new String[] {"applNumber"}, applNumber);
    }

    public DownloadDocumentResponseContract downloadDocument(String documentID) throws RemoteException {
        return (DownloadDocumentResponseContract) invoke("DownloadDocument", CONTRACT, DOCUMENT_ID, documentID);
    }

    public String removeDocument(String documentID) throws RemoteException {
        return (String) invoke("RemoveDocument", XMLType.XSD_STRING, DOCUMENT_ID, documentID);
    }

    private Object invoke(String operation, QName returnType, String[] names, Object... values) throws RemoteException {
        Call call;
        try {
            call = (Call) service.createCall();
        } catch (ServiceException se) {
            throw new RemoteException("cannot create a call", se);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(NAMESPACE + "IExternalSolutionExecution/" + operation);
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setOperationStyle(Style.WRAPPED);
        call.setOperationUse(Use.LITERAL);
        call.setOperationName(new QName(NAMESPACE, operation));
        call.registerTypeMapping(DownloadDocumentResponseContract.class, CONTRACT, BeanSerializerFactory.class, BeanDeserializerFactory.class);
        for (int i = 0; i < names.length; i++) {
            call.addParameter(new QName(NAMESPACE, names[i]), values[i] instanceof byte[] ? XMLType.XSD_BASE64 : XMLType.XSD_STRING, ParameterMode.IN);
        }
        call.setReturnType(returnType);
        call.setReturnQName(new QName(NAMESPACE, operation + "Result"));
        return call.invoke(values);
    }
}
