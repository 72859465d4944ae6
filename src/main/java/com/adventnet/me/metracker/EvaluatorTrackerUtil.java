package com.adventnet.me.metracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Usage figures of an evaluation installation: per module the number of times each feature was
 * used since the figures were last written to the tracker file, and the state of the evaluation
 * tracking task (conf/METracking/EvaluatorTrack.properties).
 */
public class EvaluatorTrackerUtil
{
	private static final EvaluatorTrackerUtil INSTANCE = new EvaluatorTrackerUtil();

	/** Module to feature to count. */
	private static final Map<String, Map<String, AtomicLong>> USAGE = new ConcurrentHashMap<String, Map<String, AtomicLong>>();

	public static EvaluatorTrackerUtil getInstance()
	{
		return INSTANCE;
	}

	/** The figures: one JSON object per module, of feature to count. */
	public static JSONObject getModuleJSONObject()
	{
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Map<String, AtomicLong>> module : USAGE.entrySet())
		{
			JSONObject features = new JSONObject();
			for (Map.Entry<String, AtomicLong> feature : module.getValue().entrySet())
			{
				features.put(feature.getKey(), feature.getValue().get());
			}
			json.put(module.getKey(), features);
		}
		return json;
	}

	/** Forgets the figures (once they are in the tracker file). */
	public static void cleanUpEvaluatorTrack()
	{
		USAGE.clear();
	}

	/** Figures of the modules, those kept in the tracker file (TrackTrial.json) plus those since; the map gives tracker column to module, and each column gets its module's figures as JSON. */
	public Properties getModuleTrackerProperties(Map<String, String> formColVsModule)
	{
		JSONObject figures = new JSONObject();
		File file = new File(METrackerUtil.trackingDir(), "TrackTrial.json");//No I18N
		if (file.isFile())
		{
			try
			{
				figures = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
				java.util.logging.Logger.getLogger(EvaluatorTrackerUtil.class.getName()).log(java.util.logging.Level.WARNING, "Cannot read " + file, e);//No I18N
			}
		}
		JsonUpdateExecutor.addOrUpdateJSON(new ModuleJsonUpdator(), figures, getModuleJSONObject());
		Properties props = new Properties();
		for (Map.Entry<String, String> column : formColVsModule.entrySet())
		{
			JSONObject module = figures.optJSONObject(column.getValue());
			if (module != null)
			{
				props.setProperty(column.getKey(), module.toString());
			}
		}
		return props;
	}

	private static File propsFile()
	{
		return new File(METrackerUtil.trackingDir(), "EvaluatorTrack.properties");//No I18N
	}

	private static synchronized Properties load()
	{
		Properties props = new Properties();
		File file = propsFile();
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				java.util.logging.Logger.getLogger(EvaluatorTrackerUtil.class.getName()).log(java.util.logging.Level.WARNING, "Cannot read " + file, e);//No I18N
			}
		}
		return props;
	}

	public String getUninstallationTrackProperty(String name)
	{
		return load().getProperty(name);
	}

	public void updateTaskProperties(Map<String, String> properties) throws Exception
	{
		synchronized (EvaluatorTrackerUtil.class)
		{
			Properties props = load();
			props.putAll(properties);
			File file = propsFile();
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file))
			{
				props.store(out, "Evaluation tracking task");//No I18N
			}
		}
	}
}
