/*
 * Checks an acs token against one derived from the arn parameter and the arnHashSeed context
 * parameter. Only when they match and AppId is present does it store AppId in the session and
 * forward to the application page; any failed check redirects to siteURL.
 */
package com.pelrimex.servlet;

import com.pelrimex.util.Util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EnterServlet extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();

		String arnHashSeed = getServletContext().getInitParameter("arnHashSeed");

		String arn = request.getParameter("arn");

		String acs = request.getParameter("acs");
		String siteURL = getServletContext().getInitParameter("siteURL");

		// acs must match the value derived from arn and the hash seed
		if (!Util.getACS(arn,arnHashSeed).equals(acs)) {
			response.sendRedirect(siteURL);
			return;
		}

		String AppId = request.getParameter("AppId");
		if (AppId == null) {
			//we need AppId to continue
			response.sendRedirect(siteURL);
			return;
		}

		//keep AppId in session
		request.getSession().setAttribute("AppId", AppId);

		// forward request to application-process.html
		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/application-process.html");
		dispatcher.forward(request, response);
        out.close();
    }
}
