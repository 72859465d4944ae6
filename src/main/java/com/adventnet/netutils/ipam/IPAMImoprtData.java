/*
 * Imports IPAM data from uploaded CSV files in two forms: subnet rows and IP-address rows. For
 * subnets, importSubnetDetails cleans and checks each row, resolves or creates its tree group
 * through getParentNodeID, and stores it through addSubNet. It then scans the subnets that were
 * added and writes failed rows to a CSV through updateErrors. For IP addresses,
 * createHashMapFromInputFile turns rows into resource rows and queues batches of up to 100 as
 * ImportDataHolder tasks. It then waits on syncIntValue until every queued task has counted itself
 * done. Counters and error vectors are instance state that the getters report after an import.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.login.AuthConstants;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.GeneralUtil;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.IPMACCacheProcessor;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.ImportUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.netutils.spm.util.SPMCsvExport;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.BOMInputStream;

public class IPAMImoprtData {
	
	/**
	 * Filled lazily by getLogger. updateErrors, addSubNet and the wait loop read the field
	 * directly, so they rely on getLogger having been called earlier in the same import.
	 */
	private Logger logger;
	
	/**
	 * One entry per failed subnet row: the row's cells rejoined with commas. importSubnetDetails
	 * resets it at the start of each call. updateErrors writes it out, and its size is subtracted
	 * from the row total to give importSize.
	 */
	private Vector errorDeviceVec = new Vector();
	/**
	 * Number of ImportDataHolder batches handed to the persist queue. completeQueDataSize counts
	 * the batches whose run has finished. Both are only changed while holding syncIntValue.
	 */
	private int dataQueSize =0;
	private int completeQueDataSize =0;
	/**
	 * Resolved once when the instance is built. getErrorMessage returns this text.
	 */
	private String errorMessage = I18nUtil.getMsg("opu.common.IMPORT_SUCCESSFULL");
	/**
	 * Stays empty unless updateErrors found failed rows, in which case it holds the path of the
	 * written error CSV.
	 */
	private String fileName ="";
	/**
	 * Reasons for failed subnet rows. Every place that adds to errorDeviceVec adds one reason here
	 * in the same step, so equal indexes pair a reason with its row.
	 */
	private Vector errorDetailsVector = new Vector();
	/**
	 * Count of IP rows written to the error files by createHashMapFromInputFile.
	 */
	private int errorSize=0;
	public Vector getErrorDetailsVector() {
		return errorDetailsVector;
	}
	public Vector getErrorVector(){
		return errorDeviceVec;
	}	
	public String getErrorMessage() {
		return errorMessage;
	}
	private void validate(StringBuffer sbf, String[] values) {
		for (int i = 0; i < values.length; i++) {
			sbf.append(values[i]);
			if (i + 1 < values.length) {
				sbf.append(",");
			}
		}
		errorDetailsVector.add("Invalid characters");
		errorDeviceVec.add(sbf.toString());
	}
	/**
	 * Accepts only a value whose trimmed length is 4 and whose characters are each '0' or '1'. For
	 * example "1010" passes, while "101" and "1020" fail.
	 */
	private boolean getValidScanOption(String scanList)
	{
	    if(scanList != null && scanList.trim().length() == 4)
	    {
	        char [] scanOption = scanList.toCharArray();
	    	for(int i = 0 ; i <scanOption.length ; i++)
	    	{
	    	    if((!("1".equalsIgnoreCase(""+scanOption[i]))) && (!("0".equalsIgnoreCase(""+scanOption[i]))))
	    	    {
	    	        return false;
	    	    }
	    	}
	    	return true;
	    }
	    return false;
	}
	/**
	 * Finds the TreeGroups node for a backslash-separated path such as "A\B\C", creating any
	 * missing trailing groups. It returns a map with GID and NAME. The GID is "0" when nothing
	 * could be resolved, and the map also gets an "error" key when the user lacks scope on a
	 * group.
	 */
	private Map getParentNodeID(String path) {
		// A blank path or a bare default-group name becomes the default group key, which is then
		// used as an ordinary group name below.
		if (path == null || path.trim().length() == 0 || path.equalsIgnoreCase("default group") || path.equalsIgnoreCase("defaultgroup")) {
		    path = "opu.common.DEFAULT_GROUP";
		}else if(path.trim().length()>11){
		    int index = path.indexOf('\\');
		    if(index == -1) index = path.length();
		    String find = path.substring(0, index);
		    if(find.equalsIgnoreCase("default group") || find.equalsIgnoreCase("defaultgroup")){
		        String replace = "opu.common.DEFAULT_GROUP";
		        path = path.replace(find, replace);
		    }
		}
		
        getLogger().log(Level.WARNING, "getParentNodeID path  : {0} ", path);
        
        // removing specific special characters : Start
            String regx = "<>=&;(){}`'\""; // Removing specific special characters.
            // Each listed character is removed wherever it appears, so "Lab(1)" becomes "Lab1"
            // before it is matched against or stored as a group name.
            char ca[] = regx.toCharArray();
            for (char c : ca) {
                path = path.replace("" + c, "");
            }
        // removing specific special characters : End

        Map rootNodeMap = new HashMap();
            // Fallback result. Its GID "0" is the value importSubnetDetails treats as the root and
            // refuses to add subnets under.
            rootNodeMap.put("NAME", "Your Company");
            rootNodeMap.put("GID", "0");
		if (path != null && path.length() > 0) {

			try {
				// The Java literal is two backslash characters, and both act as the same
				// delimiter. Empty segments are dropped, so "A\\B\C" yields A, B, C.
				StringTokenizer token = new StringTokenizer(path, "\\\\");

				ArrayList pathValues = new ArrayList();
				int inc = 0;
				while (token.hasMoreElements()) {
					String commu = (String) token.nextToken();
					pathValues.add(inc, commu);
					inc++;
				}

				// The whole group tree is loaded once, so the lookups below run in memory. New
				// groups are added to the same object and stored by the single update after the
				// loop.
				SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeGroups"));
				selectQuery.addSelectColumn(new Column(null, "*"));
				Join snmpJoin = new Join(new Table("TreeGroups"), new Table("TreeRelation"), new String[] { "GID" }, new String[] { "GID" }, 2);
				selectQuery.addJoin(snmpJoin);
				DataObject dataObject = DataAccess.get(selectQuery);

				Criteria criteria = new Criteria(new Column("TreeGroups", "GID"),new Integer(0), 0);
				// The group with GID 0 is the tree root and the starting parent.
				Row rootNodeRow = dataObject.getRow("TreeGroups", criteria);
				if (rootNodeRow != null) {
				    // If the path held only backslashes there is no first segment. This get then
				    // throws, and the catch returns the fallback map.
				    String firstNode = (String)pathValues.get(0);
				    String rootNodeName = (String)rootNodeRow.get(2);
				    getLogger().log(Level.INFO, "getParentNodeID rootNodeName is  equals firstNode  : {0} ",rootNodeName.equalsIgnoreCase(firstNode));
				    int startNode = 0;
				    // The path may begin with the root's own name or leave it out; matching the
				    // root is case-insensitive. If the path is only the root name, the loop does
				    // nothing and the returned GID is the root's, which callers reject.
				    if(rootNodeName.equalsIgnoreCase(firstNode)){
				        startNode = 1;
				    }
				    
					// parentID tracks the deepest group matched or created so far, starting at the
					// root's GID.
					Object parentID = rootNodeRow.get(1);
					getLogger().log(Level.WARNING, "getParentNodeID parentID : {0} ", parentID);
					getLogger().log(Level.WARNING, "getParentNodeID startNode : {0} ", startNode);
                    OpUtilsUserScopeUtil opuScopUtil =  new OpUtilsUserScopeUtil();
					List newGroupId = new ArrayList();
					// Walks down one level per segment. Among the children of parentID it looks
					// for a group whose name equals the segment exactly (case-sensitive). A match
					// moves parentID down and checks the user's scope on it. The first segment
					// without a match starts the creation branch.
					for(int i = startNode ; i< pathValues.size() ; i++){
					    String nodeName = (String)pathValues.get(i);
					    getLogger().log(Level.INFO, "getParentNodeID nodeName : {0} ", nodeName);
    				    Criteria treeRelCriteria = new Criteria(new Column("TreeRelation", "PID"), parentID, 0);
    				    Iterator itr = dataObject.getRows("TreeRelation", treeRelCriteria);
    				    boolean isNodeExist = false;
    				    while(itr.hasNext()){
    				        Row treeRelRow = (Row)itr.next();
    				        Object gid = treeRelRow.get(1);
    				        criteria = new Criteria(new Column("TreeGroups", "GID"),gid, 0);
    				        rootNodeRow = dataObject.getRow("TreeGroups", criteria);
    				        String existNodeName = (String)rootNodeRow.get(2);
    				        if(existNodeName.equals(nodeName)){
    				            isNodeExist = true;
    				            parentID = rootNodeRow.get(1);
    				            if(!opuScopUtil.isIPAMGroupAssociateWithUser(new Long(""+parentID))){
    				                // Returns at once, before any new rows are stored. The map's
    				                // GID is still "0", so importSubnetDetails reports the subnet
    				                // as not addable under the root.
    				                rootNodeMap.put("error", existNodeName +" group is not athourized to this user");
    				                return rootNodeMap;
    				            }
    				            break;
    				        }
    				    }
    				    if(isNodeExist){
    				        continue;
    				    }
    				    getLogger().log(Level.INFO, "getParentNodeID No Node exist under  : {0} ", nodeName);
    				    // Every segment from the first missing one onward is created as a chain.
    				    // Each new relation row uses the previous group's GID as its PID, and each
    				    // new group's GID becomes the next parent. For example, with only "A"
    				    // existing, "A\B\C" adds B under A and C under B.
    				    for(int j =i ; j < pathValues.size() ; j++){
    				        String childNodeName = (String)pathValues.get(j);
    				        Row treeGroup = new Row("TreeGroups");
                            treeGroup.set("GROUPNAME", childNodeName);
                            Row treeRelationRow  = new Row("TreeRelation");
                            treeRelationRow.set("GID", treeGroup.get(1));
                            treeRelationRow.set("PID", parentID);
                            treeRelationRow.set("ISLEAF", new Integer(0));
                            dataObject.addRow(treeGroup);
                            dataObject.addRow(treeRelationRow);
                            parentID = treeGroup.get(1);
                            rootNodeRow = treeGroup;
    				    	newGroupId.add(treeRelationRow);
    				    }
    				    // The remaining segments were all created above, so the walk ends here.
    				    break;
    				}
    				// Scope entries are added only after the new rows are stored, reading GID and
    				// PID back from the stored relation rows.
    				DataAccess.update(dataObject);
				    for(int g=0;g<newGroupId.size();g++){
				    	Row r = (Row)newGroupId.get(g);
				    	opuScopUtil.addIPAMGroupINScopeTable(r.get("GID"), new Long(""+r.get("PID")));
				    }				    
					// rootNodeRow ends on the last group matched or created, so the result names
					// the deepest group of the path.
					rootNodeMap.put("GID", "" + rootNodeRow.get(1));
					rootNodeMap.put("NAME", "" + rootNodeRow.get(2));
					getLogger().log(Level.INFO, "getParentNodeID parentNodeMap  : {0} ", rootNodeMap);
					return rootNodeMap;

				}

			} catch (Exception e) {
				// Any failure during lookup or storing falls through to the fallback map with GID
				// "0".
				e.printStackTrace();
			}
		}

		return rootNodeMap;
	}
	/**
	 * Reads the uploaded "csvPath" CSV, one subnet per row with 3 to 8 columns. The columns are,
	 * in order: tree path, subnet, mask, name, location, description, VLAN and scan group. Every
	 * subnet gets the same credentialName and scanList. Returns true if at least one subnet was
	 * added, and false on a non-CSV or missing file or an unexpected error.
	 */
	public boolean importSubnetDetails(HttpServletRequest request , String credentialName , String scanList)
	{ 
	    BufferedReader isReader= null; 
	    // Maps each added subnet address to its mask. Its keys later select the rows to scan, and
	    // a repeated address keeps only the last mask.
	    Map subnetMap = new TreeMap(); 
	    try{
	     
	    errorDeviceVec = new Vector();
	     InputStream is = null;
	     File f = null;
	     SecurityRequestWrapper secureRequest = SecurityRequestWrapper.getInstance(request);
	     UploadedFileItem uploadedFileItem = secureRequest.getMultipartParameter("csvPath");
         // On an MSP probe the file comes from the first item of the request attribute list
         // instead of the multipart parameter.
         if(NmsUtil.isMSPProbe)
        {
            uploadedFileItem =  ((ArrayList<UploadedFileItem>)secureRequest.getAttribute("MULTIPART_FORM_REQUEST")).get(0);
        }
         if(uploadedFileItem != null)
         {
             String uploadedFileName = uploadedFileItem.getFileName();
	         String fileExt = FilenameUtils.getExtension(uploadedFileName);
	         // A wrong extension sets the request's errorMessage attribute and throws. The outer
	         // catch then returns false.
	         if(!fileExt.equalsIgnoreCase("csv"))
	         {
	             request.setAttribute("errorMessage", I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
	             throw new Exception("Exception : Not a CSV file");
	         }
	         f = uploadedFileItem.getUploadedFile();
	         is = new FileInputStream(f);
         }		 
		    	 // When no file was uploaded, is is still null, so building the reader throws
		    	 // NullPointerException. That is handled by the catch that returns false.
		    	 isReader= new BufferedReader(new InputStreamReader(is , "UTF-8"));
		    	 List readAll = CommonUtil.readCSVFile(isReader, f);
		    	 Iterator iterator = readAll.iterator();
		     
		     // Starts as the count of all rows. Blank rows are subtracted further down, so only
		     // meaningful rows count.
		     importTotalSize = readAll.size();
		     StringBuffer subnetsList = new StringBuffer("");	
		     List auditMsgList = new ArrayList();	
		     int subnetCount = 0;
		     while (iterator.hasNext()) 
		     {
		        	 String message=null;
		        	 StringBuffer sbf = new StringBuffer();
		        	 String[] values = (String[])iterator.next();
		             int argsLength = values.length;
		             if( argsLength >= 3 && argsLength <= 8)
		             {
		                 String subnet = values[1].trim().replaceAll("[^0-9.]", "");
		                 boolean isValidOption = CommonUtil.validateIP(subnet);
		                 if(!isValidOption)
		                 {
		                     validate(sbf ,values);
		                     continue;
		                 }
		                 String mask = values[2].trim().replaceAll("[^0-9.]", "");
		                 isValidOption = CommonUtil.validateSubnetMask(mask);
		                 if(!isValidOption)
		                 {
		                     validate(sbf ,values);
		                     continue;
		                 }
		                 String subnetName = "";
		                 String location = "";
		                 String desc = "";
		                 String vlanName = "";
		                 // Each row that passes the address and mask checks is added to the audit
		                 // text, before the group and storing steps run. After every 10th address,
		                 // the chunk moves to auditMsgList and a new chunk starts.
		                 if(subnetsList.length() != 0){subnetsList.append(",");}
		                 subnetsList.append(subnet);
		                 subnetCount++;
		                 if(subnetCount == 10){
						    auditMsgList.add(subnetsList.toString());
						    subnetsList = new StringBuffer("");
						    subnetCount = 0 ;
		                 }
		                 String treePath = "";
		                 String adDomain = "";
		                 String scanGroup = "";
		                 // The tree path is read only from rows with more than 3 columns. For up
		                 // to 250 characters, anything other than backslash, space, letters,
		                 // digits, underscore and hyphen is dropped and runs of whitespace are
		                 // collapsed.
		                 if(argsLength >3)
		                 {
		                    treePath = values[0];
		                    if(treePath.trim().length()>0 && treePath.trim().length()<=250){
		                    	treePath = treePath.replaceAll("[^\\\\ \\p{L}\\p{N}_-]","");
		                    	treePath = treePath.replaceAll("\\s+", " ").trim();
		                    }
		                 }		                 
		                 if(argsLength >3)
		                 {
		                     subnetName = values[3];
		                     if(subnetName.trim().length()>0)
		                     {
		                    	 // A name of exactly four characters made only of 0s and 1s, such
		                    	 // as "1010", rejects the row.
		                    	 if(subnetName.trim().length()==4){
		                    		 if(subnetName.matches("^[01]+$")){
		                    			 validate(sbf, values);
		                    			 continue;
		                    		 }
		                    	 }else if(subnetName.trim().length()<=150){
		                    		 // For names up to 150 characters, disallowed characters are
		                    		 // turned into spaces. A longer name is kept as given and can
		                    		 // still fail the pattern check below.
		                    		 subnetName = subnetName.replaceAll("[^-.()\\p{L}\\p{N}_ ]", " ");
		                         }
		                     }
		                 }
		                 if(argsLength >4)
		                 {
		                     location = values[4];
		                     if(location.trim().length()>0 && location.trim().length()<=100){
		                    	 location = location.replaceAll("[^-.()\\p{L}\\p{N}_ ]", " ");
		                     }
		                 }
		                 if(argsLength >5)
		                 {
		                     desc = values[5];
		                     if(desc.trim().length()>0 && desc.trim().length()<=300){
		                    	 desc = desc.replaceAll("[^-.()\\p{L}\\p{N}_ ]", " ");
		                     }											                 
		                 }
		                 if(argsLength >6)
		                 {
		                     vlanName = values[6];
		                     if(vlanName.trim().length()>0 && vlanName.trim().length()<=50){
		                    	 vlanName = vlanName.replaceAll("[^-.()\\p{L}\\p{N}_ ]", " ");
		                     }
		                 }
		                 if(argsLength >7)
		                 {
		                	 scanGroup = values[7].trim();
		                	 if(scanGroup.trim().length()>0){
		                		 scanGroup = scanGroup.replaceAll("[^-.()\\p{L}\\p{N}_ ]", " ");
		                	 }
		                 }		                 
		                 getLogger().log(Level.WARNING, "subnet  : {0} Mask : {1} , ScanDetails {2} , Tree path {3}, Subnet Name {4},Location : {5} , Description {6} ,Vlan {7}, AD Domain: {8}",new Object[]{subnet , mask , scanList,treePath ,subnetName , location , desc , vlanName , adDomain,scanGroup});
		                 try{
		                	 // If the subnet already exists and the user's scope does not cover
		                	 // its NETID, the row fails. In that case no groups are created and
		                	 // addSubNet is not called.
		                	 DataObject previousData = IPResourceUtil.getPriviousData(subnet, mask);
							    if(previousData != null && previousData.size("SubNetwork") != -1)
							    {
							        Row row = previousData.getRow("SubNetwork");
							        OpUtilsUserScopeUtil opuScopUtil =  new OpUtilsUserScopeUtil();
							        if(!opuScopUtil.isIPAMSubnetAssociateWithUser(new Long(""+row.get("NETID")))){
							        	message = I18nUtil.getMsg("webclient.addon.contactadmin");
							        }
							    }		                	 
		                	 	Map nodeNameMap = new HashMap();
		                	 		nodeNameMap.put("NAME", "Your Company");
		                	 		nodeNameMap.put("GID", "0");
		                	 		// The path is resolved only while the row has no error,
		                	 		// because resolving can create groups.
		                	 		if(message == null){
		                	 		nodeNameMap = getParentNodeID(treePath);
		                	 		}
			                 // pID is never null because of the string concatenation. A GID of "0"
			                 // means the path could not be resolved, the user lacked scope, or it
			                 // named only the root; any of these rejects the row.
			                 String pID = ""+nodeNameMap.get("GID");
			                 if(pID == null || pID.trim().equalsIgnoreCase("0")){
			                	 message = I18nUtil.getMsg("opu.general.SUBNET_CANNOT_ADD_UNDER_ROOT_NODE");
			                 }
			                 // Final allow-list for the text fields: letters, digits, hyphen,
			                 // parentheses, dot, comma, underscore, slash and whitespace. For
			                 // example, a name over 150 characters that contains "<" fails here.
			                 Pattern pattern = Pattern.compile("[\\p{L}\\p{N}-\\(\\).,_\\/\\s]*");
			                 
			                 if(!(pattern.matcher(subnetName).matches() && pattern.matcher(desc).matches()
			                		 && pattern.matcher(vlanName).matches() && pattern.matcher(adDomain).matches() 
			                		 && pattern.matcher(location).matches())
			                 ) {
			                	 message = I18nUtil.getMsg("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY");
			 					 getLogger().log(Level.WARNING, "XSS detected");
			                 }
		                 if(message == null){
		                	 // addSubNet returns null on success or a message that becomes the
		                	 // row's error reason.
		                	 message = addSubNet(subnet , mask , credentialName , scanList ,subnetName , desc , vlanName , location,adDomain,scanGroup);
		                	 }
		                 if(message == null)
		                 {
		                     // On success the subnet is remembered for scanning, and its NETID is
		                     // looked up so it can be attached under the resolved group.
		                     subnetMap.put(subnet, mask);
		                     Long netID = new IPAddressScanAction().getSubNetId(subnet,mask);
		                     getLogger().log(Level.WARNING, " >>>>>>> nodeNameMap  : {0} ", nodeNameMap);
		                     IPAMTreeAction.importSubnet(netID, subnet, pID);
		                 }else{
		                     // On failure the row is rejoined with commas and paired with its
		                     // message.
		                     for (int i = 0; i < values.length; ++i) {
		                         sbf.append(values[i]);
		                         if (i + 1 < values.length) {
		                             sbf.append(",");
		                         }
		                     }
		                     errorDetailsVector.add(message);
		                     errorDeviceVec.add(sbf.toString());
		                     }
		                 
		                 }catch(Exception ex)
		                 {
		                     // An exception fails only this row. Its message is recorded and the
		                     // import goes on with the next row.
		                     getLogger().log(Level.WARNING, " Exception   : {0} ", ex);
		                     errorDetailsVector.add(""+ex.getMessage());
		                     errorDeviceVec.add(String.join(",", values));
		                 }
		             }else{
		                 // Rows with the wrong column count are errors if their first cell has
		                 // text. Otherwise they count as blank lines and leave the total.
		                 if(values != null && values.length>0){
		                	 if(values[0]!=null && values[0].trim().length()>0){
		                		 for (int i = 0; i < values.length; ++i) {
					                 sbf.append(values[i]);
					                 if (i + 1 < values.length) {
					                     sbf.append(",");
					                 }
				             	}
					         	message = I18nUtil.getMsg("opu.general.IMPORT_COLUMN_DO_NOT_MATCH");
					         	errorDetailsVector.add(message);	
				             	errorDeviceVec.add(sbf.toString());
		                	 }else{
		                		 importTotalSize--;
		                	 }
		                 }else{importTotalSize--;}
		                 
		                     
			             
		                 }
		             if(message != null && message.length()>0){
					     getLogger().log(Level.INFO,"Error message in subnet import : {0}",message);;
					 }
		             }
		    MessageProvider.getInstance().hideMessageForAction("OpUSubnetisnotadded");
		    
		     // One audit entry per full chunk of ten plus one for the remainder. For example, 23
		     // subnets give three entries holding 10, 10 and 3 addresses.
		     for(int i=0;i<auditMsgList.size();i++){
                 Audit.traceUser("IMPORT_SUBNET", "Import From CSV", null,null,auditMsgList.get(i).toString(),null, "SUBNET_LEVEL",(String)request.getSession().getAttribute("userName"));		    	 
			     }
		     if( subnetsList != null && subnetsList.toString().trim().length()>0){
                 Audit.traceUser("IMPORT_SUBNET", "Import From CSV", null,null,subnetsList.toString(),null, "SUBNET_LEVEL",(String)request.getSession().getAttribute("userName"));		    	 
			     }
		     // Example: 12 rows, one blank and two failed, give importTotalSize 11 and importSize
		     // 9.
		     importSize = importTotalSize - errorDeviceVec.size();
		     String isScanning = "on";
		     getLogger().log(Level.WARNING, "isScanning   : {0} || importSize : {1} || importTotalSize : {2} || errorDeviceVec : {3}" , new Object[]{isScanning,importSize,importTotalSize,errorDeviceVec});
		     // The scan runs only when something was imported. It queries SubNetwork by the
		     // addresses collected in subnetMap and scans the NETIDs found, if any.
		     if(importSize>0)
		     {
		         SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));
		         selectQuery.addSelectColumn(new Column(null, "*"));
		         Criteria criteria = new Criteria( 
        			new Column("SubNetwork", "NETWORKADDRESS")
        			,subnetMap.keySet().toArray()
	        		,8);
		         selectQuery.setCriteria(criteria);
		         ArrayList resIDs = new ArrayList();
		         DataObject dataObject = DataAccess.get(selectQuery);
		         Iterator ita = dataObject.getRows("SubNetwork");
		         while(ita.hasNext()){
		             Row r = (Row)ita.next();
		             resIDs.add(new Long(r.get("NETID")+""));
		         }
		         if(resIDs.size()>0){
			         IPAddressScanAction ipAddressScanAction = new IPAddressScanAction();
			         ipAddressScanAction.scanSelectedSubnets(resIDs,true);
		         }
		     	}
			 // Writes the failed rows to the error file and sets importFailSize. Its result is not
			 // used here.
			 updateErrors();
		     if(subnetMap.size() !=0){
		        return true;
		     }else{return false;} 
	    }catch (NullPointerException ex) {
			getLogger().log(Level.WARNING, "File may be empty NullPointerException    : ", ex);
			return false;
	   }
        
	    catch (Exception e1) {
	        getLogger().log(Level.WARNING, "Exception   : ", e1);
	    	return false;
	    }
	}
	/**
	 * Writes every failed row to IPImportError/IPImportFile.csv under the server.dir property and
	 * records that path and the failure count. Returns false when there were failures and true
	 * when there were none.
	 */
	private boolean updateErrors(){
		 if(errorDeviceVec != null && errorDeviceVec.size()>0){
		 String oputilsHome = System.getProperty("server.dir");
         String importErrorFolder = oputilsHome+File.separator+"IPImportError"+File.separator;
         File file = new File(importErrorFolder);
         if (!file.exists()) {
             file.mkdirs();
         }
         String fileName = importErrorFolder+"IPImportFile.csv";
         setFileName(fileName);
         File ipImportErrorFile = new File(fileName);
         logger.logp(Level.INFO, "IPAMImoprtData", "createHashMapFromInputFile", "ipImportErrorFile.toString() : {0}" , ipImportErrorFile);
         SPMCsvExport.createCSVFile(errorDeviceVec , ipImportErrorFile.toString());
         importFailSize = errorDeviceVec.size();
         return false;

		 }
		 return true;
	}
	/**
	 * Turns a comma-separated list of credential names into a comma-separated list of their IDs,
	 * keeping the input order. For example "a,b" might give "12,15". Names are not trimmed. A
	 * lookup that returns null appears as the text null in its place. Null or blank input returns
	 * null.
	 */
	public static  String getCredentialIds(String credentialName){
		String actualCredId = null;
		if (credentialName != null && credentialName.trim().length() > 0)
         {
             String[] credList = credentialName.split(",");
             ArrayList<String> ar = new ArrayList<String>();
             for(int i=0;i<credList.length;i++){
                 Long credId = CredentialsUtil.getInstance().getCredentialID(credList[i]);
                 String longToStr = String.valueOf(credId);
                 ar.add(longToStr);
             }
             // Joins the IDs with commas and no trailing comma; the last element is appended and
             // the loop stops.
             StringBuilder sb = new StringBuilder();
             for(int i = 0;i <ar.size();i++){
                 if(i == ar.size()-1){
                     sb.append(ar.get(i));
                     break;
                 }
                 sb.append(ar.get(i)).append(",");        
             }
             actualCredId = sb.toString();
             return actualCredId;
         }
		return actualCredId;
	}
	/**
	 * Adds or updates one subnet. Returns null on success, or a message when it overlaps existing
	 * subnets, the license limit is exceeded, or an AD domain is unknown. Field values that are
	 * empty leave an existing row's values unchanged. Supernet links, monitoring and central sync
	 * follow the store.
	 */
	public String addSubNet(String netAddress, String subnetMask,String credentialName ,String scanList,String subnetName,String  desc, String vlanName,String location,String adDomain,String scanGroup)throws Exception{
		getLogger().log(Level.WARNING, "subnet  : {0} Mask : {1} , ScanDetails {2}, Subnet Name {3},Location : {4} , Description {5} ,Vlan {6}",new Object[]{netAddress , subnetMask , scanList,subnetName, location, desc, vlanName});
	    // range[0] and range[1] are the start and end as numbers. SUBNET_SIZE is end minus start
	    // plus one, so a range from 167772161 to 167772414 gives 254.
	    long range[] =NetUtilities.getIPRange(netAddress,subnetMask);
		Long start = new Long(range[0]);
        Long end = new Long(range[1]);

        String actualCredId = getCredentialIds(credentialName);
	    DataObject previousData = IPResourceUtil.getPriviousData(netAddress, subnetMask);
        StringBuffer sbf = new StringBuffer();
        // Existing subnets returned for this address and mask. A count of zero or less leads
        // straight to creating a new row.
        int prevSize = previousData.size("SubNetwork");
        getLogger().log(Level.WARNING, "prevSize :{0} ", prevSize);
        boolean validateError = true;
        Row subNetRow = null;
        
        // Exactly one existing row with the same address and mask is the same subnet. That row is
        // reused, so the import updates it instead of failing.
        if(prevSize == 1)
        {
            String subnet = (String)previousData.getFirstValue("SubNetwork", 2);
            String mask = (String)previousData.getFirstValue("SubNetwork", 3);
            if(subnet.equals(netAddress) && mask.equals(subnetMask))
            {
                subNetRow = previousData.getFirstRow("SubNetwork");
                validateError = false;
            }
        }      
        getLogger().log(Level.WARNING, "validateError :{0} ", validateError);
        if(!validateError || (prevSize>0))
         {
             boolean isOverlap = false;
             // For an exact match the message text is built in sbf but not returned; isOverlap
             // only skips the overlap branch, and execution continues to update the existing row.
             if(prevSize == 1 && prevSize == 1)
             {
				Row row = previousData.getRow("SubNetwork");
				String sunnetAdd = (String)row.get(2);
				String mask = (String)row.get(3);
				if (sunnetAdd.equals(netAddress) && mask.equals(subnetMask)) {
					sbf.append(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"));
					sbf.append(" - ");
					sbf.append(sunnetAdd);
					sbf.append(" & ");
					sbf.append(I18nUtil.getMsg("opu.views.SUBNET_MASK"));
					sbf.append(" - ");
					sbf.append(mask);
					sbf.append(StandardErrorCodes.getErrorString(7001, sbf.toString()));
					isOverlap = true;
				}
             }
             if( !isOverlap){
            	 Iterator iterator = previousData.getRows("SubNetwork");
                 sbf.append(I18nUtil.getMsg("opu.ipam.THE_GIVEN_IP_RANGE_OVERLAPS_WITH") + " ");
                 while(iterator.hasNext()){
			    	Row row = (Row)iterator.next();
			    	sbf.append((String)row.get("NETWORKADDRESS"));
			    	sbf.append(" - ");
			    	sbf.append((String)row.get("SUBNETMASKADDRESS"));
			    	if(iterator.hasNext()){
			    	    sbf.append(" , ");
			    	}
			    }
                 if(prevSize == 1)
                 {
                     sbf.append(" "+I18nUtil.getMsg("opu.views.SUBNET")+" ");
                 }else{
                     sbf.append(" "+I18nUtil.getMsg("opu.chart.SUBNETS")+" ");
                 }
			     return sbf.toString();
             }
             
         }
        
        // The license check runs after the overlap checks, so it applies to both new and updated
        // subnets.
        if(OpUtilsLicenseManager.isIPAMLicenseExceeded()){	/*to check IPlimit of license*/
			return I18nUtil.getMsg("opu.msgbd.IP_ADDRESS_LIMIT_EXCEEDED");
	   }
        getLogger().log(Level.WARNING, "subNetRow :{0} ", subNetRow);
        boolean newSubnet = false;
        // A new row gets its address, mask and range fields only here. An existing row keeps the
        // values it has.
        if(subNetRow == null)
        {
            newSubnet = true;
            subNetRow = new Row("SubNetwork");
            subNetRow.set("NETWORKADDRESS", netAddress);
            subNetRow.set("SUBNETMASKADDRESS", subnetMask);
            subNetRow.set("HOSTIPSTART", start);
            subNetRow.set("HOSTIPEND", end);
            subNetRow.set("SUBNET_SIZE", end - start + 1);
            previousData.addRow(subNetRow);
            logger.log(Level.INFO, " import subnet is probe server... topodb.getProbeID  ==>{0} ",DBServer.topodb.getProbeID());
            // On server role 2 the new row is stamped with the probe key as PROBEID.
            if(NmsUtil.getServerRole() == 2)
            {
                subNetRow.set("PROBEID",Long.parseLong(NmsUtil.getProbeKey()));
            }
        }
        // The literal text "null" is treated like an empty name and does not overwrite an existing
        // one.
        if(subnetName != null && !subnetName.equalsIgnoreCase("null") && subnetName.trim().length()>0){
        	subNetRow.set("SUBNET_NAME", subnetName);
        }
        if (desc.length() > 0) {
        	subNetRow.set("SUBNET_DESC", desc);
        }
        if (vlanName.length() > 0) {
        	subNetRow.set("VLAN_NAME", vlanName);
        }
        if (location.length() > 0) {
        	subNetRow.set("PHYSICAL_LOC", location);
        }        
        // Holds the comma-joined ID string from getCredentialIds, for example "12,15".
        if (actualCredId != null) 
        {
        	subNetRow.set("CREDENTIALID", actualCredId);
        }
        if (scanList.length() > 0) 
        {
        	subNetRow.set("SCAN_DETAILS", scanList);
            
            if( GeneralUtil.isWindowsOS() ){
                // Domain linking needs Windows, a non-empty adDomain and a fourth scan flag of
                // '1'. scanList must have at least four characters for charAt(3).
                if(adDomain.length()>0 && scanList.charAt(3)=='1'){
                    String errMsg = updateDomainInfo(adDomain, previousData, subNetRow,newSubnet);
                    if(errMsg.length() >0){
                        return errMsg;
                    }
                }
            }
        }
        // A scan group name that does not resolve, or is absent, falls back to the default subnet
        // group ID.
        if (scanGroup.length() > 0) 
        {
        	Long groupID = GroupNameTaskUtil.getGroupID(scanGroup,"IP_ADDRESS_MANAGER");
        	if(groupID !=null){
        	    subNetRow.set("TASK_ID", groupID);
        	}else{
			    subNetRow.set("TASK_ID", IPAMUseBean.defaultSubnetGroupID);
         	}
        }else{
        	subNetRow.set("TASK_ID", IPAMUseBean.defaultSubnetGroupID);
        }
        subNetRow.set("ADDEDTIME", new java.sql.Timestamp(System.currentTimeMillis()));
        subNetRow.set("UNAME", AuthConstants.userNAME);
        previousData.updateRow(subNetRow);
        //Added for supernet inclusions
       SupernetUtils supernetUtils = new SupernetUtils();
       List<Long> supernetArr = supernetUtils.getContainingSupernets(start, end);
       Iterator i = supernetArr.iterator();
       Row subRow = previousData.getRow("SubNetwork");
       Object netId = subRow.get("NETID");
       while(i.hasNext()) {
    	   Long supernetId = (Long) i.next();
    	   Row supernetRow = new Row("SuperNetwork_Inclusions");
    	   supernetRow.set("NETID", netId);
    	   supernetRow.set("SUPERNETID", supernetId);
    	   previousData.addRow(supernetRow);
       }
      //supernet inclusions end
        DataAccess.update(previousData);
        // Failures after the store are only logged. The subnet stays stored and null is still
        // returned.
        try{    
            SubnetUsageProvider.addPerformanceMonitorForSubnet(netAddress);
            if(NmsUtil.getServerRole() == 2){
            	// A new subnet is sent on its own in a fresh DataObject. An updated one is sent
            	// with everything in previousData.
            	if(newSubnet){
	                DataObject subDataObj = DataAccess.constructDataObject();
	                subDataObj.addRow(subNetRow);
	                new OputilsDistributionUtil().addIPAMDataObjectToCentral(subDataObj);
            	}else{
            		new OputilsDistributionUtil().updateIPAMDataObjectToCentral(previousData);
            	}
            	
            }
        }catch(Exception e){
            getLogger().log(Level.WARNING, "Exception  :{0} ", e);
        }
        
        return null;
	}

	/**
	 * Links the subnet to the AD domain by name. Returns "" on success, or a message when the
	 * domain is unknown, which addSubNet returns before storing. A new subnet's link row joins
	 * previousData, so it is stored by the caller's update. An existing subnet's link is looked up
	 * by NETID and either added to previousData or changed and written at once.
	 */
	private String updateDomainInfo(String adDomain , DataObject previousData , Row subnetRow,boolean newSubnet) throws Exception{
	    
	    Long domainID = new ADUtil().getADDomainID(adDomain);
	    if(domainID == null){
	        String msg = I18nUtil.getMsg("opu.ipam.DOMAIN_DOES_NOT_EXIST") ;
	        getLogger().info(msg);
	        return msg;
	    }
	    
	    if(newSubnet == true){
	        addSubnetDomainRow(previousData, subnetRow, domainID);
	    }else{
	        Long subnetID = (Long)subnetRow.get(1);
	        Criteria cr = new Criteria(new Column("SubnetDomain", "NETID"), subnetID,0);
	        DataObject dobj = DataAccess.get("SubnetDomain",cr);
	        if(dobj == null || dobj.isEmpty()){
	            addSubnetDomainRow(previousData, subnetRow, domainID);
	        }else{
	            //update      
	            Row subnetDomainRow =  dobj.getFirstRow("SubnetDomain");  
	            subnetDomainRow.set(2, domainID);
	            dobj.updateRow(subnetDomainRow);
	            DataAccess.update(dobj);
	        }    
	    }
	    
	    return "";
	}

    /**
     * Builds a SubnetDomain row with the subnet's key in column 1 and the domain ID in column 2.
     * It is only added to previousData; the caller's update stores it.
     */
    private void addSubnetDomainRow(DataObject previousData, Row subnetRow, Long domainID) throws DataAccessException {
        getLogger().info("creating new SUBNETDOMAIN row"); 
        Row subnetDomainRow =  new Row("SubnetDomain");  
        subnetDomainRow.set(2, domainID);
        subnetDomainRow.set(1, subnetRow.get(1));    
        previousData.addRow(subnetDomainRow);
       
    }

    /**
     * Imports IP rows from the uploaded CSVs into resource tables through the persist queue. The
     * first CSV column is always the IP address, and the rest follow the comma-separated
     * columnName order. Returns true only when at least one line was counted and no line went to
     * the error files. It returns false on a bad NETWORKADDRESS, error lines, an empty file or an
     * exception.
     */
    public boolean createHashMapFromInputFile(HttpServletRequest request) throws Exception{
	    ImportUtil iu = new ImportUtil();
	    boolean errorFileMapCreated=false;
        HashMap errorFileMap=null;            
	    BufferedReader isReader= null;
	    String networkAddress = request.getParameter("NETWORKADDRESS");
		    // NETWORKADDRESS is used only to name the error files, but a non-blank invalid value
		    // stops the import before any file is read.
		    if( IPAMAPIUtil.isNotNull(networkAddress) && !CommonUtil.validateIP(networkAddress))
		    {
		        return false;
		    }
	    networkAddress = IPAMAPIUtil.isNotNull(networkAddress)? networkAddress:"";
	    try{
	        InputStream is = null;
	        File f = null;
	        SecurityRequestWrapper secureRequest = SecurityRequestWrapper.getInstance(request);
	        ArrayList<UploadedFileItem> fileItems = (ArrayList)secureRequest.getMultipartFiles();
	        if(NmsUtil.isMSPProbe)
	            fileItems =  (ArrayList<UploadedFileItem>)secureRequest.getAttribute("MULTIPART_FORM_REQUEST");

	        // Every uploaded file must be a CSV. Only the last file's stream is kept, and earlier
	        // ones are closed as the loop moves on.
	        for(UploadedFileItem item : fileItems)
	        {
	            String uploadedFileName = item.getFileName();
	            String fileExt = FilenameUtils.getExtension(uploadedFileName);
	            if(!fileExt.equalsIgnoreCase("csv"))
	            {
	                request.setAttribute("errorMessage", I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
	                throw new Exception("Exception : Not a CSV file");
	            }
	            f = item.getUploadedFile();
	            getLogger().log(Level.INFO, "fileItem  : {0} ", f.getName());
	            if(is != null){ is.close(); }
	            is = new FileInputStream(f);
	        }
	        // Strips a leading byte order mark so it does not become part of the first cell.
	        BOMInputStream bis =  new BOMInputStream(is);
	        isReader= new BufferedReader(new InputStreamReader(bis , "UTF-8"));
	        List readAll = CommonUtil.readCSVFile(isReader, f);
	        Iterator iterator = readAll.iterator();
	        DataObject data = DataAccess.constructDataObject();
	        DataObject ccData = IPAMUtil.getIPAMCustomColumnsData();
	        String columnName = request.getParameter("columnName");
	        if(!IPAMAPIUtil.isNotNull(columnName)){
	            columnName = request.getAttribute("columnName") != null ? ""+request.getAttribute("columnName") : null;
	        }
	        String displayColName = null;
	        getLogger().log(Level.INFO, "columnName : {0} ", columnName);
	        // Without a column list, each row must have exactly one cell, the IP address.
	        if(columnName == null){ columnName = "ALIAS_NAME";}
	        String[] columnNameArray = columnName.split(",");
	        Vector selColumns = new Vector();
	        selColumns.addAll(Arrays.asList(columnNameArray));
	            Map importColumnsMap = ImportUtil.getColumnsForImport("IPAMIPLevelCustomField");
	            StringBuffer macList = new StringBuffer("");
	            StringBuffer auditMsg = new StringBuffer("MAC Address ");
	            // At most 25 MAC addresses are listed in the audit text, and " ... " marks that
	            // more were imported.
	            int noOfMACsToBePrintedInAudit = 25;
	            int macIndex=0;
	            StringBuffer ipList=new StringBuffer();
	            ArrayList ipArray= new ArrayList();
	            int lineNo=0;
	            errorSize = 0;//initialized 0 to make count null if import was failed and restarted.
	            String[] values;
	            // Lookup caches passed only to IPResourcesExt validation and shared across all
	            // rows of this import. The numbers are just initial capacities.
	            HashMap osIDMap=new HashMap(300);
	            HashMap ownerIDMap=new HashMap(100);
	            // A CSV column goes to the first table whose columns include its name, checked in
	            // this order: IPResources, SNMPResources, IPResourcesExt, then custom fields.
	            List ipResColumns = new Row("IPResources").getColumns();
	            List snmpResColumns = new Row("SNMPResources").getColumns();
	            List ipResExtColumns = new Row("IPResourcesExt").getColumns();
	            List ipCFColumns = null;
	            // When the custom field table is not defined, ipCFColumns stays null and custom
	            // columns are ignored.
	            TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("IPAMIPLevelCustomField");
	            
	            if(tDef != null){ 
	                ipCFColumns = new Row("IPAMIPLevelCustomField").getColumns();
	            }
	            // Column positions in IPResources whose value "Not Defined" is cleared to null
	            // before a row is queued.
	            int[] ipResNotNullColumns = {11,15,14};
	            while(iterator.hasNext()){
	                StringBuffer errorLine=new StringBuffer("");
	                Row resRow=null,ipResRow=null,ipResExtRow=null,snmpResRow=null,cfColRow=null; 
	                Object ip=null;
	                values = (String[])iterator.next();
	                // Only rows with exactly one value per selected column are processed.
	                if(values.length == selColumns.size()){
	            			lineNo++;
	            			getLogger().log(Level.INFO, "selColumns Column Vector : {0} ", selColumns);
	            			String csvValue = values[0].trim();            			
	                        // The same IP appearing again in the file is an error for the later
	                        // row, which then goes to the error file with no rows built.
	                        if(ipArray.contains(csvValue)){
	            			errorLine.append(I18nUtil.getMsg("opu.ipam.IMPORT_IPADDRESS_IS_DUPLICATE", csvValue));
	                        }else{   
	                            //resource entry 
	                            csvValue =  csvValue.replaceAll("[^.0-9]", "");
	                            // validateCSVInput may append problems to errorLine. Those decide
	                            // later whether the row is queued or written as an error.
	                            ip = iu.validateCSVInput(csvValue,"IPResources",(String)selColumns.get(0),"IP Address",errorLine, "" , null, null);
	                            if(!CommonUtil.validateIP(ip.toString())){
	                                errorLine.append(I18nUtil.getMsg("opu.ipam.IMPORT_IPADDRESS_SHOULD_BE_VALID", ip));
	                            }else if(!(new IPAMAPIUtil().isIPAssociatedWithScopeUser(NetUtilities.getAddrLong(""+ip)))){
	                            	errorLine.append(I18nUtil.getMsg("webclient.addon.contactadmin", ip));
	                            	getLogger().log(Level.WARNING, "IP Import : You are not authorized to edit this ip : {0}", ip);
	                            	if(!errorFileMapCreated){
	                            		errorFileMap = iu.getErrorFilesMap("IPAddress", request, "Subnet-"+networkAddress);
	                            		errorFileMapCreated = true;
	                            	}
	                            	iu.writeErrorInFiles(errorFileMap, lineNo, errorLine, values);
	                            	errorSize++;
	                            	continue;
	                            }
			       		      	// RESOURCEID ties every row built for this IP to the
			       		      	// OpUtilsResources row.
			       		      	try{
					           		resRow=new Row("OpUtilsResources");
					           		ipResRow=new Row("IPResources");
					           		ipResRow.set("RESOURCEID",resRow.get(1));
					          		ipResRow.set("IPADDRESS",ip); 
					          		// Only IPs without an error so far are remembered for
					          		// duplicate checks and get their numeric form.
					          		if(errorLine.length()==0){
						               	ipArray.add(csvValue);
						               	ipResRow.set("ADDRINLONG",NetUtilities.getAddrLong(csvValue));
					          		}  
					          		for(int i=1;i<selColumns.size();i++){
					          			columnName=(String)selColumns.get(i);
					          			if(columnName!= null){
			            					displayColName =(String)((Object[])importColumnsMap.get(columnName))[0];
			            					csvValue = values[i].trim();
			                                // MAC values keep only hex digits and colons. Valid
			                                // ones feed the audit text: with 30 valid MACs, the
			                                // first 25 are listed with ", " between them, the 26th
			                                // adds " ... ", and the rest are only counted.
			                                if(columnName.equals("MACADDRESS")){
			                                    csvValue = values[i].trim().replaceAll("[^0-9A-Fa-f:]", "");
			                                    if(CommonUtil.isMAC(csvValue)){
			                                        if(macIndex<noOfMACsToBePrintedInAudit ){
			                                            macList.append(csvValue);
			                                            // The separator is added, and the audit label
			                                            // switches to plural, only when more CSV rows follow
			                                            // and the 25-entry limit has not been reached.
			                                            if(iterator.hasNext() && macIndex+1<noOfMACsToBePrintedInAudit ){
			                                                macList.append(", ");
			                                                auditMsg = new StringBuffer("MAC Addresses ");
			                                            }
			                                        }else if(macIndex==noOfMACsToBePrintedInAudit){
			                                            macList.append(" ... ");
			                                        }
			                                        macIndex++;
			                                    }
			                                }
					          				//components values
			                                csvValue =  csvValue.replaceAll("\\s+", " ");
			                                if(csvValue.length() == 0){
			                                    csvValue = null;
			                                }
					          				if(ipResColumns.contains(columnName)){
					          				    // An absent value or "Not Defined" clears the
					          				    // IPResources column to an empty string instead of
					          				    // validating it.
					          				    if(csvValue != null && !(csvValue.equalsIgnoreCase("Not Defined"))){
					          				        ipResRow.set(columnName,iu.validateCSVInput(csvValue,"IPResources",(String)selColumns.get(i),displayColName,errorLine, "" , null, null));
							             		}else{
							             		    getLogger().log(Level.INFO, "Import IP Details : Column : {0}  values changed to empty for IP {1}" ,new Object[]{columnName,ip});
							             			ipResRow.set(columnName,"");
							             		}					          						
					          				}else if(snmpResColumns.contains(columnName)){		
					             			        if(snmpResRow==null){
					             			            snmpResRow=new Row("SNMPResources");
					             			            snmpResRow.set("RESOURCEID",resRow.get(1));
					             			        }
					             			       // An absent value, or "Not Defined" for SYSLOCATION,
					             			       // clears the SNMP column to an empty string.
					             			       if(csvValue == null || (columnName.equals("SYSLOCATION") && csvValue.equalsIgnoreCase("Not Defined"))){
					             			            getLogger().log(Level.INFO, "Import IP Details : Column : {0}  values changed to empty for IP {1}" ,new Object[]{columnName,ip});
					             			            snmpResRow.set(columnName , "");
					             			       }else{
					             			    	   csvValue = csvValue.replaceAll("\\s+", " ");
					             					snmpResRow.set(columnName,iu.validateCSVInput(csvValue,"SNMPResources",(String)selColumns.get(i),displayColName,errorLine, "" , null, null));
					             			        }
					          				}else if(ipResExtColumns.contains(columnName)){
			             			            if(ipResExtRow==null){
			             			                ipResExtRow=new Row("IPResourcesExt");
			             			                ipResExtRow.set("RESOURCEID",resRow.get(1));
			             			            }
					          				    // IPResourcesExt values are always validated,
					          				    // including absent ones, using the shared lookup
					          				    // caches.
					          				    ipResExtRow.set(columnName,iu.validateCSVInput(csvValue,"IPResourcesExt",(String)selColumns.get(i),displayColName,errorLine, "" , osIDMap, ownerIDMap));
					          				}else if(ipCFColumns != null && ipCFColumns.contains(columnName)){
			             			            if(cfColRow==null){
			             			                cfColRow=new Row("IPAMIPLevelCustomField");
			             			                cfColRow.set("RESOURCEID",resRow.get(1));
			             			            }
					          				    if(csvValue != null && !(csvValue.equalsIgnoreCase("Not Defined"))){
					          					String errMsg = new CustomFieldUtil().checkIfValueIsPresent(columnName, csvValue, "IPAMIPLevelCustomField", true);
					          					// A custom field value must appear in the field's
					          					// allowed list. Otherwise the row gets an error and
					          					// the value is not set.
					          					if(errMsg.equals("Not present")){
					          					    errorLine.append("\n    * Value "+csvValue+" is  not present in the allowed values list");
					          					}else{
					          					    cfColRow.set(columnName,iu.validateCSVInput(csvValue,"IPAMIPLevelCustomField",(String)selColumns.get(i),displayColName,errorLine, "" , null, null));

					          					}					          					
			             			            }else{
							             		    getLogger().log(Level.INFO, "Import IP Details : Column : {0}  values changed to empty for IP {1}" ,new Object[]{columnName,ip});
							             			cfColRow.set(columnName,"");
							             		}					          				    
					          				}
					          			}
					          		}	
					                
							}catch(Exception e){
								getLogger().log(Level.WARNING, "Exception while reading CSV file : {0}", e);
							}					                
	            		}
			        
	                }else if(!(values.length==1 && values[0].trim().length()==0)){
	                	lineNo++;
	                	errorLine.append(I18nUtil.getMsg("opu.ipam.IMPORT_MISMATCH_IN_NO_OF_COLUMNS"));
	                }
	                // A row with no errors has its "Not Defined" values cleared at the listed
	                // positions. Then its resource row and every table row it filled join the
	                // current batch.
	                if(ipResRow!=null && errorLine.length()==0){
	                    for(int i=0;i<ipResNotNullColumns.length;i++){
			        		Object val = ipResRow.get(ipResNotNullColumns[i]);
			        		if(val != null && val.toString().equals("Not Defined")){
			        			ipResRow.set(ipResNotNullColumns[i],null);
				        	}			        		
			        	}	
	            		ipList.append(ip).append(",");
	                		data.addRow(resRow);
	                		data.addRow(ipResRow);
	                		if(snmpResRow!=null){
	                			data.addRow(snmpResRow);
	                		}
	                		if(ipResExtRow!=null){
	                			data.addRow(ipResExtRow);
	                		}
	                		if(cfColRow!=null){
	                			data.addRow(cfColRow);
	                		}		                		
	            	}else if(errorLine.length()>0){
			    		    // Error files are created once, on the first error line, and each
			    		    // error line is written with its line number, message and cells.
			    		    if(!errorFileMapCreated){
						    	errorFileMap = iu.getErrorFilesMap("IPAddress", request, "Subnet-"+networkAddress);
						    	errorFileMapCreated = true;
						    }
			    		    iu.writeErrorInFiles(errorFileMap, lineNo, errorLine, values);
			    		    errorSize++;
	            }
	                // Each time the batch reaches 100 IPs it is queued and a fresh DataObject
	                // starts. isCompleted marks the batch as final when no CSV rows remain.
	                if(data.size("IPResources")==100){
	                	boolean isCompleted=false;
				        if(!iterator.hasNext()){
				            isCompleted=true;
				        }
				        ImportDataHolder importDataHolder = new ImportDataHolder(data,ccData,selColumns,isCompleted);
			        IPResPersistQue.getInstance().addDataInHighPriorityQue(importDataHolder, new Throwable());

                            data = DataAccess.constructDataObject();
	                	synchronized(syncIntValue){ dataQueSize++; }
	                }
	            }
	            // Counted lines exclude blank lines. With no counted lines the method returns
	            // false, and the finally block still closes the files. For example, 250 lines with
	            // 5 errors give importSize 245.
	            importTotalSize=lineNo;
	            if(importTotalSize==0)return false;
	            importSize=importTotalSize-errorSize;
	            // The imported MAC list is audited under three modules, the first marking the
	            // addresses as trusted.
	            if(macList.length()>0){
					auditMsg = auditMsg.append(macList+" imported");
				    Audit audit= new Audit();
					audit.addAuditData("ROGUE_RESOLVER", 1, "opu.common.MACAddressList",
							auditMsg.toString() +" and moved to Trusted status", "opu.audit.MAC_IMPORTED_AND_TRUSTED" , ""+macList , "Admin");
					Audit audit1 = new Audit();
					audit1.addAuditData("IP_ADDRESS_MANAGER", 1, "opu.common.OTHERS",
							auditMsg.toString(), "opu.audit.MAC_IMPORTED" , ""+macList , "Admin");
					Audit audit2 = new Audit();
					audit2.addAuditData("SWITCH_PORT_MAPPER", 1, "opu.common.OTHERS",
							auditMsg.toString(), "opu.audit.MAC_IMPORTED" , ""+macList , "Admin");
				}
	                // The last partial batch, under 100 rows, is queued as final.
	                if(data.size("IPResources")>0){
			        	getLogger().log(Level.INFO, "Final DATA  : {0} ", data);
			        	ImportDataHolder importDataHolder = new ImportDataHolder(data,ccData,selColumns,true);
                        IPResPersistQue.getInstance().addDataInHighPriorityQue(importDataHolder, new Throwable());
                        synchronized(syncIntValue){ dataQueSize++; }
			        }
	            // Blocks until every queued batch has finished. The while loop re-checks after
	            // each wake-up, so an early notify from a batch marked final does not end the
	            // wait. For example, 250 clean rows queue batches of 100, 100 and 50, so
	            // dataQueSize is 3 and the wait ends when the third run completes.
	            synchronized(syncIntValue)   {
	               while(completeQueDataSize<dataQueSize)  {
	                   logger.logp(Level.INFO, "IPAMImoprtData", "createHashMapFromInputFile", "Before Waiting ............................");
	                   syncIntValue.wait();
	                   logger.logp(Level.INFO, "IPAMImoprtData", "createHashMapFromInputFile", "Before Waiting after wating .................");
	               }
	            }
	    }catch(Exception e1){
	        	getLogger().log(Level.WARNING, "Exception in createHashMapFromInputFile in IPAMImoprtData.java : {0}", e1);
	        	return false;
	    }finally{
	        // Error files are closed whether or not any were created, and the reader is closed
	        // even when an exception occurred.
	        iu.closeErrorFiles(errorFileMap);
	        if(isReader != null){ try{ isReader.close(); }catch(Exception e){} }
	    }
	    
	    
	    // Any line sent to the error files makes the import report false, even though the valid
	    // rows were queued.
	    if(errorFileMapCreated){
            return false;
        }else{
            return true;
        }
	   }
	

	/**
	 * Set by the last import: lines counted, lines imported, and the failure count written by
	 * updateErrors.
	 */
	private int importTotalSize = 0;
	private int importSize = 0;
	private int importFailSize = 0;
	
	public int getImportTotalSize() {
		return importTotalSize;
	}
	public int getImportSize() {
		return importSize;
	}
	public int getImportFailSize() {
		return importFailSize;
	}	
	public int getErrorSize() {
		return errorSize;
	}
	private void setFileName(String fileName) {
		this.fileName =fileName;
	}
	
	public String getFileName() {
		return fileName;
	}

	/**
	 * Creates the logger on first use and stores it in the field, which other methods then read
	 * directly.
	 */
	private Logger getLogger(){
		if (logger == null){
			logger = Logger.getLogger(IPAMImoprtData.class.getName());
		}
		return logger;
	}
	/**
	 * Monitor for dataQueSize and completeQueDataSize, and for the wait and notify between
	 * createHashMapFromInputFile and ImportDataHolder. new Integer always makes a distinct object,
	 * so each instance locks on its own monitor.
	 */
	public final Integer syncIntValue = new Integer(1);
	
	/**
	 * One batch of IP rows plus the custom column data, run by the persist queue. As an inner
	 * class it updates the outer instance's counters, which releases the thread waiting in
	 * createHashMapFromInputFile.
	 */
	public class ImportDataHolder implements Runnable{
        private DataObject ipData;
        private DataObject ccData;
        boolean isCompleted =false;
        Vector selectedColumns=null;
        public ImportDataHolder(DataObject ipData,DataObject ccData,Vector selectedColumns,boolean isCompleted){
            this.ipData=ipData;
            this.ccData = ccData;
            this.isCompleted=isCompleted;
            this.selectedColumns=selectedColumns;
            getLogger().log(Level.INFO, "ImportDataHolder called  ");
            
        }
        
        @Override
        public void run(){
            try{
                 getLogger().log(Level.INFO, "ImportDataHolder selectedColumns $$$$$$$$$$$$$$$$$$    : {0}", selectedColumns);
                 getLogger().log(Level.INFO, "ImportDataHolder isCompleted : {0}  ", isCompleted);
                 
                 // Stores the batch. Any exception is only logged, so a failed batch still reaches
                 // the completion step.
                 IPResPersistQue.getInstance().persistData(ipData,ccData, new IPMACCacheProcessor(),false,2 ,0);
            } catch (Exception e) {
                getLogger().log(Level.INFO, "Exception   : {0}" ,e);
            }finally{
	       		// Every run counts itself done, even after a failure, so the waiting loop can
	       		// reach dataQueSize. The waiter is woken when the final batch finishes or when all
	       		// queued batches have finished.
	       		synchronized(syncIntValue) {
		       		completeQueDataSize++;
		       		if(isCompleted || completeQueDataSize==dataQueSize){
		       			logger.logp(Level.INFO, "IPAMImoprtData.ImportDataHolder", "createHashMapFromInputFile", "Before notifyAll");
						syncIntValue.notifyAll();
						logger.logp(Level.INFO, "IPAMImoprtData.ImportDataHolder", "createHashMapFromInputFile", "After notifyAll ");
		       		}
	       		}
           }
        }

       }  

}
