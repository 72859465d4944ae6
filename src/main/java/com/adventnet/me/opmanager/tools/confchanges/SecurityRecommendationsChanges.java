/*
 * Moves the frame-source settings out of the server parameters file and into the
 * SecurityRecommendations table. executeUpdate first copies the file to a backup under the Patch
 * folder. It then reads RESTRICT_FRAME_SRC and ALLOWED_FRAME_SRC_URL, counting entries that are
 * commented out with '#'. It writes two rows, but only if the table is still empty. Finally it
 * strips every line naming either key from the file. executeRevert copies the backup back over the
 * file and leaves any inserted rows in the table.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SecurityRecommendationsChanges implements DBMigrationIfc {
    private static final Logger LOGGER = Logger.getLogger(SecurityRecommendationsChanges.class.getName());

    @Override
    public void executeUpdate(Hashtable args) {
	// Defaults used when the file has no usable entry; getValuesFromServerParameters returns ""
	// rather than null in that case.
	boolean isFrameSrcRestrictionEnabled = false;
	String isFrameSrcConfiguredUrls = null;
	LOGGER.log(Level.INFO, "SecurityRecommendationsChanges.executeUpdate() :: Entered");
	File serverParamsFile = new File(FileConstants.SERVERPARAMETERS_CONF);
	Path sourcePathServerParams = serverParamsFile.toPath();
	// Backup location; executeRevert builds the same rootDir/Patch/serverParamsFile.bkp path, so
	// the two must be changed together.
	File targetserverParamsFile = new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "serverParamsFile.bkp");
	Path targetPathServerParams = targetserverParamsFile.toPath();    	
	boolean isBackupTaken = false;
	
    try
    {
        // The backup copy is what executeRevert restores, so it has to be taken before
        // serverParametersLineRemoval rewrites the file; if the copy fails, the file is left
        // as it is.
        Files.copy(sourcePathServerParams,targetPathServerParams,StandardCopyOption.REPLACE_EXISTING);
        LOGGER.log(Level.INFO, "SecurityRecommendationsChanges :: File copied successfully to :: {0}",targetserverParamsFile.getCanonicalPath());
        isBackupTaken = true;
    }
    catch(Exception e)
    {
        LOGGER.log(Level.INFO,"SecurityRecommendationsChanges :: executeUpdate  Failed to take a backup of the file",e);
    }
	// The value is compared case-insensitively to "true", so a missing key or an empty value gives
	// false, while a commented-out '#RESTRICT_FRAME_SRC true' line gives true.
	isFrameSrcRestrictionEnabled = "true".equalsIgnoreCase(getValuesFromServerParameters(String.valueOf(serverParamsFile),"RESTRICT_FRAME_SRC"));
	// An empty string here is harmless, because urlValidator only runs on this value when the
	// restriction flag is true.
	isFrameSrcConfiguredUrls = getValuesFromServerParameters(String.valueOf(serverParamsFile),"ALLOWED_FRAME_SRC_URL");
	LOGGER.log(Level.INFO, "SecurityRecommendationsChanges :: isFrameSrcRestrictionEnabled value:: {0}",isFrameSrcRestrictionEnabled);
	LOGGER.log(Level.INFO, "SecurityRecommendationsChanges :: isFrameSrcConfiguredUrls value :: {0}",isFrameSrcConfiguredUrls);
	try {
	    SelectQuery securityRecommendationsTable = new SelectQueryImpl(new Table("SecurityRecommendations"));
	    securityRecommendationsTable.addSelectColumn(new Column("SecurityRecommendations", "*"));
	    DataObject securityRecommendationsDO = DataAccess.get(securityRecommendationsTable);
	    // Seeding happens only on an empty table, so running this step again after rows exist
	    // inserts nothing and keeps whatever the table holds.
	    if(securityRecommendationsDO.isEmpty()){
		Map<String, String> tempDBValues = new HashMap<>();
		Map<String, Boolean> tempPropStatus = new HashMap<>();
		tempPropStatus.put("frameAncestorUrls", false);
		tempDBValues.put("frameAncestorUrls", "");
		tempPropStatus.put("frameSrcUrls", isFrameSrcRestrictionEnabled);
		tempDBValues.put("frameSrcUrls", isFrameSrcRestrictionEnabled ? urlValidator(isFrameSrcConfiguredUrls) : "");
		try {
		    DataObject insertdObj = new WritableDataObject();
		    // One row is built per key of tempDBValues, and its PROPSTATUS is looked up under the
		    // same key in tempPropStatus, so the two maps must share keys.
		    for (Map.Entry<String, String> entry : tempDBValues.entrySet()) {
			Row row = new Row("SecurityRecommendations");
			row.set("PROPNAME", entry.getKey());
			row.set("PROPVAL", entry.getValue());
			row.set("PROPSTATUS", tempPropStatus.get(entry.getKey()));
			insertdObj.addRow(row);
		    }
		    DataAccess.add(insertdObj);
		} catch (Exception e) {
		    LOGGER.log(Level.SEVERE, "SecurityRecommendationsChanges :: Error while updated rows :: ", e);
		    // Returning here skips serverParametersLineRemoval, so when the insert fails the file
		    // keeps its settings for a later run to read again.
		    return;
		}
		LOGGER.log(Level.INFO, "SecurityRecommendationsChanges.executeUpdate() :: tempPropStatus :: {0}", tempPropStatus);
		LOGGER.log(Level.INFO, "SecurityRecommendationsChanges.executeUpdate() :: tempDBValues :: {0}", tempDBValues);
	    }
	} 
	catch (Exception e) {
	    LOGGER.log(Level.SEVERE, "SecurityRecommendationsChanges :: Error  :: ", e);
	}
	// Once the backup is taken, this runs even when the query failed, so the file settings can be removed without
	// having reached the table; the backup is the only way back.
	if(isBackupTaken){
	    serverParametersLineRemoval();
	}
    }

    @Override
    public void executeRevert(Hashtable args) {

        LOGGER.log(Level.INFO,"SecurityRecommendationsChanges :: Invoking executeRevert ");
        // Reads the backup written by executeUpdate; if no backup exists the copy throws, the
        // error is logged, and the parameters file stays as it is.
        File sourceServerParams=new File(PureUtils.rootDir + File.separator + "Patch" + File.separator + "serverParamsFile.bkp");
        Path sourcePathServerParams = sourceServerParams.toPath();
        File targetserverParamsFile=new File(FileConstants.SERVERPARAMETERS_CONF);
        Path targetPathServerParams = targetserverParamsFile.toPath();

        try
        { 
            Files.copy(sourcePathServerParams,targetPathServerParams,StandardCopyOption.REPLACE_EXISTING);
            LOGGER.log(Level.INFO, "SecurityRecommendationsChanges :: executeRevert :: File copied successfully to :: {0}",targetserverParamsFile.getCanonicalPath());
        }
        catch(Exception e)
        { 
            LOGGER.log(Level.INFO,"SecurityRecommendationsChanges :: executeRevert :: Failed to take a backup of the file",e);
        }

    }

    /**
     * Splits the comma list and trims each entry, keeping those that match the http/https pattern
     * and that java.net.URL also accepts, then rejoins them with commas; an input of "" or one
     * with no valid entries gives "". The input must not be null, and its caller only passes
     * values from getValuesFromServerParameters.
     */
    private String urlValidator(String urls) {
		StringBuilder validatedUrls = new StringBuilder();
		String[] enteredUrls = urls.trim().split(",");
		String urlPattern = "^http(s)?://(\\*\\.)?[\\p{L}\\d-.]+(:[\\d]+)?[\\p{L}\\d?./_~!\\$&amp;()*+,;=:@%#-]*$";
		Pattern pattern = Pattern.compile(urlPattern);
		for (String url : enteredUrls) {
			String parsedUrl = url.trim();
			Matcher matcher = pattern.matcher(parsedUrl);
			if (matcher.matches()) {
				try {
					validatedUrls.append(new URL(parsedUrl)).append(",");
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "SecurityRecommendationsChanges :: Error while appending values :: ", e);
				}
			}
		}
		LOGGER.log(Level.SEVERE,"SecurityRecommendationsChanges.urlValidator :: URLS :: {0} ", validatedUrls.toString().trim());
		if (validatedUrls.toString().trim().endsWith(",")) {
			return validatedUrls.toString().trim().substring(0, validatedUrls.toString().trim().length() - 1);
		}
		return validatedUrls.toString().trim();
	}

	/**
	 * Returns the trimmed value of the first line whose trimmed text starts with the key or '#key'
	 * and has a non-empty value after the first run of whitespace. It returns "" if no line
	 * qualifies or the file can't be read. The key test is a prefix test on the line, and a key
	 * line with no value is skipped while the search goes on.
	 */
	private String getValuesFromServerParameters(String filePath,String key) {
	
    	try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
    
                // Check if the line starts with the key or '#key' (commented out entry).
                if (line.startsWith(key) || line.startsWith("#" + key)) {
					line = line.replaceFirst("^#", "").trim();
		    		String[] parts = line.split("\\s+", 2); // Split the line by whitespace into key and value.
                    if (parts.length == 2 && !parts[1].isEmpty()){
						return parts[1].trim();
					}
                }
            }
		}
	catch (Exception e)
	{
		LOGGER.log(Level.SEVERE,"SecurityRecommendationsChanges.getValuesFromServerParameters ::  ERROR : ",e);
	}
	return "";
	}

	/**
	 * Drops every line that contains either key anywhere, including commented entries and the help
	 * comment, then rewrites the file; any exception is logged and the file is left as read.
	 */
	private void serverParametersLineRemoval(){
		
    	// The file read and backed up above; both must name the same file for the revert to undo this edit.
    	String filePath = FileConstants.SERVERPARAMETERS_CONF;
		try {
			List<String> lines = Files.readAllLines(Paths.get(filePath));
			List<String> filteredLines = lines.stream()
				.filter(line -> !line.contains("RESTRICT_FRAME_SRC"))
				.filter(line -> !line.contains("#To allow selected URLs, remove the '#' before 'ALLOWED_FRAME_SRC_URL' and list the URLs using commas(eg: ALLOWED_FRAME_SRC_URL https://example.com, https://*.example.com)."))
				.filter(line -> !line.contains("ALLOWED_FRAME_SRC_URL"))
				.collect(Collectors.toList());

			// Files.write with no options truncates and overwrites the file in UTF-8 with the
			// filtered lines.
			Files.write(Paths.get(filePath), filteredLines);
			LOGGER.log(Level.INFO,"SecurityRecommendationsChanges.serverParametersLineRemoval :: FILE CHANGES DONE  ");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"SecurityRecommendationsChanges.serverParametersLineRemoval :: ERROR :: ", e);
		}	
	}

}
