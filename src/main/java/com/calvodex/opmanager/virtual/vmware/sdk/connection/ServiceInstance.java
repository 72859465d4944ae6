/*
 * Opens a vSphere SDK session for one monitored server, attaches a vSAN health SOAP port to that
 * same session, and then hands out wrappers built over it. The constructor reuses shared service
 * factories and configures the vim port's endpoint, session handling and timeouts. It then fetches
 * the ServiceContent and logs in, and only after that wires the vSAN port, because that step
 * copies the session cookie from the login response. The accessors wrap ServiceContent references
 * together with the ServerConnection created last in the constructor, and return null after
 * logging when no ServiceContent is held.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.connection;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.calvodex.opmanager.virtual.vmware.sdk.datacollection.PerformanceManager;
import com.calvodex.opmanager.virtual.vmware.sdk.datacollection.PropertyCollector;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.Folder;
import com.calvodex.opmanager.virtual.vmware.sdk.event.EventManager;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.InvalidLocaleFaultMsg;
import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vsan.sdk.VsanhealthPortType;
import com.vmware.vsan.sdk.VsanhealthService;

import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.w3c.dom.Document;

public class ServiceInstance {

	private ServiceContent serviceContent;
	private VimPortType vimPort;
	private VsanhealthPortType vSanVimPort;
	private ServerConnection serverConnection;
    /**
     * Shared by every instance: created on the first construction and reused afterwards, so each
     * later connection only asks the factory for a new port.
     */
    private static VsanhealthService vsanHealthService;
	private static VimService vimService;
	
	/**
	 * JAX-WS request-context keys; the constructor stores their timeout values in milliseconds.
	 */
	static final String CONNECT_TIMEOUT = "com.sun.xml.ws.connect.timeout";
	static final String REQUEST_TIMEOUT = "com.sun.xml.ws.request.timeout";
	static final String HOSTNAME_VERIFIER = "com.sun.xml.ws.transport.https.client.hostname.verifier";

	/**
	 * readTimeout and connectTimeout are in seconds and are multiplied by 1000, so 30 becomes
	 * 30000 ms. A failure while fetching service content or logging in propagates, but a vSAN
	 * setup failure is only logged.
	 */
	public ServiceInstance(String urlSDKEndpoint, String username, String password
                ,int readTimeout, int connectTimeout, String collectMachineName, int portNumber) throws RuntimeFaultFaultMsg, InvalidLocaleFaultMsg, InvalidLoginFaultMsg, Exception 
	{
		if(vimService == null)
		{
			vimService = new VimService();
		}
                if(vsanHealthService == null){
                    vsanHealthService = new VsanhealthService();
                }
		vimPort = vimService.getVimPort();

                Map<String, Object> ctxt = ((BindingProvider) vimPort).getRequestContext();

                ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, urlSDKEndpoint);
		// Keeps the cookie returned by login, so later calls on this port run inside the logged-in
		// session.
		ctxt.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
                ctxt.put(REQUEST_TIMEOUT, readTimeout*1000);
                ctxt.put(CONNECT_TIMEOUT, connectTimeout*1000);

                ctxt.put(HOSTNAME_VERIFIER, new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostName, SSLSession session) {
                        return true;
                    }
                });
		
                // Addresses the fixed ServiceInstance root object, which is the entry point for
                // reaching every other managed object.
                ManagedObjectReference ref = new ManagedObjectReference();
                ref.setType("ServiceInstance");
                ref.setValue("ServiceInstance");
                // Must run before login, because the session manager reference passed to login
                // comes from this service content.
                serviceContent = vimPort.retrieveServiceContent(ref);
		vimPort.login(serviceContent.getSessionManager(), username, password, null);
                // Runs right after login, so the vim port's response context still holds the login
                // response headers, including Set-Cookie.
                establishVsanConnection(collectMachineName,portNumber);
		// Built last so it receives whatever vSAN port was set up; that port stays null if setup
		// failed before a port was chosen.
		serverConnection = new ServerConnection(vimPort,serviceContent,this,vSanVimPort);
	}
        
        /**
         * Chooses the vSAN endpoint by API type: "VirtualCenter" maps to /vsanHealth on
         * portNumber, and any other type maps to /vsan. A major version below 6 is only logged and
         * the connection still goes ahead. Any exception is caught and logged.
         */
        public void establishVsanConnection(String collectMachineName, int portNumber) {
            try {
                URL url = null;
                Map responseHeaders = (Map) ((BindingProvider)vimPort).getResponseContext().
                        get(MessageContext.HTTP_RESPONSE_HEADERS);
                AboutInfo aboutInfo = serviceContent.getAbout();
                String apiType = aboutInfo.getApiType();
                if(apiType.equals("VirtualCenter")) {
                    // The major version is the text before the first dot, so "6.7.3" gives 6.
                    String vcApiVersion = aboutInfo.getApiVersion().split("\\.")[0];
                    if(Integer.parseInt(vcApiVersion) < 6){
                        VirtualLogger.printLog(1, "[vSAN connection] vCenter version lower than 6 is not supported for device: "+collectMachineName);
                    }
                    url = new URL("https://" + collectMachineName + ":"+portNumber+"/vsanHealth");
                }
                else {
                    String hostApiVersion = aboutInfo.getApiVersion().split("\\.")[0];
                    if(Integer.parseInt(hostApiVersion) < 6){
                        VirtualLogger.printLog(1, "[vSAN connection] ESX version lower than 6 is not supported for device: "+collectMachineName);
                    }
                    url = new URL("https://" + collectMachineName + ":"+portNumber+"/vsan");
                }
                
                // A versioned "urn:vsan/..." namespace selects the vsanhealth port, and the
                // "urn:vim25" fallback selects the vim-style port.
                String vmodlNamespace = getVsanVmodlNamespace(collectMachineName);
                String vmodlVersion = null;
                if(vmodlNamespace.startsWith("urn:vsan")){
                    // "urn:vsan/6.6" splits on "/" into "urn:vsan" and "6.6", so vmodlVersion is
                    // "6.6".
                    vmodlVersion = vmodlNamespace.split("/")[1];
                    vSanVimPort = vsanHealthService.getVsanhealthPort();
                }
                else{
                    vSanVimPort = vsanHealthService.getVsanhealthVimPort();
                }
                
                Map<String, Object> ctxt = ((BindingProvider) vSanVimPort).getRequestContext();
                ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url.toString());
		ctxt.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
                // The SOAPAction is set explicitly only for version 6.6; other versions use the
                // port's default action.
                if(vmodlVersion != null && vmodlVersion.equals("6.6")){
                    ctxt.put("javax.xml.ws.soap.http.soapaction.use", true);
                    ctxt.put("javax.xml.ws.soap.http.soapaction.uri", "urn:vsan/6.6");
                }
	
                // Forwards the vim session's Set-Cookie value as the Cookie request header, so the
                // vSAN endpoint sees the same logged-in session.
                Map vsanHealthHeaders = new HashMap();
                vsanHealthHeaders.put("Cookie", responseHeaders.get("Set-Cookie"));
                ctxt.put(MessageContext.HTTP_REQUEST_HEADERS, vsanHealthHeaders);
                
            } catch (Exception e) {
                VirtualLogger.printErr(1, "Exception while establishing VSAN connection for device: "+collectMachineName, e);
            }
        }
        
        /**
         * Fetches the vSAN service-versions XML over HTTPS with no port in the URL, so the default
         * HTTPS port is used. An HTTP 200 response yields "urn:vsan/" plus the first version
         * element's text, and any other status yields "urn:vim25". Exceptions propagate to
         * establishVsanConnection, and the connection is disconnected in every case.
         */
        private String getVsanVmodlNamespace(String parentIP) throws Exception{
            String vsanNsXmlFile = "https://"+parentIP+"/sdk/vsanServiceVersions.xml";
            HttpsURLConnection connection = null;
            try {
                URL url = new URL(vsanNsXmlFile);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostName, SSLSession session) {
                        return true;
                    }
                });
                int responseCode = connection.getResponseCode();
                if(responseCode == HttpsURLConnection.HTTP_OK){
                    DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
                    Document doc = builder.parse(connection.getInputStream());
                    doc.getDocumentElement().normalize();
                    // Only the first version element is read; a document with none throws, and
                    // establishVsanConnection catches and logs that.
                    String ApiVersion = doc.getElementsByTagName("version").item(0).getTextContent();
                    return "urn:vsan/"+ApiVersion;

                }
            } finally {
                if(connection != null){
                   connection.disconnect(); 
                }
            }      
            return "urn:vim25";
        }

	public ServiceContent getServiceContent() 
	{
		return serviceContent;
	}

	public AboutInfo getAboutInfo() 
	{
		return this.serviceContent.getAbout();
	}
	
	public ServerConnection getServerConnection() 
	{
		return serverConnection;
	}

	/**
	 * Builds a new Folder wrapper on every call rather than caching one.
	 */
	public Folder getRootFolder() 
	{
		if (serviceContent != null) {
			return new Folder(serviceContent.getRootFolder(), serverConnection);
		}
		VirtualLogger.printLog(1,"VMware SDK::No session available, hence unable to create root folder");
		return null;
	}
	
	public PerformanceManager getPerformanceManager() 
	{
		if (serviceContent != null) {
			return new PerformanceManager(serverConnection, serviceContent.getPerfManager());
		}
		VirtualLogger.printLog(1,"VMware SDK::No session available, hence unable to create PerformanceManager ");
		return null;
	}
        
        public EventManager getEventManager()
        {
            if(serviceContent != null){
                return new EventManager(serverConnection,serviceContent.getEventManager());
            }
            VirtualLogger.printLog(1,"VMware SDK::No session available, hence unable to create EventManager ");
            return null;
        }

    /**
     * Asks the server for its clock and copies the instant into a default-zone Calendar, so the
     * time is preserved while the zone becomes local.
     */
    public Calendar currentTime() throws RuntimeFaultFaultMsg 
    {
        if (serviceContent != null) 
        {
            ManagedObjectReference ref = new ManagedObjectReference();
            ref.setType("ServiceInstance");
            ref.setValue("ServiceInstance");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(vimPort.currentTime(ref).toGregorianCalendar().getTimeInMillis());
            return calendar;
        }
        VirtualLogger.printLog(1,"VMware SDK::No session available, hence unable to check the currentTime ");
        return null;
    }

    /**
     * Like the other accessors, this returns a new wrapper on each call, or null when no session
     * content exists.
     */
    public PropertyCollector getPropertyCollector() 
    {
        if (serviceContent != null) {
            return new PropertyCollector(serverConnection, serviceContent.getPropertyCollector());
        }
        VirtualLogger.printLog(1,"VMware SDK::No session available, hence unable to create PropertyCollector ");
        return null;
    }
}
