/*
 * Same shape as Information2 but yields Information3Soap ports, either from the no-argument getter
 * or bound to a supplied URL.
 */
package com.nordania.webservices.pcs._1;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Information3 extends Service {
    public String getInformation3SoapAddress();

    public Information3Soap getInformation3Soap() throws ServiceException;

    public Information3Soap getInformation3Soap(URL portAddress) throws ServiceException;
}
