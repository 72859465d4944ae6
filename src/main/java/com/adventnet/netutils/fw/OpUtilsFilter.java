/*
 * Servlet filter that decides, for each request, whether to pass it down the chain or redirect it
 * to the configured scheme and port. A request passes untouched when the plugin check holds, when
 * its URI matches a listed prefix or suffix, or when the IDC check holds. Every other request goes
 * to redirectForHttps. There, a request with no "user" session attribute is sent to the login page
 * unless it asks for a script, stylesheet, GIF or MainLayout.do. A logged-in request that arrives
 * on the wrong scheme is redirected to the same path on the configured scheme and port.
 */
package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.plugin.PluginUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IDCValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpUtilsFilter implements Filter{
    private FilterConfig conf;

    // Construct static ArrayList uriStartsWithList
    private static ArrayList<String> uriStartsWithList = new ArrayList<String>(Arrays.asList("servlet/oputilsdetails","cewolf",
        "framework/image.jsp", "framework/logOption.jsp", "framework/Report.jsp","cisco","api"));

    // Construct static ArrayList uriEndsWithList
    private static ArrayList<String> uriEndsWithList = new ArrayList<String>(Arrays.asList(".do",".pdf",".csv",".xls",".email",".cc",".ma",".ve",".chart"));

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String reqURI = httpRequest.getRequestURI();

        // To check whether the request is from plugin pages and to ignore the httpToHttps redirection
        if (PluginUtil.isPlugin()) {
            chain.doFilter(request, response);
            return;
        }

        // To check whether reqURI starts with or ends with some services.
        boolean startsEndsWithSomeURI = checkURI(reqURI);

        if (startsEndsWithSomeURI)
        {
            chain.doFilter(request, response);
            return;
        }

        // To check whether the request is from IDC and to ignore the httpToHttps redirection
        boolean isIDCRequest = IDCValidator.isIDC();

        if (isIDCRequest) {
            chain.doFilter(request, response);
            return;
        }else{
            redirectForHttps(request,response,chain);
        }
    }

    /**
     * Prefixes are plain string matches against "/" plus the entry, so "/api/x" and also
     * "/apidocs" pass. Suffixes are matched against the raw URI, so "/report.pdf" passes.
     */
    private boolean checkURI(String reqURI) {

        // to check request url starts with following services
        for (String servletName : uriStartsWithList) {
            if (reqURI.startsWith("/" + servletName)) {
                return true;
            }
        }

        // to check request url end with following services
        for (String servletName : uriEndsWithList) {
            if (reqURI.endsWith(servletName)) {
                return true;
            }
        }

        return false;
    }
    
    private void redirectForHttps(ServletRequest request, ServletResponse response,  FilterChain chain) throws IOException,ServletException{
        HttpServletRequest req = (HttpServletRequest)request;
        HttpServletResponse resp = (HttpServletResponse)response;
        // getSession() creates a session when none exists, so a null here means no user is logged
        // in, not that there is no session.
        Object userKey = req.getSession().getAttribute("user");
        // The HTTPS port is the default; only a configured scheme of exactly "http" after
        // lower-casing switches to the HTTP port.
        String portScheme = GeneralSettingsUseBean.getPortScheme().toLowerCase();
        String port = GeneralSettingsUseBean.getHttpsPort();
        if(portScheme.equals("http")) {
            port = GeneralSettingsUseBean.getHttpPort();
        }
        if(userKey == null) {
            boolean redirect = true;
            String urlTail = CommonUtil.getUrlTail(req);
            // Without a login, only these resources continue down the chain; any other path is
            // replaced by /Login.do instead of being kept.
            if(urlTail.endsWith(".js")||urlTail.endsWith(".css")||urlTail.endsWith(".gif")){
                redirect = false;
            }else if(urlTail.equals("/MainLayout.do")){
                redirect = false;
            }
            if(redirect) {
                urlTail = "/Login.do";
                String url = portScheme+"://"+req.getServerName()+":"+port+urlTail;
                resp.sendRedirect(url);
            }else{
                chain.doFilter(request, response);
            }
            return;
        }
        // Compares the configured scheme with the scheme the request arrived on. On a mismatch the
        // path from getUrlTail is kept while the scheme and port are swapped.
        if(!portScheme.equals(req.getScheme().toLowerCase())){
            String urlTail = CommonUtil.getUrlTail(req);
            String url = portScheme+"://"+req.getServerName()+":"+port+urlTail;
            resp.sendRedirect(url);
            return;
        }
        chain.doFilter(request, response);
    }
    
    public FilterConfig getFilterConfig()
    {
        return this.conf;
    }

    /**
     * init stores the same field, and getFilterConfig reads it back.
     */
    public void setFilterConfig(FilterConfig filterConfig)
    {
        this.conf = filterConfig;
    }

    public void destroy()
    {
    }

    public void init(FilterConfig filterConfig)
    {
        this.conf = filterConfig;
    }
    
}
