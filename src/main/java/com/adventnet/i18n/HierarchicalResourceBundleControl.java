/*
 * Builds resource bundles by merging same-named properties files from every subdirectory of the
 * server's lib/resources folder. The static block walks that folder once at class load and records
 * each directory holding properties files. newBundle then asks the class loader for the bundle
 * file under each recorded directory, joins the streams it finds, and parses them as one UTF-8
 * properties bundle.
 */
package com.adventnet.i18n;

import com.adventnet.persistence.internal.AppResources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

public final class HierarchicalResourceBundleControl extends ResourceBundle.Control {
	/**
	 * Paths relative to lib/resources, kept in sorted order, which fixes the merge order; files
	 * directly in lib/resources give the empty string.
	 */
	private static final Set<String> RESOURCE_MODULES;
	private static final Logger OUT;

	static {
		OUT = Logger.getLogger(HierarchicalResourceBundleControl.class.getName());
		final File resourceDir = new File(AppResources.SERVER_HOME + File.separator + "lib" + File.separator + "resources");
		RESOURCE_MODULES = new TreeSet<>();
		// Collect every directory below lib/resources (relative to it) that holds .properties files
		try (Stream<Path> paths = Files.walk(Paths.get(resourceDir.toURI()))) {
			paths
					.filter(p -> FilenameUtils.getExtension(p.toString()).equals("properties"))
					.forEach(
							p -> RESOURCE_MODULES.add(
									FilenameUtils.getPathNoEndSeparator(
											p.toString().replace(resourceDir.getAbsolutePath() + File.separator, ""))));
		} catch (IOException e) {
			OUT.severe("Problem while detecting I18N resource modules in lib/resources directory");
			// Failing here aborts class initialization, so the class cannot be used.
			throw new RuntimeException(e);
		}
	}

	@Override
	public ResourceBundle newBundle(final String baseName, final Locale locale, final String format, final ClassLoader loader, final boolean reload)
			throws IOException {
		final Vector<InputStream> inputStreams;
		ResourceBundle bundle;
		inputStreams = new Vector<>();
		try {
			// Concatenate the same bundle file from every resource module into one bundle
			for (final String resourceModule : HierarchicalResourceBundleControl.RESOURCE_MODULES) {
				final String resourceName;
				resourceName = toResourceName(toBundleName(baseName, locale), "properties");
				final InputStream stream;
				// Class loader resource names use '/', so Windows separators in the module path
				// are converted.
				stream = loader.getResourceAsStream(resourceModule.equals("") ? resourceName : FilenameUtils.separatorsToUnix(resourceModule) + "/" + resourceName);
				if (stream != null) {
					inputStreams.add(stream);
					// Keeps the last line of one file from joining the first line of the next.
					inputStreams.add(new ByteArrayInputStream(new byte[] {'\n'}));
				}
			}
			try (InputStream stream = new SequenceInputStream(inputStreams.elements())) {
				// When a key repeats, the later module's value replaces earlier ones; with no
				// files found, the bundle is empty.
				bundle = new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8.name()));
			}
			return bundle;
		} finally {
			// Closes every collected stream, including any the sequence never reached.
			for (final InputStream iStream : inputStreams) {
				if (iStream != null) {
					iStream.close();
				}
			}
		}
	}
}
