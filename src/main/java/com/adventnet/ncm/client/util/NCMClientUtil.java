package com.adventnet.ncm.client.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.transaction.TransactionManager;

/**
 * Client-side helpers of the configuration-management module: module settings (NCMClientProps),
 * names of devices and groups, date formatting, id conversions, the shared scheduled executor,
 * the report font, message-key helpers, the module licence check and the encryption of data the
 * module hands between its own servers.
 */
public class NCMClientUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMClientUtil.class.getName());

	private static NCMClientUtil instance = null;

	private static volatile boolean licenceValid = false;

	private static final String UNKNOWN_TABLE = "UnknowTableName";

	private static final int GCM_IV_LENGTH = 12;

	private ScheduledThreadPoolExecutor scheduledExecutor = null;

	private BaseFont baseFont = null;

	private NCMClientUtil()
	{
	}

	public static synchronized NCMClientUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMClientUtil();
		}
		return instance;
	}

	/**
	 * The value of one module setting (NCMClientProps.PROPERTYNAME), or null.
	 */
	public String getClientProps(String propertyName)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMClientProps", new Criteria(new Column("NCMClientProps", "PROPERTYNAME"), propertyName, QueryConstants.EQUAL));
			if(!dobj.isEmpty())
			{
				return (String) dobj.getFirstValue("NCMClientProps", "PROPERTYVALUE");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while reading client property " + propertyName, e);
		}
		return null;
	}

	/**
	 * All module settings (proxy settings among them) as properties.
	 */
	public Properties getAllClientProps()
	{
		Properties props = new Properties();
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMClientProps"));
			sq.addSelectColumn(new Column("NCMClientProps", "*"));
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
			Iterator itr = dobj.getRows("NCMClientProps");
			while(itr.hasNext())
			{
				Row row = (Row) itr.next();
				Object value = row.get("PROPERTYVALUE");
				if(row.get("PROPERTYNAME") != null && value != null)
				{
					props.setProperty((String) row.get("PROPERTYNAME"), String.valueOf(value));
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while reading client properties", e);
		}
		return props;
	}

	public String getResourceName(Long resourceId)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			if(!dobj.isEmpty())
			{
				return (String) dobj.getFirstValue("NCMResource", "RESOURCENAME");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while fetching name of resource " + resourceId, e);
		}
		return null;
	}

	public String getDeviceGroupName(Long deviceGroupId)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), deviceGroupId, QueryConstants.EQUAL));
			if(!dobj.isEmpty())
			{
				return (String) dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_NAME");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while fetching name of device group " + deviceGroupId, e);
		}
		return null;
	}

	/**
	 * True when at least one configuration of the device is stored (a config file of the device
	 * with a latest version).
	 */
	public boolean isResourceBackedup(Long resourceId)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
			sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
			sq.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
			sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFileMaxVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2));
			sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			return !NCMLookupUtil.getInstance().getPersistence().get(sq).isEmpty();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while checking backups of resource " + resourceId, e);
			return false;
		}
	}

	/**
	 * The hardware table of a device type (NCMColumnDetails joined to NCMPersonality by display
	 * name); "UnknowTableName" when the type has none.
	 */
	public String getHardwareTableNameForPersonality(String personality)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMColumnDetails"));
			sq.addSelectColumn(new Column("NCMColumnDetails", "*"));
			sq.addSelectColumn(new Column("NCMPersonality", "*"));
			sq.addJoin(new Join("NCMColumnDetails", "NCMPersonality", new String[]{"PERSONALITY_ID"}, new String[]{"PERSONALITYID"}, 2));
			Criteria cri = new Criteria(new Column("NCMPersonality", "DISPLAYNAME"), personality, QueryConstants.EQUAL);
			cri = cri.or(new Column("NCMPersonality", "PERSONALITYNAME"), personality, QueryConstants.EQUAL);
			sq.setCriteria(cri);
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
			if(!dobj.isEmpty() && dobj.getFirstValue("NCMColumnDetails", "TABLE_NAME") != null)
			{
				return (String) dobj.getFirstValue("NCMColumnDetails", "TABLE_NAME");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while fetching hardware table of " + personality, e);
		}
		return UNKNOWN_TABLE;
	}

	/**
	 * The column meta of a hardware table: "DISPLAYNAME_MAP" (column to display name) and
	 * "SEQUENCEID_MAP" (column to its place in the report).
	 */
	public HashMap getColumnDetailsForTable(String tableName) throws Exception
	{
		HashMap displayMap = new HashMap();
		HashMap sequenceMap = new HashMap();
		DataObject dobj = DataAccess.get("NCMColumnDetails", new Criteria(new Column("NCMColumnDetails", "TABLE_NAME"), tableName, QueryConstants.EQUAL));
		Iterator itr = dobj.getRows("NCMColumnDetails");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			displayMap.put(row.get("COLUMN_NAME"), row.get("DISPLAY_NAME"));
			sequenceMap.put(row.get("COLUMN_NAME"), row.get("SEQUENCE_ID"));
		}
		HashMap result = new HashMap();
		result.put("DISPLAYNAME_MAP", displayMap);
		result.put("SEQUENCEID_MAP", sequenceMap);
		return result;
	}

	/**
	 * The keys ordered by their sequence number; keys without one come last, in name order.
	 */
	public List getOrderedSequenceList(Map sequenceMap)
	{
		List keys = new ArrayList(sequenceMap.keySet());
		keys.sort((a, b) -> {
			Object sa = sequenceMap.get(a);
			Object sb = sequenceMap.get(b);
			if(sa == null && sb == null)
			{
				return String.valueOf(a).compareTo(String.valueOf(b));
			}
			if(sa == null)
			{
				return 1;
			}
			if(sb == null)
			{
				return -1;
			}
			return Long.compare(((Number) sa).longValue(), ((Number) sb).longValue());
		});
		return keys;
	}

	public String getFormatedDateString(long time)
	{
		return new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a").format(new Date(time));
	}

	public Long[] getAsLongArray(long[] values)
	{
		Long[] result = new Long[values == null ? 0 : values.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = values[i];
		}
		return result;
	}

	public Long[] getAsLongArray(Collection values)
	{
		return NCMServerUtil.convertToLongArray(values);
	}

	/**
	 * "1, 2,3" gives {1, 2, 3}; empty parts are skipped.
	 */
	public long[] getStringAsLongArray(String values)
	{
		List<Long> list = new ArrayList<>();
		if(values != null)
		{
			for(String value : values.split(","))
			{
				if(!value.trim().isEmpty())
				{
					list.add(Long.parseLong(value.trim()));
				}
			}
		}
		long[] result = new long[list.size()];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * The sender of the module's mails: the "FROM_ADDRESS" module setting, else the
	 * "ncm.mail.from" system property.
	 */
	public String getDefaultFromAddress()
	{
		String from = getClientProps("FROM_ADDRESS");
		if(from == null || from.trim().isEmpty())
		{
			from = System.getProperty("ncm.mail.from", "ncm@localhost");
		}
		return from;
	}

	public synchronized ScheduledThreadPoolExecutor getScheduledExecutor()
	{
		if(scheduledExecutor == null)
		{
			scheduledExecutor = new ScheduledThreadPoolExecutor(Integer.getInteger("ncm.scheduler.threads", 10), r -> {
				Thread t = new Thread(r, "NCMScheduledExecutor");
				t.setDaemon(true);
				return t;
			});
		}
		return scheduledExecutor;
	}

	public synchronized BaseFont getBaseFont()
	{
		if(baseFont == null)
		{
			try
			{
				baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Unable to create the report font", e);
			}
		}
		return baseFont;
	}

	/**
	 * Users named in the "ncm.demo.users" system property (comma-separated) run in demo mode,
	 * where changes are refused.
	 */
	public static boolean isDemo(String userName)
	{
		String demoUsers = System.getProperty("ncm.demo.users");
		if(userName == null || demoUsers == null)
		{
			return false;
		}
		for(String user : demoUsers.split(","))
		{
			if(user.trim().equalsIgnoreCase(userName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * "ncm.xyzSuccess" gives "ncm.xyzFailure"; a key without "Success" is returned unchanged.
	 */
	public static String removeSuccessWithFailure(String msgKey)
	{
		if(msgKey == null)
		{
			return null;
		}
		int index = msgKey.lastIndexOf("Success");
		if(index < 0)
		{
			return msgKey;
		}
		return msgKey.substring(0, index) + "Failure" + msgKey.substring(index + "Success".length());
	}

	/**
	 * The message key carried by a configuration-operation failure: the message of an
	 * NCMException in the cause chain when it is a resource key ("ncm...."), else null.
	 */
	public static String getErrorKeyForConfigOperationFailure(Throwable e)
	{
		Throwable t = e;
		while(t != null)
		{
			if(t instanceof NCMException && t.getMessage() != null && t.getMessage().startsWith("ncm."))
			{
				return t.getMessage();
			}
			t = t.getCause();
		}
		return null;
	}

	/**
	 * Marks the running transaction, if any, so that it is rolled back.
	 */
	public static void markTransactionForRollback()
	{
		try
		{
			TransactionManager tm = DataAccess.getTransactionManager();
			if(tm != null && tm.getTransaction() != null)
			{
				tm.setRollbackOnly();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to mark the transaction for rollback", e);
		}
	}

	/**
	 * Checks the module licence; an expired or missing licence leaves the module unlicensed.
	 */
	public static void doLVCheck()
	{
		boolean valid;
		try
		{
			valid = !LicenseUtil.getInstance().isModuleExpired("NCM");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Licence check failed", e);
			valid = false;
		}
		licenceValid = valid;
	}

	/**
	 * True when the last licence check found no valid licence.
	 */
	public static boolean isCrackUser()
	{
		return !licenceValid;
	}

	/**
	 * Encrypts text that the module hands to its probe servers (AES-GCM, base64). The mode 1 is the
	 * only one used.
	 */
	public static String encryptString(int mode, String plainText) throws Exception
	{
		return Base64.getEncoder().encodeToString(encryptBytes(plainText.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] encryptBytes(byte[] data) throws Exception
	{
		byte[] iv = new byte[GCM_IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
		byte[] enc = cipher.doFinal(data);
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return out;
	}

	/**
	 * Reverses encryptString.
	 */
	public static String decrypt(String encrypted) throws Exception
	{
		byte[] data = Base64.getDecoder().decode(encrypted.trim());
		return new String(doCipher(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
	}

	/**
	 * Encrypts or decrypts a data file with the module's key; false when it cannot be done.
	 */
	public static boolean crypto(int mode, File inputFile, File outputFile)
	{
		try
		{
			byte[] data = Files.readAllBytes(inputFile.toPath());
			byte[] result = mode == Cipher.ENCRYPT_MODE ? encryptBytes(data) : doCipher(Cipher.DECRYPT_MODE, data);
			if(outputFile.getParentFile() != null)
			{
				outputFile.getParentFile().mkdirs();
			}
			Files.write(outputFile.toPath(), result);
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to process file " + inputFile, e);
			return false;
		}
	}

	private static byte[] doCipher(int mode, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, getKey(), new GCMParameterSpec(128, data, 0, GCM_IV_LENGTH));
		return cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
	}

	/**
	 * The installation's key: from the "ncm.data.key" system property, else from
	 * conf/ncm_data.key under the server home, which is created with a random key on first use.
	 */
	private static synchronized SecretKeySpec getKey() throws Exception
	{
		String secret = System.getProperty("ncm.data.key");
		if(secret == null)
		{
			File keyFile = new File(NCMServerUtil.SERVER_HOME + File.separator + "conf" + File.separator + "ncm_data.key");
			if(!keyFile.exists())
			{
				byte[] random = new byte[32];
				new SecureRandom().nextBytes(random);
				keyFile.getParentFile().mkdirs();
				Files.write(keyFile.toPath(), Base64.getEncoder().encode(random));
			}
			secret = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8).trim();
		}
		byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}
}
