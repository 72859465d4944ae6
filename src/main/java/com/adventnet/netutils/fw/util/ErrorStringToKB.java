package com.adventnet.netutils.fw.util;

/**
 * The remark of a router or device scan as i18n key and arguments, stored with the remark text
 * (REMARKS_I18NKEY, REMARKS_I18NARGS) so that the page shows it in the user's language with its
 * knowledge-base link.
 */
public class ErrorStringToKB
{
	public String i18nKey = "";
	public String i18nArgs = "";
}
