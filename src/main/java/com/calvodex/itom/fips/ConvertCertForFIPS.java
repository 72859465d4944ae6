/*
 * Converts the product's key store, its trust store and, when a password is set in the
 * environment, a push-notification PKCS12 file into BCFKS stores for FIPS mode. main registers the
 * Bouncy Castle FIPS provider by reflection before calling migrateCertsToBCFKS, so the provider is
 * in place when the BCFKS stores are written. The store passwords are first decrypted from the
 * certificate-store properties file and set as javax.net.ssl system properties, which the later
 * steps read back. Each store is renamed to an "_old" backup and copied into a new BCFKS store at
 * the original path, and then BCFKS store types are appended to the system properties file.
 */
package com.calvodex.itom.fips;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.certificate.OPMKeystore;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.tools.prevalent.ConsoleOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConvertCertForFIPS {
  
	private static final Logger LOGGER = Logger.getLogger(ConvertCertForFIPS.class.getName());
	
	public static void main(String[] args) {
		try{
			LoggerUtil.initLog("fipsConfiguration");
			//Migrate certificates to BCFKS
			ConvertCertForFIPS certConverter=new ConvertCertForFIPS();
			LOGGER.log(Level.INFO, "Going to convert certificates for FIPS mode.");
            Provider bcProvider = null;
            // The provider is created through reflection with a one-String constructor, so the
            // class only has to be on the classpath at run time.
            String provider = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";
            try {
                Class clazz = Class.forName(provider);
                Constructor bcCons = clazz.getConstructor(new Class[]
                        { String.class });
                bcProvider = (Provider) bcCons.newInstance(new Object[]
                        { "C:DEFRND[HMACSHA512];HYBRID;ENABLE{ALL}" });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registration comes before migration because the later steps build BCFKS stores.
            Security.addProvider(bcProvider);
            
			certConverter.migrateCertsToBCFKS();
		}
		catch(Exception e){
			ConsoleOut.println("Error while migrating the certificates to BCFKS type for enabling FIPS mode.");
			e.printStackTrace();
            // Any failure in setup or migration ends the process with status 1.
            System.exit(1);
		}
	 }
	
	public void migrateCertsToBCFKS() throws Exception {
		// The password load must come first, because it sets the system properties that the store
		// constructors below read.
		boolean isPassLoaded=loadCertPasswordProps();
		OPMKeystore	oldCertKs=new OPMKeystore(FileConstants.OPMANAGER_KEYSTORE,System.getProperty("javax.net.ssl.keyStorePassword"));
		// A store that is already BCFKS is skipped, so running the tool again after a successful
		// conversion changes nothing.
		if(isPassLoaded && !oldCertKs.getKeyStoreType().equalsIgnoreCase("BCFKS")){   
			migrateCert(FileConstants.OPMANAGER_KEYSTORE,System.getProperty("javax.net.ssl.keyStorePassword"),oldCertKs.getKeyStoreType().toUpperCase(),"BCFKS");
			OPMKeystore	oldTrustStoreKs = new OPMKeystore(FileConstants.OPMANAGER_TRUSTSTORE, System.getProperty("javax.net.ssl.trustStorePassword"));
		    // The trust store is migrated with isTruststore set to true, so every alias is copied
		    // as a certificate entry.
		    migrateCert(FileConstants.OPMANAGER_TRUSTSTORE, System.getProperty("javax.net.ssl.trustStorePassword"),oldTrustStoreKs.getKeyStoreType().toUpperCase(),"BCFKS",true);
		    if(System.getenv("pnsKeystorePassword")!=null) {
		    migrateCert(FileConstants.LIB_DIR+"OPM_APNS_Cert.p12",System.getenv("pnsKeystorePassword"),"PKCS12","BCFKS");
		    }
		    updateSystemProperty();
		}
	}
	
	/**
	 * Returns true only when the trust-store password is decrypted; the key-store password is set
	 * when present but is not required.
	 */
	private boolean loadCertPasswordProps() {
		
		File itomCertificateStoreFile = new File(FileConstants.ITOM_CERTIFICATE_STORE_PROPS);
		
		if (!itomCertificateStoreFile.exists()) {
			return false;
		}
		
		Properties itomCertificateStoreFileProps = new Properties();
		Properties itomCertificateStoreProps = new Properties();
		
		try (FileInputStream certificateStoreIn = new FileInputStream(itomCertificateStoreFile)) {
			itomCertificateStoreFileProps.load(certificateStoreIn);
		} catch (IOException e) {
			e.printStackTrace();
		}
		 List<String> certificateStoreList=Arrays.asList("javax.net.ssl.trustStorePassword", "javax.net.ssl.keyStorePassword");
		if(!itomCertificateStoreFileProps.isEmpty()){
			for (String certificateStore : certificateStoreList) {
				String valueStr=itomCertificateStoreFileProps.getProperty(certificateStore);
				if (valueStr != null) {
					// Each stored value must have the form cipherText_key: the part before the
					// first underscore is the cipher text and the part after it is the decryption
					// key.
					String[] value = valueStr.split("_");
					String decryptionKey = value[1];
					String cipherText = value[0];
					String plainKey=ITOMSecurityUtil.getInstance().decryptWithKey(decryptionKey, cipherText);
					// A value that fails to decrypt is left out, so the matching system property
					// keeps whatever it held before.
					if(plainKey != null){
						itomCertificateStoreProps.setProperty(certificateStore, plainKey);						
					}					
				}
			}			
		}else{
			return false;
		}
		if(itomCertificateStoreProps.containsKey("javax.net.ssl.trustStorePassword") && itomCertificateStoreProps.getProperty("javax.net.ssl.trustStorePassword")!=null){
			System.setProperty("javax.net.ssl.trustStorePassword", itomCertificateStoreProps.getProperty("javax.net.ssl.trustStorePassword"));
			if(itomCertificateStoreProps.getProperty("javax.net.ssl.keyStorePassword")!=null){
				System.setProperty("javax.net.ssl.keyStorePassword", itomCertificateStoreProps.getProperty("javax.net.ssl.keyStorePassword"));
			}			
			return true;
		}
		return false;
	}
	

    private void updateSystemProperty() {
    	FileWriter fileWriter=null;
    	try {
    	File file = new File(FileConstants.SYSTEM_PROPERTIES);
    	// The file is opened in append mode, so the two type lines are added at the end of the
    	// existing properties.
    	fileWriter = new FileWriter(file,true);
    	fileWriter.append("javax.net.ssl.keyStoreType=BCFKS" + "\n");
    	fileWriter.append("javax.net.ssl.trustStoreType=BCFKS" + "\n");
		fileWriter.flush();
    	}catch(Exception ex) {
    		LOGGER.log(Level.INFO,"ConvertCertForFIPS.updateSystemProperty() :: Exception occurred while trying to updating system properties",ex);
    		throw new RuntimeException(ex);
    	}finally {
    		try
    		{
    		// If the writer was never opened, the exception from this close is caught and logged
    		// below.
    		fileWriter.close();
    		}catch(Exception ex) {
    			LOGGER.log(Level.INFO,"ConvertCertForFIPS.updateSystemProperty() :: Exception occurred while closing FileWriter for system properties",ex);
    		}
    	}
    }
	private void migrateCert(String certLocation,String certPass,String curType,String destKsType) throws Exception {
		migrateCert(certLocation,certPass,curType,destKsType,false);
	}
	 
	private void migrateCert(String certLocation,String certPass,String curType,String destKsType,boolean isTruststore) throws Exception {
		LOGGER.log(Level.INFO, "ConvertCertForFIPS.migrateCert() :: certLocation :: {0}, curType :: {1}", new Object[]{certLocation, curType});
		File curFile=new File(certLocation);
		String fileName=curFile.getAbsolutePath();
		// The backup name puts "_old" before the last dot of the absolute path, so
		// "/conf/server.keystore" becomes "/conf/server_old.keystore".
		String bkpFile=fileName.substring(0, fileName.lastIndexOf("."))+"_old"+fileName.substring(fileName.lastIndexOf("."));
		File oldFile=new File(bkpFile);
		if(curFile.exists()) {
			boolean isRenamed=curFile.renameTo(oldFile);
			if(isRenamed) {
				new File(certLocation).delete();									
			}
			// The entries are read from the renamed backup with its old type and written to a new
			// store of the target type at the original path, using the same password.
			OPMKeystore oldCertKs = new OPMKeystore(bkpFile, certPass,curType);
			OPMKeystore newCertKs = new OPMKeystore(certLocation, certPass,destKsType);
			Enumeration<String> aliases=oldCertKs.getAliases();
			while(aliases.hasMoreElements()) {
	            String aliasName = aliases.nextElement();
				// For a key store only the first alias is copied, key and certificate together,
				// into an emptied store, and the loop then stops; a trust store keeps every alias.
				if(!isTruststore) {
					newCertKs.emptyKeystore();
					newCertKs.setKeyEntry(aliasName, oldCertKs.getKey(aliasName), oldCertKs.getCertificate(aliasName));
					break;
				}else {
					newCertKs.setCertificateEntry(aliasName, oldCertKs.getCertificate(aliasName));
				}
			}
			// The new store is saved even when the old one had no aliases.
			newCertKs.saveKeystore();
			LOGGER.log(Level.INFO, "ConvertCertForFIPS.migrateCert() :: "+certLocation+" file migrated to "+destKsType+" type");
		}else {
			LOGGER.log(Level.INFO, "ConvertCertForFIPS.migrateCert() :: File doesn't exists at "+certLocation);
		}
	} 

}
