package com.adventnet.iam.security;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * A file uploaded with a multipart request: its name, size, where it is stored, the form field it
 * came in, the content type the client gave and the one detected, and its part headers.
 */
public class UploadedFileItem
{
	private final String fileName;
	private final long fileSize;
	private final File uploadedFile;
	private final String fieldName;
	private final String requestContentType;
	private final String detectedContentType;
	private final FileItem fileItem;
	private Map<String, List<String>> headerFields = null;
	private boolean validated = false;

	public UploadedFileItem(String fileName, long fileSize, File uploadedFile, String fieldName, String requestContentType, String detectedContentType, FileItem fileItem)
	{
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.uploadedFile = uploadedFile;
		this.fieldName = fieldName;
		this.requestContentType = requestContentType;
		this.detectedContentType = detectedContentType;
		this.fileItem = fileItem;
	}

	public String getFileName()
	{
		return fileName;
	}

	/** The stored file, once it passed the upload checks; null before. */
	public File getUploadedFile()
	{
		return validated ? uploadedFile : null;
	}

	/** The stored file, checked or not: for the checks themselves and for clean-up. */
	public File getUploadedFileForValidation()
	{
		return uploadedFile;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public void setHeaderFields(Map<String, List<String>> headerFields)
	{
		this.headerFields = headerFields;
	}

	/** Whether the file passed the upload checks. */
	public void setValidated(boolean validated)
	{
		this.validated = validated;
	}
}
