/*
 * Shared static helpers for the mediation layer: finding the install home from where this class
 * was loaded, debug logging that can be switched on or off, loading XML from a URL, a file or a
 * string into BaseElement wrappers, closing streams quietly, and mapping numeric codes to labels.
 * All XML loading ends in getBaseElement, which parses with a shared DocumentBuilderFactory built
 * on first use and picks the wrapper class by the root tag name. Encrypted files first pass
 * through the nested Decryptor, which rebuilds the plain text before the same parse. The home path
 * is resolved once and cached in a static field, and the debug and shutdown flags are also
 * process-wide statics.
 */
package com.adventnet.wifi.mediation.util;

import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.metadata.APMetaData;
import com.adventnet.wifi.mediation.outputparser.Parser;
import com.adventnet.wifi.mediation.xml.BaseElement;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * <code>Util</code> class used in whole WiFiMediation project for common utility methods.
 */

public class Util
{
	/**
	 * Created on the first getBaseElement call and reused for every later parse; each call still
	 * takes its own DocumentBuilder.
	 */
	private static DocumentBuilderFactory factory = null;
	/**
	 * Seeded from the ADV_WIFIMEDIATION_DEBUG system property when the class loads; setDebugEnable
	 * can change it later.
	 */
	private static boolean debugEnabled = false;
	private static boolean shutDownInvoked = false;
	/**
	 * Cache for getHome; if resolution yields null it stays null and is resolved again on the next
	 * call.
	 */
	private static String home = null;

	static {
		String debugStr = System.getProperty("ADV_WIFIMEDIATION_DEBUG");
		// The match ignores case, so "TRUE" also enables logging; any other value or an absent
		// property leaves it off.
		if("true".equalsIgnoreCase(debugStr))
		{
			debugEnabled = true;
		}
	}

	/**
	* Return resource URL from CLASSPATH.
	*
	* @param resname
	*           resource name
	*
	* @return URL
	*/
	public static URL getURL(String resname) throws Exception
	{
		final ClassLoader loader = Util.class.getClassLoader();
		final URL url = loader.getResource(resname);
		// Logs before the null check, so a missing resource still shows as "URL is null" in debug
		// output.
		printLog(" URL is "+url);
		if (url == null)
			throw new FileNotFoundException("Failed to get handle for " + resname); // No I18N
		return url;
	}

	public static String getHome()
	{
		if (home == null) {
			home = resolveHome();
		}
		return home;
	}

	/**
	 * An explicit ADV_WIFIMEDIATION_HOME property wins; otherwise the path is derived from the
	 * location of this class file.
	 */
	private static String resolveHome()
	{
		String home = null;
		String key = "ADV_WIFIMEDIATION_HOME";
		home = System.getProperty(key);
		if (home != null) {
			return home;
		}
		String baseName = "com/adventnet/wifi/mediation/util/Util.class";
		try {
			URL url = getURL(baseName);
			home = getHomeDir(url, baseName);
			// getHomeDir already drops the last segment, and this drops one more: a class loaded
			// from /opt/app/lib/x.jar gives /opt/app/lib there and /opt/app here. If getHomeDir
			// returns null, this call throws, the trace is printed and null is returned.
			home = Util.removeStr(home,"/")[0];
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return home;
	}

	/**
	 * Splits at the last occurrence of sep, e.g. "a/b/c" with "/" gives {"a/b", "c"}; if sep is
	 * absent both slots stay null, so callers taking [0] get null.
	 */
	public static String[] removeStr(String slicedStr,String sep){
		int index = slicedStr.lastIndexOf(sep);
		String str2Args[] = new String[2];
		if(index == -1) {
			return str2Args;
		}
		str2Args[0] = slicedStr.substring(0,index);
		str2Args[1] = slicedStr.substring(index + 1);
		return str2Args;
	}

    /**
	 * Return the home dir (where installed) given an URL.
	 */
	public static String getHomeDir(final URL url, final String resname)
	{
		// The pathname of the url object will contain the location
		final String path = url.toExternalForm();
		// Inside a jar the resource path follows "!/"; on a directory classpath it follows "/", as
		// in file:/opt/app/classes/com/.../Util.class.
		final String sufx;
		if (path.startsWith("jar:"))
		{ // No I18N
			sufx = new StringBuffer().append("!/").append(resname).toString();
		}
		else
		{
			sufx = new StringBuffer().append("/").append(resname).toString();
		}

		int idx = path.indexOf(sufx);
		// The resource path does not occur in the URL, so no home can be derived.
		if (idx == -1)
			return null;

		final String fname;
		final String inst = path.substring(0, idx);
		// Strips the scheme prefix to leave a filesystem path; the else branch removes the five
		// characters of "file:".
		if (inst.startsWith("jar:file:"))
		{ // No I18N
			fname = inst.substring("jar:file:".length());
		}
		else
		{
			fname = inst.substring("file:".length());
		}

		// Drops the last segment: the jar file name or, for a directory classpath, the classes
		// directory itself.
		return removeStr(decodePath(fname),"/")[0];
	}

	private static String decodePath(String fname)
	{
		try {
			// Plus signs are escaped first because URLDecoder turns a bare "+" into a space, while
			// "%2B" decodes back to a literal "+". On a decoding error the raw path is returned.
			return URLDecoder.decode(fname.replace("+", "%2B"), "UTF-8");
		} catch (Exception ex) {
			return fname;
		}
	}

	/**
	 * Returns debug flags.
	 */
	public static boolean isDebugEnabled()	
	{
		return debugEnabled;
	}
	
	public static void setDebugEnable(boolean flag){
		debugEnabled = flag;
		// Keeps the system property in step with the flag, so code reading the property sees the
		// same setting.
		System.setProperty("ADV_WIFIMEDIATION_DEBUG", String.valueOf(flag));
	}
	
	/**
	 * Utility method used to print debug statements.
	 * @param message -> String to be logged.
	 */

	public static void printLog(Object message)
	{
		// Does nothing unless debug is on; output goes to standard out, prefixed with the thread
		// name.
		if(!debugEnabled)
		{
			return;
		}
		String thread = Thread.currentThread().getName();
		System.out.println(thread +" "+message);
	}

	/**
	 * Returns the list in the Array format<code>AbstractBean[]</code>
	 *
	 * @param lst list which is going to return as array.
	 */
	public static AbstractBean[] returnAsArray(List lst)
	{
		if(lst == null)
		{
			return new AbstractBean[0];
		}
		// Every element must be an AbstractBean or toArray throws ArrayStoreException; a null list
		// gives an empty array rather than null.
		return (AbstractBean[]) lst.toArray(new AbstractBean[lst.size()]);
	}

	public static BaseElement getRootElement(URL fileURL,boolean isEncrypted)
		throws Exception
	{
		// Encrypted files go through Decryptor first; both paths end in getBaseElement.
		if(isEncrypted) {
			return getDecryptedRootElement(fileURL);
		}
		return getRootElement(fileURL);
	}

	public static BaseElement getRootElement(URL fileURL) 
		throws Exception
	{
		InputStream inStream = fileURL.openStream();
		BufferedInputStream bis = null;
		try {
		if (!(bis instanceof BufferedInputStream)) {
			bis = new BufferedInputStream(inStream);
		}
		int ch;
		StringBuffer xmlBuffer = new StringBuffer(500); 
		// Each byte becomes one char with no charset decoding, so bytes map one-to-one onto chars
		// 0 to 255.
		while((ch = bis.read()) != -1) {
			xmlBuffer.append((char)ch);
		}
		return getBaseElement(xmlBuffer.toString());
		} finally {
			// Closing the buffer also closes inStream; the second close goes through closeStream,
			// which prints any error instead of throwing.
			Util.closeStream(bis);
			Util.closeStream(inStream);
		}
	}
	
	public static BaseElement getDecryptedRootElement(URL url) throws Exception
	{
		String decryptStr = Decryptor.decrypt(url);
		return getBaseElement(decryptStr);
	}
	
	/**
	 * Returns Element corresponding to given file.
	 *
	 * @param fileName File for which element needs to return.
	 *
	 * @return <code>Element</code> for the file <code>f</code>.
	 *
	 */
	public static BaseElement getRootElement(String fileName)
		throws Exception
	{
		File f = new File(fileName);
		byte fileContent[] = readFile(f);
		// Bytes are decoded with the platform default charset.
		String xmlFileAsString = new String(fileContent);
		return getBaseElement(xmlFileAsString);
	}
	
	public static BaseElement getBaseElement(String xmlStr) throws Exception 
	{
		StringReader stringReader = null;
		try
		{
			if(factory == null)
			{
				// External general and parameter entities are switched off before the factory is
				// stored, so every later parse inherits these settings.
				DocumentBuilderFactory newFactory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities while parsing
				newFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				newFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory = newFactory;
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			stringReader = new StringReader(xmlStr);
			Document doc = builder.parse(new InputSource(stringReader));
			Element element = doc.getDocumentElement();

			BaseElement returnElement = null;
			// The root tag selects the wrapper: APMetaData and Parser get their own subclasses,
			// and any other root gets a plain BaseElement.
			if (element.getTagName().equals("APMetaData")) {
				returnElement = new APMetaData(element);
			} else if (element.getTagName().equals("Parser")) {
				returnElement = new Parser(element);
			} else {
				returnElement = new BaseElement(element);
			}
			return returnElement;
		}
		finally 
		{
			// The reader is closed even when parsing throws; parse errors still propagate to the
			// caller.
			Util.closeReader(stringReader);
		}
	}

	public static byte[] readFile( File f ) throws IOException
	{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;
		try
		{
			fis = new FileInputStream( f );

			bis = new BufferedInputStream( fis );
			dis = new DataInputStream(bis);

			// The buffer is sized from the file length at this moment; readFully throws
			// EOFException if fewer bytes arrive.
			byte b[] = new byte[(int)f.length()];
			dis.readFully( b );
			return b;
		}
		finally
		{
			Util.closeStream(fis);
			Util.closeStream(bis);
			Util.closeStream(dis);
		}
	}

	/**
	 * Takes Object so one helper serves both stream kinds; null and any other type are ignored,
	 * and close failures are printed rather than thrown.
	 */
	public static void closeStream(Object object) 
	{
		try 
		{
			if(object == null)
			{
				return;
			}
			if(object instanceof InputStream)
			{
				((InputStream)object).close();
			}
			else if(object instanceof OutputStream)
			{
				((OutputStream)object).close();
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	public static void closeReader(Reader reader) 
	{
		try 
		{
			if(reader == null)
			{
				return;
			}
			reader.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	public static String getOperationMode(int mode)
	{
		String key = null;
		switch(mode)
		{
			// Any mode other than 0, 1 or 2 returns null.
			case 0:
				key = "80211b";
				break;
			case 1:
				key = "80211a";
				break;
			case 2:
				key = "dual";
				break;
		}
		return key;
	}
	/**
	 * Never returns normally: a MediationException is rethrown as is, and anything else is
	 * wrapped, so the caller sees a single exception type.
	 */
	public static void throwSpecificException(Exception e) throws MediationException  {
		if(e instanceof MediationException)
		{
			throw (MediationException)e;
		}
		else 
		{
			throw new MediationException(e);
		}
	}

	public static void cleanUpResources(boolean isOk)
	{
		// Only records the flag, which isShutDownInvoked reports; nothing here releases resources.
		shutDownInvoked = isOk;
	}

	public static boolean isShutDownInvoked()
	{
		return shutDownInvoked;
	}
	
	/**
	 * Codes 1, 2 and 3 map to ADD, UPDATE and DELETE; any other code gives "UNKNOWN".
	 */
	public static String getOperAsStr(int operation)
	{
		if(1 == operation)
		{
			return "ADD";
		}
		else if(3 == operation)
		{
			return "DELETE";
		}
		else if(2 == operation)
		{
			return "UPDATE";
		}
		return "UNKNOWN";
	}
	
	static class Decryptor {

		/**
		 * Static and synchronized, so only one file is decrypted at a time across all threads.
		 */
		static synchronized String decrypt(final URL fileURL) 
			throws Exception
		{
		    ObjectInputStream objectIn = null;
		    InputStream fileIn = null;
		    try {
		    		fileIn = fileURL.openStream();
		    		objectIn = new ObjectInputStream(fileIn);
		    		final DesCipher cipher = new DesCipher("DES");
				final StringBuffer plainBuffer = new StringBuffer();
				Object obj = null;
				try
				{
					// The file is read as a sequence of serialized String objects, each decrypted
					// and appended in order. The loop ends at a null object, or at end of stream,
					// where the EOFException is caught and the text decrypted so far is returned.
					while((obj = objectIn.readObject()) != null)
					{
						final String decrypt = cipher.decrypt((String)obj);
						plainBuffer.append(decrypt);
					}
				}
				catch(EOFException ex){}
				return plainBuffer.toString();
				
			} 
		    finally
		    {
				Util.closeStream(fileIn);
				Util.closeStream(objectIn);
			}
		}
	}
}
