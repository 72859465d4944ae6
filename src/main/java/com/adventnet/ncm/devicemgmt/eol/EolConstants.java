package com.adventnet.ncm.devicemgmt.eol;

import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;

/**
 * Where the end-of-life / end-of-sale data of devices is kept under the server home.
 */
public class EolConstants
{
	private static final String EOL_DIR = NCMServerUtil.SERVER_HOME + File.separator + "conf" + File.separator + "ncm" + File.separator + "eol";

	/** The local EOL/EOS database in XML form (encrypted with the module's key). */
	public static final String EOLEOS_XML_LOCAL_DATABASE_PATH = EOL_DIR + File.separator + "EOL.dat";

	/** The local EOL/EOS database in JSON form (encrypted with the module's key). */
	public static final String EOLEOS_JSON_LOCAL_DATABASE_PATH = EOL_DIR + File.separator + "EOL_json.dat";

	/** Where the database is decrypted to while it is read; emptied afterwards. */
	public static final String EOL_TEMP_FOLDER = NCMServerUtil.SERVER_HOME + File.separator + "temp" + File.separator + "eol";
}
