package com.adventnet.me.opmanager.aiops.ziabot.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the bot's flow file defines besides its nodes: the links the bot offers ("urls": name to
 * {"url": template with ${param}, ...}) and its forms ("forms": name to [{"fieldName": ...,
 * other properties}, ...]).
 */
public class ZiaBotModel
{
	private final JSONObject urls;
	private final JSONObject forms;

	public ZiaBotModel(JSONObject flowFile)
	{
		urls = flowFile.optJSONObject("urls") != null ? flowFile.getJSONObject("urls") : new JSONObject();//No I18N
		forms = flowFile.optJSONObject("forms") != null ? flowFile.getJSONObject("forms") : new JSONObject();//No I18N
	}

	/** The link named urlName with its ${param} parts filled from params; an unknown name throws. */
	public JSONObject getUrlDetails(String urlName, Properties params)
	{
		if (!urls.has(urlName))
		{
			throw new IllegalArgumentException("No bot link named " + urlName);//No I18N
		}
		JSONObject details = new JSONObject(urls.getJSONObject(urlName).toString());
		String url = details.optString("url", "");//No I18N
		for (String name : params.stringPropertyNames())
		{
			url = url.replace("${" + name + "}", params.getProperty(name));//No I18N
		}
		return details.put("url", url);//No I18N
	}

	/** The fields of the form, in order; empty for an unknown form. */
	public List<ZiaFormFields> getFormFields(String formName)
	{
		JSONArray fields = forms.optJSONArray(formName);
		if (fields == null)
		{
			return Collections.emptyList();
		}
		List<ZiaFormFields> list = new ArrayList<ZiaFormFields>();
		for (int i = 0; i < fields.length(); i++)
		{
			JSONObject field = fields.getJSONObject(i);
			Properties props = new Properties();
			for (Iterator<String> keys = field.keys(); keys.hasNext();)
			{
				String key = keys.next();
				props.setProperty(key, String.valueOf(field.get(key)));
			}
			list.add(new ZiaFormFields(field.getString("fieldName"), props));//No I18N
		}
		return list;
	}
}
