/*
 * Creates, stores, looks up and encrypts per-user REST API keys and separate mobile app keys. REST
 * keys are random lowercase strings that are encrypted with a module key before going into the
 * ApiKey table. Each key is linked to its user through ApiKeyToUserMap and paired with an
 * IS_REST_API_ACCESS_ALLOWED user property. Lookups try the user's "userIdcache" entry of
 * OpManagerAPICache first and then the database. Writes go through MickeyLiteUtil persistence,
 * then either patch that user's cache entry or reload the whole API cache.
 */
package com.adventnet.me.opmanager.server.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class APIKeyGenerator {
	
	/**
	 * Single shared instance, created lazily by getInstance on its first call.
	 */
	private static APIKeyGenerator apiKeyGen;

	public static APIKeyGenerator getInstance() {
		if (apiKeyGen == null) {
			apiKeyGen = new APIKeyGenerator();			
		}
		return apiKeyGen;
	}

	/**
	 * Makes a fresh key and persists it with its user mapping and access property; the caller gets
	 * the plain key while only the encrypted form is stored.
	 */
	private String generateAPIKey(Long userId, Long expiresOn, boolean isAccessEnabled) throws Exception {
		String apiKey = getSecureRandomKey();
		addAPIKey(userId, apiKey, expiresOn, isAccessEnabled);
		return apiKey;
	}

	/**
	 * Returns a fresh random key without storing it or touching the cache.
	 */
	public String generateAPIKeyForNFADE(Long userId, Long expiresOn) throws Exception {
		String apiKey = getSecureRandomKey();
		return apiKey;
	}

	/**
	 * Keys newly made through this overload get their REST API access property set to false.
	 */
	public String checkAndGenerateApiKey(Long userID, Long expiresOn) throws Exception { 
		return checkAndGenerateApiKey(userID, expiresOn, false);
	}
	
	/**
	 * Reuses the key held in "userIdcache" when one is present, else the stored one; otherwise
	 * generates and persists a new one. The cache is not refreshed with the new key here.
	 */
	private String checkAndGenerateApiKey(Long userID, Long expiresOn, boolean isAccessEnabled) throws Exception { 
		String apiKey = null;
		DataObject stored = null;
		if(isAPIKeyExists(userID)) {
			OpManagerAPICache userCache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userID);
			apiKey = userCache.getAPIKey();
		} else if(!(stored = getAPIKeyDO(userID)).isEmpty()) {
			// A key stored but not yet in the cache (loaded at the start, reloaded after each key added) is not made twice.
			apiKey = decryptAPIKey((String) stored.getFirstValue("ApiKey", "APIKEY"));
			// Reloading the whole API cache lets the next call for this user take the cache branch
			// above.
			UserCacheUtil.getInstance().reloadOpManagerAPICache();
		} else {
			apiKey = generateAPIKey(userID, expiresOn, isAccessEnabled);
		}
		
		return apiKey;
	}

	/**
	 * Overwrites the user's stored key with a fresh one and returns the plain form; the user's
	 * cache entry is not changed here.
	 */
	public String regenerateAPIKey(Long userId, Long expiresOn) throws Exception {
		String apiKey = getSecureRandomKey();
		updateAPIKey(userId, apiKey, expiresOn);
		return apiKey;
	}

	public void addAPIKey(Long userId, String apiKey, Long expiresOn) throws DataAccessException {
		addAPIKey(userId, apiKey, expiresOn, false);
	}
	
	private void addAPIKey(Long userId, String apiKey, Long expiresOn, boolean isAccessEnabled) throws DataAccessException {
		
		// All three rows go into one data object and are handed to persistence in a single add
		// call.
		DataObject dataObj = new WritableDataObject();
		
		Row apiKeyRow = new Row("ApiKey");
		apiKeyRow.set("APIKEY", encryptAPIKey(apiKey));
		apiKeyRow.set("EXPIRESON", expiresOn);
		apiKeyRow.set("CREATIONTIME", System.currentTimeMillis());
		dataObj.addRow(apiKeyRow);
		
		Row apiKeyMapRow = new Row("ApiKeyToUserMap");
		// The mapping row takes whatever APIKEYID the ApiKey row holds at this point, which is
		// what links the two rows.
		apiKeyMapRow.set("APIKEYID", apiKeyRow.get("APIKEYID")); 
		apiKeyMapRow.set("USERID", userId);
		dataObj.addRow(apiKeyMapRow);
		
		Row apiUserAccessRow = getApiKeyAccessRow(userId, isAccessEnabled);
		dataObj.addRow(apiUserAccessRow);
	
		MickeyLiteUtil.getPersistence().add(dataObj);
	}
	
	private boolean isAPIKeyExists(Long userId) {
		OpManagerAPICache userCache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);
		// True only when a cache entry exists and its key is non-empty; a key held only in the
		// database reads as absent here.
		return userCache != null && !userCache.getAPIKey().isEmpty() ? true : false ;
	}

	public DataObject getAPIKeyDO(Long userId) throws DataAccessException{

		SelectQuery sq = new SelectQueryImpl(new Table("ApiKey"));
		sq.addSelectColumn(new Column("ApiKey","*"));
		sq.addSelectColumn(new Column("ApiKeyToUserMap", "*"));
		// Joins each ApiKey row to its ApiKeyToUserMap row on APIKEYID, then keeps only rows
		// mapped to the given user; an empty result means the user has no stored key.
		sq.addJoin(new Join("ApiKey", "ApiKeyToUserMap", new String[] { "APIKEYID" }, new String[] { "APIKEYID" }, 2));			
		sq.setCriteria(new Criteria(new Column("ApiKeyToUserMap", "USERID"), userId, 0));

		return DataAccess.get(sq);

	}
	
	public void updateAPIKey(Long userId, String apiKey, Long expiresOn) throws DataAccessException {

		DataObject dataObj = getAPIKeyDO(userId);
		
		// Only the ApiKey row is rewritten; the user mapping and the access property stay as they
		// are.
		Row apiKeyRow = dataObj.getRow("ApiKey");
		apiKeyRow.set("APIKEY", encryptAPIKey(apiKey));
		apiKeyRow.set("EXPIRESON", expiresOn);
		apiKeyRow.set("CREATIONTIME", System.currentTimeMillis());
		dataObj.updateRow(apiKeyRow);
		
		MickeyLiteUtil.getPersistence().update(dataObj);
	}

	private String getSecureRandomKey() {
		// The utility's random key is lowercased, so every key generated in this class is
		// lowercase.
		return ITOMSecurityUtil.getInstance().getSecureRandomKey().toLowerCase();
	}

	private String getEARKeyForAPIKey() {
		 // encryptAPIKey and decryptAPIKey both use this same module-specific key, named
		 // Auth_APIKey.
		 String earKey = ITOMSecurityUtil.getInstance().getModuleSpecificEARKey("Auth_APIKey");
		return earKey;
	}
	
	public String decryptAPIKey(String apiKey) {
		try {
			String decryptKey = getEARKeyForAPIKey();
			// With no module key, or on any exception below, the method returns an empty string
			// instead of throwing.
			if(decryptKey == null) {
				return "";
			}
			String decriptedApiKey = ITOMSecurityUtil.getInstance().decryptWithKey(decryptKey,apiKey);
			return decriptedApiKey;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	public String encryptAPIKey(String apiKey) {
		try {
			String encryptKey = getEARKeyForAPIKey();
			// As in decryptAPIKey, a missing module key or a failure yields an empty string, and
			// callers store whatever is returned.
			if(encryptKey == null) {
				return "";
			}
			String encriptedApiKey = ITOMSecurityUtil.getInstance().encryptWithKey(encryptKey, apiKey);
			return encriptedApiKey;
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	private Row getApiKeyAccessRow(Long userId, boolean status) {
		Row apiAccessRow = new Row("AaaUserProperty");
		apiAccessRow.set("USER_ID", userId);
		apiAccessRow.set("PROP_NAME", "IS_REST_API_ACCESS_ALLOWED");
		// The flag is stored as the text true or false.
		apiAccessRow.set("PROP_VALUE", String.valueOf(status));
		return apiAccessRow;
	}
	
	public boolean updateAPIAccessStatus(Long userId, boolean status) {
		try {
			DataObject apiAccessDO = DataAccess.constructDataObject();
			// updateBlindly writes the property row without reading it first; the cache entry is
			// then changed in place and pushed back. Any failure, including one after the store
			// write, is logged and the method returns false.
			apiAccessDO.updateBlindly(getApiKeyAccessRow(userId, status));
			MickeyLiteUtil.getPersistence().update(apiAccessDO);
			
			OpManagerAPICache apiCache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);
			apiCache.setRestAPIAccessStatus(status);
			UserCacheUtil.getInstance().updateUserSpecificCache(apiCache);
			return true;
		}
		catch(Exception ex) {
			OpManagerLogger.printErr(1, "APIKeyGenerator.updateAPIAccessStatus() :: Exception occurred while updating API Access Status", ex);
		}
		return false;
	}
	
	public String checkAndGenerateMobileApiKey(long userId) {
		try {
				OpManagerAPICache userCache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);
				// A cached key is reused only when the entry exists and holds a non-empty key.
				if (userCache != null && userCache.getMobileApiKey() != null && !("".equals(userCache.getMobileApiKey())) ) {
					return userCache.getMobileApiKey();
				} else {
					OpManagerLogger.printLog(1,"APIKeyGenerator.checkAndGenerateMobileApiKey() :: Generating MobileApp apikey for userid "+userId);
					String mobileApiKey = getSecureRandomKey();
					DataObject mobileKeyDO = DataAccess.constructDataObject();
					mobileKeyDO.addRow(getMobileApiKeyRow(userId, mobileApiKey));
					MickeyLiteUtil.getPersistence().add(mobileKeyDO);
					// An existing cache entry is patched with the new key; when there is no entry,
					// the whole API cache is reloaded instead.
					if (userCache != null) {
						reloadMobileApiKeyInCache(userId,mobileApiKey);
					} else {
						UserCacheUtil.getInstance().reloadOpManagerAPICache();
					}
					return mobileApiKey;
				}
		}
		catch(Exception e) {
			// Any failure is printed and the method returns null, so callers must handle a missing
			// key.
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean regenerateMobileApiKey(long userId){
		boolean status = false;
		try {
			OpManagerLogger.printLog(1,"APIKeyGenerator.regenerateMobileApiKey() :: Regenerating MobileApp apikey for userid "+userId);
			String mobileApiKey = getSecureRandomKey();
			DataObject mobileKeyDO = DataAccess.constructDataObject();
			Criteria userCrit = new Criteria(new Column("MobileApiKey", "USER_ID"), userId, 0);
			DataObject userKeyDO = DataAccess.get("MobileApiKey", userCrit);
			// The first MobileApiKey row for the user gets the new key and time, and then the
			// whole API cache is reloaded; status becomes true only after both steps succeed.
			if(userKeyDO != null){
				Row apiKeyRow = userKeyDO.getFirstRow("MobileApiKey");
				apiKeyRow.set("APIKEY", mobileApiKey);
				apiKeyRow.set("CREATIONTIME", System.currentTimeMillis());
				mobileKeyDO.updateBlindly(apiKeyRow);
				MickeyLiteUtil.getPersistence().update(mobileKeyDO);
				UserCacheUtil.getInstance().reloadOpManagerAPICache();
				status =true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}
	private void reloadMobileApiKeyInCache(long userId,String mobileApiKey){
		OpManagerAPICache userIdCache =  (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);
		// Expects the cache entry to exist; checkAndGenerateMobileApiKey calls this only after
		// checking that it does.
		userIdCache.setMobileApiKey(mobileApiKey);
		UserCacheUtil.getInstance().updateUserSpecificCache(userIdCache);
	}
	private Row getMobileApiKeyRow(long userId, String mobileApiKey) {
		Row apiKeyRow = new Row("MobileApiKey");
		apiKeyRow.set("USER_ID", userId);
		apiKeyRow.set("APIKEY", mobileApiKey);
		apiKeyRow.set("CREATIONTIME", System.currentTimeMillis());
		return apiKeyRow;
	}

	public boolean isMobileAPIKeyExists(Long userId) throws DataAccessException {
		OpManagerAPICache userIdCache =  (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);

		// Reads only the cache, so a key held only in the MobileApiKey table counts as absent
		// here.
		if( userIdCache.getMobileApiKey() == null || "".equals(userIdCache.getMobileApiKey()) ){
			return false;
		}
		return true;
	}
}
