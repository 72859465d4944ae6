/*
 * Receives SNMP traps, stores each one with its decoded variable bindings and a global alert, and
 * can mail or trim stored traps. A single lazily created store holds the community, port,
 * character encoding, MIB operations and the receiver. Callers set these values through
 * getInstance and then call startListening, which builds a new receiver and registers the inner
 * listener. For each trap, receivedTrap resolves the trap OID and name, turns the variable
 * bindings into escaped label and description text through shared MIB lookups, and persists it all
 * in one update. It then either queues alert mails or, for free users, deletes older trap rows.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.GlobalAlertPersist;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.snmp.beans.ParsedTrapEvent;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.snmp.beans.TrapEvent;
import com.adventnet.snmp.beans.TrapListener;
import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

public class TrapStore
{
    /**
     * Created on first use by getLogger; use getLogger rather than reading this field directly.
     */
    private Logger logger;
    /**
     * Applied to the receiver only when community-based listening is enabled in startListening.
     */
    private String community     = "";
    private String host          = "localhost";
    private int port             = 162;
    /**
     * Replaced with a new receiver on every successful path through startListening, so settings
     * applied to an older receiver are lost.
     */
    private SnmpTrapReceiver receiver;
    /**
     * Status text for callers: the error for a failed bind, the listening-at-port message, or the
     * stopped message.
     */
    private String errorMessage  = "";
    private MibOperations mibOps ;
    private TrapListenerImpl listener = new TrapListenerImpl();
    private boolean listening    = false;
    /**
     * Starts empty, so the constructor always loads the encoding from NetUtilsData.
     */
    private String netutilsEncodingValue = "";
    private static TrapStore store       = null;
	private String userName;
    /**
     * Both subject and message are overwritten by every sendMail call before the mail is queued.
     */
    private String subject = "";
    private String message = "";
    /**
     * The SMTP fields keep their initial defaults until findMailSettingsData copies values from
     * the general settings.
     */
    private String smtpServer = "";
    private int smtpPort = 25;
    private String smtpUserName = "";
    private String smtpPassword = "";
    private int status = 0;
    private boolean authReqd;
    private boolean stateChange;
    private NetUtilsUserHistory userHistory ;

    /**
     * The receiver is created here so setNetutilsEncodingForTraps has a receiver to update even
     * before listening starts.
     */
    private TrapStore()
    {
        if(netutilsEncodingValue == null || netutilsEncodingValue.trim().length() == 0)
        {
            netutilsEncodingValue = getNetUtilsEncodingForTrap();
        }
        mibOps   = MibCollector.getInstance().getMibOperations();
        receiver = new SnmpTrapReceiver();
        userHistory=NetUtilsUserHistory.getInstance();
    }
	/**
	 * Copies SMTP settings from the default admin user's GENERAL_SETTINGS history object. If the
	 * object is null or the lookup throws, the fields keep their previous values. The values are
	 * logged either way, and the password is masked.
	 */
	private void findMailSettingsData()
    {
        try
        {
            GeneralSettings generalSettings = (GeneralSettings)userHistory.getHistoryObject(CommonUtil.getDefaultAdminUser(),"GENERAL_SETTINGS");
            if(generalSettings != null)
            {
                smtpServer = generalSettings.getSmtpServer();
                smtpPort = generalSettings.getSmtpPort();
                smtpUserName = generalSettings.getSmtpUserName();
                smtpPassword = generalSettings.getSmtpPassword();
                authReqd=generalSettings.getAuthRequired();
            }
        }
		catch (Exception e)
        {
            log(I18nUtil.getString("TrapStore : findMailSettingsData(): Exception : "+e));
        }
        log(I18nUtil.getString("TrapStore : findMailSettingsData(): Settings used in send mail "));
        log(I18nUtil.getString("TrapStore : findMailSettingsData(): Settings used in send mail - smtpServer: ")+smtpServer);
        log(I18nUtil.getString("TrapStore : findMailSettingsData(): Settings used in send mail - smtpPort: ")+smtpPort);
        log(I18nUtil.getString("TrapStore : findMailSettingsData(): Settings used in send mail - smtpUserName: ")+smtpUserName);
        log(I18nUtil.getString("TrapStore : findMailSettingsData(): Settings used in send mail - smtpPassword: ")+"******");
        log(I18nUtil.getString("TrapStore : findMailSettingsData(): Settings used in send mail - authReqd: ")+authReqd);
    }

    /**
     * Creates the single store on the first call, and every later call returns that same instance.
     */
    public static  TrapStore getInstance(){
        if(store == null){
            store = new TrapStore();
        }
        return store;
    }

    /**
     * Also pushes the encoding to the current receiver, and startListening applies the stored
     * value to each new receiver it builds.
     */
    public void setNetutilsEncodingForTraps(String eValue){
        netutilsEncodingValue = eValue;
        if(receiver != null)
        receiver.setCharacterEncoding(netutilsEncodingValue);
    }

    private String getNetUtilsEncodingForTrap(){
        String checkLocale ="";
		checkLocale =  NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.ENCODING);
        return checkLocale;
    }

    public void setCommunity(String com){
        community = com;
    }

    public String getCommunity(){
        return community;
    }

    public void setPort(int i){
        port = i;
    }

    public int getPort(){
        return port;
    }

    public void setHost(String mhost){
        host = mhost;
    }

    public String getHost(){
        return host;
    }

    /**
     * Returns 1 without doing anything if already listening. Otherwise it builds a new receiver
     * and configures community handling, encoding and debug output before binding the port. The
     * listener is registered and listening set to true only after the bind succeeds. A failed bind
     * returns -1, and errorMessage is set to error 5003 followed by the port.
     */
    public int startListening(){
            if(!listening){
                errorMessage = "";
                receiver = new SnmpTrapReceiver();
                // The flag is cached. On a cache miss it is parsed from the static property, where
                // a missing value parses as false, and then stored so later starts skip the
                // property lookup.
                Boolean isTrapCommunityEnabled = (Boolean) CacheManager.getCacheRepository().getFromCache("LISTEN_TRAP_THROUGH_COMMUNITY");
                if(isTrapCommunityEnabled == null){
                    isTrapCommunityEnabled = Boolean.parseBoolean(CommonUtil.getStaticPropertyValue("LISTEN_TRAP_THROUGH_COMMUNITY"));
                    CacheManager.getCacheRepository().addToCache("LISTEN_TRAP_THROUGH_COMMUNITY", isTrapCommunityEnabled);
                }
                getLogger().log(Level.INFO, "Trap Receiver startListening() through  isTrapCommunityEnabled :: {0}", isTrapCommunityEnabled);
                // When the flag is true the receiver checks the configured community; when false,
                // community authentication is turned off.
                if(isTrapCommunityEnabled){
                    receiver.setCommunity(getCommunity());
                } else {
                    receiver.setCommunityAuthEnable(false);
                }
                receiver.setCharacterEncoding(netutilsEncodingValue);
                receiver.setDebug(true);
                try{
                    receiver.setPortWithExceptionMsg(getPort());
                }
                catch(SnmpException e){
                    String msg = e.getMessage();
                    // The two message checks only choose which warning to log; both cases, and any
                    // other bind failure, end with the same error text and a -1 result.
                    if(msg.indexOf("Permission denied") != -1){
                        getLogger().log(Level.WARNING, "Trap Receiver : TrapStore : startListening() : Not able to start Trap Receiver at port {0} : Permission denied", getPort());
                    }else if(msg.indexOf("Address already in use") != -1){
                        getLogger().log(Level.WARNING, "Trap Receiver : TrapStore : startListening() : Port already in use  - {0}", getPort());
                    }
                    errorMessage = StandardErrorCodes.getErrorString(5003) + " - " + getPort();
                    return -1;
                }
                receiver.addTrapListener(listener);
                errorMessage = I18nUtil.getMsg("opu.general.TRAP_LISTENING_AT_PORT",getPort());
                listening = true;
                return 1;
            }
        return 1;
    }

    /**
     * Stops and releases the current receiver and clears the listening flag, so the next
     * startListening builds a fresh receiver.
     */
    public int stopListening(){
        receiver.stop();
        receiver.releaseResources();
        errorMessage = I18nUtil.getMsg("opu.general.SNMP_TRAP_SERVICE_IS_STOPPED");
        listening = false;
        return 1;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    public boolean isListening(){
        return listening;
    }

    /**
     * Trap callback registered by startListening. It uses the outer store's MIB operations and
     * conversion helpers.
     */
    class TrapListenerImpl implements TrapListener{
           // Names of the generic SNMPv1 trap types, indexed by trap type.

           String[] genericType = { "coldStart", "warmStart" , "linkDown" ,
                                    "linkUp" , "authenticationFailure" , "egpNeighborLoss"};
           /**
            * Catches every exception so that one bad trap is only logged and does not reach the
            * receiver. Persistence has its own inner catch, so store and mail failures get a
            * separate log entry.
            */
           public void receivedTrap(TrapEvent trap){
                try{
                    //Starting of the Code for NetUtils
                    boolean isIDC_Ext = IDCValidator.isIDC_Ext();
                    // When the IDC extension check is true, the trap is dropped without logging or
                    // storing it.
                    if(isIDC_Ext) {
                        return;
                    }
                    //End of the code for NetUtils
                log("Trap Receiver : TrapStore - TrapListenerImpl : receivedTrap() : Trap : " + trap.toString());
                log("Trap Receiver : TrapStore - TrapListenerImpl : receivedTrap() : Got a trap from: "+ trap.getRemoteHost());
                Vector<Vector> vector = new Vector<Vector>();
                long trapCreationTime =  System.currentTimeMillis();
                Date date = new Date(trapCreationTime);
                int version = trap.getVersion();
                int type  = trap.getTrapType();
                int specificType = trap.getSpecificType();
                SnmpPDU pdu = trap.getTrapPDU();
                ParsedTrapEvent pae = new ParsedTrapEvent(trap);
                // Element 0 is the trap OID text and element 1 is its resolved name.
                String[] name = getOidAndName(version,type,pdu);
                log("Trap Receiver : TrapStore - TrapListenerImpl : receivedTrap() : Trap : " + pdu.printVarBinds());
                String agent = trap.getAgentAddress() ;
                agent = agent == null ? "" : agent ;
                String timestamp =pae.getTimeStamp();
                timestamp = timestamp == null ? "" : timestamp ;
                String varBinds = pdu.printVarBinds();
                varBinds = varBinds == null ? "" : varBinds ;
                // The same binding vector feeds both converters and the details list. Their sizes
                // must line up for the indexing in the loop below.
                Vector varbindings = pdu.getVariableBindings();

                //Converting Oids to SysOID-Names
                Vector convertedOidVec = convertOidData(varbindings,pdu);
                log("Trap Receiver : TrapStore - TrapListenerImpl : receivedTrap() : Trap convertedOidVec : "+convertedOidVec);
                //Varbind : Oid:value
                Vector convertDetailsVec = convertTrapDetailsData(varbindings);
                log("Trap Receiver : TrapStore - TrapListenerImpl : receivedTrap() : Trap convertedDetailsVec : "+convertDetailsVec);

                // Holds one string per variable binding; its size sets how many entries the detail
                // loop reads.
                Vector<String> details = new Vector<String>();
                if(varbindings != null){
                    Enumeration e = varbindings.elements();
                    while(e.hasMoreElements()){
                        details.add(""+e.nextElement());
                    }
                }
                Persistence persistence = null;
                try{
                    persistence = (Persistence) BeanUtil.lookup("Persistence");
                    DataObject data = persistence.constructDataObject();
                    Row trapRow = new Row("TrapData");
                    trapRow.set("TRAP_OID_NUMBER",name[0]);
                    trapRow.set("TRAP_OID",name[1]);
                    trapRow.set("SOURCE",agent);
                    trapRow.set("TIME_STAMP",timestamp);
                    trapRow.set("TRAP_RECIVED_TIME" ,pae.date.toString());
                    data.addRow(trapRow);

                    // The trap row's ID value is copied onto the detail row so both rows carry the
                    // same ID.
                    Object trapId = trapRow.get("ID"); // NO I18N
                    Row trapDetailRow = new Row("TrapDetails"); // NO I18N

                    trapDetailRow.set("ID",trapId);
                    StringBuffer detailsBuff = new StringBuffer();
                    StringBuffer descrBuff = new StringBuffer();
                    int size = details.size();
                    // convertedOidVec can hold one extra leading entry for the trap OID, so the
                    // offset skips it. For example, with 3 bindings and a trap OID the vector has
                    // 4 entries, and i=0 reads entry 1. Without a trap OID the offset is 0.
                    for(int i=0;i<size;i++){
                        detailsBuff.append(escapeHtml(convertDetailsVec.get(i)));
                        Vector deccrip = (Vector) convertedOidVec.get(i + convertedOidVec.size() - size);
                        String descriptionValue = escapeHtml(deccrip.get(0)+" : "+deccrip.get(1));
                        descrBuff.append(descriptionValue);
                        // Separators go only between entries, so 3 bindings produce 2 separators
                        // and no trailing one.
                        if(i < (size-1)){
                            detailsBuff.append("\n <br>");
                            descrBuff.append("\n <br>");
                        }
                    }
                    trapDetailRow.set("VARBINDS_VALUES",detailsBuff.toString());
                    trapDetailRow.set("VARBINDS_DESC",descrBuff.toString());
                    data.addRow(trapDetailRow);

                    Object alertID = trapRow.get(1);
                    String description = "Source  : "+ agent+"\n Name : "+ name[1]+"\nOID :" + name[0];
                    //Added descriptions for l18n
                    String description_i18nKey = "opu.alert.TRAP_RECEIVED_DETAILS";
                    // The arguments are joined with "@@@" in the order agent, name, OID, to fill
                    // the placeholders of the i18n key above.
                    String description_i18nArgs = agent+"@@@"+name[1]+"@@@"+name[0];

                    data=com.adventnet.netutils.fw.GlobalAlertPersist.addAlertIntoGlobalAlert(data,"TRAP_VIEWER",description, description_i18nKey, description_i18nArgs, "opu.alert.NEW_TRAP_RECEIVED",System.currentTimeMillis(),null,alertID);

                    // One update persists the trap row, the detail row and the global alert added
                    // by addAlertIntoGlobalAlert.
                    persistence.update(data);
                    // Non-free users: the first TrapConfigAlerts row decides mailing. Only an
                    // ALERT_STATUS of 1 sends mail, and TO_ADDRESS is split on commas with one
                    // mail per address. For example, "a@x,b@y" queues two mails with the same
                    // content.
                    if(!CommonUtil.isFreeUser())
                    {
                        SelectQuery selectQuery = new SelectQueryImpl(new Table("TrapConfigAlerts"));
                        selectQuery.addSelectColumn(new Column(null,"*"));
                        DataObject trapaAlertObject = persistence.get(selectQuery);
                        Row row = trapaAlertObject.getRow("TrapConfigAlerts");
                        String toAdd = (String)(row.get("TO_ADDRESS"));
                        Integer status = (Integer) row.get("ALERT_STATUS");
                        if(status.equals(new Integer(1)))
                        {
                            GeneralSettings settings = (GeneralSettings)NetUtilsUserHistory.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
                            String fromAddress = settings.getSmtpFromAddress();
                            StringTokenizer token = new StringTokenizer(toAdd,",");
                            while(token.hasMoreElements())
                            {
                               String toAddress = (String)token.nextToken();
                               sendMail(name[1],name[0],agent,timestamp.toString(),pae.date.toString(),detailsBuff.toString(),descrBuff.toString(),CommonUtil.getDefaultAdminUser(),fromAddress,toAddress);
                            }
                        }
                    }
                    //Persisting only 10 records in TrapData for Free Edition
                    if(CommonUtil.isFreeUser()){
                        SelectQuery selquery = new SelectQueryImpl(new Table("TrapData"));
                        selquery.addSelectColumn(new Column("TrapData", "ID"));
                        selquery.addSortColumn(new SortColumn(new Column("TrapData", "ID"), false));
                        // IDs are sorted in descending order, and a single row is requested at
                        // start index 11. That row's ID becomes the cut-off for the delete below.
                        selquery.setRange(new Range(11, 1));
                	String query = RelationalAPI.getInstance().getSelectSQL(selquery);
                        TableModel tm = SQLQueryAPI.getAsTableModel(query,null);
                        // When fewer rows exist, the range is empty and nothing is deleted.
                        if(tm.getRowCount()>0){
                            Long id = (Long)(tm.getValueAt(0,0));
                            Criteria criteria = new Criteria(new Column("TrapData","ID"), id, 6);
                            persistence.delete(criteria);
                        }
                    }
                }catch(Exception exp){
                    getLogger().logp(Level.WARNING, "TrapStore", "TrapListenerImpl.receivedTrap", "Exception while persisting trap ", exp);
                }
                }catch(Exception e){
                    getLogger().log(Level.WARNING, "Trap Receiver : TrapStore - TrapListenerImpl : receivedTrap() : Exception  : ", e);
                }
           }
          /**
           * SNMPv1 (version 0) with a generic type below 6 gives the type number as the OID and a
           * table name. For example, type 2 gives {"2","linkDown"}. Type 6 uses the enterprise OID
           * and its MIB label, falling back to the OID text, and an empty enterprise leaves the
           * name empty. Version 1 resolves the PDU trap OID the same way. Any other version
           * returns two empty strings.
           */
          private String[] getOidAndName(int version,int type,SnmpPDU pdu){
                String name = "";
                String oid = "";
                if(version == 0)//Snmp v1 Trap
                {
                    if(type < 6){
                        name = getGenericName(type);
                        oid = type+"";
                    }
                    else if(type == 6) //enterpriseSpecific
                    {
                        oid = ""+pdu.getEnterprise();
                        if(oid == null || oid.trim().equalsIgnoreCase(""))
                        {

                        }
                        else
                        {
                            MibNode node = mibOps.getMibNode(""+oid);
                            name =  (node != null) ? node.getLabel() : ""+oid;
                        }
                    }
                }
                else if(version == 1) //Snmp v2 Trap
                {
                    SnmpOID trapoid = pdu.getTrapOID();
                    oid = trapoid + "";
                    MibNode node  = mibOps.getMibNode(oid);
                    name = (node != null) ? node.getLabel() : oid;
                }
                return new String[]{oid,name};
            }

           /**
            * Indexes the generic type table, so only types 0 to 5 have names.
            */
           private String getGenericName(int type){
                return genericType[type];
           }
    }// End of the  Class TrapListenerImpl

    /**
     * Returns the MIB node description, or nodeName itself when the node or its description is
     * missing.
     */
    private String getDescription(String nodeName)
    {
        log("Trap Receiver : TrapStore - TrapListenerImpl : getDescription() ");
        MibNode node = mibOps.getMibNode(nodeName);
        String desc = nodeName;
        if(node != null && node.getDescription() != null )
        {
            desc = node.getDescription();
        }
        log("Trap Receiver : TrapStore - TrapListenerImpl : getDescription() Description  is "+ desc);
        return desc;
    }
    /**
     * Returns the MIB node label, falling back to nodeName, so unknown OIDs are shown as raw OID
     * text.
     */
    private String getLabel(String nodeName)
    {

        log("Trap Receiver : TrapStore - TrapListenerImpl : getLabel() ");

        MibNode node = mibOps.getMibNode(nodeName);
        String label = nodeName;
        if(node != null && node.getLabel() !=null  )
        {
            label = node.getLabel();
        }
        return label;
    }
    /**
     * Only for a node whose syntax has enumerated integers does the value get mapped to its enum
     * label. Otherwise, or when no label matches, it returns null. A value that is not an integer
     * throws NumberFormatException, which ends up in receivedTrap's outer catch.
     */
    private String getLeafSyntax(String nodeName,String oidValue)
    {

        log("Trap Receiver : TrapStore - TrapListenerImpl : getLeafSyntax() ");

        MibNode node = mibOps.getMibNode(nodeName);
        String value = null;
        if(node != null )
        {
            LeafSyntax leafSyntax = node.getSyntax();
            if(leafSyntax != null && leafSyntax.getEnumint() != null)
            {
                // The value is trimmed first because it is the text after the colon in the binding
                // string, which can carry spaces.
                value = leafSyntax.getLabel(Integer.parseInt(oidValue.trim()));
                if(value != null)
                {
                    return value;
                }
            }
        }
        return value;
    }

    /**
     * Builds [label, description] pairs. A leading pair for the PDU trap OID is added only when
     * there is at least one binding and the trap OID is not null. After that comes one pair per
     * binding, in binding order.
     */
    private Vector convertOidData(Vector varbindVec,SnmpPDU pdu)
    {
        log("Trap Receiver : TrapStore - TrapListenerImpl : convertOidData() ");

        Vector dataVec = new Vector();
        if(varbindVec.size() !=0  )
        {
            if(pdu.getTrapOID() != null)
            {
                Vector pdudata = new Vector();
                pdudata.add(getLabel(""+pdu.getTrapOID()));
                pdudata.add(getDescription(""+pdu.getTrapOID()));
                dataVec.add(pdudata);
            }
        }
        log("Trap Receiver : TrapStore - TrapListenerImpl : convertOidData() dataVec = "+dataVec);
        Enumeration ee=varbindVec.elements();
        while(ee.hasMoreElements())
        {
            Vector data = new Vector();
            Object obj = ee.nextElement();
            String varbindVal = obj.toString();
            int sep = varbindVal.indexOf(':');
            // The OID is the text before the first colon, or the whole string when there is no
            // colon.
            String oidData = sep < 0 ? varbindVal : varbindVal.substring(0, sep);
            data.add(getLabel(oidData));
            data.add(getDescription(oidData));
            dataVec.add(data);
        }
        return dataVec;
    }

    /**
     * Builds one "label:value" string per binding and appends "(enumLabel)" when getLeafSyntax
     * finds one. For example, if the OID label is L, the value is 2 and its enum label is E, the
     * entry is "L:2(E)". The value text after the first colon is kept exactly as it is.
     */
    private Vector convertTrapDetailsData(Vector varbindVec)
    {
        log("Trap Receiver : TrapStore - TrapListenerImpl : convertTrapDetailsData() ");

        Vector dataVec = new Vector();
        Enumeration ee=varbindVec.elements();
        while(ee.hasMoreElements())
        {
            Object obj = ee.nextElement();
            String varbindVal = obj.toString();
            int sep = varbindVal.indexOf(':');
            String oidData = sep < 0 ? varbindVal : varbindVal.substring(0, sep);
            String oidVal = sep < 0 ? "" : varbindVal.substring(sep + 1);
            log("Trap Receiver : TrapStore - TrapListenerImpl : convertTrapDetailsData()  oidData : "+oidData);
            log("Trap Receiver : TrapStore - TrapListenerImpl : convertTrapDetailsData() oidVal : "+oidVal);

            String leafSyntax = getLeafSyntax(oidData, oidVal);
            if(leafSyntax != null)
            {
                dataVec.add(getLabel(oidData)+":"+oidVal+"("+leafSyntax+")");
            }
            else
            {
                dataVec.add(getLabel(oidData)+":"+oidVal);
            }
        }
        return dataVec;
    }

    /**
     * NetUtilsLogManager.getInstance is called before the named "trap_receiver" logger is fetched,
     * and the result is kept for later calls.
     */
    private Logger getLogger(){
        if(logger == null)
        {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("trap_receiver"); // NO I18N
        }
        return logger;
    }
    private void log(String msg){
        getLogger().log(Level.INFO, msg);
    }
    /**
     * Replaces the five HTML-special characters with entities, so stored text such as a<b becomes
     * a&lt;b. A null value becomes the text "null" through String.valueOf.
     */
    private static String escapeHtml(Object value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for(char c : text.toCharArray())
        {
            switch(c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
	/**
	 * Builds the localized mail body and subject from the trap fields and queues one mail for
	 * toAdd. A blank or null from address is replaced with a fixed fallback address. The from
	 * address is passed as both the second and third address arguments to the mail queue.
	 */
	private void sendMail(String name,String OID,String Source,String timeStamp,String trapReceivedTime,String varbindValues,String eventMsg,String senderName,String fromAdd, String toAdd)
    {
        String toAddresses = "";
        String fAddress = "";
        // Tokens from the comma split are never empty, so this check only guards a direct call
        // with an empty string.
        if(toAdd.length()!= 0)
        {
           toAddresses = toAdd;
        }
        if(fromAdd != null && fromAdd.length()!= 0)
        {
           fAddress = fromAdd;
        }
        else
           fAddress = "nobody@trapalerts.example";
        message =  I18nUtil.getOSLocaleMsg("opu.general.TRAP_ALERT_MAIL_CONTENT",name,OID,Source,timeStamp,trapReceivedTime,varbindValues,eventMsg);
        subject = I18nUtil.getOSLocaleMsg("opu.general.TRAP_ALERT_MAIL_SUBJECT");
        MailSendingQue.getInstance().addToSendMail(message,subject,fAddress,fAddress,toAddresses);
    }
}
