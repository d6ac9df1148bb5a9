/*
 * Looks up image-checking information for one card through the Information3Soap service and
 * reports it as JSON. doGet reads cardId, calls imageInformation with the URL and key taken from
 * context init parameters, and writes either status success with the end timestamp, the whole
 * minutes elapsed since it and the email address, or status error with a reason. When the logXML
 * init parameter is exactly True, the cardId, the raw result and each JSON body are also printed
 * to standard output.
 */
package com.pelrimex.servlet;

import com.pelrimex.util.Util;
import com.nordania.webservices.pcs._1.ImageInformation3Result;
import com.nordania.webservices.pcs._1.Information3Soap;
import com.nordania.webservices.pcs._1.Information3SoapStub;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerSideImageInformationServlet extends HttpServlet {
	/**
	 * Cache of all context init parameters, filled on first use by getInitParameters and shared by
	 * every request to this servlet instance.
	 */
	protected Map<String,String> initParameters;

    /**
     * SimpleDateFormat is not thread-safe, so the one shared instance is only used inside a
     * synchronized block; the pattern yields date, 24-hour time and a numeric zone offset.
     */
    protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss Z");
	
	/**
	 * Synchronized so concurrent first requests build the map once; later calls return the cached
	 * map without rereading the context, so init parameter changes after the first call are not
	 * seen.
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
        try {
	        PrintWriter out = response.getWriter();
	        Map<String,String> initParameters = getInitParameters();
	        // Logging is on only for the exact, case-sensitive value True; true or a missing
	        // parameter leaves it off.
	        boolean logXML = "True".equals(initParameters.get("logXML"));

            //read parameters from query string
            String cardId = request.getParameter("cardId");
            
            HashMap<String, String> responses = new HashMap();

            //check values
            if(cardId == null || "".equals(cardId)){
            	responses.put("status", "error");
            	responses.put("reason", "missing cardId");
		        String json = Util.buildJSON(responses);
            	out.println(json);
            	if(logXML){
			        System.out.println(json);
            	}

            	return;
            }

            if(logXML){
		        System.out.println("cardId: " + cardId);
            }

            URL url = new URL(initParameters.get("serverSideURL"));
            //get stub instance
            Information3Soap ssStub = new Information3SoapStub(url, null);
            ImageInformation3Result result = ssStub.imageInformation(cardId, initParameters.get("serverSideImageInformationKey"));
            if(result == null){
            	responses.put("status", "error");
            	responses.put("reason", "response is null");
		        String json = Util.buildJSON(responses);
            	out.println(json);
            	if(logXML){
			        System.out.println(json);
            	}

            	return;
            }


	        if(logXML){
		        System.out.println("response: " + result.toString());
	        }


            // The timestamp is required because the minutes difference below is derived from it.
            if(result.getImageCheckingEndTimeStamp() == null){
            	responses.put("status", "error");
            	responses.put("reason", "imageCheckingEndTimeStamp is null");
		        String json = Util.buildJSON(responses);
            	out.println(json);
            	if(logXML){
			        System.out.println(json);
            	}

            	return;
            }

            // Milliseconds from the end of image checking to now; negative if that timestamp lies
            // in the future.
            long diff = (new Date()).getTime() - result.getImageCheckingEndTimeStamp().getTimeInMillis();
            
        	responses.put("status", "success");
        	synchronized (sdf) {
        		responses.put("imageCheckingEndTimeStamp", sdf.format(result.getImageCheckingEndTimeStamp().getTime()));
        	}
        	// Integer division truncates toward zero, so 150000 ms gives 2 and -30000 ms gives 0.
        	responses.put("minutesDifference",  (diff / (60 * 1000)) + "");
            // Concatenation turns a null address into the text null instead of failing.
            responses.put("email", ""+result.getEmailAddress());

	        String json = Util.buildJSON(responses);
        	out.println(json);
        	if(logXML){
		        System.out.println(json);
        	}         

        }catch(NullPointerException e) {
        	e.printStackTrace(System.out);
        }
	}
	
}
