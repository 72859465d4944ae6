/*
 * Stands in for the model key of the machine-learning library (com.zlabs.ml), which no registry
 * serves. Models are JSON files in the folder of the system property zlabs.ml.model.dir (default
 * <server.home>/ml/models), one per model id.
 */
package com.zlabs.ml.wrapper.api;

import com.zlabs.ml.wrapper.api.algorithm.Algorithm;
import com.zlabs.ml.wrapper.exception.MLException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONObject;

public class ModelKey
{
	private final Algorithm algorithm;
	private String modelId;

	public ModelKey(Algorithm algorithm)
	{
		this.algorithm = algorithm;
	}

	public Algorithm getAlgorithm()
	{
		return algorithm;
	}

	public String getModelId()
	{
		return modelId;
	}

	public void setModelId(String modelId)
	{
		this.modelId = modelId;
	}

	private static File dir()
	{
		String d = System.getProperty("zlabs.ml.model.dir");
		return d != null ? new File(d) : new File(System.getProperty("server.home", "."), "ml" + File.separator + "models");
	}

	private File file() throws MLException
	{
		if (modelId == null || !modelId.matches("[A-Za-z0-9_-]+"))
		{
			throw new MLException("Invalid model id: " + modelId);
		}
		return new File(dir(), algorithm.getName() + "_" + modelId + ".json");
	}

	/** Writes the model, giving the key a new id when it has none. */
	public void save(JSONObject model) throws MLException
	{
		if (modelId == null)
		{
			modelId = UUID.randomUUID().toString().replace("-", "");
		}
		try
		{
			File f = file();
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), model.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (MLException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new MLException("Cannot save the model " + modelId, e);
		}
	}

	public JSONObject load() throws MLException
	{
		File f = file();
		if (!f.isFile())
		{
			throw new MLException("No model " + modelId);
		}
		try
		{
			return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new MLException("Cannot read the model " + modelId, e);
		}
	}
}
