/*
 * JAX-RPC service that reports the basicHttp endpoint address and creates
 * IExternalSolutionExecution ports, with or without a caller-supplied URL.
 */
package org.tempuri;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ExternalSolutionExecutionService extends Service {
    public String getbasicHttpAddress();

    public IExternalSolutionExecution getbasicHttp() throws ServiceException;

    public IExternalSolutionExecution getbasicHttp(URL portAddress) throws ServiceException;
}
