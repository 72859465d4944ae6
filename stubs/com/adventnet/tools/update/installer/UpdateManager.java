// Stand-in for the patch installer of the update manager (com.adventnet.tools.update.installer): a small working replacement.
package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.me.opmanager.operations.server.ppmaudit.PPMAuditUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.tools.update.FileGroup;
import com.adventnet.tools.update.PrePostProcessInterface;
import com.adventnet.tools.update.UpdateData;
import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.XmlParser;

/**
 * The patch installer's records: the product statistics (values kept across a patch and its
 * revert, in conf/productstats.properties) and the sub-product of a context; and its command,
 * run in the server home (server.home, else the working folder):
 * <pre>
 *   UpdateManager -install &lt;pack.ppm&gt;     installs a service pack
 *   UpdateManager -revert &lt;patch version&gt;  takes an installed one back
 *   UpdateManager                          takes over from the update client (SUMClient, exit 126,
 *                                          Patch/smarttmp.txt): reverts the versions listed in
 *                                          Patch/revdet.tmp, else installs the packs in Patch/
 * </pre>
 * A pack is a zip of inf.xml (XmlParser) and the files of each context under the context's name
 * (BE/conf/x.xml). Each Context element of inf.xml also names its steps, in order: PreProcessor
 * and PostProcessor elements (className), PrePostProcessInterface steps or ones with
 * install/revert(Properties). A step has failed when it leaves an error message (getErrorMsg).
 * Install: the context's files are extracted into Patch/&lt;patch version&gt;/&lt;context&gt;, the pre-processors run (a failed one refuses the pack: exit 1; the pre-checks end the
 * process themselves; the pack's build, BUILD_NUMBER of its html/About.properties, is handed to
 * them as ppmBuildNumber; the licence's edition and subscription are handed to every step as the
 * pre-checks' licence check sets them, proType and isSubscriptionUser); the patch is entered (PPMAuditUtil.addPatchEntry, from the home's
 * html/About.properties build to the pack's); the firewall module's Lucene jars of an older build are kept
 * (FwaMigrationHandler.copyLuceneJars, in Patch/&lt;patch version&gt;/&lt;context&gt;/LuceneBkp); the pack's files replace the home's, the replaced and
 * deleted ones kept under Patch/&lt;patch version&gt;/&lt;context&gt;/ (the added ones listed in
 * &lt;context&gt;.added), inf.xml kept as Patch/inf.xml and Patch/&lt;patch version&gt;/inf.xml;
 * then the post-processors run (patchversion, context). Revert: the patch's record
 * (Patch/BuildProps.properties, kept at the install) back, the post-processors' revert, the kept
 * files back, the added ones removed, the pre-processors' revert, then BuildDetails at the home's build.
 */
public class UpdateManager
{
	private static final String STATS = FileConstants.CONF_DIR + "productstats.properties";

	private static Properties load()
	{
		Properties p = new Properties();
		File f = new File(STATS);
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
				System.out.println("Unable to read " + STATS + ": " + e);
			}
		}
		return p;
	}

	public static synchronized String getProductStat(String key)
	{
		return load().getProperty(key);
	}

	public static synchronized void setProductStats(String key, String value)
	{
		Properties p = load();
		p.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(STATS))
		{
			p.store(out, null);
		}
		catch (Exception e)
		{
			System.out.println("Unable to write " + STATS + ": " + e);
		}
	}

	/** The sub-product the context belongs to (system property subProductName), null when none is set. */
	public static String getSubProductName(String context)
	{
		return System.getProperty("subProductName");
	}

	public static void main(String[] args) throws Exception
	{
		File home = new File(System.getProperty("server.home", ".")).getAbsoluteFile();
		System.setProperty("server.home", home.getPath());
		if (System.getProperty("server.dir") == null)
		{
			System.setProperty("server.dir", home.getPath());
		}
		// as the upgrade pre-checks' licence check (LicenseChecks) hands them on to the pack's steps: the licensed
		// edition (empty without a valid licence) and whether the licence is a subscription
		System.setProperty("proType", LicenseUtil.getInstance().getLicenseTypeString());
		System.setProperty("isSubscriptionUser", LicenseUtil.isSubscriptionUser() ? "true" : "false");
		boolean ok = true;
		if (args.length == 2 && "-install".equals(args[0]))
		{
			ok = install(home, new File(args[1]));
		}
		else if (args.length == 2 && "-revert".equals(args[0]))
		{
			ok = revert(home, args[1]);
		}
		else if (args.length == 0)
		{
			File patch = new File(home, "Patch");
			if (!new File(patch, "smarttmp.txt").delete())
			{
				ConsoleOut.println("No installation was handed over (Patch/smarttmp.txt)");
				System.exit(1);
			}
			File revdet = new File(patch, "revdet.tmp");
			if (revdet.exists())
			{
				for (String version : Files.readAllLines(revdet.toPath()))
				{
					ok = ok && (version.trim().isEmpty() || revert(home, version.trim()));
				}
				revdet.delete();
			}
			else
			{
				File[] packs = patch.listFiles((d, n) -> n.endsWith(".ppm"));
				for (File pack : packs == null ? new File[0] : packs)
				{
					ok = ok && install(home, pack);
				}
				new File(patch, "insdet.tmp").delete();
			}
		}
		else
		{
			ConsoleOut.println("Usage: UpdateManager [-install <pack.ppm> | -revert <patch version>]");
			System.exit(2);
		}
		System.exit(ok ? 0 : 1);
	}

	/** The steps of the context named by elements of that name, made from their classes. */
	private static List<Object> steps(File infXml, String context, String element) throws Exception
	{
		List<Object> steps = new ArrayList<Object>();
		NodeList contexts = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(infXml).getElementsByTagName("Context");
		for (int i = 0; i < contexts.getLength(); i++)
		{
			Element ctx = (Element) contexts.item(i);
			NodeList list = context.equals(ctx.getAttribute("name")) ? ctx.getElementsByTagName(element) : null;
			for (int j = 0; list != null && j < list.getLength(); j++)
			{
				steps.add(Class.forName(((Element) list.item(j)).getAttribute("className")).getDeclaredConstructor().newInstance());
			}
		}
		return steps;
	}

	/** Runs install or revert of each step; false at the first that fails. */
	private static boolean run(List<Object> steps, String method, Properties p) throws Exception
	{
		for (Object step : steps)
		{
			Object status = step.getClass().getMethod(method, Properties.class).invoke(step, p);
			String error = step instanceof PrePostProcessInterface ? ((PrePostProcessInterface) step).getErrorMsg() : null;
			ConsoleOut.println(step.getClass().getName() + "." + method + " : " + status + (error != null ? " : " + error : ""));
			if (error != null)
			{
				return false;
			}
		}
		return true;
	}

	private static long buildNumber(File home)
	{
		Properties about = new Properties();
		try (InputStream in = new FileInputStream(new File(home, "html" + File.separator + "About.properties")))
		{
			about.load(in);
			return Long.parseLong(about.getProperty("BUILD_NUMBER", "0").trim());
		}
		catch (Exception e)
		{
			return 0L;
		}
	}

	public static boolean install(File home, File pack) throws Exception
	{
		ConsoleOut.println("Installing " + pack);
		Path patch = home.toPath().resolve("Patch");
		Path inf = Files.createTempFile("inf", ".xml");
		try (ZipFile zip = new ZipFile(pack))
		{
			try (InputStream in = zip.getInputStream(zip.getEntry("inf.xml")))
			{
				Files.copy(in, inf, StandardCopyOption.REPLACE_EXISTING);
			}
			XmlData data = new XmlParser(inf.toString()).getXmlData();
			String version = data.getPatchVersion();
			Files.createDirectories(patch.resolve(version));
			Files.copy(inf, patch.resolve("inf.xml"), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(inf, patch.resolve(version).resolve("inf.xml"), StandardCopyOption.REPLACE_EXISTING);
			for (Object name : data.getContextTable().keySet())
			{
				String context = (String) name;
				Properties p = new Properties();
				p.setProperty("patchversion", version);
				p.setProperty("context", context);
				long ppmBuild = 0L;
				ZipEntry about = zip.getEntry(context + "/html/About.properties");
				if (about != null)
				{
					Properties props = new Properties();
					try (InputStream in = zip.getInputStream(about))
					{
						props.load(in);
					}
					ppmBuild = Long.parseLong(props.getProperty("BUILD_NUMBER", "0").trim());
					System.setProperty("ppmBuildNumber", String.valueOf(ppmBuild));
				}
				// the pack's files of the context, extracted into Patch/<patch version>/<context> before the pre-processors (the pre-checks read them there)
				Path backup = patch.resolve(version).resolve(context);
				for (ZipEntry entry : Collections.list(zip.entries()))
				{
					if (!entry.isDirectory() && entry.getName().startsWith(context + "/"))
					{
						Path file = backup.resolve(entry.getName().substring(context.length() + 1));
						Files.createDirectories(file.getParent());
						try (InputStream in = zip.getInputStream(entry))
						{
							Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
				if (!run(steps(inf.toFile(), context, "PreProcessor"), "install", p))
				{
					ConsoleOut.println("The service pack " + version + " is refused by its pre-processor");
					return false;
				}
				long oldBuild = buildNumber(home);
				// the firewall module's Lucene jars of an older build, kept before the pack's lib replaces them (its post-install moves them)
				Files.createDirectories(backup);
				com.adventnet.me.opmanager.operations.util.FwaMigrationHandler.getInstance().copyLuceneJars((int) oldBuild, backup.toString());
				List<String> added = new ArrayList<String>();
				for (Object group : ((UpdateData) data.getContextTable().get(context)).getContextVector())
				{
					FileGroup fg = (FileGroup) group;
					List<String> files = new ArrayList<String>(fg.getFileNameVector());
					files.addAll(fg.getJarNameVector());
					for (String file : files)
					{
						Path target = home.toPath().resolve(file);
						if (!keep(target, backup.resolve(file)))
						{
							added.add(file);
						}
						Files.createDirectories(target.getParent());
						try (InputStream in = zip.getInputStream(zip.getEntry(context + "/" + file)))
						{
							Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
						}
					}
					for (Object file : fg.getDeletedFiles())
					{
						Path target = home.toPath().resolve((String) file);
						if (keep(target, backup.resolve((String) file)))
						{
							Files.delete(target);
						}
					}
				}
				Files.createDirectories(backup);
				Files.write(patch.resolve(version).resolve(context + ".added"), added);
				PPMAuditUtil.getInstance().addPatchEntry(oldBuild, ppmBuild, "STANDALONE", data.getPatchDescription(), "STARTED");
				// the patch's record (its PATCH_ID), kept for its revert: the post-processing deletes it at its end
				Path buildProps = patch.resolve("BuildProps.properties");
				if (Files.isRegularFile(buildProps))
				{
					Files.copy(buildProps, patch.resolve(version).resolve("BuildProps.properties"), StandardCopyOption.REPLACE_EXISTING);
				}
				if (!run(steps(inf.toFile(), context, "PostProcessor"), "install", p))
				{
					ConsoleOut.println("The post-processing of the service pack " + version + " failed");
					return false;
				}
			}
			ConsoleOut.println("The service pack " + version + " is installed");
			return true;
		}
		finally
		{
			Files.deleteIfExists(inf);
		}
	}

	/** Copies the home's file to the backup; false when the home has no such file. */
	private static boolean keep(Path file, Path backup) throws Exception
	{
		if (!Files.isRegularFile(file))
		{
			return false;
		}
		Files.createDirectories(backup.getParent());
		Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	public static boolean revert(File home, String version) throws Exception
	{
		ConsoleOut.println("Reverting the service pack " + version);
		Path dir = home.toPath().resolve("Patch").resolve(version);
		File inf = dir.resolve("inf.xml").toFile();
		if (!inf.isFile())
		{
			ConsoleOut.println("The service pack " + version + " is not installed");
			return false;
		}
		List<Object> contexts = new ArrayList<Object>(new XmlParser(inf.getPath()).getXmlData().getContextTable().keySet());
		Collections.reverse(contexts);
		for (Object name : contexts)
		{
			String context = (String) name;
			Properties p = new Properties();
			p.setProperty("patchversion", version);
			p.setProperty("context", context);
			List<Object> post = steps(inf, context, "PostProcessor");
			Collections.reverse(post);
			if (Files.isRegularFile(dir.resolve("BuildProps.properties")))
			{
				Files.copy(dir.resolve("BuildProps.properties"), dir.resolveSibling("BuildProps.properties"), StandardCopyOption.REPLACE_EXISTING);
			}
			if (!run(post, "revert", p))
			{
				return false;
			}
			Path backup = dir.resolve(context);
			try (java.util.stream.Stream<Path> kept = Files.walk(backup))
			{
				for (Path f : (Iterable<Path>) kept.filter(Files::isRegularFile)::iterator)
				{
					Path target = home.toPath().resolve(backup.relativize(f).toString());
					Files.createDirectories(target.getParent());
					Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			for (String file : Files.readAllLines(dir.resolve(context + ".added")))
			{
				Files.deleteIfExists(home.toPath().resolve(file));
			}
			List<Object> pre = steps(inf, context, "PreProcessor");
			Collections.reverse(pre);
			if (!run(pre, "revert", p))
			{
				return false;
			}
		}
		// the database is at the home's build again
		try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
				java.sql.PreparedStatement ps = c.prepareStatement("UPDATE BuildDetails SET CURRENT_BUILD_VERSION = ?"))
		{
			ps.setLong(1, buildNumber(home));
			ps.executeUpdate();
		}
		ConsoleOut.println("The service pack " + version + " is reverted");
		return true;
	}
}
