package com.calvodex.itom.upgrade.handlers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.calvodex.itom.upgrade.standalone.UpgradeManagerConstants;

/**
 * Downloads on a probe the service packs the central server asks it to take: each request entry
 * names the pack (PPM_NAME, the file name), its build (PPM_BUILD_NUMBER), where to fetch it
 * (DOWNLOAD_URL) and its SHA-256 (CHECKSUM, optional). The packs are fetched in order into the
 * upgrade directory on a thread of their own; the last pack is recorded as the stored service
 * pack (UpgradeManagerConstants.STORED_PPM_PROPS_FILE) with DOWNLOAD_STATUS DOWNLOADING,
 * DOWNLOADED, FAILED or STOPPED.
 */
public class RegionalPPMDownloadManager {
	private static final RegionalPPMDownloadManager INSTANCE = new RegionalPPMDownloadManager();
	private static final Logger LOGGER = Logger.getLogger("UpgradeManager");//No I18N

	static final String DOWNLOAD_STATUS = "DOWNLOAD_STATUS";//No I18N

	private List<Properties> requested = new ArrayList<Properties>();
	private Thread downloader;

	public static RegionalPPMDownloadManager getInstance() {
		return INSTANCE;
	}

	/** Starts fetching the requested packs (a download under way is stopped first). */
	public synchronized void initialize(List<Properties> ppmProps) {
		stopPPMDownload(false);
		requested = new ArrayList<Properties>(ppmProps == null ? new ArrayList<Properties>() : ppmProps);
		if (requested.isEmpty()) {
			return;
		}
		final List<Properties> packs = requested;
		downloader = new Thread(() -> download(packs), "RegionalPPMDownload");//No I18N
		downloader.setDaemon(true);
		downloader.start();
	}

	/** Fetches the last requested packs again. */
	public synchronized void retryPPMDownload() {
		initialize(requested);
	}

	/** Stops the download under way; a complete cleanup also removes the fetched packs and the stored service pack. */
	public synchronized void stopPPMDownload(boolean doCompleteCleanup) {
		if (downloader != null && downloader.isAlive()) {
			downloader.interrupt();
			writeStatus(lastPack(requested), "STOPPED");//No I18N
		}
		downloader = null;
		if (doCompleteCleanup) {
			for (Properties pack : requested) {
				new File(UpgradeManagerConstants.UPGRADE_DIR, pack.getProperty("PPM_NAME", "")).delete();//No I18N
			}
			new File(UpgradeManagerConstants.STORED_PPM_PROPS_FILE).delete();
			requested = new ArrayList<Properties>();
		}
	}

	/**
	 * Whether every requested pack is in the upgrade directory with its checksum; with
	 * updateStatus the stored service pack's status is set to what was found.
	 */
	public synchronized boolean checkCurrentPPMFileStatus(boolean updateStatus) {
		boolean complete = !requested.isEmpty();
		for (Properties pack : requested) {
			complete &= isFetched(pack);
		}
		if (updateStatus && !requested.isEmpty() && (downloader == null || !downloader.isAlive())) {
			writeStatus(lastPack(requested), complete ? "DOWNLOADED" : "FAILED");//No I18N
		}
		return complete;
	}

	private void download(List<Properties> packs) {
		Properties last = lastPack(packs);
		writeStatus(last, "DOWNLOADING");//No I18N
		try {
			new File(UpgradeManagerConstants.UPGRADE_DIR).mkdirs();
			for (Properties pack : packs) {
				if (isFetched(pack)) {
					continue;
				}
				File target = new File(UpgradeManagerConstants.UPGRADE_DIR, pack.getProperty("PPM_NAME"));//No I18N
				File part = new File(target.getPath() + ".part");//No I18N
				try (InputStream in = new URL(pack.getProperty("DOWNLOAD_URL")).openStream(); OutputStream out = new FileOutputStream(part)) {//No I18N
					byte[] buf = new byte[64 * 1024];
					for (int n; (n = in.read(buf)) > 0;) {
						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedException("stopped");//No I18N
						}
						out.write(buf, 0, n);
					}
				}
				if (!part.renameTo(target) || !isFetched(pack)) {
					target.delete();
					throw new IllegalStateException("checksum of " + target.getName() + " does not match");//No I18N
				}
			}
			synchronized (this) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("stopped");//No I18N
				}
				writeStatus(last, "DOWNLOADED");//No I18N
			}
		} catch (InterruptedException stopped) {
			LOGGER.log(Level.INFO, "Service pack download stopped");//No I18N
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Service pack download failed", e);//No I18N
			writeStatus(last, "FAILED");//No I18N
		}
	}

	/** The pack is in the upgrade directory and, when a checksum was given, matches it. */
	static boolean isFetched(Properties pack) {
		File file = new File(UpgradeManagerConstants.UPGRADE_DIR, pack.getProperty("PPM_NAME", ""));//No I18N
		if (!file.isFile()) {
			return false;
		}
		String expected = pack.getProperty("CHECKSUM");//No I18N
		return expected == null || expected.isEmpty() || expected.equalsIgnoreCase(sha256(file));
	}

	static String sha256(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");//No I18N
			byte[] buf = new byte[64 * 1024];
			for (int n; (n = in.read(buf)) > 0;) {
				md.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b));//No I18N
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static Properties lastPack(List<Properties> packs) {
		return packs.isEmpty() ? new Properties() : packs.get(packs.size() - 1);
	}

	private synchronized void writeStatus(Properties pack, String status) {
		if (pack.getProperty("PPM_NAME") == null) {//No I18N
			return;
		}
		Properties stored = UpgradeManagerUtil.getInstance().getStoredPPMProps();
		stored.setProperty("PPM_NAME", pack.getProperty("PPM_NAME"));//No I18N
		if (pack.getProperty("PPM_BUILD_NUMBER") != null) {//No I18N
			stored.setProperty("PPM_BUILD_NUMBER", pack.getProperty("PPM_BUILD_NUMBER"));//No I18N
		}
		stored.setProperty(DOWNLOAD_STATUS, status);
		File file = new File(UpgradeManagerConstants.STORED_PPM_PROPS_FILE);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			stored.store(out, null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot write " + file, e);//No I18N
		}
	}
}
