/*
 * Remote port with two operations: an image lookup by username and image ID that returns
 * ImageInformation2Result, and setting a transaction's approval state, which returns an int.
 */
package com.nordania.webservices.pcs._1;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Information2Soap extends Remote {
    public ImageInformation2Result imageInformation(String username, String imageID) throws RemoteException;
    public int setTransactionApprovalState(String username, String password, String transactionID, String state) throws RemoteException;
}
