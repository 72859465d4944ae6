/*
 * Manages Active Directory domain settings used for login: it reads and writes the
 * ActiveDirectoryInfo, ADInfo, ADGroupFilter and ADGroupInfo tables, and creates local accounts
 * for domain users who do not have one yet. WinDomainDiscoveryUtil is a lazily built singleton.
 * Its constructor loads a cache of per-domain auto-login flags and a fixed map of ADScopeHandler
 * objects. editDomainDetails, deleteSingleDomain and the selected-group edit methods reload that
 * cache after writing. Domain and group edits persist their rows first, then look up the generated
 * filter ids and pass them to each scope handler and to UserUtil's module mapping. Account
 * creation matches the user's group against the configured filters, builds the user through
 * MickeyLiteUtil and AuthUtil, then applies per-module scopes and, on central or MSP setups,
 * forwards the change to probes through ITOMEEDataTransfer.
 */
package com.calvodex.opmanager.server.adauthentication;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.fa.server.FWAADCredentialHandler;
import com.adventnet.la.enterprise.startup.StartUPUtil;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.itom.framework.usermgmnt.tfa.TFAUtil;
import com.adventnet.me.opmanager.server.api.APIKeyGenerator;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.BusinessViewUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.adventnet.me.opmanager.server.util.OPMADCredentialHandler;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import com.adventnet.me.opmanager.server.util.UserScopeSyncUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.ncm.api.NCMADCredentialHandler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMConfigletGroupUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.netflow.credential.NFAADCredentialHandler;
import com.adventnet.netflow.credential.NFACredentialHandler;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.ADCredentialHandler;
import com.calvodex.opmanager.server.ADScopeHandler;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class WinDomainDiscoveryUtil {
  /**
   * Singleton instance, created on the first getInstance call and not reset anywhere in this
   * class.
   */
  private static WinDomainDiscoveryUtil ddUtil;
  /**
   * Cache from DEFAULTDOMAIN to the ADInfo AUTOLOGIN flag. It is replaced as a whole rather than
   * changed in place, and volatile makes each new map visible to threads that read it without
   * holding the getInstance lock.
   */
  private static volatile Map<String, Boolean> autoLoginMap = new HashMap<>();
  
  /**
   * The other two tables are joined to ActiveDirectoryInfo on AD_ID in every query below that uses
   * them.
   */
  public static final String DOMAININFOTABLE = "ActiveDirectoryInfo";
  public static final String ADGROUPFILTER = "ADGroupFilter";
  public static final String ADINFO = "ADInfo";
  
  /**
   * Values stored in ADInfo.LOGINTYPE. ALL_USERS gives every domain user one stored privilege.
   * SELECTED_GROUPS takes the privilege from the user's matching group filter.
   */
  public static final int ALL_USERS = 1;
  public static final int SELECTED_GROUPS = 2;
  
  public static final int READ_ONLY = 0;
  public static final int FULL_CONTROL = 1;
  public static final int GUEST = 2;
  
  /**
   * Handlers keyed by integer, filled once by getADHandlers and wrapped as unmodifiable. Domain
   * and group edits loop over all of them to push scope configuration. The field stays null until
   * the singleton is constructed, or if building the handlers fails.
   */
  public static Map<Integer, ADScopeHandler> adHandlers = null; 
  
  /**
   * Loads the auto-login cache, then the handler map. Both methods catch and print their own
   * errors, so construction still completes when the database fails, leaving the cache empty or
   * the handlers null.
   */
  private WinDomainDiscoveryUtil() {
    initializeAutoLoginDetails();
    getADHandlers();
  }
  
  /**
   * Synchronized so that concurrent first calls build only one instance. If the constructor
   * throws, the catch prints it and null is returned, and the next call tries to build the
   * instance again.
   */
  public static synchronized WinDomainDiscoveryUtil getInstance() {
    try {
      if(ddUtil == null) {
        ddUtil = new WinDomainDiscoveryUtil();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    return ddUtil;
  }
  
  /**
   * Selects every ActiveDirectoryInfo column with no criteria; getDomainInfo narrows it by name.
   */
  private SelectQuery getDomainInfoQuery() throws Exception {
    SelectQuery sq = new SelectQueryImpl(new Table(DOMAININFOTABLE));
    sq.addSelectColumn(new Column(DOMAININFOTABLE, "*"));
    return sq;
  }
  
  public DataObject getDomainInfo(String domainName) throws Exception {
    SelectQuery sq = getDomainInfoQuery();
    
    // A null name yields null instead of running the unfiltered query across every domain.
    if(domainName == null) {
      return null;
    }
    
    // The trailing false asks for a case-insensitive comparison, so "corp" finds the row stored as
    // "CORP".
    Criteria c = new Criteria(new Column(DOMAININFOTABLE, "DEFAULTDOMAIN"), domainName, QueryConstants.EQUAL, false);
    sq.setCriteria(c);
    
    return DataAccess.get(sq);
  }
  
  /**
   * Returns every domain row, or null if the query fails.
   */
  public DataObject getAllDomainsInfo() {
    try {
      SelectQuery sq = new SelectQueryImpl(new Table(DOMAININFOTABLE));
      sq.addSelectColumn(new Column(DOMAININFOTABLE, "*"));
      
      DataObject dObject = DataAccess.get(sq);
      
      // Hands back a clone of the fetched object rather than the object itself.
      return (DataObject)dObject.clone();
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    return null;
  }
  
  /**
   * Builds a JSON array string of DEFAULTDOMAIN values, for example ["CORP","LAB"] for two rows.
   */
  public String getAllDomainNames() {
    try {
      SelectQuery sq = new SelectQueryImpl(new Table(DOMAININFOTABLE));
      sq.addSelectColumn(new Column(DOMAININFOTABLE, "*"));
      
      DataObject dObject = DataAccess.get(sq);
      Iterator rows = dObject.getRows(DOMAININFOTABLE);
      
      JSONArray domains = new JSONArray();
      while(rows.hasNext()) {
        Row r = (Row)rows.next();
        String domainName = (String)r.get("DEFAULTDOMAIN");
        domains.put(domainName);
      }
      
      // Both "no rows" and a failed query give an empty string rather than "[]", so callers test
      // for "" to detect that there are no domains.
      if(domains.length() == 0) {
        return ("");
      }

      return domains.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * Fetches every domain together with its ADGroupFilter and ADInfo rows in one query. The
   * auto-login cache and getAllDomainsGroupInfo both read from it.
   */
  public DataObject getAllDomainsGroupDO() {
    try {
      SelectQuery sq = new SelectQueryImpl(new Table(DOMAININFOTABLE));
      sq.addSelectColumn(new Column(DOMAININFOTABLE, "*"));
      sq.addSelectColumn(new Column(ADGROUPFILTER, "*"));
      sq.addSelectColumn(new Column(ADINFO, "*"));
      // Left joins keep domains that have no filter row or no ADInfo row; the readers below check
      // for the null ADInfo row.
      sq.addJoin(new Join(DOMAININFOTABLE, ADGROUPFILTER, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
      sq.addJoin(new Join(DOMAININFOTABLE, ADINFO, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
      
      // Sorts by domain name, then server name. getAllDomainsGroupInfo emits domains in this
      // order.
      sq.addSortColumn(new SortColumn(DOMAININFOTABLE,"DEFAULTDOMAIN", true));
      sq.addSortColumn(new SortColumn(DOMAININFOTABLE,"SERVERNAME", true));
      
      DataObject dObject = DataAccess.get(sq);
      
      return (DataObject)dObject.clone();
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    return null;
  }

  /**
   * Answers from the cache. A domain absent from the cache triggers one reload from the database
   * before falling back to false. Domains without an ADInfo row are never added to the cache, so
   * every lookup for them reloads again.
   */
  public boolean getAutoLoginInfo(String domainName){
    if(autoLoginMap.get(domainName)==null){
      initializeAutoLoginDetails();
    }
    if(autoLoginMap.get(domainName)!=null){
      return autoLoginMap.get(domainName);
    }
    else{
      return false;
    }
  }

  /**
   * Rebuilds the cache in a fresh map and swaps it in at the end, so readers never see a
   * half-filled map. If the query fails, the previous map stays in place.
   */
  private void initializeAutoLoginDetails(){
    DataObject domainGroupDO = getAllDomainsGroupDO();
    try{
      Iterator<Row> itr = domainGroupDO.getRows(DOMAININFOTABLE);
      Map<String, Boolean> newAutoLoginMap = new HashMap<>();
      while(itr.hasNext()){
        Row domainRow = itr.next();
        Row adInfoRow = domainGroupDO.getRow(ADINFO,domainRow);
        // Only domains with an ADInfo row get an entry; the value is the stored AUTOLOGIN flag.
        if(adInfoRow!=null){
          newAutoLoginMap.put(domainRow.get("DEFAULTDOMAIN").toString(),(Boolean)adInfoRow.get("AUTOLOGIN"));
        }
      }
      autoLoginMap = newAutoLoginMap;
    }
    catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Reads the cache as it stands, without the reload that getAutoLoginInfo performs. Returns the
   * names whose flag is true, in the map's iteration order.
   */
  public List<String> getAutoLoginEnabledDomains(){
    List<String> domainNames=new ArrayList<>();
    for(Map.Entry<String,Boolean> domain: autoLoginMap.entrySet()){
      if(domain.getValue()){
        domainNames.add(domain.getKey());
      }
    }
    return domainNames;
  }

  /**
   * Flattens the joined domain data into one map per domain for display, with keys DOMAINID,
   * DOMAINNAME, SERVER_NAME, LOGINTYPE, ALLUSERPRIVILEGE and SELECTEDGROUPS. Domains without an
   * ADInfo row are left out, and a query failure returns whatever was collected so far.
   */
  public List<Map<String, String>> getAllDomainsGroupInfo() {
    List<Map<String, String>> domainsList = new ArrayList<>();
    DataObject domainGroupDO = getAllDomainsGroupDO();
    try {
      Iterator itr = domainGroupDO.getRows(DOMAININFOTABLE);
      
      while(itr.hasNext()) {
        // A new list is made for each domain, so group entries are never shared between domains.
        ArrayList selectedGroups = new ArrayList();
        Row domainRow = (Row)itr.next();
        
        Map domainMap = new HashMap();
        String domainID =  domainRow.get("AD_ID").toString();
        String domainName = domainRow.get("DEFAULTDOMAIN").toString();
        domainMap.put("DOMAINID",domainID);
        domainMap.put("DOMAINNAME",domainName);
        // An absent server name becomes "" and an absent login type becomes "0", so these two keys
        // never hold null.
        domainMap.put("SERVER_NAME",domainRow.get("SERVERNAME")!=null?domainRow.get("SERVERNAME").toString():"");
        Row adInfoRow = domainGroupDO.getRow(ADINFO,domainRow);
        if(adInfoRow != null) {
          domainMap.put("LOGINTYPE",adInfoRow.get("LOGINTYPE")!=null?adInfoRow.get("LOGINTYPE").toString():"0");
          
          Long privilege = (Long)adInfoRow.get("ALLUSERPRIVILEGE");
          // Stores the role name resolved from the privilege id, not the id itself.
          domainMap.put("ALLUSERPRIVILEGE",ITOMAAAUtil.getRoleName(privilege));
          
          // Visits only the filter rows joined to this domain row.
          Iterator groupItr = domainGroupDO.getRows(ADGROUPFILTER, domainRow);
          if(groupItr != null) {
            while(groupItr.hasNext()) {
              HashMap map = new HashMap();
              // domainRow is reused for the filter rows. That is harmless because domainName and
              // domainID were captured above, and the outer loop reassigns domainRow on its next
              // pass.
              domainRow = (Row)groupItr.next();
              String filterName = (String)domainRow.get("FILTERNAME");
              map.put("DOMAINNAME",domainName);
              map.put("DOMAINID",domainID);
              long filterid = (long)domainRow.get("FILTERID");
              map.put("FILTERID",filterid);
              map.put("GROUPNAME",filterName);
              map.put("PRIVILEGE",ITOMAAAUtil.getRoleName((Long)domainRow.get("GROUPUSERPRIVILEGE")));
              selectedGroups.add(map);
            }
            // Each group entry repeats the domain name and id, and carries FILTERID, GROUPNAME and
            // the group's role name.
            domainMap.put("SELECTEDGROUPS",selectedGroups);
          }
          domainsList.add(domainMap);
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    return domainsList;
  }
  
  /**
   * Asks LDAPAuthenticationUtil for the distinguished names of the user's groups under the given
   * container, then reduces them to lower-cased short names. An error or a null result gives an
   * empty list.
   */
  private List<String> getMembersList(String userName, String customContainer, LDAPConnection ldapConnection) {
    List<String> membersList = new ArrayList<>();
    try {
      String[] members = LDAPAuthenticationUtil.getInstance().getMembers(userName,customContainer,ldapConnection);
      // With a null member array, the empty list created above is kept.
      if(members != null) {
        membersList = getGroupNames(members);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    OpManagerLogger.printLog(1,"List Of Groups membersList::::" + membersList);
    return membersList;
  }
  
  /**
   * Resolves the name to AD_ID first. An unknown name resolves to 0 and so finds no filters.
   */
  public Map<Long, List<String>> getDomainGroups(String domainName) throws Exception {
    return getDomainGroups(getDomainId(domainName).longValue());
  }
  
  /**
   * Groups configured filter names by privilege. Example: filters NetOps and Audit with privilege
   * P, and Helpdesk with privilege Q, give {P:[netops, audit], Q:[helpdesk]}.
   */
  public Map<Long, List<String>> getDomainGroups(long domainId) throws Exception {
    Map<Long, List<String>> groupMap = new HashMap<>();
    Criteria crit = new Criteria(new Column(ADGROUPFILTER,"AD_ID"), domainId, QueryConstants.EQUAL);
    DataObject dgfObj = DataAccess.get(ADGROUPFILTER, crit);
    
    Iterator<Row> ite = dgfObj.getRows(ADGROUPFILTER);
    while(ite.hasNext()) {
      Row dgfRow = ite.next();
      // GROUPUSERPRIVILEGE is unboxed to long and then boxed again as the map key.
      long accessLevel = (long)dgfRow.get("GROUPUSERPRIVILEGE");
      if(groupMap.containsKey(accessLevel) == false) {
        groupMap.put(accessLevel, new ArrayList<>());
      }

      // Names are lower-cased so they compare equal with the lower-cased names produced by
      // getGroupNames.
      groupMap.get(accessLevel).add(((String) dgfRow.get("FILTERNAME")).toLowerCase());
    }

    OpManagerLogger.printLog(1,"Configured Groups For Auto Login::::" + groupMap);

    return groupMap;
  }
  
  /**
   * Returns the domain's AD_ID, or 0 when no row matches. The name must not be null, because
   * getDomainInfo then returns null and getRow is called on that null.
   */
  public Long getDomainId(String domainName) throws Exception {
    DataObject dObj = getDomainInfo(domainName);
    Row dRow = dObj.getRow(DOMAININFOTABLE);
    if(dRow != null) {
      return (Long)dRow.get("AD_ID");
    }
    
    // Callers pass this 0 straight into later criteria, where it matches no filter rows.
    return 0L;
  }
  
  /**
   * MickeyLiteUtil.addDomainDetails runs first. Only if it succeeds is the map tagged
   * addDomain=true and passed to editDomainDetails. That tag makes editDomainDetails insert the
   * ADInfo row instead of updating it, and report the probe operation as an add. editDomainDetails
   * looks the domain up by name, so the ActiveDirectoryInfo row must exist by then.
   */
  public boolean addDomainDetails(Map paramsMap) {
    
    // If the first step fails, nothing else is written and false is returned.
    if(MickeyLiteUtil.addDomainDetails(paramsMap)) {
      paramsMap.put("addDomain","true");
      return editDomainDetails(paramsMap);
    }
    
    return false;
    
  } 
  
  /**
   * True when at least one domain row matches the name, ignoring case.
   */
  public boolean isDomainExists(String domainName) throws Exception {
    DataObject domainDO = DataAccess.get(DOMAININFOTABLE, new Criteria(new Column(DOMAININFOTABLE,"DEFAULTDOMAIN"), domainName, QueryConstants.EQUAL, false));
    if(domainDO == null || domainDO.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Matches the filter name within one domain, ignoring case. An unknown domain resolves to id 0
   * and gives false.
   */
  public boolean isFilterExists(String domainName, String filterName) throws Exception {
    long domainId = getDomainId(domainName);
    Criteria filCrit = new Criteria(new Column(ADGROUPFILTER,"FILTERNAME"), filterName, QueryConstants.EQUAL, false);
    Criteria adCrit = new Criteria(new Column(ADGROUPFILTER,"AD_ID"), domainId, QueryConstants.EQUAL);
    DataObject domainDO = DataAccess.get(ADGROUPFILTER, filCrit.and(adCrit));
    if(domainDO == null || domainDO.isEmpty()) {
      return false;
    }
    return true;
  }
  
  /**
   * Loads one domain with every related row. ADDomain is joined on the name column (DEFAULTDOMAIN
   * to DOMAIN_NAME); the other tables are joined on AD_ID.
   */
  public DataObject getDomainDO(Long domainId) throws Exception {
    SelectQuery sq = new SelectQueryImpl(new Table(DOMAININFOTABLE));
    sq.addSelectColumn(new Column(DOMAININFOTABLE, "*"));
    sq.addSelectColumn(new Column(ADGROUPFILTER, "*"));
    sq.addSelectColumn(new Column(ADINFO, "*"));
    sq.addSelectColumn(new Column("ADDomain", "*"));
    sq.addSelectColumn(new Column("ADGroupInfo", "*"));
    sq.addJoin(new Join(DOMAININFOTABLE, ADGROUPFILTER, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, ADINFO, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, "ADDomain", new String[] {"DEFAULTDOMAIN"}, new String[] {"DOMAIN_NAME"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, "ADGroupInfo", new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    Criteria crit = new Criteria(new Column(DOMAININFOTABLE,"AD_ID"), domainId, QueryConstants.EQUAL);
    sq.setCriteria(crit);
    
    return DataAccess.get(sq);
  }
  
  
  /**
   * Same joins as the id variant, but selects the domain by name, ignoring case.
   * editDomainDetails, isAutoLoginEnabled and createADUser read through this method.
   */
  public DataObject getDomainDO(String domainName) throws Exception {
    SelectQuery sq = new SelectQueryImpl(new Table(DOMAININFOTABLE));
    sq.addSelectColumn(new Column(DOMAININFOTABLE, "*"));
    sq.addSelectColumn(new Column(ADGROUPFILTER, "*"));
    sq.addSelectColumn(new Column(ADINFO, "*"));
    sq.addSelectColumn(new Column("ADDomain", "*"));
    sq.addSelectColumn(new Column("ADGroupInfo", "*"));
    sq.addJoin(new Join(DOMAININFOTABLE, ADGROUPFILTER, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, ADINFO, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, "ADDomain", new String[] {"DEFAULTDOMAIN"}, new String[] {"DOMAIN_NAME"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, "ADGroupInfo", new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    Criteria crit = new Criteria(new Column(DOMAININFOTABLE,"DEFAULTDOMAIN"), domainName, QueryConstants.EQUAL, false);
    sq.setCriteria(crit);
    return DataAccess.get(sq);
  }
  
  /**
   * Returns SERVERNAME for the domain, or null when no row matches.
   */
  public String getDomainController(String domainName) throws Exception {
    // This criteria leaves out the false case flag that getDomainInfo passes.
    DataObject uObj = DataAccess.get(DOMAININFOTABLE, new Criteria(new Column(DOMAININFOTABLE,"DEFAULTDOMAIN"), domainName, QueryConstants.EQUAL));
    if(uObj != null && !uObj.isEmpty()) {
      return (String) uObj.getRow(DOMAININFOTABLE).get("SERVERNAME");
    }
    return null;
  }
  
  /**
   * Rewrites a domain from a parameter map and returns false on any exception. The order of steps
   * matters. First the domain and ADInfo rows are staged. Then old filters and auth configs are
   * deleted directly in the database, new filter rows are staged, and the object is persisted.
   * Only after that are filter ids looked up for the scope handlers and the module mapping,
   * because those ids exist only once the insert has happened.
   */
  public boolean editDomainDetails(Map paramsMap) {
    try {
      String domainName = (String) paramsMap.get("domainName");
      // The domain row must already exist; the edits below apply to the first row found.
      DataObject dObj = getDomainDO(domainName);
      Row domainInfoRow = dObj.getFirstRow(DOMAININFOTABLE);
      // Names are stored upper-cased, whatever the input case.
      domainInfoRow.set("DEFAULTDOMAIN",domainName.toUpperCase());
      domainInfoRow.set("SERVERNAME", paramsMap.get("domainController"));
      // isSSL defaults to false when absent. When present it must be a Boolean, or the cast
      // throws.
      domainInfoRow.set("ISSSL", paramsMap.get("isSSL")!=null?(boolean) paramsMap.get("isSSL"):false);
      domainInfoRow.set("port", paramsMap.get("port"));
      dObj.updateRow(domainInfoRow);
      
      Object domainId = domainInfoRow.get("AD_ID");
      // The ADInfo row is built from scratch rather than read, so each column it carries comes
      // from the map or from a default set below.
      Row adInfoRow = new Row(ADINFO);
      adInfoRow.set("AD_ID", domainId);
      // Auto-login is on only for the exact string "Enable"; any other value, including null,
      // turns it off.
      boolean autoLogin = "Enable".equals(paramsMap.get("autoLogin"));
      adInfoRow.set("AUTOLOGIN", autoLogin);
      adInfoRow.set("SIPENABLED", false);
      // Without a supplied timezone, the JVM's default zone id is stored.
      if(paramsMap.get("timezone") != null) {
        adInfoRow.set("TIMEZONE", (String)paramsMap.get("timezone"));
      } else {
        adInfoRow.set("TIMEZONE", TimeZone.getDefault().getID());
      }
      int loginType = READ_ONLY;
      String bindUserName = null;
      // Login type, privilege and group settings are read only when auto-login is on; otherwise
      // LOGINTYPE is left unset on the new row.
      if(autoLogin) {
        loginType = (int)paramsMap.get("loginType");
        adInfoRow.set("LOGINTYPE", loginType);
        // For ALL_USERS, a single privilege is stored on ADInfo; the map's privilege value must be
        // a Long.
        if(loginType == ALL_USERS) {
          adInfoRow.set("ALLUSERPRIVILEGE", (Long)paramsMap.get("privilege"));
        }
        else {
          // For any other login type, an ADGroupInfo row carries the search container and the
          // optional bind account.
          Row groupInfoRow = new Row("ADGroupInfo");
          groupInfoRow.set("AD_ID", domainId);
          groupInfoRow.set("CONTAINER", paramsMap.get("container"));
          bindUserName = (String) paramsMap.get("bindUserName");
          groupInfoRow.set("BIND_USERNAME", bindUserName);
          // Without a bind user name, the stored password is set to null, so no password is kept
          // next to an empty user.
          if(bindUserName == null || bindUserName.isEmpty()) {
            groupInfoRow.set("BIND_PASSWORD", null);
          }
          else {
            groupInfoRow.set("BIND_PASSWORD", paramsMap.get("bindPassword"));
          }
          dObj.addRow(groupInfoRow);
        }
      }
      // The addDomain tag set by addDomainDetails decides whether the ADInfo row is inserted or
      // updated.
      if("true".equals(paramsMap.get("addDomain"))) {
        dObj.addRow(adInfoRow);
      }
      else {
        dObj.updateRow(adInfoRow);
      }
      
      // Removes this domain's auth config for filter -1L, and the next line deletes the old
      // ADGroupFilter rows. Both go straight to the database before DataAccess.update below writes
      // the new filter rows, so the new rows are not deleted.
      ADCredentialHandler.getInstance().deleteADAuthConfig((long) domainId, -1L);
      deleteDomainGroups(domainId);
      // On central or MSP setups, as selected by these product and server-role tests, the raw
      // parameter map is forwarded to probes. The operation is "add" for a new domain and empty
      // otherwise.
      if((FrameworkUtil.getProductId() == 4 && FrameworkUtil.getProductContext() == 1) || (NmsUtil.isMSPEdition && NmsUtil.getServerRole() == 1) || NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
        OpManagerLogger.printLog(1,"Sending add request to probes for the domain::::" + domainName);
        String operation = "true".equals(paramsMap.get("addDomain")) ? "add" : "";
        ITOMEEDataTransfer.getInstance().sendData(operation,  paramsMap , 402, null, 1);
      }
      // An MSP central server also sends an "update" for edits, but not for adds.
      if(NmsUtil.isMSPCentral && !"true".equals(paramsMap.get("addDomain"))) {
        ITOMEEDataTransfer.getInstance().sendData("update",  paramsMap , 534, null, 1);
      }
      // New filter rows are staged only for SELECTED_GROUPS with a non-null group list. Names that
      // are blank after trimming are skipped.
      if(autoLogin) {
        loginType = (int)paramsMap.get("loginType");
        if(loginType == SELECTED_GROUPS) {
          List selectedGroups = (List) paramsMap.get("selecGroupList");
          
          if(selectedGroups != null) {
            Iterator groups = selectedGroups.iterator();
            while(groups.hasNext()) {
              String groupName = ((String)groups.next()).trim();
              if("".equals(groupName)) {
                continue;
              }
              Row domainFilterRow = new Row(ADGROUPFILTER);
              domainFilterRow.set("AD_ID", domainId);
              // TYPEID is written as 1, here and in addDomainGroupDetails.
              domainFilterRow.set("TYPEID", 1);
              domainFilterRow.set("FILTERNAME", groupName);
              // Every selected group gets the same privilege, taken from the map.
              domainFilterRow.set("GROUPUSERPRIVILEGE", (Long)paramsMap.get("privilege"));
              dObj.addRow(domainFilterRow);
            }
          }
        }  

      }
      
      // Persists all staged changes in one call; the new filter ids are generated by this write.
      DataAccess.update(dObj);
      // Refreshes the cache so getAutoLoginInfo sees the new AUTOLOGIN value.
      initializeAutoLoginDetails();
      if(autoLogin) {
        // Each scope handler receives the parameter map and the ids now stored for the selected
        // groups. When the map has no group list, the id list passed is null.
        for (Entry<Integer, ADScopeHandler> handler : adHandlers.entrySet()) {
          handler.getValue().addADAuthConfig(paramsMap, (long)domainId, getFilterId((long)domainId, (List) paramsMap.get("selecGroupList"))); //No I18N
        }
      }
      // Module access is updated only when the map carries modulesAllowed. For SELECTED_GROUPS,
      // the domain's AdModuleMapping rows are deleted and rewritten once per filter id.
      if (autoLogin && paramsMap.containsKey("modulesAllowed")) {
          int moduleLoginType = (Integer)paramsMap.get("loginType");
          if (moduleLoginType == SELECTED_GROUPS) {
              Criteria adAvailCrit = new Criteria(new Column("AdModuleMapping", "AD_ID"), domainId, QueryConstants.EQUAL);
              DataAccess.delete("AdModuleMapping", adAvailCrit);
              List filterIdList = getFilterId((long)domainId,(List) paramsMap.get("selecGroupList"));
              Iterator filterIds = filterIdList.iterator();
              while (filterIds.hasNext()) {
                  long filterId = (long) filterIds.next();
                  UserUtil.getInstance().updateADModuleMap((long)domainId, filterId, paramsMap);
              }
          } else {
              // For ALL_USERS, one domain-wide module mapping is written.
              UserUtil.getInstance().updateADModuleMap((long)domainId, paramsMap);
          }
      }
      return true;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Builds an editing view of one domain. If the ADInfo or ADGroupInfo row it needs is absent, a
   * cast or get throws and is caught, so the caller receives the keys filled before that point.
   */
  public Map getDomainDetails(Long domainId) {
    Map domainMap = new HashMap();
    
    try {
      DataObject domainDO = getDomainDO(new Long(domainId.longValue()));
      
      Row domainInfoRow = domainDO.getRow(DOMAININFOTABLE);
      
      String domainName = (String) domainInfoRow.get("DEFAULTDOMAIN");
      domainMap.put("domainName", domainName);
      domainMap.put("serverName", domainInfoRow.get("SERVERNAME"));
      domainMap.put("isSSL", domainInfoRow.get("ISSSL"));
      domainMap.put("port", domainInfoRow.get("port"));
      
      // Both rows are looked up through the domain row, so they belong to this domain.
      Row adInfoRow = domainDO.getRow(ADINFO, domainInfoRow);
      Row groupInfo = domainDO.getRow("ADGroupInfo", domainInfoRow);
      
      // AUTOLOGIN is unboxed here, so a null value also ends the method early through the catch.
      boolean autoLogin = (boolean) adInfoRow.get("AUTOLOGIN");
      domainMap.put("autoLogin", autoLogin);
      String timezone = (String) adInfoRow.get("TIMEZONE");
      domainMap.put("timezone", timezone);
      
      // Container and bind user name are returned only for group login; the bind password is not
      // put into this map.
      if(autoLogin) {
        int loginType = (int) adInfoRow.get("LOGINTYPE");
        domainMap.put("loginType", adInfoRow.get("LOGINTYPE"));
        if(loginType == ALL_USERS) {
          domainMap.put("allUserPrivilege", adInfoRow.get("ALLUSERPRIVILEGE"));
        }
        else {
          String container = (String) groupInfo.get("CONTAINER");
          String bindUserName = (String) groupInfo.get("BIND_USERNAME");
          domainMap.put("container", container); 
          if(bindUserName != null) {
            domainMap.put("bindUserName", bindUserName);
          }
        }
        
      }
      // When an all-user privilege is set, each module's resources are fetched for filter -1L.
      // That is the same id under which editDomainDetails deletes the domain's auth config.
      if(adInfoRow.get("ALLUSERPRIVILEGE") != null) {
        domainMap.put("NFAlluserResources", NFAADCredentialHandler.getInstance().getDomainGroup(domainId, -1L));
        domainMap.put("OPMAllUserResources", OPMADCredentialHandler.getInstance().getDomainGroup(domainId, -1L));
        domainMap.put("resourcesMap", FWAADCredentialHandler.getInstance().getDomainGroup(domainId, -1L));
        domainMap.put("NCMAllUserResources", NCMADCredentialHandler.getInstance().getDomainGroup(domainId, -1L));
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return domainMap;
  }
    
  /**
   * Deletes every ADGroupFilter row of the domain directly in the database, and returns false if
   * that throws.
   */
  public boolean deleteDomainGroups(Object domainId) {
    try {
      DataAccess.delete(new Criteria(new Column(ADGROUPFILTER,"AD_ID"), domainId, QueryConstants.EQUAL));
      return true;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Removes a domain and its users. The name is matched ignoring case. The cache is reloaded
   * before the users are deleted, then IPAMAPIUtil removes its domain data, and an MSP central
   * server notifies probes.
   */
  public boolean deleteSingleDomain(String domainName, HttpServletRequest request) {
    try {
      DataAccess.delete(new Criteria(new Column(DOMAININFOTABLE,"DEFAULTDOMAIN"), domainName, QueryConstants.EQUAL, false));
      OpManagerLogger.printLog(1,"Deleted Domain::::" + domainName);
      initializeAutoLoginDetails();
      // The boolean from user deletion is not checked; this method returns true once these calls
      // finish without throwing.
      deleteAllUsersInDomain(domainName, request);
      IPAMAPIUtil.deleteAdDomainInfo(request, domainName);
      if(NmsUtil.isMSPCentral) {
        ITOMEEDataTransfer.getInstance().sendData("DELETE",  domainName , 533, null, 1);  // No I18N
      }
      return true;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Deletes the local accounts whose AaaLogin.DOMAINNAME is this domain. Business view
   * associations and login ids are collected before MickeyLiteUtil.deleteUserDetails, so they are
   * still available for the probe sync and the post-delete handling.
   */
  private boolean deleteAllUsersInDomain(String domainName, HttpServletRequest request) {
    try {
      List<Long> usersList = getAllUserIdsUnderDomainName(domainName.toUpperCase());
      List<Long> loginIds = new ArrayList<>();
      Long[] userIds = usersList.toArray(new Long[usersList.size()]);
      // With no users, these deletion steps are skipped, but the AppManager cleanup below still
      // runs.
      if(userIds.length != 0) {
        List<Long> lastAssociatedBVs = new ArrayList<>();
        if (NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
          lastAssociatedBVs = BusinessViewUtil.getInstance().getBVAssociatedToUsers(userIds);
        }
        for (long userId : usersList) {
          loginIds.add(UserUtil.getInstance().getLoginIdFromUserId(userId));
        }
          MickeyLiteUtil.deleteUserDetails(userIds);
          // Probes are told about business views only when some were associated with the deleted
          // users.
          if (NmsUtil.isOPMCentral_OR_OPMPlusCentral && lastAssociatedBVs != null && !lastAssociatedBVs.isEmpty()) {
              Map scopeInfo = new HashMap();
              scopeInfo.put("type", "BusinessView");
              scopeInfo.put("action", "DELETE");
              scopeInfo.put("lastAssociatedBvIds", lastAssociatedBVs);
              scopeInfo.put("centralUserIds", Arrays.asList(userIds));
              UserScopeSyncUtil.getInstance().sendDataToProbes(scopeInfo);
          }
        // Post-delete handling receives both the user ids and the login ids collected earlier.
        UserUtil.getInstance().deleteUserPostHandle(usersList, loginIds);
        // Same central or MSP test as in editDomainDetails. Probes receive the id array, flagged
        // as a multiple delete.
        if((FrameworkUtil.getProductId() == 4 && FrameworkUtil.getProductContext() == 1) || (NmsUtil.isMSPEdition && NmsUtil.getServerRole() == 1) || NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
          OpManagerLogger.printLog(1, "Sending delete request to probes for the users under domain::::" + domainName);
          Map<String, Object> dataMap = new HashMap<>();
          dataMap.put("userList", userIds);
          dataMap.put("isMultiple", true);
          ITOMEEDataTransfer.getInstance().sendData("DELETE",  dataMap , 400, null, 1);
        }
        
      }
      // The AppManager cleanup has its own try, so its failure is logged and the method still
      // returns true.
      try {
          if (AppManagerAuthUtil.isAppManagerInstalled() && !AppManagerAuthUtil.isAPMDown) {
              deleteAPMSyncedDomainUsers(domainName);
          }   
      } catch (Exception e) {
          OpManagerLogger.printErr(1, "Exception in deleting the domain users in APM", e);
      }
      return true;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Removes AppManager users whose cache key starts with the domain name followed by a backslash.
   * The name arrives as it was passed to deleteSingleDomain, not upper-cased.
   */
  private void deleteAPMSyncedDomainUsers(String domainName) {
    if(domainName == null || domainName.equals("")) {
      return;
    }
    List<String> listOfAPMUsers = new ArrayList<>();
    ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
    List<String> apmUsersList = cacheUtil.getKeys("APMUserCache");
    for(int i =0 ; i < apmUsersList.size(); i++) {
      String userName = apmUsersList.get(i);
      // With domain "CORP", the key "CORP\jdoe" matches, but "CORP2\jdoe" and "corp\jdoe" do not,
      // because the prefix test is case-sensitive and needs the backslash.
      if(userName.indexOf(domainName + "\\") == 0) {
        listOfAPMUsers.add(userName);
      }
    }
    // The AppManager delete call is made only when at least one key matched.
    if(listOfAPMUsers != null && !listOfAPMUsers.isEmpty()) {
      String[] apmUsers = listOfAPMUsers.toArray(new String[listOfAPMUsers.size()]);
      AppManagerRequestUtil.deleteUser(apmUsers, true);
    }
  }
  
  /**
   * Collects the USER_ID of each login whose DOMAINNAME equals the upper-cased name. An error
   * gives an empty or partial list.
   */
  public List<Long> getAllUserIdsUnderDomainName(String domainName) {
    List<Long> toReturn = new ArrayList<>();
    try {
      SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
      // The name is upper-cased here as well, so callers need not do it themselves.
      Criteria domainCrit = new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName.toUpperCase(), QueryConstants.EQUAL);
      sq.addSelectColumn(new Column("AaaLogin", "*"));
      sq.setCriteria(domainCrit);
      DataObject userDO = DataAccess.get(sq);
      Iterator<Row> userRows = userDO.getRows("AaaLogin");
      while(userRows.hasNext()) {
        Row userRow = userRows.next();
        toReturn.add((Long)userRow.get("USER_ID"));
      }
      
    } catch(Exception e) {
      e.printStackTrace();
    }
    return toReturn;
  }
  
  /**
   * Reads the database directly, without the cache. An absent domain or ADInfo row, or any error,
   * gives false.
   */
  public boolean isAutoLoginEnabled(String domainName) {
    try {
      DataObject dObj = getDomainDO(domainName);
      
      Row dRow = dObj.getRow(DOMAININFOTABLE);
      if(dRow == null) {
        return false;
      }
      Row adInfoRow = dObj.getRow(ADINFO,dRow);
      if(adInfoRow == null) {
        return false;
      } 
      // A null AUTOLOGIN value fails the unboxing and also ends in false.
      return (boolean)adInfoRow.get("AUTOLOGIN");
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Returns "success" or a message key. The domain and its ADInfo row must exist. ALL_USERS
   * creates the account with the stored privilege; otherwise the user's LDAP groups decide the
   * privilege.
   */
  public String createADUser(String domainControllerName, String domainName, String userName, HttpServletRequest request, HttpServletResponse response, LDAPConnection ldapConnection) {
    
    try {
      DataObject dObj = getDomainDO(domainName);
      
      Row dRow = dObj.getRow(DOMAININFOTABLE);
      // An unknown domain returns the same failure key as a failed creation.
      if(dRow == null) {
        return "webclient.login.adgrouplogin.failedcreate";
      }
      Row adInfoRow = dObj.getRow(ADINFO,dRow);
      // When no controller is given, the stored SERVERNAME is used instead.
      if(domainControllerName == null) {
        domainControllerName = (String) dRow.get("SERVERNAME");
      }
      if(adInfoRow == null) {
        return "webclient.login.adgrouplogin.failedcreate";
      }
      
      String timezone = (String)adInfoRow.get("TIMEZONE");
      
      // LOGINTYPE is unboxed, so a domain whose type was never set throws here and the generic
      // failure key is returned.
      int loginType = (int)adInfoRow.get("LOGINTYPE");
      if(loginType == ALL_USERS) {
        long privilege = (long)adInfoRow.get("ALLUSERPRIVILEGE");
        if(createADUserAcc(userName, domainName, privilege, timezone, request, response,null)) {
          return "success";
        }
        else {
          return "webclient.login.adgrouplogin.failedcreate";
        }
      }
      else {
        // Group login reads the search container from ADGroupInfo, and the LDAP connection is
        // passed through for the group lookup.
        Row groupInfo = dObj.getRow("ADGroupInfo",dRow);
        String customContainer = (String) groupInfo.get("CONTAINER");
        return validateUserGroupAndCreateUser(domainName, userName, timezone, request, response, customContainer, ldapConnection);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return "webclient.login.adgrouplogin.failedcreate";
  }

  /**
   * Picks the privilege of the first user group, in LDAP order, that appears among the configured
   * filters. Example: groups [staff, netops] against {P:[netops], Q:[helpdesk]} give privilege P
   * with group netops. If one name is configured under two privileges, the HashMap's iteration
   * order decides which one is taken.
   */
  private String validateUserGroupAndCreateUser(String domainName, String userName, String timezone, HttpServletRequest request, HttpServletResponse response, String customContainer, LDAPConnection ldapConnection) {
    try {
      Long privilege = null;
      String domaingroupName = null;
        // Both lists hold lower-cased names, so the contains test below ignores case.
        List<String> userGroups = getMembersList(userName, customContainer, ldapConnection);
        Map<Long, List<String>> allowedGroups = getDomainGroups(domainName);
              for (String group : userGroups) {
                  for (Entry<Long, List<String>> config : allowedGroups.entrySet()) {
                      if (config.getValue().contains(group)) {
                          privilege = config.getKey();
                          domaingroupName = group;
                          break;
                      }
                  }
                  // Leaves the outer loop once a match is found; the inner break alone only stops
                  // the scan of privileges for the current group.
                  if (privilege != null) {
                      break;
                  }
              }
          

      // The matched group name is passed on, so createADUserAcc can look up that group's filter id
      // and scopes.
      if(privilege != null) {
        return createADUserAcc(userName, domainName, privilege, timezone, request, response, domaingroupName) ? "success" : "webclient.login.adgrouplogin.failedcreate";
      }
      
      OpManagerLogger.printLog(1,"Configured groups don't match with the user's group::::" + userGroups);
      // A separate key for a user who belongs to none of the configured groups.
      return "webclient.login.adgrouplogin.notcontains";
      
    } catch(Exception e) {
      OpManagerLogger.printErr(1 ,"Error Occurred while creating ADGroup User",e);
      e.printStackTrace();
    }
    
    return "webclient.login.adgrouplogin.failedcreate";
  }
  
  /**
   * Returns the FILTERID of the domain's filter with this name, ignoring case, or -1 when none
   * matches.
   */
  public long getFilterId(long adID,String groupName) throws DataAccessException
  {
    long filterId = -1;
    Criteria crit1 = new Criteria(new Column(ADGROUPFILTER,"AD_ID"), adID, QueryConstants.EQUAL);
    Criteria crit2 = new Criteria(new Column(ADGROUPFILTER,"FILTERNAME"), groupName, QueryConstants.EQUAL, false);
    DataObject dgfObj = DataAccess.get(ADGROUPFILTER, crit1.and(crit2));
    Iterator ite = dgfObj.getRows(ADGROUPFILTER);
    
    // Only the first matching row is used.
    if(ite.hasNext()) {
      Row dgfRow = (Row)ite.next();
      filterId = (long)dgfRow.get("FILTERID");
    }
    return filterId;
  }
  /**
   * Resolves group names to filter ids in list order, trimming names and skipping blanks and names
   * with no stored filter, so the result can be shorter than the input. A null list returns null.
   */
  public ArrayList getFilterId(long adID,List selectedGroups) throws DataAccessException
  {
    if(selectedGroups == null){
      return null;
    }
    ArrayList list=new ArrayList();
    if(selectedGroups != null) {
      Iterator groups = selectedGroups.iterator();
      while(groups.hasNext()) {
        String groupName = ((String)groups.next()).trim();
        // Blank names are skipped, the same way editDomainDetails skips them when staging rows.
        if("".equals(groupName)) {
          continue;
        }
        Criteria crit1 = new Criteria(new Column(ADGROUPFILTER,"AD_ID"), adID, QueryConstants.EQUAL);
        Criteria crit2 = new Criteria(new Column(ADGROUPFILTER,"FILTERNAME"), groupName, QueryConstants.EQUAL, false);
        DataObject dgfObj = DataAccess.get(ADGROUPFILTER, crit1.and(crit2));
        Iterator ite = dgfObj.getRows(ADGROUPFILTER);
        // Only the first matching row for each name is used.
        if(ite.hasNext()) {
          Row dgfRow = (Row)ite.next();
          list.add((Long)dgfRow.get("FILTERID"));
        }
      }
    }
    return list;
  }
  
  /**
   * Creates a local account for a domain user and applies module scopes. Returns false if the user
   * already exists or if a step throws. Scope configs for the domain and filter are fetched first.
   * The account is then built, created and read back, followed by NCM, business view, NFA, report
   * favourites, TFAUtil, module, AppManager and API key setup, with a probe sync on central
   * setups.
   */
  private boolean createADUserAcc(String userName, String domainName, long privilege, String timezone, HttpServletRequest request, HttpServletResponse response,String domainGroupName) {
    boolean userAdditionOK = false;
    List<Long> associatedBVIds = new ArrayList<>(5);
    List<String> restrictionPrivileges = new ArrayList<>(2);
    Long[][] nfadevIds = null;
    Long[] bvIds = null;
    Map ncmCategory = new HashMap();
    String ncmDevices = null;
    String ncmConfigletGroup = null;
    String fwaResources = null;
    try {
      // A non-null result means the account already exists. That check comes only after the scope
      // configs below are loaded.
      Long loginId = MickeyLiteUtil.getUserId(userName, domainName);
      long domainId=getDomainId( domainName);
      long filter_id=getFilterId(domainId,domainGroupName);
      ncmCategory = (Map)NCMADCredentialHandler.getInstance().getNCMADAuthConfig(domainId, filter_id);
       bvIds = OPMADCredentialHandler.getInstance().getOPMADAuthConfig(domainId,filter_id);
       nfadevIds = NFAADCredentialHandler.getInstance().getNFAADAuthConfig(domainId,filter_id);
       fwaResources = FWAADCredentialHandler.getInstance().getFWAADAuthConfig(domainId,filter_id);
      // For an existing user, nothing is created and false is returned.
      if(loginId != null) {
        OpManagerLogger.printLog(1,"WinDomainDiscoveryUtil user already exists ::::UserName::" + userName);
        return userAdditionOK;
      }
      
      Properties addUserProps = new Properties();
      addUserProps.setProperty("userName", userName);
      // Sign-in goes through the domain, so the local password is just a random key.
      addUserProps.setProperty("password",ITOMSecurityUtil.getInstance().getSecureRandomKey());
      addUserProps.put("group",privilege);
      addUserProps.setProperty("domain",domainName);
      addUserProps.setProperty("authMeth", "domain");
      boolean isAdminServer = StartUPUtil.getInstance().isAdminServer();
      // fwaCollId is set only on an admin server that has a configured FWA resource string.
      if(isAdminServer && fwaResources != null) {
        addUserProps.setProperty("fwaCollId", fwaResources);
      }
      // On an admin server, or for an Administrator role, the configured FWA resources are
      // replaced by the fixed string "1=1". raMode is then set whenever a resource string exists.
      if (isAdminServer || "Administrator".equals(ITOMAAAUtil.getRoleName(privilege))) {
          fwaResources = "1=1";
      }
      if(fwaResources != null ) {
        addUserProps.setProperty("fwaResources", fwaResources);
          addUserProps.setProperty("raMode",FWAADCredentialHandler.getInstance().getFWAADraMode(domainId,filter_id));
      }
     
      // The NCM privilege list starts as Administrator. It is replaced when device or device-group
      // scopes are configured: an Administrator role becomes ncmRestricted, and any other role is
      // used by its name.
      ArrayList ncmPrivileges = new ArrayList();
      ncmPrivileges.add("Administrator");
      try{
       
       // Errors anywhere in this block are printed and leave the default privilege list and null
       // device strings in place.
       if((ncmCategory.get("ncmDevices")!=null && !"".equals(ncmCategory.get("ncmDevices")))
               || (ncmCategory.get("ncmDeviceGroups")!=null && !"".equals(ncmCategory.get("ncmDeviceGroups")))){
            ncmPrivileges.remove("Administrator");
            String roleName =ITOMAAAUtil.getRoleName(privilege);
            if(roleName != null && roleName.equals("Administrator"))
            {
                ncmPrivileges.add("ncmRestricted");
            }
            else
            {
                ncmPrivileges.add(roleName);
            }
        }
          // Explicit device ids take precedence over device groups; either is turned into a string
          // by getDeviceIdsAsString.
          if(ncmCategory.get("ncmDevices")!=null && !"".equals(ncmCategory.get("ncmDevices"))){
            ncmDevices=NCMADCredentialHandler.getInstance().getDeviceIdsAsString((Long[])ncmCategory.get("ncmDevices"));
        }
          else if(ncmCategory.get("ncmDeviceGroups")!=null && !"".equals(ncmCategory.get("ncmDeviceGroups"))){
          ncmDevices=NCMADCredentialHandler.getInstance().getDeviceIdsAsString((Long[])ncmCategory.get("ncmDeviceGroups"));
        }
           // Configlet groups are handled on their own, whatever the device choice.
           if(ncmCategory.get("ncmConfigletGroups")!=null && !"".equals(ncmCategory.get("ncmConfigletGroups"))){
               ncmConfigletGroup=NCMADCredentialHandler.getInstance().getDeviceIdsAsString((Long[])ncmCategory.get("ncmConfigletGroups"));
        }
      }catch(Exception e){
          e.printStackTrace();
      }
      // Restriction flags passed to constructAddUserDO: bvRestricted for configured business
      // views, and ncmRestricted for NFA devices or a restricted NCM privilege.
      if (bvIds != null){ 
        restrictionPrivileges.add("bvRestricted");
      }
      // ncmPrivileges is created just above, so its null test always passes.
      if (nfadevIds != null || (ncmPrivileges != null && ncmPrivileges.contains("ncmRestricted"))) {
          restrictionPrivileges.add("ncmRestricted");
      }
      addUserProps.put("group", privilege);
      addUserProps.put("restrictionPrivileges", restrictionPrivileges);
      DataObject obj = MickeyLiteUtil.constructAddUserDO(addUserProps);
      // The time zone row takes USER_ID from the constructed AaaUser row, so it is created
      // together with the account in the next step.
      Row userTZoneRow = new Row("User_TZone");
      userTZoneRow.set("ZONE_ID",timezone);
      userTZoneRow.set("USER_ID", obj.getFirstValue("AaaUser", "USER_ID"));
      obj.addRow(userTZoneRow);
      
      AuthUtil.createUserAccount(obj);
      // Both ids are read again after creation: loginId from getUserId and login_id from
      // getLoginId. The calls below use one or the other as they stand.
      loginId = MickeyLiteUtil.getUserId(userName, domainName);
      long login_id=MickeyLiteUtil.getLoginId(userName, domainName);
      String ipAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
      // Scope setup runs only if the new account can be found again; otherwise it is skipped and
      // the method still reports success.
      if(loginId != null) {
          // Three NCM cases: explicit devices, device groups with the group flag set to true, or
          // neither. Each is sent with the NCM privilege list.
          if((ncmCategory.get("ncmDevices")!=null) && !"".equals(ncmCategory.get("ncmDevices"))){
              RESTApiQueryUtil.getInstance().updateDevicesForUser(login_id,false,null,ncmDevices,ncmPrivileges,userName,ipAddress);
          } else if((ncmCategory.get("ncmDeviceGroups")!=null) && !"".equals(ncmCategory.get("ncmDeviceGroups"))){
                 RESTApiQueryUtil.getInstance().updateDevicesForUser(loginId,true,ncmDevices,null,ncmPrivileges,userName,ipAddress);
              }
              else
              {
                  RESTApiQueryUtil.getInstance().updateDevicesForUser(loginId,false,null,null,ncmPrivileges,userName,ipAddress);
               }
              
              //Configlet Privileges
              NCMConfigletGroupUtil.getInstance().updateConfigletGroupSelectionForUser(loginId, ncmConfigletGroup);
          
          // Admin status is decided by whether the role's permission set contains "administrator",
          // not by the role's name.
          boolean isAdmin = ITOMAAAUtil.getAllPermissionsForRoles((List)Collections.singletonList((Object)ITOMAAAUtil.getRoleName(privilege))).contains("administrator");
        if(bvIds != null) {
          OPMADCredentialHandler.getInstance().associateBV(login_id, isAdmin, bvIds);
           if (NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
                        Map scopeInfo = new HashMap();
                        scopeInfo.put("type", "BusinessView");
                        scopeInfo.put("action", "ADD");
                        scopeInfo.put("associcatedBVIds", Arrays.asList(bvIds));
                        UserScopeSyncUtil.getInstance().sendDataToProbes(scopeInfo);
            }
        }

        // The NFA config is expected to hold five id arrays, passed in order.
        if(nfadevIds != null) {
          NFACredentialHandler.getInstance().addNFAAuthConfig(loginId, isAdmin, nfadevIds[0], nfadevIds[1], nfadevIds[2], nfadevIds[3], nfadevIds[4]);
        }

        // Marks the account as created by auto-login.
        long userId = loginId;
        updateAutoLoginInfo(userId,true);
        ReportUtil.addFavReportsToNewUser(userName,domainName);
        TFAUtil.handleNewUser(userId);
          // The user's module rows are appended to obj so they travel with the probe sync below.
          DataObject moduleDO = UserUtil.getInstance().associateADModuleToUser(domainId, filter_id, loginId);
          if (moduleDO != null) {
              obj.append(moduleDO);
          }
          Map<String, Properties> apmUserMap = new HashMap<>();
          try{
            // AppManager setup runs only when it is installed, the user's module map enables it,
            // and the role is Operator or Administrator. Failures in this block are logged and do
            // not fail the account creation.
            if (AppManagerAuthUtil.isAppManagerInstalled()) {
                String opmRole = ITOMAAAUtil.getRoleName(privilege);
                Map moduleMap =  UserUtil.getInstance().getUserModuleMap(loginId);
                boolean enableAPMModule = (moduleMap != null && moduleMap.containsKey("enableAPMModule")) ? (boolean) moduleMap.get("enableAPMModule"):Boolean.FALSE;
                OpManagerLogger.printLog(1, "APM_Plugin :: WinDomainDiscoveryUtil : For LoginId - "+ loginId +" and Role - "+opmRole +", UserModuleMap - "+moduleMap);
                // Administrator maps to ADMIN with full access; Operator maps to USERS with
                // read-only access.
                if(enableAPMModule && ("Operator".equalsIgnoreCase(opmRole) || "Administrator".equalsIgnoreCase(opmRole))){
              Properties prop = new Properties();
                    String apmRole = "Administrator".equalsIgnoreCase(opmRole) ? "ADMIN" : "USERS"; 
              prop.setProperty("role", apmRole); //No I18N
              prop.setProperty("username", OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName)); //No I18N
              prop.setProperty("mailid", ""); //No I18N
              AppManagerRequestUtil.addModifyUserDetails(prop); //No I18N
              
              DataObject apmUserObj = new WritableDataObject();
              Row row = new Row("APMUserRoleMapping");
                    row.set("LOGIN_ID", loginId); //No I18N
                    String apmPrivilege = "Administrator".equalsIgnoreCase(opmRole) ? AppManagerAuthUtil.apm_FULLACCESSPRIVILEGE : AppManagerAuthUtil.apm_READONLYPRIVILEGE;
              row.set("USER_PRIVILEGE", apmPrivilege); //No I18N
              row.set("USER_PERMISSION", AppManagerAuthUtil.apm_ALLMONITORGROUPS); //No I18N
              apmUserObj.addRow(row);
              DataAccess.add(apmUserObj); //No I18N
              // The mapping row is stored locally in every case, but it is added to the probe data
              // only when the AppManager server type is not "NORM".
              if (!"NORM".equals(AppManagerAuthUtil.apmServerType)) {
                obj.append(apmUserObj);
                      apmUserMap.put("apmUserDetails", prop); //No I18N
                    }
                     /*
                      * Refresh the APM role status cache. 
                      */
                    UserCacheUtil.getInstance().loadAPMRoleStatusCache();
                  }
                }
          } catch (Exception ex){
              OpManagerLogger.printErr(1, "WinDomainDiscoveryUtil :: Error occurred while adding user with id" +loginId+ " to APM Plugin :"+ex.getMessage() , ex);
          }
        APIKeyGenerator.getInstance().checkAndGenerateApiKey(userId, -1L); //No I18N
        // Central or MSP setups store PROBE_LOGIN_OPT with value 0 for the user, then send the
        // user object, privilege, properties, image and scopes to probes.
        if((FrameworkUtil.getProductId() == 4 && FrameworkUtil.getProductContext() == 1) || (NmsUtil.isMSPEdition && NmsUtil.getServerRole() == 1) || NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
          //Add options for AaaUserProperty table for Central Settings ---Start---
          DataObject probeConfDO = DataAccess.constructDataObject();
          Row probeLoginOptRow = new Row("AaaUserProperty"); //No I18N
          probeLoginOptRow.set("USER_ID", userId); //No I18N
          probeLoginOptRow.set("PROP_NAME", "PROBE_LOGIN_OPT"); //No I18N
          probeLoginOptRow.set("PROP_VALUE", 0); //No I18N
          probeConfDO.addRow(probeLoginOptRow);      
          DataAccess.add(probeConfDO);
          //Add options for AaaUserProperty table for Central Settings ---End---
          
          DataObject userDO = UserUtil.getInstance().getUserDOForProbes(obj, userId);
          
          Map<String, Object> dataMap = new HashMap<>();
          dataMap.put("userDO", userDO);
          dataMap.put("privilege", privilege);
          // approvalAdminList comes from the request parameters, so the request must be non-null
          // here, as it must be for the remote address read above.
          dataMap.put("approvalAdminList", request.getParameter("approvalAdminList"));
          dataMap.put("userProps", addUserProps);
          dataMap.put("userImage", UserUtil.getInstance().getUserImageMap(Long.toString(userId)));
          if(bvIds != null) {
            dataMap.put("bvScopeData", bvIds);
          }
          if(apmUserMap != null && !apmUserMap.isEmpty()) {
            dataMap.putAll(apmUserMap);
          }
          OpManagerLogger.printLog(1, "Sending add request to probes for the autologin domain user ::::" + userName);
          ITOMEEDataTransfer.getInstance().sendData("ADD",  dataMap , 400, null, 1);
        }
        OpManagerLogger.printLog(1, "WinDomainDiscoveryUtil user successfully created::::UserName::" + userName + " privilege::::" + privilege);
      }
      
      // Reached whenever no exception occurred after the existence check, including when the
      // account could not be read back.
      userAdditionOK = true;
    } catch(Exception e) {
      OpManagerLogger.printErr(1,"WinDomainDiscoveryUtil Error occurred while creating user::::UserName::::" + userName + " privilege::::" + privilege,e);
      e.printStackTrace();
    }
    return userAdditionOK;
  }
  
  /**
   * Writes one UserAutoLoginInfo row for the user; errors are printed and ignored.
   */
  public void updateAutoLoginInfo(long userId, boolean isAutoLogin) {
    DataObject upObj = new WritableDataObject();
    try {
      Row uRow = new Row("UserAutoLoginInfo");
      uRow.set("USERID", userId);
      uRow.set("AUTOLOGIN", isAutoLogin);
      upObj.addRow(uRow);
      DataAccess.update(upObj);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * False when the user has no row or the lookup fails.
   */
  public boolean isAutoLoginUser(long userId) {
    try {
      DataObject uObj = DataAccess.get("UserAutoLoginInfo", new Criteria(new Column("UserAutoLoginInfo","USERID"), userId, QueryConstants.EQUAL));
      // Only one row per user is read below.
      if(uObj == null || uObj.isEmpty()) {
        return false;
      }
      return (boolean) uObj.getRow("UserAutoLoginInfo").get("AUTOLOGIN");
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Counts the logins that are not on the exclusion list built below. Returns 0 on error or when
   * there is no result.
   */
  public int getNumberOfUsers(){
    Statement stmt=null;
    ResultSet rs=null;
    String query,subQuery;
    try{
      stmt=ConnectionPool.getInstance().getConnection().createStatement();
      // The exclusions are IntegrationUser without a domain, csreporter, and any user whose
      // description is NOC_USERDetails.
      subQuery = "SELECT AaaLogin.USER_ID FROM AaaLogin INNER JOIN AAAUSER ON AAAUSER.USER_ID = AaaLogin.USER_ID WHERE (NAME='IntegrationUser' AND DOMAINNAME is null) OR (NAME = 'csreporter') OR (DESCRIPTION='NOC_USERDetails') ";// No I18N
      // On server role 2, users marked with CENTRAL_USER=true are excluded as well.
      if(NmsUtil.getServerRole() == 2)
      {
    	  subQuery+=" OR (AaaLogin.USER_ID IN (select USER_ID from AAAUSERPROPERTY where PROP_NAME='CENTRAL_USER' and PROP_VALUE='true'))";
      }
      query = "SELECT COUNT(*) FROM AaaLogin WHERE USER_ID NOT IN("+subQuery+")"; // No I18N
      OpManagerLogger.printLog(4, "WinDomainDiscoveryUtlil.getNumberOfUsers() - query ::::" + query);
      rs = stmt.executeQuery(query);
      if(rs.next()){
        return rs.getInt(1);
      }
    }
    catch(Exception e){
      e.printStackTrace();
      return 0;
    }
    finally{
      // The result set and statement are closed on every path, including the early returns.
      OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs,stmt);
    }
    return 0;
  }

  /**
   * A plain count of RackObject rows, or 0 on failure.
   */
  public int getNumberOfRacks(){
    Statement stmt=null;
    ResultSet rs=null;
    String query;
    try{
      stmt=ConnectionPool.getInstance().getConnection().createStatement();
      query = "SELECT COUNT(*) FROM RackObject"; // No I18N
      rs = stmt.executeQuery(query);
      if(rs.next()){
        return rs.getInt(1);
      }
    }
    catch(Exception e){
      e.printStackTrace();
      return 0;
    }
    finally{
      OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs,stmt);
    }
    return 0;
  }

  /**
   * A plain count of APPMANAGERUNASSOCIATEDMONITORS rows, or 0 on failure.
   */
  public int getAPMMonitorsCount(){
    Statement stmt=null;
    ResultSet rs=null;
    String query;
    try{
      stmt=ConnectionPool.getInstance().getConnection().createStatement();
      query = "SELECT COUNT(*) FROM APPMANAGERUNASSOCIATEDMONITORS"; // No I18N
      rs = stmt.executeQuery(query);
      if(rs.next()){
        return rs.getInt(1);
      }
    }
    catch(Exception e){
      e.printStackTrace();
      return 0;
    }
    finally{
      OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs,stmt);
    }
    return 0;
  }

  /**
   * Loads one domain with a single group filter.
   */
  public DataObject getDomainDO(Long domainId, Long filterId) throws Exception {
    SelectQuery sq = new SelectQueryImpl(new Table(DOMAININFOTABLE));
    sq.addSelectColumn(new Column(DOMAININFOTABLE, "*"));
    sq.addSelectColumn(new Column(ADGROUPFILTER, "*"));
    sq.addSelectColumn(new Column(ADINFO, "*"));
    sq.addSelectColumn(new Column("ADDomain", "*"));
    sq.addSelectColumn(new Column("ADGroupInfo", "*"));
    sq.addJoin(new Join(DOMAININFOTABLE, ADGROUPFILTER, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, ADINFO, new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, "ADDomain", new String[] {"DEFAULTDOMAIN"}, new String[] {"DOMAIN_NAME"}, Join.LEFT_JOIN));
    sq.addJoin(new Join(DOMAININFOTABLE, "ADGroupInfo", new String[] {"AD_ID"}, new String[] {"AD_ID"}, Join.LEFT_JOIN));
    Criteria adCrit = new Criteria(new Column(DOMAININFOTABLE,"AD_ID"), domainId, QueryConstants.EQUAL);
    Criteria filCrit = new Criteria(new Column(ADGROUPFILTER,"FILTERID"), filterId, QueryConstants.EQUAL);
    // The filter condition is on a left-joined table, so a domain with no filter of this id
    // returns no domain row at all.
    sq.setCriteria(adCrit.and(filCrit));
    
    return DataAccess.get(sq);
  }
  
  /**
   * Editing view of one selected group. It holds the domain fields, the ADInfo flags, the filter's
   * name and privilege, the container and bind user, and each module's resources for that filter.
   * An absent row ends the method through the catch, with a partial map.
   */
  public Map getDomainselGrpDetails(Long domainId, Long filterId) {
    Map domainMap = new HashMap();
    
    try {
      DataObject domainDO = getDomainDO(new Long(domainId.longValue()), new Long(filterId.longValue()));
      
      Row domainInfoRow = domainDO.getRow(DOMAININFOTABLE);
      
      String domainName = (String) domainInfoRow.get("DEFAULTDOMAIN");
      domainMap.put("domainName", domainName);
      domainMap.put("serverName", domainInfoRow.get("SERVERNAME"));
      domainMap.put("isSSL", domainInfoRow.get("ISSSL"));
      domainMap.put("port", domainInfoRow.get("port"));
      
      Row adInfoRow = domainDO.getRow(ADINFO, domainInfoRow);
      Row groupInfo = domainDO.getRow("ADGroupInfo", domainInfoRow);
      
      domainMap.put("autoLogin", (boolean) adInfoRow.get("AUTOLOGIN"));
      domainMap.put("timezone", (String) adInfoRow.get("TIMEZONE"));
      
      // The query is limited to one filter id, so at most the first row is read.
      Iterator domainFilter = domainDO.getRows(ADGROUPFILTER);
      if(domainFilter.hasNext()) {
        Row domainFilterRow = (Row)domainFilter.next();
        String filterName = (String)domainFilterRow.get("FILTERNAME");
        if(filterName!= null) {
           long groupPriv = (long)domainFilterRow.get("GROUPUSERPRIVILEGE");
        
           domainMap.put("groupName", filterName);
           domainMap.put("groupUserPrivilege",groupPriv);
        }
      }

      // ADGroupInfo must exist here; without it, the get throws and the module resources below are
      // not added.
      String container = (String) groupInfo.get("CONTAINER");
      domainMap.put("container", container);
      if(groupInfo.get("BIND_USERNAME") != null) {
        domainMap.put("bindUserName", groupInfo.get("BIND_USERNAME"));
      }
      // Module resources are fetched for this filter id, unlike getDomainDetails, which uses -1L.
      domainMap.put("NFAADResources", NFAADCredentialHandler.getInstance().getDomainGroup(domainId, filterId));
      domainMap.put("OPMADResources", OPMADCredentialHandler.getInstance().getDomainGroup(domainId, filterId));
      domainMap.put("resourcesMap", FWAADCredentialHandler.getInstance().getDomainGroup(domainId, filterId));
      domainMap.put("NCMADResources", NCMADCredentialHandler.getInstance().getDomainGroup(domainId, filterId));
    } catch(Exception e) {
      e.printStackTrace();
    }
    return domainMap;
  }
  
  /**
   * Reduces each distinguished name to its first attribute value, lower-cased, keeping the input
   * order.
   */
  public List<String> getGroupNames(String[] members) {
    List<String> membersList = new ArrayList<>();
    for (int i = 0; i < members.length; i++) {
      String distingushedName = members[i];
      String groupName = distingushedName;
      // Example: "CN=NetOps,OU=Groups,DC=corp" is cut at the first comma to "CN=NetOps", then
      // after the first "=" to "NetOps", giving "netops". A value with neither character is only
      // lower-cased.
      int cIdx = groupName.indexOf(",");
      groupName = (cIdx != -1) ? groupName.substring(0, cIdx) : groupName;
      int eIdx = groupName.indexOf("=");
      groupName = (eIdx != -1) ? groupName.substring(eIdx + 1) : groupName;
      membersList.add(groupName.toLowerCase());
    }
    return membersList;
  }
  
  /**
   * Updates a domain and forces its login type to SELECTED_GROUPS. It rewrites ADInfo and
   * ADGroupInfo but does not touch group filters, auth configs or module mappings.
   */
  public boolean editSeleDomainDetails(Map paramsMap) {
    try {
      String domainName = (String) paramsMap.get("domainName");
      // Only the domain table is loaded here, so the ADInfo and ADGroupInfo rows are written with
      // updateBlindly instead of updateRow.
      DataObject dObj = getDomainInfo(domainName);
      
      Row domainInfoRow = dObj.getFirstRow(DOMAININFOTABLE);
      domainInfoRow.set("DEFAULTDOMAIN",domainName.toUpperCase());
      domainInfoRow.set("SERVERNAME", paramsMap.get("domainController"));
      domainInfoRow.set("ISSSL", paramsMap.get("isSSL")!=null?(boolean) paramsMap.get("isSSL") : false);
      domainInfoRow.set("port", paramsMap.get("port"));
      dObj.updateRow(domainInfoRow);
      
      Object domainId = domainInfoRow.get("AD_ID");
      Row adInfoRow = new Row(ADINFO);
      Row groupInfo = new Row("ADGroupInfo");
      adInfoRow.set("AD_ID", domainId);
      groupInfo.set("AD_ID", domainId);
      boolean autoLogin = "Enable".equals(paramsMap.get("autoLogin"));
      adInfoRow.set("AUTOLOGIN", autoLogin);
      adInfoRow.set("SIPENABLED", false);
      if(paramsMap.get("timezone") != null) {
        adInfoRow.set("TIMEZONE", (String)paramsMap.get("timezone"));
      } else {
        adInfoRow.set("TIMEZONE", TimeZone.getDefault().getID());
      }
      // LOGINTYPE is set even when auto-login is turned off.
      adInfoRow.set("LOGINTYPE", SELECTED_GROUPS);
      groupInfo.set("CONTAINER",paramsMap.get("container"));
      String bindUserName = (String) paramsMap.get("bindUserName");
      groupInfo.set("BIND_USERNAME", bindUserName);
      // As in editDomainDetails, an empty bind user clears the stored password.
      if(bindUserName == null || bindUserName.isEmpty()) {
        groupInfo.set("BIND_PASSWORD", null);
      }
      else {
        groupInfo.set("BIND_PASSWORD", paramsMap.get("bindPassword"));
      }
      groupInfo.markAsDirty(-99);
      dObj.updateBlindly(adInfoRow);
      dObj.updateBlindly(groupInfo);
      // Written through MickeyLiteUtil's persistence, not through DataAccess.update.
      MickeyLiteUtil.getPersistence().update(dObj);
      initializeAutoLoginDetails();
      return true;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Adds group filters to an existing domain, all with one shared privilege. It persists them and
   * refreshes the cache, then passes the resolved filter ids to each scope handler and, when
   * modulesAllowed is present, to the module mapping.
   */
  public boolean addDomainGroupDetails(Map paramsMap) {
    try {
      long domainId = (long)getDomainId((String) paramsMap.get("domainName"));
      
      DataObject dObj = DataAccess.constructDataObject();
      List selectedGroups = (List) paramsMap.get("selecGroupList");
      // Blank names after trimming are skipped. Names that are already configured are not checked
      // here; isFilterNameExists offers that check.
      if(selectedGroups != null) {
        Iterator groups = selectedGroups.iterator();
        while(groups.hasNext()) {
          String groupName = ((String)groups.next()).trim();
          if("".equals(groupName)) {
            continue;
          }
          Row domainFilterRow = new Row(ADGROUPFILTER);
          domainFilterRow.set("AD_ID", domainId);
          domainFilterRow.set("TYPEID", 1);
          domainFilterRow.set("FILTERNAME", groupName);
          domainFilterRow.set("GROUPUSERPRIVILEGE", paramsMap.get("privilege"));
          dObj.addRow(domainFilterRow);
        }
      }
      // The filter ids are generated by this write, which is why the handlers run only afterwards.
      DataAccess.update(dObj);
      initializeAutoLoginDetails();
      // getFilterId resolves every name in the list, so filters configured before this call and
      // listed again are passed too.
      for (Entry<Integer, ADScopeHandler> handler : adHandlers.entrySet()) {
        handler.getValue().addADAuthConfig(paramsMap, domainId, getFilterId(domainId, selectedGroups)); //No I18N
      }
      // With a null group list, getFilterId returns null and the iterator call throws, so the
      // method returns false.
      List filterIdList = getFilterId(domainId, (List) paramsMap.get("selecGroupList"));
      Iterator filterIds = filterIdList.iterator();
      if (paramsMap.containsKey("modulesAllowed")) {
          while (filterIds.hasNext()) {
              UserUtil.getInstance().updateADModuleMap(domainId, (Long) filterIds.next(), paramsMap);
          }
      }
     return true;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  

  /**
   * Rewrites the privilege of one named filter and refreshes its scope configs. The filter id is
   * found by name ignoring case, and FILTERNAME is then set to the name as given, so only its
   * letter case can change.
   */
  public boolean updateDomainSelGroup(Map paramsMap) {
    try {
      long domainId = getDomainId((String) paramsMap.get("domainName"));
      // An unknown name gives -1, and the update below then matches no row.
      long filterID = getFilterId(domainId, (String) paramsMap.get("filterName"));
      UpdateQueryImpl updateQ = new UpdateQueryImpl(ADGROUPFILTER);
      Criteria adcrit = new Criteria(new Column(ADGROUPFILTER, "AD_ID"), domainId, QueryConstants.EQUAL);
      Criteria filCrit = new Criteria(new Column(ADGROUPFILTER, "FILTERID"), filterID, QueryConstants.EQUAL);
      updateQ.setCriteria(adcrit.and(filCrit));
      updateQ.setUpdateColumn("FILTERNAME", (String) paramsMap.get("filterName"));
      updateQ.setUpdateColumn("GROUPUSERPRIVILEGE", (Long) paramsMap.get("privilege"));
      DataAccess.update(updateQ);
      // The old auth config for this filter is removed before each handler writes the updated one.
      ADCredentialHandler.getInstance().deleteADAuthConfig(domainId, filterID);
      for (Entry<Integer, ADScopeHandler> handler : adHandlers.entrySet()) {
        handler.getValue().updateADAuthConfig(paramsMap, domainId, filterID);
      }
      if (paramsMap.containsKey("modulesAllowed")) {
          UserUtil.getInstance().updateADModuleMap(domainId, filterID, paramsMap);
      }
      initializeAutoLoginDetails();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Removes one group filter. When it is the domain's last filter, its ADGroupInfo row is removed
   * too, and auto-login is switched off with LOGINTYPE cleared.
   */
  public boolean deleteDomainSelGroup(Map paramsMap,HttpServletRequest request) {
    try {
      Properties delaar=new Properties();
      Map auditOperations= OpManagerServerUtil.auditOperations;
      long domainId = getDomainId((String) paramsMap.get("domainName"));
      long filterID = getFilterId(domainId, (String) paramsMap.get("filterName"));
      String adGroupInfoTable = "ADGroupInfo";
      // Loads the domain's ADInfo row with its ADGroupInfo row and all its filters, so the count
      // below covers the whole domain.
      SelectQuery idpSelQuery = new SelectQueryImpl(new Table(ADINFO));
      idpSelQuery.addJoin(new Join(ADINFO, adGroupInfoTable, new String[]{"AD_ID"}, new String[]{"AD_ID"}, 2));
      idpSelQuery.addJoin(new Join(ADINFO, ADGROUPFILTER, new String[]{"AD_ID"},new String[]{"AD_ID"},2));
      idpSelQuery.setCriteria(new Criteria(Column.getColumn(ADINFO, "AD_ID"), domainId, QueryConstants.EQUAL));
      idpSelQuery.addSelectColumn(Column.getColumn(null, "*"));
      DataObject dObj = DataAccess.get(idpSelQuery);
      // Picks the filter row by id from the loaded object.
      Row filterNameRow = dObj.getRow(ADGROUPFILTER,new Criteria(Column.getColumn(ADGROUPFILTER, "FILTERID"),filterID,QueryConstants.EQUAL));
      // With exactly one filter loaded, the domain is left with no groups, so group login is
      // dismantled.
      if (dObj.size(ADGROUPFILTER) == 1) {
        dObj.deleteRow(filterNameRow);
        dObj.deleteRow(dObj.getRow(adGroupInfoTable));
        Row adInfoRow = dObj.getRow(ADINFO);
          adInfoRow.set("AUTOLOGIN", false);
          adInfoRow.set("LOGINTYPE", null);
        dObj.updateRow(adInfoRow);
      } else {
        // With several filters, only the named one is removed and the other settings stay.
        dObj.deleteRow(filterNameRow);
      }
      MickeyLiteUtil.getPersistence().update(dObj);
     
      initializeAutoLoginDetails();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;

  }
/**
 * True if any of the given names is already a filter of the domain, compared ignoring case.
 */
public boolean isFilterNameExists(long domainId, List selectedGroups) throws Exception {
    Criteria filCrit = new Criteria(new Column(ADGROUPFILTER,"FILTERNAME"), selectedGroups.toArray(new String[0]), QueryConstants.IN, false);
    Criteria adCrit = new Criteria(new Column(ADGROUPFILTER,"AD_ID"), domainId, QueryConstants.EQUAL);
    DataObject domainDO = DataAccess.get(ADGROUPFILTER, filCrit.and(adCrit));
    if(domainDO == null || domainDO.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Builds the handler map once. The NFA, OPM and FWA handlers are new instances created by
   * reflection, separate from any object their getInstance methods return; the NCM handler comes
   * from getInstance.
   */
  private void getADHandlers() {
    try {
      // The field is assigned only after all four handlers are built, so a failure leaves it null
      // rather than partly filled.
      if (adHandlers == null) {
        Map<Integer, ADScopeHandler> handlers = new HashMap<>();
        handlers.put(2, (ADScopeHandler) Class.forName(NFAADCredentialHandler.class.getCanonicalName()).newInstance()); // No I18N
        handlers.put(1, (ADScopeHandler) Class.forName(OPMADCredentialHandler.class.getCanonicalName()).newInstance()); //No I18N
        handlers.put(4, NCMADCredentialHandler.getInstance());
          handlers.put(3, (ADScopeHandler) Class.forName(FWAADCredentialHandler.class.getCanonicalName()).newInstance());
          adHandlers = Collections.unmodifiableMap(handlers);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
    
  /**
   * Returns the bind user and stored password from ADGroupInfo. Returns null when the domain has
   * no such row, has no bind user, or the lookup fails.
   */
  public Map getBindCredentials(String domainName) {
    Map<String, String> credentials = null;
    try {
      long domainId = getDomainId(domainName);
      SelectQuery sq = new SelectQueryImpl(new Table("ADGroupInfo"));
      sq.addSelectColumn(new Column("ADGroupInfo", "*"));
      Criteria crit = new Criteria(new Column("ADGroupInfo","AD_ID"), domainId, QueryConstants.EQUAL);
      sq.setCriteria(crit);
      DataObject groupInfo = DataAccess.get(sq);
      Row groupRow = groupInfo.getRow("ADGroupInfo");
      if(groupRow != null) {
        String bindUserName = (String) groupRow.get("BIND_USERNAME");
        // An empty bind user is treated the same as none.
        if(bindUserName != null && !bindUserName.isEmpty()) {
          credentials = new HashMap<>();
          credentials.put("bindUserName", bindUserName);
          credentials.put("bindPassword", (String)groupRow.get("BIND_PASSWORD"));
        }
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    return credentials;
  }
}
