package com.adventnet.wifi.mediation.parser;

import com.adventnet.tools.prevalent.Wield;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.DeviceConfigurer;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.validator.BaseValidator;
import com.adventnet.wifi.mediation.xml.BaseElement;
import com.adventnet.wifi.mediation.xml.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

public class TemplateParser{

    /**
     * Maps a template file path (base directory plus file name) to a two-entry list that
     * loadTemplate fills.
     */
    private HashMap templateLists=new HashMap(10);
    /**
     * Maps a numeric id to a top-level element from a Templates.xml file; it is written only while
     * getInstance loads.
     */
    private HashMap vendorsById=new HashMap(10);
    /**
     * Maps a class name to its single instance; getDOFetcher and getBaseValidator share it, so one
     * class name yields one object in both.
     */
    private HashMap fetcherCache=new HashMap(10);
    /**
     * Maps a cacheKey string to a map of attribute name to value.
     */
    private HashMap attributeCache=new HashMap(10);
    private static TemplateParser instance;

    /**
     * Used only as the lock object for the loading part of loadTemplate.
     */
    Integer zeroValue=new Integer(0);
    
    private TemplateParser(){
    }

    /**
     * Builds and fills the instance once; if the first load throws part way, the instance is
     * cleared so a later call loads again.
     */
    public static synchronized TemplateParser getInstance() throws MediationException{
        if(instance!=null){
            return instance;
        }
	try{
            // Runs before any logging so a log.dir property is in place first.
            setLogDir();
            instance=new TemplateParser();
            URL url=Util.getURL("com/adventnet/wifi/mediation/APMetaData.xml");
            Util.printLog("APMetaData URL is "+url);
            // A URL into a jar contains ".jar!", so the templates are scanned from that jar;
            // otherwise the URL is taken as a file inside a directory.
            if(url.toExternalForm().indexOf(".jar!")!=-1){
                    Util.printLog("Parsing Templates from Jar");
                    instance.parseFromJar(url);
            }else{
                    Util.printLog("Parsing Templates from Directory");
                    instance.parseFromDirectory(url);
            }
        }catch(Exception ex){
            instance=null;
            Util.throwSpecificException(ex);
        }
        return instance;
    }

    public BaseElement getVendor(int id){
        return (BaseElement)vendorsById.get(new Integer(id));
    }
	
    public String getVendorName(int id){
        BaseElement vendor=getVendor(id);
        if(vendor==null){
            return null;
        }
        String name=vendor.getAttribute("name");
        if(name==null){
            name="Not Defined";
        }
        return name;
    }

    public boolean isVendorSupported(int id){
        if(getVendor(id)==null){
            return false;
        }
        return true;
    }

    public BaseElement getModel(Device dev){
        BaseElement vendor=getVendor(dev.getVendor());
        int modelId=dev.getModel();
	// Returns null for an unknown vendor id, like getVendorName.
	if(vendor==null){
	    return null;
	}
	List nodes=vendor.getChildNodes();
        if(nodes==null){
            return null;
        }
        for(int i=0;i<nodes.size();i++){
            BaseElement node=(BaseElement)nodes.get(i);
	    // The id attribute is parsed as an int, so a child without a numeric id makes parseInt
	    // throw.
	    if (modelId==Integer.parseInt(node.getAttribute("id"))){
		return node;
	    }
	}
        return null;
    }

    public String getModelAsString(Device dev){
        BaseElement model=getModel(dev);
        if(model==null){
            return null;
        }
        String name=model.getAttribute("name");
        if(name==null){
            name="Not Defined";
        }
        return name;
    }
    

    /**
     * Every child of the vendor is treated as a model; an unknown vendor gives an empty list
     * rather than null.
     */
    public List getModels(int vendorId){
        List devices=new ArrayList(10);
        BaseElement vendor=(BaseElement)vendorsById.get(new Integer(vendorId));
        if(vendor==null){
            return devices;
        }
        List models=vendor.getChildNodes();
        if(models==null){
            return devices;
        }
        for(int k=0;k<models.size();k++){
            BaseElement model=(BaseElement)models.get(k);
            String id=model.getAttribute("id");
            devices.add(new Integer(id));
        }
        return devices;
    }
    
    public boolean isModelSupported(int vendorId,int modelId){
        List models=getModels(vendorId);
        if(models==null){
            return false;
        }
        if(models.contains(new Integer(modelId))){
            return true;
        }
        return false;
    }

    public static BaseElement getBaseElement(String xmlPath) throws Exception{
         URL resource=Util.getURL(xmlPath);
	 BaseElement baseElement=null;
	 // Resources inside WiFiMediation.jar are read through the two-argument getRootElement with
	 // true; everything else goes through the one-argument form.
	 if(resource.toExternalForm().indexOf("WiFiMediation.jar!")!=-1){
	     Util.printLog("XML is being encrypted");
	     baseElement=Util.getRootElement(resource,true);
	 }else{
	     baseElement=Util.getRootElement(resource);
	 }
	 return baseElement;
    }

	
    public Template getTemplate(Device dev, String templateName)throws MediationException{
        
	// The firmware version must be known first, because buildParams and cacheKey both depend on
	// it.
	if(dev.getCompatibleFirmwareVersion()==null){
	    DeviceConfigurer.resolveFirmwareVersion(dev);
	}
	// Passing the template name makes resolveElement load the file named in the deepest matching
	// fileName attribute and look the template up there.
	Template template=(Template)getObject(dev,"fileName",templateName);
	if(template==null){
	    throw new MediationException("Device:: "+dev+" Template: "+templateName+" not defined");
	}
        return template;
    }
    
    public String getResultParserClass(Device dev)throws MediationException{
        return getDeviceAttr(dev,"resultParserClass");
    }

    public String getResultParserFile(Device dev)throws MediationException{
	String resultPatternFile=getDeviceAttr(dev,"resultParserFile");
        return "com/adventnet/wifi/mediation/"+resultPatternFile;
    }
    
    
    /**
     * The class named by the className attribute is created once with its no-argument constructor
     * and then reused; a loading or cast failure is wrapped in MediationException.
     */
    public ConfigBase getDOFetcher(Device dev)throws MediationException{
        String dofetcherClz=getDeviceAttr(dev,"className");
        ConfigBase fetcher=(ConfigBase)fetcherCache.get(dofetcherClz);
        if(fetcher!=null){
            return fetcher;
        }
        try{
            Util.printLog("DOFetcher Class is "+dofetcherClz);
            Class deviceClass=Class.forName(dofetcherClz);
            Object o=deviceClass.newInstance();
            fetcherCache.put(dofetcherClz,o);
            return (ConfigBase)o;
        }catch(Exception ex){
            throw new MediationException(ex);
        }
    }

    public BaseValidator getBaseValidator(Device dev)throws MediationException{
        String baseValidatorClz=null;
	try{
	    baseValidatorClz=getDeviceAttr(dev,"validatorClass");
	}catch(Exception ex){
	    String msg=ex.getMessage();
	    // A missing validatorClass is recognised by the message prefix getDeviceAttr uses and
	    // means no validator (null); any other failure is rethrown.
	    if(msg==null || !msg.startsWith("Failed to get the attribute validatorClass")){
		Util.throwSpecificException(ex);
	    }
	}
        // A blank class name also means no validator.
        if(baseValidatorClz==null || baseValidatorClz.trim().equals("")){
            return null;
        }
        BaseValidator validator=(BaseValidator)fetcherCache.get(baseValidatorClz);
        if(validator!=null){
            return validator;
        }
        try{
            Util.printLog("BaseValidator Class is "+baseValidatorClz);
            Class deviceClass=Class.forName(baseValidatorClz);
            Object o=deviceClass.newInstance();
            fetcherCache.put(baseValidatorClz,o);
            return (BaseValidator)o;
        }catch(Exception ex){
	    throw new MediationException(ex);
        }
    }

    public Object getObject(Device dev, String keyAttr, String keyVal) throws MediationException{
        HashMap params=buildParams(dev);
        BaseElement rootNode=getVendor(dev.getVendor());
        String vendorStr=getVendorName(dev.getVendor());
        Object foundElem=null;
        foundElem=resolveElement(rootNode,params,keyAttr,keyVal);
        return foundElem;
    }
    
    /**
     * Passes no key value, so resolveElement returns the element itself, and the attribute comes
     * from the deepest matching level. For example, a Firmware element's value overrides its
     * Model's, which overrides the vendor's.
     */
    public String getDeviceAttr(Device dev,String key)throws MediationException{
	if(dev.getCompatibleFirmwareVersion()==null){
	    DeviceConfigurer.resolveFirmwareVersion(dev);
	}
	String value=getCachedAttribute(dev,key);
	if(value!=null){
	    return value;
	}
        HashMap params=buildParams(dev);
        BaseElement rootNode=getVendor(dev.getVendor());
        BaseElement foundElem=null;
	foundElem=(BaseElement)resolveElement(rootNode,params,key,null);
        if(foundElem==null){
            throw new MediationException("Failed to get the attribute "+key+" for "+dev);
        }
        value=foundElem.getAttribute(key);
	// Only non-null values are cached, so a null result is looked up again on the next call.
	if(value!=null){
	    cacheAttribute(dev,key,value);
	}
        return value;
    }


    /**
     * Builds the values that resolveElement compares, case-insensitively, with the id attribute of
     * a child element of the same name. Model is left out for -1, and Firmware is left out for
     * null or "BASE", so those levels are never descended into.
     */
    private HashMap buildParams(Device dev)throws MediationException{
        int vendorId=dev.getVendor();
        if(vendorId==-1){
            throw new MediationException("Vendor/Model not Supported");
        }
        String vendorStr=getVendorName(vendorId);
        BaseElement vendorNode=getVendor(dev.getVendor());
        HashMap params=new LinkedHashMap(10);
        params.put("Vendor",vendorStr);
        int modelVal=dev.getModel();
        String model=String.valueOf(modelVal);
        if(modelVal!=-1){
            params.put("Model",model);
        }
	String version=dev.getCompatibleFirmwareVersion();
	if(version!=null && !"BASE".equalsIgnoreCase(version)){
	    params.put("Firmware",version);
	}
        return params;
    }
    
    /**
     * Creates the inner map the first time a device key is stored.
     */
    private synchronized void cacheAttribute(Device dev,String key, Object value){
	if(value==null){
	    return;
	}
	String cacheString=cacheKey(dev);
	HashMap attrMap=(HashMap)attributeCache.get(cacheString);
	if(attrMap!=null){
	    attrMap.put(key,value);
	}else{
	    attrMap=new HashMap();
	    attrMap.put(key,value);
	    attributeCache.put(cacheString,attrMap);
	}
    }
	
    private String cacheKey(Device dev){
        int vendor=dev.getVendor();
	int model=dev.getModel();
	String version=dev.getCompatibleFirmwareVersion();
	// Null and "BASE" share an empty version, matching buildParams, which omits Firmware in both
	// cases.
	if(version==null || "BASE".equalsIgnoreCase(version)){
	    version="";
	}
	// Vendor 3, model 12, firmware 12.3 gives "3_12_12.3"; a separator precedes the version, so
	// model and version stay apart.
	return new StringBuffer().append(vendor).append("_").append(model).append("_").append(version).toString();
    }
   
    /**
     * Synchronized with cacheAttribute so reads never see an inner map while it is being created.
     */
    private synchronized String getCachedAttribute(Device dev,String key){
	String cacheString=cacheKey(dev);
	HashMap attrMap=(HashMap)attributeCache.get(cacheString);
	if(attrMap==null){
	    return null;
	}
	String value=(String)attrMap.get(key);
	if(value!=null){
	    return value;
	}
	return null;
    }


    /**
     * Searches depth-first: the first matching child that yields a result wins. Only when none
     * does is this node itself checked for keyAttr. Without a key value the node is returned; with
     * one, the template is loaded from the file its attribute names.
     */
    private Object resolveElement(BaseElement node,HashMap params,String keyAttr,String keyVal)throws MediationException{
        Object foundElement=null;
        List nodes=node.getChildNodes();
        int nodesSize=nodes.size();
        for(int i=0;i<nodesSize;i++){
            BaseElement childElem=(BaseElement)nodes.get(i);
            String id=childElem.getAttribute("id");
            String expVal=(String)params.get(childElem.getElement().getNodeName());
            // only descend into children that match the device's vendor, model or firmware
            if(expVal==null || !expVal.equalsIgnoreCase(id)){
                continue;
            }
	    foundElement=resolveElement(childElem,params,keyAttr,keyVal);
            if(foundElement!=null){
                break;
            }
        }
        if(foundElement==null){
	    try{
		if(!node.hasAttribute(keyAttr)){
		    return null;
		}
		if(keyVal!=null){
		    String fileName=node.getAttribute(keyAttr);
		    foundElement=loadTemplate(fileName,keyVal);
		    if(foundElement==null){
			Util.printLog("** Template "+keyVal+" not defined in "+fileName);
		    }else{
			Util.printLog("** Template "+keyVal+" defined in "+fileName);
		    }
		}else{
		    foundElement=node;
		}
	    }catch(MediationException ex){
		// A missing template file yields null here, so the calling parent moves on to its other
		// children and then to its own file.
		if(ex.getCause() instanceof FileNotFoundException){
		    Util.printLog("File "+node.getAttribute("fileName")+" not present"+",Taking the Template "+keyVal+" from its Parent Node");
		}else{
		    throw ex;
		}
	    }
        }
        return foundElement;
    }

    /**
     * Checks the cached list without locking first, then under the lock creates the entry, checks
     * again and parses the file. Every template in the file is indexed by name, and a later one
     * with the same name replaces an earlier one. When the name is still missing, the file's
     * "extends" parent is tried.
     */
    private Template loadTemplate(String fileName,String keyVal) throws MediationException{
        Template foundElement=null;
	if(fileName==null){
	    return foundElement;
	}
	String baseDir="com/adventnet/wifi/mediation/";
        String filePath=baseDir+fileName;
        // entry 0 holds the file's root element, entry 1 maps template names to templates
        List fileObjects=(List)templateLists.get(filePath);
        if(fileObjects!=null){
            HashMap hash=(HashMap)fileObjects.get(1);
	    foundElement=(Template)hash.get(keyVal);
            if(foundElement!=null){
                return foundElement;
            }
	    foundElement=resolveFromParent(fileObjects,keyVal);
	    if(foundElement!=null){
		return foundElement;
	    }
        }
        synchronized(zeroValue){
            BaseElement rootElem=null;
            HashMap hash=null;
            if(fileObjects==null){
                fileObjects=new ArrayList(4);
                // Index 0 stays null until the root is parsed, and resolveFromParent returns null
                // while it is.
                fileObjects.add(null);
                hash=new HashMap(10);
                fileObjects.add(hash);
                templateLists.put(filePath,fileObjects);
            }else{
                hash=(HashMap)fileObjects.get(1);
            }
	    foundElement=(Template)hash.get(keyVal);
            if(foundElement!=null){
                return foundElement;
            }
            try{
		rootElem=getBaseElement(filePath);
                fileObjects.set(0,rootElem);
            }catch(Exception ex){
                // The half-built entry is removed so a later call parses the file again.
                templateLists.remove(filePath);
		throw new MediationException(ex);
            }
            List temNodes=rootElem.getChildNodes();
            int templateNodesSize=temNodes.size();
            for(int p=0;p<templateNodesSize;p++){
                Template tem=(Template)temNodes.get(p);
                String nodeName=tem.getName();
                if(keyVal.equals(nodeName)){
                    foundElement=tem;
                }
                hash.put(nodeName,tem);
            }
        }
        if(foundElement==null){
	    fileObjects=(List)templateLists.get(filePath);
            if(fileObjects==null){
                return foundElement;
            }
            foundElement=resolveFromParent(fileObjects,keyVal);
        }
        return foundElement;
    }

    /**
     * Looks the same name up in the file named by the root's "extends" attribute, resolved against
     * the base directory. Because loadTemplate calls back here, a chain of extends files is
     * followed until a match or a file without the attribute.
     */
    private Template resolveFromParent(List fileObjects,String keyVal) throws MediationException{
	Template foundElement=null;
	Template devTemplate=null;
	BaseElement rootElem=(BaseElement)fileObjects.get(0);
	if(rootElem==null){
	    return null;
	}
	String parentFile=rootElem.getAttribute("extends");
	if(parentFile==null){
	    return null;
	}
	foundElement=loadTemplate(parentFile,keyVal);
	return foundElement;
    }




    private void parseFromDirectory(URL devResource)throws MediationException{
        String devList=devResource.toExternalForm();
	try{
	    devList=new java.io.File(new URI(devList)).getCanonicalPath();
	    Util.printLog("APMetaData URL as String is "+devList);
	}catch(Exception ex){
	    Util.throwSpecificException(ex);
	}
        // The directory holding APMetaData.xml is found by cutting the canonical path at that file
        // name.
        int index=devList.indexOf("APMetaData.xml");
        if(index==-1){
            throw new MediationException("APMetaData.xml not present in the ClassPath");
        }
        String parentDir=devList.substring(0,index);
	Util.printLog("Parent Directory is "+parentDir);
        File devicesDir=new File(parentDir,"devices");
	Util.printLog("Parent Directory after appending devices is  "+devicesDir);
        if(!devicesDir.exists()){
            Util.printLog("Directory "+devicesDir+" not exists");
            // A missing devices directory is not an error, but no vendors get registered.
            return;
        }
        String[] list=devicesDir.list();
        for(int a=0;a<list.length;a++){
            File file=new File(devicesDir,list[a]);
            if(file.isDirectory()){
                File tFile=new File(file, "Templates.xml");
                if(tFile.exists()){
		    Util.printLog("Template File to parse is "+tFile);
                    String str=tFile.toString();
		    // Keeps the path from the first "com" segment so it becomes a classpath resource path;
		    // for example, "/opt/app/classes/com/x/devices/a/Templates.xml" gives
		    // "com/x/devices/a/Templates.xml". Paths without such a segment are skipped.
		    Pattern p=Pattern.compile(".*?[\\\\/](com[\\\\/].*)");
	            Matcher m=p.matcher(str);
                    if(m.matches()){
	                str=m.group(1);
			Util.printLog("Template File to load is "+str);
                    	loadTemplateFile(str);
		    }
                }
            }
        }
    }
    

    private void parseFromJar(URL devResource)throws MediationException{
	FileInputStream is=null;
	JarInputStream jis=null;
	try{
	    String devList=devResource.getPath();
	    // The part before "!/" names the jar file itself.
	    int index=devList.indexOf("!/");
	    if(index==-1){
		throw new MediationException("Failed to get the Jar File for loading Templates Files, URL is "+devList);
	    }
	    devList=devList.substring(0,index);
	    // Whitespace is replaced with %20 so the string parses as a URI.
	    devList=devList.replaceAll("\\s","%20");
	    Util.printLog("APMetaData URL after removing Template file  is "+devList);
	    devList=new java.io.File(new URI(devList)).getCanonicalPath();
	    Util.printLog("APMetaData URL as String is "+devList);
	    is=new FileInputStream(devList);
    	    jis=new JarInputStream(is);
	    ZipEntry ze=null;
    	    while(true){
        	ze=jis.getNextEntry();
       		if(ze==null){
            	    break;
       		}
        	if(ze.isDirectory()){
            	    continue;
        	}
        	long size=ze.getSize();
        	String aplog=ze.getName();
        	// Entry names are already classpath-relative, so they are passed to loadTemplateFile
        	// as they are; only Templates.xml entries under a path containing "devices" are
        	// loaded.
        	if(aplog.endsWith("/Templates.xml") || aplog.endsWith("\\Templates.xml")){
                    if(aplog.indexOf("devices")==-1){
                        continue;
                    }
		    Util.printLog("Template File to load is "+aplog);
        	    loadTemplateFile(aplog);
        	}
            }
	}catch(Exception ex){
	    Util.throwSpecificException(ex);
	}finally{
	    Util.closeStream(is);
	    Util.closeStream(jis);
	}
    }
   
   /**
    * Children with a blank or missing id are skipped. A non-numeric id, or an id already
    * registered from any file, makes the load fail, which leaves getInstance without an instance.
    */
   private void loadTemplateFile(String aplog) throws MediationException{
	try{
            BaseElement rootNode=getBaseElement(aplog);
            List nodes=rootNode.getChildNodes();
            if(nodes==null){
                return;
            }
            int size=nodes.size();
            for (int i=0;i<size;i++){
                BaseElement node=(BaseElement)nodes.get(i);
                String id=node.getAttribute("id");
                if(id==null  || id.trim().length()==0){
                    continue;
                }
		Integer idInt=new Integer(id);
		Object oldNode=vendorsById.get(idInt);
                if(oldNode!=null){
                    throw new MediationException("ID: "+idInt+" used for Device "+node+" already defined for Device "+oldNode);
                }
                vendorsById.put(idInt,node);
            }
        }catch(Exception ex){
            Util.throwSpecificException(ex);
        }
    }

    private static String describeLicense(Wield wield) {
        StringBuffer info = new StringBuffer();
        info.append("Product Name " + wield.getProductName());
        info.append("\n Product Version " + wield.getProductVersion());
        info.append("\n License Type " + wield.getUserType());
        info.append("\n User Name " + wield.getUserName());
        info.append("\n Evaluation Days " + wield.getEvaluationDays());
        info.append("\n Expiry Date " + wield.getEvaluationExpiryDate());
        return info.toString();
    }


    private static void checkLicense() throws MediationException{
        try{
	    Util.printLog("Checking the License");
	    String filePath="com/adventnet/tools/prevalent/Wield.class"; 
	    URL url=Util.getURL(filePath);
	    String homeDir=Util.getHomeDir(url,filePath);
            if(homeDir==null){
	        String message="License Check Failed. Reason : Failed to find  "+filePath+" from "+homeDir;
	        throw new MediationException(message);
            }
	    Util.printLog("Home Dir->"+homeDir);
	    String classesDir="";
	    String[] values=Util.removeStr(homeDir,"/");
	    homeDir=values[0];
	    classesDir=values[1];
	    Util.printLog("Home Dir->"+homeDir);
	    Util.printLog("Classes Dir->"+classesDir);
	    Wield wield=Wield.getInstance();
	    wield.validateInvoke("WiFiMediation",homeDir,false,classesDir,true);
	    Util.printLog("License Details \n "+describeLicense(wield));
            if(wield.isBare()){
		Util.printLog("License Check Successful");
	        return;
            }
        }catch(Exception ex){
	    Util.throwSpecificException(ex);
	}
	throw new MediationException("License Check Unsuccessful");
    }

    private static void setLogDir(){
        // An existing log.dir setting is kept; otherwise the home directory is used, or the
        // working directory when that is null.
        if(System.getProperty("log.dir")!=null){
            return;
        }
        String result=Util.getHome();
        if(result==null){
	    result=System.getProperty("user.dir");
        }
        System.setProperty("log.dir",result);
    }


    /**
     * Prints how a jar URL's path is cut at "!/" and turned into a file path, the same steps
     * parseFromJar takes.
     */
    public static void main(String[] args) throws Exception{
	URL u=new URL("jar:file:/c:/a.xml!/com/adventnet/wifi/mediation/a.xml");
	System.out.println("URL is "+u);
	System.out.println("Path is "+u.getPath());
	String s=u.getPath();
	String s1=s.substring(0,s.indexOf("!/"));
	URI uri=new URI(s1);
	System.out.println("URI is "+uri);
	String devList=new java.io.File(new URI(s1)).getCanonicalPath();
        Util.printLog("APMetaData URL as String is "+devList);    
    }
}
