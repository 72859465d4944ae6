package com.adventnet.start.checks;

import java.io.File;
import java.text.MessageFormat;

import com.adventnet.nms.util.NmsUtil;

/**
 * Checks that a file or folder the server needs is there: a file must not be empty, a folder
 * must not be empty either.
 */
public class StartUpFilesCheck extends StartupChecks
{
	private final String path;

	public StartUpFilesCheck(String path)
	{
		this.path = path;
	}

	@Override
	protected void invoke()
	{
		File f = new File(path);
		boolean present = f.isDirectory() ? f.list() != null && f.list().length > 0 : f.isFile() && f.length() > 0;
		setStatus(present ? 0 : 1);
	}

	@Override
	public void setValues()
	{
		super.setValues();
		setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_filesMissing"), productDisplayName, path));//No I18N
	}
}
