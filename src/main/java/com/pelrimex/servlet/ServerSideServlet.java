/*
 * Sets the approval state of one card's transaction on the Information3Soap service from request
 * parameters and prints the service's integer reply as plain text. doGet validates cardId and a
 * status of 1 or 2, defaults a missing comment to empty, then submitXML reads the service URL and
 * key from cached context init parameters and calls setTransactionApprovalState.
 */
package com.pelrimex.servlet;

import com.nordania.webservices.pcs._1.Information3Soap;
import com.nordania.webservices.pcs._1.Information3SoapStub;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerSideServlet extends HttpServlet {
	/**
	 * Filled once by getInitParameters from the servlet context and reused by later requests.
	 */
	protected Map<String,String> initParameters;
	
	/**
	 * Builds the map on the first call under the instance lock; later calls return the same map.
	 */
	protected synchronized Map<String,String> getInitParameters(){
		if(initParameters == null){
			ServletContext context = getServletContext();
			List<String> initParameterNames = Collections.list(context.getInitParameterNames());
			initParameters = new HashMap<String,String>();
			for(String parameterName : initParameterNames){
				initParameters.put(parameterName, context.getInitParameter(parameterName));
			}
		}
		return initParameters;
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}


	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

        PrintWriter out = response.getWriter();
        
        
        String cardId = request.getParameter("cardId");
        String status = request.getParameter("status");
        String comment = request.getParameter("comment");

        // Both checks run before anything is skipped, so a request with both faults gets both
        // messages.
        boolean error = false;
        if(cardId == null || "".equals(cardId)){
        	out.println("missing cardId");
        	error = true;
        }

        // Only the exact strings 1 and 2 pass; values such as 01, 3 or an empty string are
        // rejected.
        if(status == null || ( !"1".equals(status) && !"2".equals(status) ) ){
        	out.println("status should be 1 or 2");
        	error = true;
        }
        
        //call server side
        if(!error){
    		// A missing comment is sent as an empty string rather than null.
    		if(comment == null){ comment = ""; }
			int result = submitXML(cardId, status, comment);

        	
        	out.println("response: " + result);
        }
	}
	
	/**
	 * Returns the integer the service gives for setTransactionApprovalState; exceptions are
	 * printed and rethrown, so doGet prints no response line when the call fails.
	 */
	protected int submitXML(String cardId, String status, String comment) throws IOException {
        int response = 0;
        
        try {
        	//read parameters
			Map<String, String> initParameters = getInitParameters();
            URL url = new URL(initParameters.get("serverSideURL"));            
            // Logging needs the exact value True.
            boolean logXML = "True".equals(initParameters.get("logXML"));

            //get stub instance
            Information3Soap ssStub = new Information3SoapStub(url, null);
	        response = ssStub.setTransactionApprovalState(cardId,
	        		initParameters.get("serverSideImageInformationKey"),
	        		status, comment);
            
			
            if(logXML){
	            System.out.println("response: "+response);
            }
        }catch(Exception e) {
        	e.printStackTrace(System.out);
        	throw e;
        }
        
        return response;
	}
	
}
