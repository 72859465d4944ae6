package com.adventnet.me.itom.framework.fos;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a folder of the installation to the shared folder of a failover pair. The result is
 * given as robocopy gives it: 0 nothing to copy, 1 files copied, 8 some files could not be
 * copied, 16 none could, -1 the copy could not be started.
 */
public class FolderMigrator
{
	private static final Logger LOGGER = Logger.getLogger(FolderMigrator.class.getName());

	private final String sourceDir;
	private final String destDir;
	private final String name;
	private boolean printCompleteProgress = false;

	public FolderMigrator(String sourceDir, String destDir, String name)
	{
		this.sourceDir = sourceDir;
		this.destDir = destDir;
		this.name = name;
	}

	/** Logs every file copied, not only the totals. */
	public void setPrintCompleteProgress(boolean printCompleteProgress)
	{
		this.printCompleteProgress = printCompleteProgress;
	}

	public int copyDirectory()
	{
		final Path src = new File(sourceDir).toPath();
		final Path dst = new File(destDir).toPath();
		if (!Files.isDirectory(src))
		{
			LOGGER.log(Level.WARNING, "FolderMigrator :: {0} is not a folder", sourceDir);//No I18N
			return -1;
		}
		final int[] counts = new int[2];
		try
		{
			Files.walkFileTree(src, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
				{
					Files.createDirectories(dst.resolve(src.relativize(dir)));
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
				{
					Path target = dst.resolve(src.relativize(file));
					try
					{
						Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
						counts[0]++;
						if (printCompleteProgress)
						{
							LOGGER.log(Level.INFO, "FolderMigrator [{0}] :: copied {1}", new Object[] {name, file});//No I18N
						}
					}
					catch (IOException e)
					{
						counts[1]++;
						LOGGER.log(Level.WARNING, "FolderMigrator [" + name + "] :: cannot copy " + file, e);//No I18N
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path file, IOException e)
				{
					counts[1]++;
					LOGGER.log(Level.WARNING, "FolderMigrator [" + name + "] :: cannot read " + file, e);//No I18N
					return FileVisitResult.CONTINUE;
				}
			});
		}
		catch (IOException e)
		{
			LOGGER.log(Level.WARNING, "FolderMigrator [" + name + "] :: copy failed", e);//No I18N
			return counts[0] == 0 ? 16 : 8;
		}
		LOGGER.log(Level.INFO, "FolderMigrator [{0}] :: {1} files copied, {2} failed", new Object[] {name, counts[0], counts[1]});//No I18N
		if (counts[1] > 0)
		{
			return counts[0] == 0 ? 16 : 8;
		}
		return counts[0] == 0 ? 0 : 1;
	}
}
