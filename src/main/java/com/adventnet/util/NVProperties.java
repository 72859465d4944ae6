package com.adventnet.util;

import java.util.Properties;

/** The name-value properties of a managed object. */
public class NVProperties extends Properties
{
}
