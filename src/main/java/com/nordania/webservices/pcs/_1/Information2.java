/*
 * Defines a JAX-RPC service that reports the Information2Soap endpoint address and creates
 * Information2Soap ports, either plainly or bound to a caller-given URL.
 */
package com.nordania.webservices.pcs._1;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Information2 extends Service {
    public String getInformation2SoapAddress();

    public Information2Soap getInformation2Soap() throws ServiceException;

    public Information2Soap getInformation2Soap(URL portAddress) throws ServiceException;
}
