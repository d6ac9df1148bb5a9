/*
 * Remote operations for a solution-execution endpoint: most methods send one XML request string
 * and return a string reply, executeXMLBinary exchanges byte arrays, and the document methods take
 * metadata, bytes or IDs. Every call may throw RemoteException.
 */
package org.tempuri;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.datacontract.schemas._2004._07.DownloadDocumentResponseContract;

public interface IExternalSolutionExecution extends Remote {
    public String executeXMLString(String xml) throws RemoteException;
    public byte[] executeXMLBinary(byte[] xml) throws RemoteException;
    public String saveXMLString(String xml) throws RemoteException;
    public String retrieveXMLString(String xml) throws RemoteException;
    public String viewApplicationXMLString(String xml) throws RemoteException;
    public String viewApplicationHistoryXMLString(String xml) throws RemoteException;
    public String unlockApplicationXMLString(String xml) throws RemoteException;
    public String retrieveSSXMLString(String xml) throws RemoteException;
    public String retrieveAppsByRangeXMLString(String xml) throws RemoteException;
    public String authenticateXMLString(String xml) throws RemoteException;
    public String changePasswordXMLString(String xml) throws RemoteException;
    public String reassignApplicationXMLString(String xml) throws RemoteException;
    /**
     * Both serachApplicationXMLString and searchApplicationXMLString are declared, so any
     * implementation must provide each as a separate operation.
     */
    public String serachApplicationXMLString(String xml) throws RemoteException;
    public String searchApplicationXMLString(String xml) throws RemoteException;
    public String retrieveSecretQuestionXMLString(String xml) throws RemoteException;
    public String resetPasswordByUserXMLString(String xml) throws RemoteException;
    /**
     * Takes metadata as a string alongside the raw document bytes, rather than a single XML
     * request.
     */
    public String uploadDocumentXMLString(String metaData, byte[] document) throws RemoteException;
    public String retrieveDocumentMetaDataXMLString(String applNumber) throws RemoteException;
    /**
     * Returns a DownloadDocumentResponseContract object instead of a string.
     */
    public DownloadDocumentResponseContract downloadDocument(String documentID) throws RemoteException;
    public String removeDocument(String documentID) throws RemoteException;
}
