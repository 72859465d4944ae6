/*
 * Loads alert profiles from the database into OR and AND rule sets, matches aggregated flow events
 * against them, and sends email and SMS notices for each matching profile. selectConf reads the
 * profile result rows and builds one NbaAlertProfile per profile id. It attaches stream, problem
 * and field ranges to each profile, then pads fields that have only exclusions with full ranges.
 * getAlertIds runs per event, looking up both rule sets and dispatching notices. The write methods
 * change the profile tables and then call reinit, and the static block creates the instance
 * getInstance returns.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.OPMSMSManager;
import com.adventnet.nba.client.api.NbaApiQueryUtil;
import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.Ipv6Range;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.AttackProfile;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.NbaAlertProfile;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.alerting.SendAlertMail;
import com.adventnet.netflow.nba.data.IpList;
import com.adventnet.netflow.nba.data.NBAMailConfig;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class NBAAttackProfile extends AttackProfile{

	/**
	 * Created once in the static block; the constructor also passes it to
	 * AttackProfile.setInstance.
	 */
	private static NBAAttackProfile apro          = null;
	private static final Long LONG_MIN_VAL        = Long.valueOf(0);
	/**
	 * Long.MAX_VALUE minus one; with LONG_MIN_VAL it bounds the full range that setminmaxval gives
	 * the interface fields.
	 */
	private static final Long LONG_MAX_VAL        = Long.valueOf(9223372036854775806L);
	private static final String LONG_MAX_STR      = String.valueOf(LONG_MAX_VAL);
	private static final String LONG_MIN_STR      = String.valueOf(LONG_MIN_VAL);
	private static final String IPV6_MIN_STR      = "0:0:0:0:0:0:0:0";
	private static final String IPV6_MAX_STR      = "FFFF:FFFF:FFFF:FFFF:FFFF:FFFF:FFFF:FFFF";
	/**
	 * Category set on every profile that getNewRule builds.
	 */
	private static final Long ATTACK_CTGY         = new Long(102);
	
	static{
		apro = new NBAAttackProfile();	
	}
	
	public NBAAttackProfile(){
		super.setInstance(this);
	}

	public static NBAAttackProfile getInstance() {
		return apro;
	}

	/**
	 * Returns ids of matched alert profiles, OR-set ids first and then AND-set ids, or null when
	 * neither lookup returns anything; e.g. OR [3,5] and AND [7] give [3,5,7]. The event must be a
	 * GenEvent carrying all seven LDIST fields, and only the keys of the port and interface maps
	 * take part in matching. As a side effect, each matched profile with mail or SMS set gets a
	 * notice.
	 */
	public Long[] getAlertIds(Event e) {
		
		GenEvent aggE                  = (GenEvent)e;
		FieldCatalog fci               = FieldCatalog.getInstance(); 
		Long stmid                     = aggE.getStream();
		Long pblmid                    = aggE.getProblem().getId();
		//get the sets
	    
		IpList siplist             	= (IpList) aggE.get(fci.getId("LDIST_SIP"));
		Object siparr[]            	= (Object[]) siplist.getIpv4List();
		Object sipv6arr[]			= (Object[]) siplist.getIpv6List();

		IpList diplist             	= (IpList) aggE.get(fci.getId("LDIST_DIP"));
		Object diparr[]            	= (Object[]) diplist.getIpv4List();
		Object dipv6arr[]			= (Object[]) diplist.getIpv6List();
		
		IpList riplist             	= (IpList) aggE.get(fci.getId("LDIST_RIP"));
		Object riparr[]           	= (Object[]) riplist.getIpv4List();
		Object ripv6arr[]			= (Object[]) riplist.getIpv6List();

		TreeMap sportlist          	= (TreeMap) aggE.get(fci.getId("LDIST_SPORT"));
		Object sportarr[]          	= sportlist.keySet().toArray();

		TreeMap dportlist          	= (TreeMap) aggE.get(fci.getId("LDIST_DPORT"));
		Object dportarr[]        	= dportlist.keySet().toArray();

		TreeMap  inintflist        	= (TreeMap)aggE.get(fci.getId("LDIST_IN_INTF"));
		Object ininftarr[]      	= inintflist.keySet().toArray();

		TreeMap  outintflist        = (TreeMap)aggE.get(fci.getId("LDIST_OUT_INTF"));
		Object outintfarr[]      	= outintflist.keySet().toArray();

		Long[] orAlert;
		Long[] andAlert;
		// Both rule sets get the same arrays; the branches below treat a null result as no match
		// in that set.
		orAlert = orRuleses.lookupForNBAoralert(stmid, pblmid, siparr, sipv6arr, diparr, dipv6arr, riparr, ripv6arr, sportarr, dportarr, ininftarr, outintfarr);
		andAlert = andRuleses.lookupForNBAandalert(stmid, pblmid, siparr, sipv6arr, diparr, dipv6arr, riparr, ripv6arr, sportarr, dportarr, ininftarr, outintfarr);
		
		ArrayList emailList=null;
		ArrayList smsList=null;
		String profName         = null;

		NbaAlertProfile p   = null;
		Long [] result          = null;
		int i=0;
		NBAMailConfig mailConf=null;
		if(orAlert!=null&&andAlert!=null){


			// Concatenates the two id arrays; the profile lookup and mail-config building are the
			// same in all three branches.
			result = new Long[orAlert.length+andAlert.length];
			System.arraycopy(orAlert,0,result,0,orAlert.length);
			System.arraycopy(andAlert,0,result,orAlert.length,result.length-orAlert.length);
			emailList=new ArrayList();
			smsList=new ArrayList();
			HashMap eventDet=aggE.getEventDetailsForMail();
			for(i=0;i<result.length;i++){
				p = getAlertProfile(result[i]);
				// Ids with no loaded profile are skipped; one NBAMailConfig can sit in both lists
				// when a profile sends mail and SMS.
				if(p!=null){
					mailConf=new NBAMailConfig(p,eventDet);
					if(p.isSendMail()){
						emailList.add(mailConf);
					}
					if(p.isSendSMS()){
						smsList.add(mailConf);
					}
				}
			}
		}
		else if(orAlert!=null){
			result=orAlert;
			emailList=new ArrayList();
			smsList=new ArrayList();
			HashMap eventDet=aggE.getEventDetailsForMail();
			for(i=0;i<result.length;i++){
				p = getAlertProfile(result[i]);
				if(p!=null){
					mailConf=new NBAMailConfig(p,eventDet);
					if(p.isSendMail()){
						emailList.add(mailConf);
					}
					if(p.isSendSMS()){
						smsList.add(mailConf);
					}
				}
			}
		}
		else if(andAlert!=null){
			result=andAlert;
			emailList=new ArrayList();
			smsList=new ArrayList();
			HashMap eventDet=aggE.getEventDetailsForMail();
			for(i=0;i<result.length;i++){
				p = getAlertProfile(result[i]);
				if(p!=null){

					mailConf=new NBAMailConfig(p,eventDet);
					if(p.isSendMail()){
						emailList.add(mailConf);
					}
					if(p.isSendSMS()){
						smsList.add(mailConf);
					}
				}
			}
		}
		
		
		if((emailList!=null)&&(emailList.size()>0)){
			// The whole email list is queued as one batch, and the sender thread is started after
			// it.
			SendAlertMail.getInstance().getNbamailmap().offer(emailList);
			SendAlertMail.getInstance().startThread();
		}
		if((smsList!=null)&&(smsList.size()>0)){
			NBAMailConfig mailc = null;
			for(int ik =0;ik<smsList.size();ik++){
				mailc                 = (NBAMailConfig)smsList.get(ik);
                NbaAlertProfile pr= mailc.getProfile();
                if(pr.isSendSMS()){
                	// SMS notices go out one call per profile, to that profile's SMS number, while
                	// mail is queued.
                	OPMSMSManager.getInstance().sendSMS(pr.getSMS(), mailc.getSMSMessage(),"-3");
                }
			}
		}
		return result;

	}

	/**
	 * Adds an included IPv6 range spanning the whole address space, with fixed display strings.
	 */
	private void setterIPV6minmax(Long field,Rule rule){
	    Ipv6Range range = new Ipv6Range(new Ipv6(NbaUtil.MINIPV6),new Ipv6(NbaUtil.MAXIPV6));
		range.setStartString(IPV6_MIN_STR);
		range.setEndString(IPV6_MAX_STR);
		rule.add(field,range);

	}
	
	/**
	 * Adds an IPv6 range parsed from the start and end strings, which also become its display
	 * strings; flag 1 makes it an exclusion, and any other flag an inclusion.
	 */
	private void setterIPV6(String start,String end,long flag,Long field,Rule rule){
	    Ipv6Range range = new Ipv6Range(new Ipv6(NbaUtil.getBigInt(start)),new Ipv6(NbaUtil.getBigInt(end)));
		range.setStartString(start);
		range.setEndString(end);
		if(flag==1){
			range.setExcl(true);
		}
		rule.add(field,range);
	}

	
	
	/**
	 * Adds an included range from 0 to LONG_MAX_VAL, the full span that fillRange uses for the two
	 * interface fields.
	 */
	private void setminmaxval(Rule rule,Long field){
		LongRange lrange = new LongRange(LONG_MIN_VAL.longValue(),LONG_MAX_VAL.longValue());
		lrange.setStartString(LONG_MIN_STR);
		lrange.setEndString(LONG_MAX_STR);
		rule.add(field,lrange);
	}
	/**
	 * Adds a numeric range for one field; tolong converts each end, and a -1 from either end drops
	 * the range silently. For IINTF and OINTF the end value is ignored and the range is the single
	 * start point, though endval is still kept as the end string.
	 */
	private void setter(String sval,String endval,long flag,long field,Rule rule){
		long lstart = tolong(field,sval);
		long lend = 0;
		if (FieldCatalog.getInstance().getId("IINTF") == field || FieldCatalog.getInstance().getId("OINTF") == field){
			lend = lstart;
		}
		else{
			lend = tolong(field,endval);
		}
		
		if(lstart == -1||lend == -1 ){
			return;
		}
		LongRange lRange = new LongRange(lstart,lend);
		lRange.setStartString(sval);
		lRange.setEndString(endval);
		if(flag==1){
			lRange.setExcl(true);
		}
		rule.add(field,lRange);
	}
	
	/**
	 * Runs after all rows are read: each profile in exclMap gets fillRange with row 0 of
	 * selfldList if it is an AND profile, otherwise row 1. If either map is null or empty, nothing
	 * happens.
	 */
	private void fillAllRange(HashMap<Long,Rule> ruleMap,HashMap<Long,long[]> exclMap,long[][] selfldList,long[] fldLst,HashSet andLst){
		if((ruleMap == null||ruleMap.isEmpty())||(exclMap == null||exclMap.isEmpty()))
			return;
		Iterator<Long> andIter =exclMap.keySet().iterator();
		while(andIter.hasNext()){
			Long pId = andIter.next();
			long indes = andLst.contains(pId)?0:1;
			fillRange(ruleMap.get(pId),selfldList[(int)indes],exclMap.get(pId),fldLst);
		}
	}
	/**
	 * For each field index 1 to 10, adds a full included range when that field is marked in
	 * filledLst and the profile's bits lack 2, meaning the profile has no included range on it (0
	 * means no row, 1 means exclusions only). Example: a profile whose only SIP row is an
	 * exclusion has bits 1, so 0 to 4294967295 is added beside that exclusion.
	 */
	private void fillRange(Rule rule,long[] filledLst,long[] ruleInExc,long[] fldLst){
		if(filledLst[1] == 1 && ruleInExc[1] < 2){
			setter(NbaUtil.toAddr(0L),NbaUtil.toAddr(4294967295L),0,fldLst[1],rule);
		}
		if(filledLst[2] == 1 && ruleInExc[2] < 2){
			setter(NbaUtil.toAddr(0L),NbaUtil.toAddr(4294967295L),0,fldLst[2],rule);
		}

		if(filledLst[3] == 1 && ruleInExc[3] < 2){
			setterIPV6minmax(fldLst[3],rule);
		}
		if(filledLst[4] == 1 && ruleInExc[4] < 2){
			setterIPV6minmax(fldLst[4],rule);
		}
		
		if(filledLst[5] == 1 && ruleInExc[5] < 2){
			setter(NbaUtil.toAddr(0L),NbaUtil.toAddr(4294967295L),0,fldLst[5],rule);
		}

		if(filledLst[6] == 1 && ruleInExc[6] < 2){
			setterIPV6minmax(fldLst[6],rule);
		}
		
		if(filledLst[7] == 1 && ruleInExc[7] < 2){
			setminmaxval(rule,fldLst[7]);
		}
		if(filledLst[8] == 1 && ruleInExc[8] < 2){
			setminmaxval(rule,fldLst[8]);
		}
		
		if(filledLst[9] == 1 && ruleInExc[9] < 2){
			// Ports get their full 0 to 65535 span, whereas the interface fields above use
			// setminmaxval.
			setter("0","65535",0,fldLst[9],rule);
		}
		if(filledLst[10] == 1 && ruleInExc[10] < 2){
			setter("0","65535",0,fldLst[10],rule);
		}
		
	}
	/**
	 * Loads every profile from the profile details query into the two rule sets. The first row of
	 * a profile id builds the rule, puts its id in andLst when ACTIONS is 0, and reads mail, SMS
	 * and TOPCOUNT. Every row, the first included, adds its STMID and PROBLEM as points and one
	 * field range chosen by FIELD. Any exception, such as a non-numeric STMID, PROBLEM or
	 * TOPCOUNT, ends the load at that row and skips fillAllRange, leaving rules already added in
	 * place.
	 */
	public void selectConf(long key,RuleSet orruleset,RuleSet andruleset){
		Connection con =null;
		Statement stmt1 = null;
		ResultSet rs1=null;
		try{
			RelationalAPI rapi = RelationalAPI.getInstance();
			String qryStr = rapi.getSelectSQL(NbaApiQueryUtil.getProfileDetailsQuery(null));
			con = rapi.getConnection();
			stmt1 = con.createStatement();
			HashMap ruleMap = new HashMap();
			HashMap exclFieldMap = new HashMap();
			HashSet andLst = new HashSet();
			long[] fldArry = getFieldList();
			// The row index is a range's FLAG (0 or 1) and the column index its FIELD code 1 to
			// 10; these marks are shared across all profiles, not kept per profile.
			long[][] fieldArry = new long[2][11];
			rs1 = stmt1.executeQuery(qryStr);
			NbaAlertProfile rule=null;
			while(rs1.next()){
				Long pid = rs1.getLong("PROFILE_ID");
				if(pid == null){
					continue;
				}else{
					rule=null;
				}
				// ACTIONS is read on every row, but only the first row's value decides AND
				// membership and the add below.
				long val = rs1.getLong("ACTIONS");
				if(ruleMap.containsKey(pid)){
					rule = (NbaAlertProfile) ruleMap.get(pid);
				}else{
					rule = (NbaAlertProfile)getNewRule(pid,rs1.getString("PROFILE_NAME"),rs1.getString("PROFILE_DESC"),ATTACK_CTGY,rs1.getLong("STATE"));
					// Per-profile bit array indexed by FIELD code, filled by setField.
					exclFieldMap.put(rule.getId(),new long[11]);
					if(val==0){
						andLst.add(pid);
					}
					String emailAddr = rs1.getString("EMAIL_ADDRESS");
					String smsno=rs1.getString("SMS_NUMBER");
					String maxcount = rs1.getString("TOPCOUNT");
					long maxCountInt = (maxcount!=null && maxcount.length()>0)?Long.parseLong(maxcount):100;
					if(maxcount!=null && maxcount.length()>0)
					{
						rule.setCount(Long.parseLong(maxcount));
					}
					if((emailAddr!=null)&&(emailAddr.length()>0)){
						rule.setEmailAddress(emailAddr);
						rule.setSendMail(Boolean.TRUE);
					}
					if((smsno!=null)&&(smsno.length()>0)){
						rule.setSMS(smsno);
						rule.setSendSMS(Boolean.TRUE); 
					}
				}
				addFieldRange(FieldCatalog.getInstance().getId("STREAM"),rs1.getString("STMID"),rule);
				addFieldRange(FieldCatalog.getInstance().getId("PROBLEM"),rs1.getString("PROBLEM"),rule);
			    long [] exclArr = (long [])exclFieldMap.get(pid);
				long flag=Long.valueOf(rs1.getLong("FLAG"));
				Long type = rs1.getLong("FIELD");
				// FIELD codes 1 to 10 map to catalog ids through getFieldList; 3, 4 and 6 are the
				// IPv6 fields, the rest numeric or IPv4, and any other code adds no range here.
				switch(type.intValue()){
				case 1 :
				case 2 :
				case 5:
				case 7:
				case 8:
				case 9:
				case 10:

					setter(rs1.getString("STARTVALUE"),rs1.getString("ENDVALUE"),flag,fldArry[type.intValue()],rule);
				break;
				case 3:
				case 4:
				case 6:

					setterIPV6(rs1.getString("STARTVALUE"),rs1.getString("ENDVALUE"),flag,fldArry[type.intValue()],rule);
					break;
				}
				setField(fieldArry,type,exclArr,flag);
				// The rule is registered in the rule sets and the profile list only once, after
				// its first row's ranges; later rows keep adding ranges to the same object.
				if(!ruleMap.containsKey(pid)){
					add(rule,Long.valueOf(val),orruleset,andruleset);
					ruleMap.put(pid,rule);
					add(rule);
				}
			}
			fillAllRange(ruleMap,exclFieldMap,fieldArry,fldArry,andLst);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs1!=null){
					rs1.close();
				}
				if(stmt1!=null){
					stmt1.close();
				}
				if(con!=null){
					con.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

		
	/**
	 * STATE 1 is stored as 1 and any other value as 0.
	 */
	private Rule getNewRule(Long pid,String name,String desp,Long ctgy,Long state) {
		Rule rule = (Rule) new NbaAlertProfile();
		rule.setId(pid);
		rule.setName(name);
		rule.setDesp(desp);
		rule.setCtgy(ctgy);
		if(state.longValue() == 1){
			rule.setState(1);
		}else{
			rule.setState(0);
		}
		return rule;
	}

	/**
	 * Adds a single-point range; Long.valueOf throws on a null or non-numeric point, which aborts
	 * selectConf.
	 */
	private void addFieldRange(Long field,String point,Rule rule){
		LongRange range = new LongRange(Long.valueOf(point).longValue());
		range.setPointString(point);
		rule.add(field,range);
	}

	/**
	 * Marks the field index as seen for the given flag in the shared table and sets the profile's
	 * bit; the flag must be 0 or 1 to index fieldArry.
	 */
	private void setField(long[][] fieldArry,long index,long[] exclval,long orVal){
		fieldArry[(int)orVal][(int)index] = 1;
		// bit 1 marks an excluded range for the field, bit 2 an included one
		if (exclval != null){
			exclval[(int)index] |=(orVal==1)?1:2;
		}
	}

	/**
	 * Maps FIELD codes 1 to 10 to catalog ids; index 0 stays 0 and is unused.
	 */
	private long[] getFieldList (){
		long[] valToRet = new long[11];
		valToRet[1] = FieldCatalog.getInstance().getId("SIP") ;
		valToRet[2] = FieldCatalog.getInstance().getId("DIP")  ;
		valToRet[3] = FieldCatalog.getInstance().getId("SIPV6");
		valToRet[4] = FieldCatalog.getInstance().getId("DIPV6");
		valToRet[5] = FieldCatalog.getInstance().getId("RIP")  ;
		valToRet[6] = FieldCatalog.getInstance().getId("RIPV6");
		valToRet[7] = FieldCatalog.getInstance().getId("IINTF");
		valToRet[8] = FieldCatalog.getInstance().getId("OINTF");
		valToRet[9] = FieldCatalog.getInstance().getId("SPORT");
		valToRet[10] = FieldCatalog.getInstance().getId("DPORT");
		return valToRet;
	}
	
	/**
	 * Sets STATE on every listed profile id with one IN update, then calls reinit; on any
	 * exception it returns false without calling reinit.
	 */
	public boolean updateStatus(String pId[],long status)
	{

		UpdateQueryImpl updateQ = new UpdateQueryImpl("NBA_AlertProfile");
		updateQ.setUpdateColumn("STATE", status);
		Criteria crit = new Criteria(new Column("NBA_AlertProfile", "PROFILE_ID"), pId, QueryConstants.IN);
		Criteria oldcrit 	= updateQ.getCriteria();
		crit 				= (oldcrit == null)?crit:oldcrit.or(crit);
		updateQ.setCriteria(crit);
		try{
			NbaPersistenceRemote.getPersistence().update(updateQ);
			reinit();
			return Boolean.TRUE;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Deletes alert events for each profile id separately; a failed delete is printed and the loop
	 * goes on. Returns true if at least one delete did not throw, and false for an empty array.
	 */
	public boolean clearProfileEvents(String[] pId) {
		boolean deleted = false;
		for(int i=0;i<pId.length;i++){
    		Criteria crit = new Criteria(new Column("NBA_FE_Alert", "PROFILE_ID"), pId[i], QueryConstants.EQUAL);
    		try
    		{
    			DataAccess.delete(crit);
    			deleted = true;
    		}
    		catch( Exception ex)
    		{
   			 	ex.printStackTrace();    			
    		}
    	}
    	return deleted;
	}
	
    /**
     * Deletes the profile row by id, then calls reinit; returns false on any exception.
     */
    public boolean removeAlertProfile(Long profileID) {

    	try{
    		NbaPersistenceRemote.getPersistence().constructDataObject();

    		Criteria criteria = new Criteria(new Column("NBA_AlertProfile", "PROFILE_ID"), profileID, QueryConstants.EQUAL);
    		DataAccess.delete(criteria);
		
    		reinit();

    		return Boolean.TRUE;
    	}
    	catch( Exception ex)
    	{
    		ex.printStackTrace();
    		return false;			
    	}
    } 

    /**
     * Writes the profile through updateDB and calls reinit only when that succeeds.
     */
    public boolean updateAlertProfile(ArrayList p, String[] pmbStmList, ArrayList frangeList, long maxFid, boolean isUpdate){
    	
		if(updateDB(p,pmbStmList,frangeList,maxFid,isUpdate))
		{
			reinit();
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
    }

	/**
	 * p holds, by position, id, name, description, state, actions, email, SMS number and top
	 * count. A new profile (isUpdate false) replaces any profile row with the same id. An update
	 * changes description, email, SMS, actions and top count but not name or state, and deletes
	 * the profile's filters. Either way the filters are rebuilt from pmbStmList, and all new rows
	 * go in one add at the end.
	 */
	private boolean updateDB(ArrayList p,String[] pmbStmList,ArrayList frangeList,long maxfilterID,boolean isUpdate){

		try{
			Long pId                    = (Long)p.get(0);
			DataObject dobj 		  = NbaPersistenceRemote.getPersistence().constructDataObject();
			if(!isUpdate){

				Criteria criteria = new Criteria(new Column("NBA_AlertProfile", "PROFILE_ID"), pId, QueryConstants.EQUAL);
				DataAccess.delete(criteria);

				Row prow = new Row("NBA_AlertProfile");
				prow.set("PROFILE_ID"       , pId);
				prow.set("PROFILE_NAME"     , (String)p.get(1));
				prow.set("PROFILE_DESC"     , (String)p.get(2));
				prow.set("STATE"            , (Long)p.get(3));
				prow.set("ACTIONS"          , (Long)p.get(4));
				prow.set("EMAIL_ADDRESS"    , (String)p.get(5));
				prow.set("SMS_NUMBER"       , (String)p.get(6));
				prow.set("TOPCOUNT"         , (String)p.get(7));
				
				dobj.addRow(prow);

			}else{
				UpdateQueryImpl updateQ = new UpdateQueryImpl("NBA_AlertProfile");
				updateQ.setUpdateColumn("PROFILE_DESC",(String)p.get(2));
				updateQ.setUpdateColumn("EMAIL_ADDRESS",(String)p.get(5));
				updateQ.setUpdateColumn("SMS_NUMBER",(String)p.get(6));
				updateQ.setUpdateColumn("ACTIONS",(Long)p.get(4));
				updateQ.setUpdateColumn("TOPCOUNT",(String)p.get(7));
				Criteria crit = new Criteria(new Column("NBA_AlertProfile", "PROFILE_ID"),pId, QueryConstants.EQUAL);
				Criteria oldcrit    = updateQ.getCriteria();
				crit                = (oldcrit == null)?crit:oldcrit.or(crit);
				updateQ.setCriteria(crit);
				try{
					NbaPersistenceRemote.getPersistence().update(updateQ);
				}catch(Exception e){
					e.printStackTrace();
					throw e;
				}
				Criteria delcrit = new Criteria(new Column("NBA_Alert_Filter", "PROFILE_ID"), pId, QueryConstants.EQUAL);
				DataAccess.delete(delcrit);
			}

			long filterSize = pmbStmList.length;			
			for(int i=0 ; i<filterSize; i++){
				// Each entry reads problem, underscore, stream: the part before the first
				// underscore is the problem and the next part is the stream. An entry without an
				// underscore throws, and the method returns false before the final add.
				String[] pstrm 	= pmbStmList[i].split("_");
				Row sfrow 	= new Row("NBA_Alert_Filter");
				// Filter ids continue from maxfilterID: with 10 and two entries the filters get 11
				// and 12, so the caller must pass the current highest FID.
				Long filterID   = ++maxfilterID;
				sfrow.set("FID",filterID);
				sfrow.set("PROFILE_ID"	, pId);
				sfrow.set("STMID" , pstrm[1]);
				sfrow.set("PROBLEM" , pstrm[0]);
				sfrow.set("STATUS"   ,1L);
				dobj.addRow(sfrow);

				long fSize = (frangeList!=null && frangeList.size()!=0)?frangeList.size() : 0;						
				for(int j=0;j<fSize;j++){
					// Every filter gets its own copy of all the field ranges; each entry holds
					// field, start, end and flag.
					String[] fDet 			= (String[])frangeList.get(j);
					Row frow 			= new  Row("NBA_Alert_FilterFieldRange");
					frow.set("FID",filterID);
					frow.set("FIELD"	, fDet[0]);
					frow.set("STARTVALUE"	, fDet[1]);
					frow.set("ENDVALUE"	, fDet[2]);
					frow.set("FLAG" 		, fDet[3]);
					if(frow != null) {
						dobj.addRow(frow);
					}
				}
			}
			dobj = NbaPersistenceRemote.getPersistence().add(dobj);
			return Boolean.TRUE;
		}catch(Exception ex){
			ex.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
