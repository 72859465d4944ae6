package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameters have been checked: it knows which parameters were validated and
 * holds the files of a multipart request (attribute MULTIPART_FORM_REQUEST), found by their form
 * field.
 */
public class SecurityRequestWrapper extends HttpServletRequestWrapper
{
	public static final String MULTIPART_FORM_REQUEST = "MULTIPART_FORM_REQUEST";//No I18N

	private Set<String> validatedParameters = null;

	public SecurityRequestWrapper(HttpServletRequest request)
	{
		super(request);
	}

	/**
	 * The checked request that this request is or wraps; a request that was never checked is
	 * wrapped now (its multipart files, if any, are in its MULTIPART_FORM_REQUEST attribute).
	 */
	public static SecurityRequestWrapper getInstance(HttpServletRequest request)
	{
		javax.servlet.ServletRequest current = request;
		while (current instanceof javax.servlet.ServletRequestWrapper)
		{
			if (current instanceof SecurityRequestWrapper)
			{
				return (SecurityRequestWrapper) current;
			}
			current = ((javax.servlet.ServletRequestWrapper) current).getRequest();
		}
		return new SecurityRequestWrapper(request);
	}

	/** Starts the request with no parameter validated. */
	public void init()
	{
		validatedParameters = new HashSet<String>();
	}

	public void addValidatedParameter(String name)
	{
		if (validatedParameters == null)
		{
			init();
		}
		validatedParameters.add(name);
	}

	/** The uploaded files of the request, empty when it has none. */
	public List<UploadedFileItem> getMultipartFiles()
	{
		Object files = getAttribute(MULTIPART_FORM_REQUEST);
		return files instanceof List ? (List<UploadedFileItem>) files : new ArrayList<UploadedFileItem>();
	}

	/** The file uploaded in the form field, null when there is none. */
	public UploadedFileItem getMultipartParameter(String fieldName)
	{
		for (UploadedFileItem item : getMultipartFiles())
		{
			if (fieldName.equals(item.getFieldName()))
			{
				return item;
			}
		}
		return null;
	}
}
