package com.nordania.webservices.pcs._1;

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

/**
 * Calls the card-image service by SOAP 1.1, document/literal, one operation element a call.
 */
public class Information3SoapStub extends Stub implements Information3Soap {
    private static final String NAMESPACE = "http://webservices.nordania.com/pcs/1/";
    private static final QName RESULT = new QName(NAMESPACE, "ImageInformation3Result");

    public Information3SoapStub(URL endpointURL, javax.xml.rpc.Service service) {
        super.service = service == null ? new Service() : service;
        super.cachedEndpoint = endpointURL;
    }

    public ImageInformation3Result imageInformation(String username, String imageID) throws RemoteException {
        return (ImageInformation3Result) invoke("ImageInformation", RESULT, new String[] {"username", "imageID"}, username, imageID);
    }

    public int setTransactionApprovalState(String username, String password, String transactionID, String state) throws RemoteException {
        return (Integer) invoke("SetTransactionApprovalState", XMLType.XSD_INT, new String[] {"username", "password", "transactionID", "state"}, username, password, transactionID, state);
    }

    public int setEmailAddress(String userName, String password, String emailAddress) throws RemoteException {
        return (Integer) invoke("SetEmailAddress", XMLType.XSD_INT, new String[] {"userName", "password", "emailAddress"}, userName, password, emailAddress);
    }

    public int setCustomDataCapture(String userName, String password, String xmlRequestResponse) throws RemoteException {
        return (Integer) invoke("SetCustomDataCapture", XMLType.XSD_INT, new String[] {"userName", "password", "xmlRequestResponse"}, userName, password, xmlRequestResponse);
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
        call.setSOAPActionURI(NAMESPACE + operation);
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setOperationStyle(Style.WRAPPED);
        call.setOperationUse(Use.LITERAL);
        call.setOperationName(new QName(NAMESPACE, operation));
        call.registerTypeMapping(ImageInformation3Result.class, RESULT, BeanSerializerFactory.class, BeanDeserializerFactory.class);
        for (String name : names) {
            call.addParameter(new QName(NAMESPACE, name), XMLType.XSD_STRING, ParameterMode.IN);
        }
        call.setReturnType(returnType);
        call.setReturnQName(new QName(NAMESPACE, operation + "Result"));
        return call.invoke(values);
    }
}
