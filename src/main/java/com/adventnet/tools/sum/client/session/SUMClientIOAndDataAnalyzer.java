/*
 * Runs the client side of a service pack update exchange: process decodes each server response by
 * its leading int type and returns the serialized next request, or null when there is nothing more
 * to send. A status request (1) is answered with the product and patch versions (2). The status
 * reply is saved to insdet.tmp or revdet.tmp and the user is asked whether to continue. A download
 * accept (4) opens a file under the SUM home Patch folder, and offset-based frame requests (5)
 * follow until each listed file is complete, after which installing is signalled. lastRequest, the
 * file offsets and retryCount are shared between calls, and results reach the caller through
 * SUMClientUtil exit status codes.
 */
package com.adventnet.tools.sum.client.session;

import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.tools.sum.client.util.SUMClientUtil;
import com.adventnet.tools.sum.common.api.SUMAPIManager;
import com.adventnet.tools.sum.common.util.SUMUtil;
import com.adventnet.tools.sum.log.SUMLogManager;
import com.adventnet.tools.sum.transport.session.SUMIOAndDataAnalyzer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * One instance keeps its download state across successive process calls, so it serves a single
 * update exchange at a time; process is synchronized because that state is shared.
 */
public class SUMClientIOAndDataAnalyzer implements SUMIOAndDataAnalyzer{
	
	// For normal buffer size is 8192 bytes
	private int BUFFER_SIZE = 8192;
	
	/**
	 * Limit on consecutive re-requests of the same frame after a null response; retryCount is
	 * reset to 0 whenever a frame arrives.
	 */
	private int MAX_RETRY_COUNT = 5;
	
	/**
	 * Only a default: init replaces it with Boolean.valueOf of the property, which gives false
	 * when the key is absent.
	 */
	private boolean diskSpaceCheckEnabled = true;
	
	/**
	 * Full path of the file being downloaded, set in startDownLoad; downloadNextFrame writes into
	 * it and downloadNext takes its bare name to find the file's place in the download list.
	 */
	private String patchFileName = null;
	
	// downloaded buffer count
	private long downloadedFrame = 0;
		
	// download start time
	private long startTime = 0;
	
	// downloading file in position
	private long filePos =0;
	
	// file size in long
	private long fileSize = 0;
	
	/**
	 * Type code of the last request built (2, 3, 5 or 7); process uses it to decide what a null
	 * response means. Frame requests after the first leave it at 5.
	 */
	private int lastRequest = -1;
	
	private int retryCount = 0;
	
	// flag set True if auto update is set in the properties
	private boolean autoUpdate = false;
	
	// flag set True if smart revert is set in the properties
	private boolean smartRevert =false;
	
	// flag set True if auto revert is set in the properties
	private boolean autoRevert =false;
	
	/**
	 * Initial properties setting
	 */
	public void init(Properties props) 
	{
		// Getting Buffer Size from the conf properties
		String frameSize =(String)props.get("BufferSize");
		
		// MaxRetryCount is parsed in the same try block as BufferSize, so an unparsable BufferSize
		// leaves MAX_RETRY_COUNT at 5 without it ever being read.
		String retryCount =(String)props.get("MaxRetryCount");
		
		String dsCheck = (String)props.get("DiskSpaceCheckEnabled");
		
		String auto =(String) props.get("AutoUpdate");
		String revert =(String) props.get("SmartRevert");
		String autoRev =(String) props.get("AutoRevert");
		
		int size =0;
		// Integer.parseInt throws NumberFormatException for a missing (null) value as well as for
		// bad text, so an absent key is handled the same way as a malformed one.
		try
		{
			size =Integer.parseInt(frameSize);
			
			MAX_RETRY_COUNT =Integer.parseInt(retryCount);
		}
		catch(NumberFormatException nume)
		{
			// size stays '0', so the default BUFFER_SIZE value is kept
		}
		// Zero or negative sizes keep the current BUFFER_SIZE; for example BufferSize=4096 gives
		// 4096, while -1 or an unparsable value logs the failure and keeps 8192.
		if(size >0)
		{
			BUFFER_SIZE =size;
		}
		else
		{
			SUMLogManager.fail("The buffer size value in conf file is 0. Using default buffer size 8192 bytes");
		}		
		// Boolean.valueOf(String) is true only for "true" in any case; any other text or a missing
		// key gives false.
		diskSpaceCheckEnabled = Boolean.valueOf(dsCheck);
		
		autoUpdate = Boolean.valueOf(auto);
		smartRevert = Boolean.valueOf(revert);
		autoRevert = Boolean.valueOf(autoRev);
	}
	
	/**
	 * Returns the bytes of the next request to send, or null to end the exchange; the outcome is
	 * reported through SUMClientUtil exit, revert and download status calls.
	 */
	public synchronized byte[] process(byte[] data) 
	{
		byte[] fileData = null;
		ITOMObjectInputStream ois =null;
		
		try
		{	
			// no response data received for the last request
			
			if(data == null)
			{
				// A null response is interpreted by the last request sent; any other lastRequest
				// value falls through to the decoding below and ends in the catch block.
				if(lastRequest ==2)
				{
					SUMClientUtil.showError("Unable to get Service Pack details from server", "DownLoad Error");
					SUMLogManager.fail("Unable to get Service Pack details from server");
					SUMClientUtil.setExitStatus(100);
					return null;
				}
				else if(lastRequest ==3)
				{
					SUMClientUtil.showError("Unable to download Service Pack from server", "DownLoad Error");
					SUMLogManager.fail("Unable to download Service Pack from server");
					SUMClientUtil.setExitStatus(100);
					return null;
				}
				else if(lastRequest ==5)
				{					
					// some error in downloading
					if(retryCount <MAX_RETRY_COUNT && (filePos != fileSize))
					{
						SUMLogManager.fail("Unable to download frame "+(downloadedFrame +1)+"of Service Pack from server. Retrying");
						
						retryCount++;
						return downloadNextFrame(null);
					}
					else
					{
						// downloadedFrame counts frames written successfully, so this is the
						// number of the last good frame.
						SUMLogManager.fail("Unable to download frame "+downloadedFrame+"of Service Pack from server. Retry also failed");
						
						SUMClientUtil.setRevert(true);
						return null;
					}
				}
				else if(lastRequest ==7)
				{
					SUMClientUtil.showError("Unable to get install details from server", "No Install Details");
					SUMLogManager.fail("Unable to get install details from server");
					SUMClientUtil.setExitStatus(100);
					return null;
				}
			}
			
			
			ois = new ITOMObjectInputStream(new ByteArrayInputStream(data));
			String[] arr = new String[] { SUMClientIOAndDataAnalyzer.class.getName(),
				ArrayList.class.getName()};
			
			ois.setClassName(arr);
			// Leading int selects the response type: 1 status request, 2 status reply, 4 download
			// accept, 6 file frame, 8 install details; other values read nothing more and return
			// null.
			int read =ois.readInt();
		
			if(read == 1)
			{
				return sendPatchStatus ();
			}
			else if(read == 2)
			{
				
				// reading patch status
				int status = ois.readInt();
				
				//read message
				String message = (String) ois.readObject();
				boolean downloadEnabled = ois.readBoolean();
				
				ArrayList list = (ArrayList) ois.readObject();
				int patchTypeStatus = ois.readInt();
				
				// The message gets the file list appended before dumpPPMInfo writes insdet.tmp,
				// which processPatchStatus reads back through getPPMSToDownload when a download is
				// chosen, so this order matters.
				message = getDetailedMessage(status,message,list,patchTypeStatus);
				
				dumpPPMInfo(list,patchTypeStatus);

				
				return processPatchStatus(status, message, downloadEnabled);
			}
			else if(read == 4)
			{
				int fileStatus = ois.readInt();
				
				// File status 10 and 12 end the exchange with an error dialog but leave the exit
				// status unchanged; any other value proceeds to read the file details.
				if(fileStatus == 10)
				{
					SUMClientUtil.showError("Service Pack file not found in server", "File not found in Server");
					return null;
				}
				else if(fileStatus == 12)
				{
					SUMClientUtil.showError("Unable to get the Service Pack file.Permission denied", "Permission denied");
					return null;
				}				
				long filesize	 = ois.readLong();
				long numOfPDU	 = ois.readLong();
				// The server's buffer size replaces the configured one for the rest of the
				// session, including later download requests.
				BUFFER_SIZE = ois.readInt();
				String fileName =(String)ois.readObject();				
				
				return startDownLoad(filesize,numOfPDU,fileName);
			}
			else if(read ==6) // file frame contents
			{
				// Frame is length-prefixed; readFully reads exactly fileLen bytes or throws, and
				// the resulting exception is handled by the catch block.
				int fileLen	=ois.readInt();
				fileData =new byte[fileLen];
				ois.readFully(fileData);
				// A received frame resets the retry budget, so the retry limit applies per frame
				// and not per file.
				retryCount = 0;
				return downloadNextFrame(fileData);
			}		
			else if(read == 8)
			{
				//reading install details
				String[] details = (String[]) ois.readObject();
				// writeInstallDetails only writes the file and sets exit status 103, so control
				// continues to the close below and returns null.
				writeInstallDetails(details);
			}
			
			// Reached only for type 8 and unrecognised types; every other branch has already
			// returned.
			ois.close();
				
		}
		catch(Exception excp)
		{			
			// Any exception from decoding or from the helpers, including an invalid file name
			// thrown by startDownLoad, marks revert and exit status 100, and null is returned.
			SUMClientUtil.setRevert(true);
			SUMLogManager.fail("Exception while getting file contents",excp);
			SUMClientUtil.setExitStatus(100);
		}
		return null;
	}
	
	/**
	 * called when the server requests the patch status
	 *
	 */
	private byte[] sendPatchStatus ()throws Exception
	{		
		// Builds request type 2 carrying eight objects in a fixed order that the server must read
		// in the same order.
		byte[] clientPatchStatus = null;
		
		SUMAPIManager apimgr = SUMAPIManager.getInstance ();
		
		String latestVersion = apimgr.getCurrentPatchVersion ();
		
		String displayVersion = apimgr.getCurrentPatchDisplayVersion ();
		
		String productName = apimgr.getProductName ();
		
		String productVersion = apimgr.getProductVersion (productName);
		
		String[] productContext = apimgr.getCurrentPatchContexts ();
		
		String moduleName = apimgr.getModuleName (productName,productVersion);
		
		String[] fpVersions = apimgr.getFeaturePackVersions ();
		
		String[] indfpVersions = apimgr.getIndependentFeaturePackVersions ();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		ObjectOutputStream oop = null;
		
		oop = new ObjectOutputStream (baos);
		//writing request type
		oop.writeInt (2);
		// Recording type 2 lets process report a failure to get Service Pack details if the reply
		// is null.
		lastRequest = 2;
		
		// writing Product name
		oop.writeObject (productName);
		
		// writing product version
		oop.writeObject (productVersion);
		
		// writing current patch version
		oop.writeObject (latestVersion);
		
		// writing patch context
		oop.writeObject (productContext);
		
		// writing module name
		oop.writeObject (moduleName);
		
		// writing display version
		oop.writeObject (displayVersion);
				
		//writing fp version
		oop.writeObject (fpVersions);
		
		//writing independent fp version
		oop.writeObject (indfpVersions);
		
		// ObjectOutputStream buffers block data internally, so without this flush the written int
		// could be missing from the byte array taken next.
		oop.flush ();
		clientPatchStatus = baos.toByteArray ();
		
		if (oop !=null)
			oop.close ();
		if (baos !=null)
			baos.close ();
		
		return clientPatchStatus;
	}
	
	//VALUES FROM SERVER
	/**
	 * 0 - versions identical
	 * 1 - versions compatible
	 * 2 - versions not compatible
	 * 3 - versions not identified (revert)
	 */
	
	private byte[] processPatchStatus (int status, String message, boolean downloadEnabled) throws Exception
	{	
		// 402 is the accept answer from confirmMessage, or is assumed when automatic mode skips
		// the dialog; 405 and 406 are internal codes that select download or revert at the end of
		// this method.
		int option = -1;
		String mes = null;
		String det = null;
		
		// set the initial download status as default
		SUMClientUtil.setDownloadStatus(502);

				
		if (status ==0)
		{				
			SUMClientUtil.deleteInstallTmpFile();
			SUMLogManager.log(message);
			
			// versions identical. No need to go further
			return null;
		}
		else if (status ==1)
		{		
			SUMLogManager.log(message);
			
			if (!downloadEnabled)
			{
				// download disabled
				// versions compatible
				mes ="The Service Pack version in the server is different but compatible. Start with current setup ?";
				det =SUMUtil.getString("The Service Pack in the current application is older than that in the server but they are compatible. i.e. you will not have any problem in running the application due to the difference in the Service Pack versions. Now you can either continue starting the client or stop here. If you stop here you can update the Service Pack manually and then restart the application.") +"\n" +SUMUtil.getString("Reason:") +"\n" +message;
				// With autoUpdate set, the dialog is skipped and the answer is treated as 402.
				if(!autoUpdate)
					option =SUMClientUtil.confirmMessage (mes, det, "Compatible Service Pack Version",401);
				else
					option = 402;
							
				// Going by the dialog texts, 101 is used where the client continues with its
				// current setup and 102 where it stops; the same mapping holds in the other
				// branches.
				if (option ==402)
					SUMClientUtil.setExitStatus(101);

				else
				{
					SUMClientUtil.deleteInstallTmpFile();
					SUMClientUtil.setExitStatus(102);
				}		
				
				// user selection is passed on through the exit status
				return null;
			}
			else
			{
				// Ask for download
				
				mes ="The Service Pack version in the server is different but compatible. Download and apply the new version ?";
				det =SUMUtil.getString("The Service Pack in the current application is older than that in the server but they are compatible. i.e. you will not have any problem in running the application due to the difference in the Service Pack versions. Now you can either download and apply the Service Pack in the application or continue with the current setup. If you opt to download and apply, it will be done automatically by the update manager. If you opt not to download, the client will be started.") +"\n" +SUMUtil.getString("Reason:") +"\n" +message;
				
				
				if(!autoUpdate)
					option =SUMClientUtil.confirmMessage (mes, det, "Download New Service Pack",401);
				else
					option = 402;

				// Accepting turns into option 405, which falls through to the download request at
				// the end of the method.
				if (option ==402)
				{
					option =405;
				}
				else
				{
					SUMClientUtil.deleteInstallTmpFile();
					SUMClientUtil.setExitStatus(101);
					return null;
				}
			}		
		}
		else if (status ==2)
		{
			SUMLogManager.log(message);
			if (!downloadEnabled)
			{
				// Prevent Download
				mes ="The Service Pack version in the server is different and not compatible.";
				det =SUMUtil.getString("The Service Pack in the current application is older than that in the server and they are not compatible. i.e. you will have some problems in running the application due to the difference in the Service Pack versions. You must apply the Service Pack manually and restart the application.") +"\n" +SUMUtil.getString("Reason:") +"\n" +message;
				// The dialog's answer is not used: exit status is 102 whatever is chosen, and
				// autoUpdate does not suppress this dialog.
				option =SUMClientUtil.confirmMessage (mes, det, "Incompatible Service Pack Version",400);
				// terminate with exit status 102
				SUMClientUtil.setExitStatus(102);
				return null;
			}
			else
			{
				// Ask for download
				mes ="The Service Pack version in the server is different and not compatible. Download and apply the new version ?";
				det =SUMUtil.getString("The Service Pack in the current application is older than that in the server and they are not compatible. i.e. you will have some problems in running the application due to the difference in the Service Pack versions. Now you can either download and apply the Service Pack in the application or quit the application. If you opt to download and apply, it will be done automatically by the update manager. If you opt not to download, the client will quit. Then you must apply the Service Pack manually and restart the application.") +"\n" +SUMUtil.getString("Reason:") +"\n" +message;
				
				if(!autoUpdate)
					option =SUMClientUtil.confirmMessage (mes, det, "Download New Service Pack",401);
				else
					option = 402;
				
				if (option ==402)
				{
					option =405;
				}
				else
				{
					SUMClientUtil.deleteInstallTmpFile();
					SUMClientUtil.setExitStatus(102);
					return null;
				}
			}			
		}
		else if (status ==3)	// revert
		{
			SUMLogManager.log(message);			
			
			// Without smartRevert, an unrecognised version is only reported; in autoUpdate mode
			// the text goes to standard output instead of a dialog.
			if (!smartRevert)
			{	
				mes ="The server cannot recognize the Service Pack in the application.";
				det =message;
				if(!autoUpdate)
					SUMClientUtil.showMessage (mes, det, "Unknown Service Pack");
				else
					System.out.println(SUMUtil.getString(mes)+" "+SUMUtil.getString(det));
				SUMClientUtil.deleteInstallTmpFile();
				SUMClientUtil.deleteRevertTmpFile();
				SUMClientUtil.setExitStatus(102);
			
				return null;
			}
			
			mes ="The Service Pack version in the server is different and of lower version. Uninstall the Service Pack in the Application ?";
			det =SUMUtil.getString("The Service Pack in the current application is higher than that in the server and they are not compatible. i.e. you will have some problems in running the application due to the difference in the Service Pack versions. Now you can either uninstall the Service Pack in the application or quit the application. If you opt to uninstall, it will be done automatically by the update manager. If you opt not to download, the client will quit. Then you must uninstall the Service Pack manually and restart the application.") +"\n" +SUMUtil.getString("Reason:") +"\n" +message;
			
			// autoRevert, not autoUpdate, decides whether the uninstall confirmation is skipped.
			if(!autoRevert)
				option =SUMClientUtil.confirmMessage (mes, det, "Uninstall Service Pack",401);
			else
				option = 402;
			
			if (option ==402)
			{
				// Uninstall Ppms
				option =406;
			}
			else
			{
				SUMClientUtil.deleteInstallTmpFile();
				SUMClientUtil.deleteRevertTmpFile();
				SUMClientUtil.setExitStatus(102);
				return null;
			}
		}
		// returning to server 
		if (option ==405)
		{			
			// Download the first ppm listed in the install details
			ArrayList ppmToDownload = getPPMSToDownload(true);
			
			// getPPMSToDownload prepends each entry, so index 0 holds the name from the last
			// non-blank line of insdet.tmp; downloadNext then moves on by increasing index.
			return requestForDownLoad((String) ppmToDownload.get(0));
		}
		else if (option ==406)
		{
			return startReverting();
		}			
		
		// Reached for status values other than 0 to 3, leaving only the default download status
		// set.
		return null;
	}
	
	/*
	 * builds the download request for the given file
	*/
	private byte[] requestForDownLoad(String fileName) throws Exception
	{
		// Builds request type 3 with product name, product version, the current BUFFER_SIZE and
		// the file name; setting lastRequest to 3 makes a null reply report a download failure.
		byte[] downloadRequest = null;
		
		SUMAPIManager apimgr = SUMAPIManager.getInstance ();
		String productName = apimgr.getProductName ();
		String productVersion = apimgr.getProductVersion (productName);
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		
		ObjectOutputStream oop = null;
		
		oop = new ObjectOutputStream (baos);
		//writing request type
		oop.writeInt (3);
		
		// writing Product name
		oop.writeObject (productName);
		
		// writing product version
		oop.writeObject (productVersion);
		
		// buffer size
		oop.writeInt (BUFFER_SIZE);
		
		// ppm name
		oop.writeObject (fileName);
		
		oop.flush ();
		
		lastRequest = 3;
		
		downloadRequest = baos.toByteArray ();
		
		if (oop !=null)
			oop.close ();
		if (baos !=null)
			baos.close ();
		
		return downloadRequest;		
	}
	
	/*
	 * called after receiving the download accept
	*/
	private byte[] startDownLoad(long fs, long nopdu, String filename) throws Exception
	{
		// fileSize and filePos are reset for each new file, while downloadedFrame keeps counting
		// across files.
		byte[] firstRequestData = null;		
		fileSize = fs;
		filePos = 0;
		
		String fileName = filename;
		String rootDir = SUMUtil.getSUMHome();
		
		rootDir = rootDir + File.separator +"Patch";
		
		//save in Patch folder under the SUM home
		File file = new File(rootDir + File.separator + fileName);
		
		// Compares canonical paths, so a name such as ../conf/a resolves outside Patch, fails
		// here, and the thrown exception reaches the catch block in process.
		if(!isInsideDir(new File(rootDir), file))
		{
			SUMClientUtil.setExitStatus(100);
			throw new Exception("Invalid Service Pack file name: " + fileName);
		}
		
		this.patchFileName = rootDir +File.separator +fileName;
		
		//If file exist delete it and download it again
		if(file.exists())
		{
			int selectedOption = -1;
			if(!autoUpdate)
				selectedOption = SUMClientUtil.confirmMessage("File already exists. Do you want to overwrite it?", "", "File Already Exists", 401);
			else
				selectedOption = 402;
			if(selectedOption != 402)
			{
				return downloadNext(); // Go to next file
			}
			else
			{
				file.delete(); // Delete the file to downloaded again
			}
		}
		RandomAccessFile raf = null;
		
		StringBuffer stb = new StringBuffer();
		stb.append(SUMUtil.getString("File Name           :") +"  " +filename +"\n");
		stb.append(SUMUtil.getString("File Size           :") +"  " +fs +" " +SUMUtil.getString("bytes") +"\n");
		stb.append(SUMUtil.getString("Number of Buffers   :") +"  " +nopdu +"\n");
		stb.append(SUMUtil.getString("Size of Each Buffer :") +"  " +BUFFER_SIZE +SUMUtil.getString("bytes") +"\n");
		SUMLogManager.log(SUMUtil.getString("Service Pack File Details") +stb.toString());
		
		if(!autoUpdate)
			SUMClientUtil.showMessage("Select \"Details\" to view the Service Pack information.", stb.toString(), "Service Pack Details");
		
		//check for free space	
		
		// flag Added as Disk Space Check
		if(diskSpaceCheckEnabled)
		{
			long availableSpace = SUMUtil.getDiskFreeSpace(SUMUtil.getSUMHome());
			// Needs 256000 bytes beyond the file size; for example a 10000000-byte file needs
			// 10256000 free bytes. Free space is measured again after each yes, so the loop
			// repeats until there is room or the user declines, and autoUpdate does not skip this
			// dialog.
			long requiredSpace = fs+256000; // extra margin over the file size
			
			while(requiredSpace > availableSpace)
			{
				String message = "There is not enough free space. To continue downloading, free-up the required space and select yes.";
				
				
				String details = SUMUtil.getString("Free Space required:") +" "+ requiredSpace +" "+ SUMUtil.getString("bytes") +"\n" +SUMUtil.getString("Available Free Space:") +" "+ availableSpace +" "+ SUMUtil.getString("bytes");
				SUMLogManager.log(message);
				SUMLogManager.log(details);
				
				int option = SUMClientUtil.confirmMessage(message, details, "Insufficient Disk Space", 401);
				
				if(option != 402) // If not yes
				{
					SUMClientUtil.showError("There is not enough free space. Download Aborted", "Download Aborted");
					SUMLogManager.fail("There is not enough free space. Download Aborted");
					// Returns null without setting an exit status, which ends the exchange.
					return null;
				}
				
				availableSpace = SUMUtil.getDiskFreeSpace(SUMUtil.getSUMHome());
			}
		}
		
		// A false result sets exit status 100 and throws, so process also marks revert.
		boolean mkdir = SUMUtil.createParentDirsIfNeeded(file);
		
		if(!mkdir)
		{
			SUMClientUtil.setExitStatus(100);
			throw new Exception("Unable to create the Patch directory");
		}
		
		// if ppm not present create it
		file.createNewFile();
		
		// Registers the file details and marks the download active before the first frame request
		// goes out.
		SUMClientUtil.setDownloadFileDetails(filename, file.getPath(), fs, BUFFER_SIZE);
		
		// set start time
		startTime = System.currentTimeMillis();
		
		SUMClientUtil.setDownloadStatus(500);
		
		SUMClientUtil.setCancelOperation(true);
			
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
		ObjectOutputStream oop = null;
				
		oop = new ObjectOutputStream(baos);
		// First frame request, type 5 with offset 0; later frames are requested the same way from
		// downloadNextFrame.
		oop.writeInt(5);
				
		oop.writeLong(filePos);
				
		oop.flush();
		
		// lastRequest stays 5 for every later frame, so any null response during the transfer goes
		// to the retry path.
		lastRequest = 5;
		
		firstRequestData = baos.toByteArray();
		
		baos.close();
		
		if(oop != null)
		{
			oop.close();
		}
		return firstRequestData;
	}
	
	/**
	 * Appending the separator stops a sibling such as PatchOld from matching the Patch prefix; a
	 * name that resolves to the Patch folder itself is also rejected, because the folder's path
	 * has no trailing separator.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Writes the received frame, if any, and requests the next frame
	 */
	private byte[] downloadNextFrame(byte[] contents) throws Exception
	{
		// A null argument is a retry: nothing is written and the request for the current filePos
		// is sent again.
		byte[] nextFrameData = null;
		
		if(contents != null)
		{
			int fileLen	=contents.length;
		
		//	write the retrieved file content in the new ppm file
			RandomAccessFile raf = new RandomAccessFile(patchFileName,"rw");
		
			try
			{
				// Writing at filePos, not by appending, puts a frame that is sent again at the
				// same offset instead of duplicating data; the file is reopened for each frame and
				// closed in finally.
				raf.seek(filePos);
				
				raf.write(contents);
			}
			finally
			{
				raf.close();
			}
			
			// The offset advances by the bytes actually received, not by BUFFER_SIZE. For example,
			// fileSize 20000 with 8192-byte frames gives offsets 0, 8192 and 16384, and a final
			// 3616-byte frame brings filePos to exactly 20000.
			filePos += fileLen;
			
			downloadedFrame++;
			
			// update the client download panel
			SUMClientUtil.setDownloadAmount(filePos, fileSize);
		}
		// check whether need to download more
		if(filePos < fileSize)
		{			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oop = null;
			
			oop = new ObjectOutputStream(baos);
							
			oop.writeInt(5);
			
			oop.writeLong(filePos);
			
			oop.flush();
			
			nextFrameData = baos.toByteArray();
			
			baos.close();
	
			if(oop != null)
			{
				oop.close();
			}
			return nextFrameData;
		}
		else
		{
			// move on to the next file
			return downloadNext();
		}	

	}
	
	private byte[] downloadNext() throws Exception
	{	
		// The list is read again from insdet.tmp. The current file is located by its bare name; if
		// the name is absent, indexOf gives -1 and the entry at index 0 is requested next.
		ArrayList ppmsToDownload =getPPMSToDownload(true);	
		
		String patchName =patchFileName.substring(patchFileName.lastIndexOf(File.separator)+1);
		
		// getting the index of the current patch file
		int index = ppmsToDownload.indexOf(patchName);
		
		int size = ppmsToDownload.size();
		
		// set end time
		long endTime = System.currentTimeMillis();
		
		SUMLogManager.log("Service Pack File was successfuly downloaded.");
		
		// Elapsed time covers only the current file, since startTime is reset in startDownLoad,
		// and integer division drops fractional seconds.
		SUMLogManager.log(SUMUtil.getString("Total time taken for download") +" " +(endTime - startTime)/1000 +" "+SUMUtil.getString("Seconds"));
		
		// With three files, for example, index 1 leads to a request for index 2, and index 2 leads
		// to startInstalling.
		if(size > index+1)
		{
			return requestForDownLoad((String)ppmsToDownload.get(index+1));			
		}
		else
		{
			return startInstalling();			
		}		
	}
	
	/**
	 * install details
	 *
	 */
	private byte[] getInstallDetails() throws Exception	{
		
		// Builds request type 7 with product name, product version and module name; lastRequest 7
		// makes a null reply report missing install details.
		byte[] installDetailsRequest = null;
		
		SUMAPIManager apimgr = SUMAPIManager.getInstance ();
		String productName = apimgr.getProductName ();
		String productVersion = apimgr.getProductVersion (productName);
		
		String moduleName = apimgr.getModuleName (productName,productVersion);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();		
		
		ObjectOutputStream oop = null;
		
		oop = new ObjectOutputStream (baos);
		//writing request type
		oop.writeInt (7);
		
		// writing Product name
		oop.writeObject (productName);
		
		// writing product version
		oop.writeObject (productVersion);
		
		// writing module name
		oop.writeObject (moduleName);
		
		oop.flush ();
		
		lastRequest = 7;
		
		installDetailsRequest = baos.toByteArray ();
		
		if (oop !=null)
			oop.close ();
		if (baos !=null)
			baos.close ();
		
		return installDetailsRequest;		
	}
	
	/**
	 * write install details to
	 * temp file
	 */
	private byte[] writeInstallDetails (String[] details) throws Exception
	{
		// Each detail string becomes one line of insdet.tmp, replacing the previous contents; both
		// the filled and the empty case end with exit status 103.
		int size = 0;
		if (details !=null && (size = details.length) > 0)
		{
			String rootDir = SUMUtil.getSUMHome();
			
			rootDir = rootDir + File.separator +"Patch";
			
			String fileName = rootDir + File.separator + "insdet.tmp";
			
			File file = new File(fileName);
			
			if(!SUMUtil.createParentDirsIfNeeded(file))
			{
				SUMClientUtil.setExitStatus(100);
				SUMLogManager.fail("Unable to create file for storing the installation details");
				return null;
			}
			
			//Write the Details to File
			FileOutputStream fos = new FileOutputStream(file);
			
			DataOutputStream dos = new DataOutputStream(fos);
		
			StringBuffer strBuf = new StringBuffer();
			
			for (int i=0; i<size; i++)
			{
				strBuf.append(details[i]);
				strBuf.append("\n");
			}
			
			// DataOutputStream.writeBytes keeps only the low byte of each char, so the file holds
			// one byte per character.
			dos.writeBytes(strBuf.toString());
		
			dos.close();
		
			fos.close();			
			
			
			// signal install through the exit status
			SUMClientUtil.setExitStatus(103);

		}
		else
		{
			SUMLogManager.log("Installation details are null");
			
			// The empty case also sets progress status 106 before signalling install.
			SUMClientUtil.setProgressStatus(106);			
			
			SUMClientUtil.setExitStatus(103);
			return null;
		}
		return null;
	}
	
	/**
	 * Builds the type 9 request sent when the session ends; it returns null if serialization
	 * fails.
	 */
	public byte[] close () 
	{
		byte[] closeData = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		ObjectOutputStream oos = null;	
		
		try 
		{	
			oos = new ObjectOutputStream (baos);
			oos.writeInt (9);
			oos.flush();
			closeData = baos.toByteArray ();
		}	catch (Exception e) 
		{  
			SUMLogManager.fail("Exception in sending CLOSE  to UMS Server",e);
			return null;               
		}
		finally 
		{	
			try
			{
				baos.close ();
				if(oos !=null)
					oos.close ();
			}
			catch (Exception ioe)
			{
				SUMLogManager.fail("Exception while closing connection");
			}
		}
		return closeData;
	}
	
	/**
	 * writes the ppm details to the install or revert temp file
	*/
	
	private byte[] dumpPPMInfo(ArrayList details,int status) throws Exception
	{
		// For patch type 3 the list goes to revdet.tmp through writeRevertDetails instead of
		// insdet.tmp.
		if(status == 3)			// revert
		{
			// File writing operation.
			writeRevertDetails(details);
			
			return null;
		}
		
		int size = 0;
		// A null or empty list writes nothing, so any existing insdet.tmp is left as it was.
		if (details !=null && (size = details.size()) > 0)
		{
			String rootDir = SUMUtil.getSUMHome();
			
			rootDir = rootDir + File.separator +"Patch";
			
			String fileName = rootDir + File.separator + "insdet.tmp";
			
			File file = new File(fileName);
			
			if(!SUMUtil.createParentDirsIfNeeded(file))
			{
				SUMClientUtil.setExitStatus(100);
				SUMLogManager.fail("Unable to create file for storing the installation details");
				return null;
			}
			
			//Write the Details to File
			FileOutputStream fos = new FileOutputStream(file);
			
			DataOutputStream dos = new DataOutputStream(fos);
		
			StringBuffer strBuf = new StringBuffer();
			
			for (int i=0; i<size; i++)
			{
				// Each element must be a String[]; its parts are joined with commas, for example
				// {"A.ppm","1.0"} becomes the line A.ppm,1.0, and getPPMSToDownload later reads
				// back only the text before the first comma.
				String[] strArray = (String[]) details.get(i);
				
				int len =strArray.length;
				
				for(int j =0; j <len ; j++)
				{
					strBuf.append(strArray[j]);
					if (j !=(len-1))
						strBuf.append(",");
				}
				strBuf.append("\n");
			}
			
			dos.writeBytes(strBuf.toString());
		
			dos.close();
		
			fos.close();
			
			return null;
		}
		return null;
	}
	/**
	 * get files to be installed
	*/
	private ArrayList getPPMSToDownload(boolean install) 
	{
		// Returns the first comma-separated token of each non-blank line of insdet.tmp in reverse
		// file order; for example, lines A,1 and B,2 give [B, A].
		String rootDir = SUMUtil.getSUMHome();
		
		rootDir = rootDir + File.separator +"Patch";
		
		String fileName = rootDir + File.separator + "insdet.tmp";
		 
		File file = new File(fileName);
		if(!file.exists()){
			
			// A missing file returns null either way; only with install set does it also set exit
			// status 100 and log the failure.
			if(install)
			{
				SUMClientUtil.setExitStatus(100);
				SUMLogManager.fail("Unable to read the file insdet.tmp");
				return null;
			}
			
			return null;
		}
		
		
		ArrayList list = new ArrayList();		
		try
		{		
			InputStreamReader finp = new InputStreamReader(new FileInputStream(file));
			BufferedReader lData = new BufferedReader(finp);
			String dataBuffer;
		
			while ((dataBuffer = lData.readLine()) != null) 
			{
				if(!dataBuffer.trim().equals("")){
					String string = dataBuffer.trim();
					StringTokenizer stoken = new StringTokenizer(string,",");
					String ver = stoken.nextToken();
					list.add(0,ver);
				}
			}
			finp.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return list;		
	}
	/*
	* start the install
	*/
	private byte[] startInstalling() throws Exception
	{
		// Exit status 103 signals install to the caller, and null ends the exchange.
		SUMClientUtil.setExitStatus(103);
		return null;
	}
	
	private byte[] startReverting()throws Exception
	{
		// Exit status 107 signals revert, and null ends the exchange.
		SUMClientUtil.deleteInstallTmpFile();
		SUMClientUtil.setExitStatus(107);
		return null;
		 
	}
	/*
	 * writes the revert details to the temp file
	 */
	private byte[] writeRevertDetails(ArrayList list) throws Exception
	{
		// Unlike dumpPPMInfo, each list element is cast directly to String here and written as one
		// line of revdet.tmp.
		int size = 0;
		
		String rootDir = SUMUtil.getSUMHome();
		
		rootDir = rootDir + File.separator +"Patch";
		
		String fileName = rootDir + File.separator + "revdet.tmp";
			
		File file = new File(fileName);		
		
		if (list !=null && (size = list.size()) > 0)
		{
				
			if(!SUMUtil.createParentDirsIfNeeded(file))
			{
				SUMClientUtil.setExitStatus(100);
				SUMLogManager.fail("Unable to create file for storing the uninstallation details");
				return null;
			}
			
			//Write the Details to File
			FileOutputStream fos = new FileOutputStream(file);
			
			DataOutputStream dos = new DataOutputStream(fos);
		
			StringBuffer strBuf = new StringBuffer();
			
			for (int i=0; i<size; i++)
			{
				strBuf.append( (String)list.get(i) );
				strBuf.append("\n");
			}
			
			dos.writeBytes(strBuf.toString());
		
			dos.close();
		
			fos.close();
		
			// dumpPPMInfo runs before processPatchStatus, so any exit status set there later
			// replaces this 103.
			SUMClientUtil.setExitStatus(103);
			return null;
		}
		else
		{
			// createNewFile leaves an existing revdet.tmp untouched and only creates an empty one
			// when none exists.
			file.createNewFile();
			SUMClientUtil.setExitStatus(103);
			return null;
		}
	}
	
	/* formats the display message
	*/
	private String getDetailedMessage(int status, String message, ArrayList list,int patchTypeStatus)
	{
		// Revert lists and null or empty lists return the message unchanged.
		if(patchTypeStatus == 3)	// revert
		{
			return message;
		}
		
		if(list == null || list.isEmpty())
		{
			return message;
		}
		
		int size = list.size();
		
		String addMessage = "";
		
		for(int i=0;i<size;i++)
		{
			String[] str = (String[])list.get(i);
			
			// Only the first string of each element is used, cut at its first comma; for example
			// [{"A.ppm,x"},{"B.ppm"}] gives A.ppm and B.ppm on separate lines.
			int len = 1; // Generally it will be 1. Only displaying PPM name
			
			for(int j=0;j<len;j++)
			{
				String s = str[j];
				
				int index = s.indexOf(",");
				
				if(index != -1)
				{
					s = s.substring(0, index);
				}
				if(i==0)
				{
					addMessage = s;
				}
				else
				{
					addMessage += "\n" + s;
				}
			}
		}		
		// For status 3 the assembled list is dropped and the message is returned unchanged.
		if(status == 3)
		{
			return message;
		}
		else
		{
			return message + "\n" + SUMUtil.getString("The following Service Pack(s) / Feature Pack(s) need to be downloaded:") +" \n"+ addMessage;
		}
	}
}
