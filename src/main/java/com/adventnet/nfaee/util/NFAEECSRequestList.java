/*
 * Loads CSRequestorList.xml from the NFAEE folder under the server conf directory into two static
 * maps keyed by request path: one holds a ThreadLocalRequestInfo for each path and the other a
 * CollectorCombo. getInstance builds the single instance, and its constructor creates both maps
 * and fills them through loadMemory, which walks each Page element and stores its settings with
 * loadThreadLocalList. The static lookups requestFileFromCS and isOnlyAllColl read those maps, so
 * getInstance must have run first.
 */
package com.adventnet.nfaee.util;

import com.adventnet.me.opmanager.server.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NFAEECSRequestList {

    /**
     * Each time the constructor runs, both maps are replaced with new ones rather than merged.
     */
    private static HashMap threadLocalInfo = null;
    private static HashMap collComboInfo = null;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile NFAEECSRequestList clasList = null;

    /**
     * The null check is repeated inside the lock, so only one thread builds the instance and
     * loads both maps.
     */
    public static NFAEECSRequestList getInstance() {
        if (clasList == null) {
            synchronized (NFAEECSRequestList.class) {
                if (clasList == null) {
                    clasList = new NFAEECSRequestList();
                }
            }
        }
        return clasList;
    }

    /**
     * The constructor is public, so every direct construction recreates both static maps and
     * reloads them. On IllegalArgumentException it drops the cached root element and empties both
     * maps before one retry, so no half-loaded entries remain. Any other failure is only printed,
     * and the entries stored before it stay.
     */
    public NFAEECSRequestList() {
        try {
            threadLocalInfo = new HashMap();
            collComboInfo = new HashMap();
            loadMemory();
        } catch (IllegalArgumentException ex) {
            // reload from a freshly parsed document
            rootElement = null;
            threadLocalInfo.clear();
            collComboInfo.clear();
            try {
                loadMemory();
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean requestFileFromCS(String className) {
        return threadLocalInfo.containsKey(className);
    }

    /**
     * Unknown paths give false, and the lookup is an exact match on the full key built by
     * loadMemory.
     */
    public static boolean isOnlyAllColl(String url) {
        CollectorCombo collComb = (CollectorCombo) collComboInfo.get(url);
        if (collComb != null) {
            return collComb.getShowAllColl();
        }
        return false;
    }

    /**
     * Once a parse succeeds, the root element is cached here and reused by every later load until
     * it is set back to null.
     */
    private static Element rootElement = null;

    /**
     * Relies on SERVER_CONF_DIR ending in a separator. The stream is closed even when parsing
     * fails. rootElement is set only after a successful parse, so a failed parse is tried again on
     * the next call.
     */
    private static Element getRootElement() throws Exception {
        if (rootElement != null) {
            return rootElement;
        }
        FileInputStream fileStream = null;
        try {
            StringBuilder filePath = new StringBuilder(NFAEEConstants.SERVER_CONF_DIR);
            filePath.append("NFAEE").append(File.separator);
            filePath.append("CSRequestorList.xml");
            fileStream = new FileInputStream(filePath.toString());
            DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
            Document document = builder.parse(fileStream);
            rootElement = document.getDocumentElement();
            return rootElement;
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    /**
     * getElementsByTagName searches all descendants, not just direct children. A Page with
     * SelectDisplay elements gets one entry for each SelectDisplay. The key joins ContextPath with
     * the Name and Value of that SelectDisplay's first Param, with no separator, so /api/json/flow
     * with type and in gives /api/json/flowtypein. A later equal key overwrites an earlier one.
     */
    public void loadMemory() throws Exception {
        Element root = getRootElement();
        NodeList pageElements = root.getElementsByTagName("Page");
        Element page = null;
        Element accountDisplay = null;
        NodeList partialList = null;
        for (int i = 0; i < pageElements.getLength(); i++) {
            page = (Element) pageElements.item(i);
            String contextPath = page.getAttribute("ContextPath");
            partialList = page.getElementsByTagName("SelectDisplay");
            if (partialList.getLength() > 0) {
                for (int count = 0; count < partialList.getLength(); count++) {
                    Element param = (Element) partialList.item(count);
                    NodeList paramList = param.getElementsByTagName("Param");
                    // Only the first Param counts toward the key, and each SelectDisplay must
                    // contain one, along with its own ThreadLocal and CollCombo elements.
                    Element paramEle = (Element) paramList.item(0);
                    String qParam = paramEle.getAttribute("Name");
                    String qValue = paramEle.getAttribute("Value");
                    loadThreadLocalList(contextPath + qParam + qValue, loadThreadLocalInfo(param), loadCollCombo(param));
                }
            } else {
                loadThreadLocalList(contextPath, loadThreadLocalInfo(page), loadCollCombo(page));
            }
        }
    }

    /**
     * Paths starting with /api/json are stored a second time under /client/api/json, so
     * /api/json/flows is also found as /client/api/json/flows, sharing the same objects.
     */
    private static void loadThreadLocalList(String contextPath, ThreadLocalRequestInfo info, CollectorCombo collComb) {
        threadLocalInfo.put(contextPath, info);
        collComboInfo.put(contextPath, collComb);
        if (contextPath.startsWith("/api/json")) {
            String newContext = contextPath.replaceFirst("/api/json", "/client/api/json");
            threadLocalInfo.put(newContext, info);
            collComboInfo.put(newContext, collComb);
        }
    }

    /**
     * Reads the first CollCombo element. A ShowOnlyAllCollector of true, in any case, returns
     * early. Otherwise ShowAllCollector and Disabled must both exist, and any text other than true
     * parses as false. readOnlyChk stays null when there is no ReadOnlyList.
     */
    private static CollectorCombo loadCollCombo(Element page) {
        NodeList collList = page.getElementsByTagName("CollCombo");
        Element colllist = (Element) collList.item(0);

        String showOnlyAllColl = getNodeValue("ShowOnlyAllCollector", colllist);
        if ("true".equalsIgnoreCase(showOnlyAllColl)) {
            return new CollectorCombo(true);
        }
        String showAllColl = getNodeValue("ShowAllCollector", colllist);
        String disabled = getNodeValue("Disabled", colllist);
        NodeList readOnlyNode = colllist.getElementsByTagName("ReadOnlyList");
        HashMap readOnlyChk = null;
        if (readOnlyNode.getLength() > 0) {
            Element queryParam = (Element) readOnlyNode.item(0);
            NodeList queryParamList = queryParam.getElementsByTagName("QueryParam");
            readOnlyChk = new HashMap();
            Element param = null;
            for (int k = 0; k < queryParamList.getLength(); k++) {
                param = (Element) queryParamList.item(k);
                String paramName = param.getAttribute("Name");
                String paramValue = param.getAttribute("Value");
                // Pattern.quote keeps the comma literal, and split drops trailing empty strings,
                // so 1,2, gives 1 and 2. A repeated QueryParam Name keeps the last value.
                String[] val = paramValue.split(Pattern.quote(","));
                readOnlyChk.put(paramName, val);
            }
        }
        return new CollectorCombo(Boolean.parseBoolean(showAllColl), Boolean.parseBoolean(disabled), readOnlyChk);
    }

    private static ThreadLocalRequestInfo loadThreadLocalInfo(Element page) {
        NodeList tdlList = page.getElementsByTagName("ThreadLocal");
        String setTdLocal = getNodeValue("SetThreadLocal", (Element) tdlList.item(0));
        NodeList tdlParam = ((Element) tdlList.item(0)).getElementsByTagName("Parameter");
        ThreadLocalRequestInfo info = null;
        if (tdlParam.getLength() > 0) {
            HashMap paramsMap = null;
            for (int j = 0; j < tdlParam.getLength(); j++) {
                // A new map is made for each Parameter element, so the info keeps only the last
                // Parameter's Params. Within it, a repeated Name keeps the last Value.
                paramsMap = new HashMap();
                Element parameters = (Element) tdlParam.item(j);
                NodeList paramList = parameters.getElementsByTagName("Param");
                Element param = null;
                for (int k = 0; k < paramList.getLength(); k++) {
                    param = (Element) paramList.item(k);
                    String paramName = param.getAttribute("Name");
                    String paramValue = param.getAttribute("Value");
                    paramsMap.put(paramName, paramValue);
                }
            }
            info = new ThreadLocalRequestInfo(Boolean.parseBoolean(setTdLocal), paramsMap);
        } else {
            info = new ThreadLocalRequestInfo(Boolean.parseBoolean(setTdLocal), null);
        }
        return info;
    }

    /**
     * Returns the text of the first descendant with that tag, including any nested text, and needs
     * the tag to be present.
     */
    private static String getNodeValue(String nodeName, Element node) {
        NodeList elementsList = node.getElementsByTagName(nodeName);
        return elementsList.item(0).getTextContent();
    }

    public ThreadLocalRequestInfo getThreadLocalInfo(String context) {
        return (ThreadLocalRequestInfo) threadLocalInfo.get(context);
    }

    public CollectorCombo getCollectorCombo(String context) {
        return (CollectorCombo) collComboInfo.get(context);
    }
}
