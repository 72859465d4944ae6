/*
 * Interactive console harness that repeatedly asks for a file name and reads that file's key:
 * value lines into a map. It then reshapes the map into the execution parameter layout: connection
 * fields nested under ConnectionParams, postData parsed from JSON into a string map, and
 * fileContents replaced by the text of the file it names. A TestEnvironment flag is added and the
 * resulting map is only logged. Typing exit closes the scanner and ends the loop.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TestAPICode
{
	private static final Logger LOGGER = Logger.getLogger(TestAPICode.class.getName());

	public static void run()
	{	
		Scanner scanner = new Scanner(System.in);

		while(true)
		{
			LOGGER.info("Please enter a file to process: ");
			String fileName = scanner.nextLine();
			File file;
			if(fileName.equalsIgnoreCase("exit"))
			{
				scanner.close();
				return;
			} 
			else 
			{
				String parentFolder = "D:\\REST API Work\\Testing Files\\";
				file = new File(parentFolder+fileName);
				// Processing is not skipped here; the FileReader below then throws
				// FileNotFoundException, whose handler continues to the next prompt.
				if(!file.exists()) 
				{
					LOGGER.info("File Not Found");
				}
				BufferedReader reader = null;
				Iterator <String> stream = null;
				try 
				{
					reader = new BufferedReader(new FileReader(file));
					stream = reader.lines().iterator();
				} 	
				catch (FileNotFoundException e)
				{
					LOGGER.info("File not found");
					continue;
				}
				HashMap <String, Object> executionParams = new HashMap<String, Object>();
				while(stream.hasNext()) 
				{
					String line = stream.next();
					// Comment lines starting with # and lines without a colon are ignored, and a
					// repeated key keeps its last value.
					if(line.startsWith("#") || line.indexOf(":") == -1) 
					{
						continue;
					}
					// The split is at the first colon, so the line postData: {"a":"b"} gives the
					// key postData and the value {"a":"b"}.
					int index = line.indexOf(":");
					String key = line.substring(0, index).trim();
					String value = line.substring(index+1).trim();
					executionParams.put(key, value);
				}

				if(reader != null) 
				{
					try 
					{
						reader.close();
					} 
					catch (IOException e1) 
					{
						e1.printStackTrace();
					}
				}

				HashMap <String, Object> connectionParams = new HashMap<String, Object>();
				// A missing RemoteHost, LoginName or Password is stored as null because remove
				// returns null. LoginName and Password are renamed to username and password, while
				// protocol is copied only when present.
				connectionParams.put("RemoteHost", executionParams.remove("RemoteHost"));
				if(executionParams.containsKey("protocol"))
				{
					connectionParams.put("protocol", executionParams.remove("protocol"));
				}
				connectionParams.put("username", executionParams.remove("LoginName"));
				connectionParams.put("password", executionParams.remove("Password"));
				executionParams.put("ConnectionParams", connectionParams);

				if(executionParams.containsKey("postData"))
				{
					String postString = (String)executionParams.get("postData");
					// Each key of the JSON object becomes a postData entry, read with getString.
					JSONObject jsonObj = new JSONObject(postString);
					HashMap <String, String> postData = new HashMap<String, String>();
					Iterator<String> iterator = jsonObj.keySet().iterator();
					while(iterator.hasNext())
					{
						String key = iterator.next();
						postData.put(key, jsonObj.getString(key));
					}
					executionParams.put("postData", postData);
				}

				if(executionParams.containsKey("fileContents"))
				{
					String filePath = (String)executionParams.get("fileContents");
					// This path is used as given and is not resolved against the test folder used
					// for the first file.
					file = new File(filePath); 
					String line;
					StringBuilder fileContent = new StringBuilder();
					try 
					{
						reader = new BufferedReader(new FileReader(file));
						stream = reader.lines().iterator();
						while(stream.hasNext())
						{
							line = stream.next();
							// Lines are joined with a newline between them, so line breaks are kept.
							fileContent.append(line);
							if(stream.hasNext())
							{
								fileContent.append("\n");
							}
						}
						executionParams.put("fileContents", fileContent.toString());				
					} 
					catch (FileNotFoundException e)
					{
						LOGGER.info("File not found");
						// A missing or unreadable content file skips the rest of this entry, so
						// nothing is logged for it; the finally block still closes the reader.
						continue;
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						continue;
					}
					finally 
					{
						if(reader != null) 
						{
							try 
							{
								reader.close();
							} catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
					}
				}
				executionParams.put("TestEnvironment", true);
				LOGGER.info(executionParams.toString());
			}
		}
	}
}
