/*
 * Remote port offering the same image lookup and approval-state operations as Information2Soap,
 * with the lookup returning ImageInformation3Result, plus setters for an email address and custom
 * data capture; every call may throw RemoteException.
 */
package com.nordania.webservices.pcs._1;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Information3Soap extends Remote {
    public ImageInformation3Result imageInformation(String username, String imageID) throws RemoteException;
    public int setTransactionApprovalState(String username, String password, String transactionID, String state) throws RemoteException;
    public int setEmailAddress(String userName, String password, String emailAddress) throws RemoteException;
    public int setCustomDataCapture(String userName, String password, String xmlRequestResponse) throws RemoteException;
}
