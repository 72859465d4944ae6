/*
 * Resolves the requesting user into an NFACredentialBean and publishes it, with a numeric role id,
 * in NFACredentialThreadLocal while the rest of the filter chain runs. The user comes from an
 * apiKey parameter looked up in the ITOM API cache, or otherwise from the container's user
 * principal name. Thread-local state is cleared before resolution and again after the chain
 * finishes or throws, so values from one request are not seen by a later request on the same
 * thread. When the server role is 1 the request passes straight through.
 */
package com.adventnet.netflow.filters;

import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.netflow.credential.NFACredentialBean;
import com.adventnet.netflow.credential.NFACredentialHandler;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NFACredentialFilter implements Filter{

    private static final Logger LOGGER =Logger.getLogger("com.adventnet.nfaee");
    public void init(FilterConfig filterConfig) throws ServletException {
        
    }

    public void destroy() {
        
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)throws IOException, ServletException {
        HttpServletRequest req = null;
       
        // With server role 1 no credential work is done and the thread-local is left untouched.
        if(NmsUtil.getServerRole() == 1){
            filterChain.doFilter(request, response);
            return;
        }
        
        // Clearing first means a value left on this thread earlier cannot survive if resolution
        // below yields nothing.
        NFACredentialThreadLocal.clear();
        
        NFACredentialBean nfcb = null; 
        
        String id = null;
        req = (HttpServletRequest) request;
        if ((id = request.getParameter("apiKey")) != null) {
            ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
            // The apiKey value is the cache key; a miss ends the request with an auth-failure
            // response and the chain is never called.
            OpManagerAPICache apicache = (OpManagerAPICache) cacheUtil.get("apicache", id);
            if (apicache == null) {
                APIError.authFailed(req,(HttpServletResponse)response);
                return;
            }
            
              nfcb =  NFACredentialHandler.getInstance().getUserGroupRole(Long.valueOf(apicache.getUserId()));
           
        }else if(req.getUserPrincipal() == null){
            // With no principal, nfcb stays null but the request still continues down the chain.
            LOGGER.log(Level.SEVERE,  " getUserPrincipal() is coming  null in CS ");
        }else if(req.getUserPrincipal().getName() == null){
            LOGGER.log(Level.SEVERE,  " getUserPrincipal().getName() is coming  null in CS ");
        }else{
            LOGGER.log(Level.INFO,  " getUserPrincipal().getName() is coming  null in CS ");
            nfcb =  NFACredentialHandler.getInstance().getUserGroupRole(req.getUserPrincipal().getName());
        }
         
        if(nfcb != null){
                NFACredentialThreadLocal.setAllGrpRole(nfcb);
                // Role mapping: "Administrator" gives 0, "OPERATOR" gives 1, and any other role
                // name keeps the default 2; matches are exact and case-sensitive.
                long userRoleId = 2;
                switch(nfcb.getUserRole()){
                    case "Administrator":
                        userRoleId = 0;
                       break;
                    case "OPERATOR":
                        userRoleId = 1;
                       break;
                }
                NFACredentialThreadLocal.set("UserRole", userRoleId);
            }else{
                LOGGER.log(Level.FINE,  " NFACredentialThreadLocal NFACredentialBean is comming null");
            }
            // The chain runs even when nfcb is null, in which case no UserRole entry is set for
            // this request.
            try {
                filterChain.doFilter(request, response);
            } finally {
                // Runs whether the chain returns normally or throws.
                NFACredentialThreadLocal.clear();
            }
        
    }
    
    

}
