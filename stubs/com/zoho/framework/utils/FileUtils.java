// Stand-in for the platform's file helper (com.zoho.framework.utils.FileUtils): writing a properties file
// and copying a directory tree.
package com.zoho.framework.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Stores properties to a file, and copies a directory tree by creating its folders and overwriting
 * existing files, keeping their attributes.
 */
public class FileUtils {
	private FileUtils() {
	}

	public static void writeToFile(File file, Properties props, String comment) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, comment);
		}
	}

	public static void copyDirectory(File source, File destination) throws IOException {
		Path from = source.toPath();
		Path to = destination.toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
	}
}
