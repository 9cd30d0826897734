/*
 * Named short string tokens: null text, empty, space, brackets, colon, colon-space, comma and
 * equals, with the bracket and comma ones labelled for array dumps.
 */
package com.nordanix.android.thawk11;

public class StringConstants
{
	public static final String TEMPLATE_NULL = "null";
	public static final String TEMPLATE_EMPTY = "";
	public static final String TEMPLATE_SPACE = " ";
	public static final String TEMPLATE_DUMPARRAY_OPENELEMENT = "[";
	public static final String TEMPLATE_DUMPARRAY_CLOSEELEMENT = "]";
	public static final String TEMPLATE_COLON = ":";
	public static final String TEMPLATE_COLONSPACE = ": ";
	public static final String TEMPLATE_DUMPARRAY_DELIMITER = ",";
	public static final String TEMPLATE_EQUALS = "=";
}
