package com.adventnet.me.itom.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An object stream that reads only the classes it is told to expect (setClassName), so that data
 * sent by another server or a client cannot make this one build other objects. Arrays of allowed
 * classes and primitive arrays are allowed too, and string arrays (the stream reads strings
 * themselves with no class check).
 */
public class ITOMObjectInputStream extends ObjectInputStream
{
	private final Set<String> allowed = new HashSet<String>();

	public ITOMObjectInputStream(InputStream in) throws IOException
	{
		super(in);
	}

	/** The classes that may be read. */
	public void setClassName(String... classNames)
	{
		allowed.addAll(Arrays.asList(classNames));
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		String name = desc.getName();
		String element = name;
		while (element.startsWith("["))
		{
			element = element.substring(1);
		}
		if (element.startsWith("L") && element.endsWith(";"))
		{
			element = element.substring(1, element.length() - 1);
		}
		boolean primitiveArray = name.startsWith("[") && element.length() == 1;
		boolean stringArray = name.startsWith("[") && element.equals(String.class.getName());
		if (!primitiveArray && !stringArray && !allowed.contains(element))
		{
			throw new InvalidClassException(name, "class not allowed in this stream");//No I18N
		}
		return super.resolveClass(desc);
	}
}
