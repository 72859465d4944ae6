package com.adventnet.workengine.parser.util;

import java.util.Arrays;
import java.util.List;

/**
 * The named operators of the workflow expression language (WEL), as the parser hands them to
 * UpdateExpressionsTable: the method names of the grammar (".toUpperCase", ".contains", ...)
 * without their dot, and the groups they fall in. Matching is done ignoring case (WELUtil.contains).
 */
public class OperatorConstants {
	// string expression operator string expression (Str_*_Opr_* tables, codes 31-42)
	public static final String CONCATENATE = "concat";
	public static final String ELIMINATE_STRING = "remove";
	public static final String ELIMINATE_FIRST_OCCURANCE = "removeFirstOccurence";
	public static final String ELIMINATE_LAST_OCCURANCE = "removeLastOccurence";
	public static final String GET_SUFFIX = "getSuffix";
	public static final String GET_PREFIX = "getPrefix";
	public static final String TO_UPPER_CASE = "toUpperCase";
	public static final String TO_LOWER_STRING = "toLowerCase";
	public static final String GET_ONLY_ALPHANUMERIC = "getAlphaNumeric";
	public static final String GET_ONLY_ALPHABETIC = "getAlpha";
	public static final String REMOVE_ALL_ALPHANUMERIC = "removeAllAlphaNumeric";
	public static final String REMOVE_ALL_ALPHABETS = "removeAllAlpha";

	// numbers derived from strings (Str_Deriv_Int_Vars, codes 43-47)
	public static final String LENGTH = "length";
	public static final String GET_OCCURENCE_COUNT = "getOccurenceCount";
	public static final String INDEXOF = "indexOf";
	public static final String CHAR_COUNT_AFTER = "charCountAfter";
	public static final String LAST_INDEX_OF = "lastIndexOf";

	// boolean string comparisons (Bool_Str_* tables)
	public static final String EQUALS = "equals";
	public static final String NOT_EQUALS = "notEquals";
	public static final String CONTANS_STRING = "contains";
	public static final String DOES_NOT_CONTAIN = "!contain";
	public static final String STARTS_WITH = "startsWith";
	public static final String ENDS_WITH = "endsWith";

	// time: a delta added to or taken from a time, and time comparisons
	public static final String ADD = "add";
	public static final String SUBRACT = "subtract";
	public static final String EQUALS_TIME = "equalsTime";
	public static final String OCCURS_BEFORE = "occursBefore";
	public static final String OCCURS_AFTER = "occursAfter";

	// conversions
	public static final String TO_STRING = "toString";
	public static final String TO_LONG = "toLong";
	public static final String TO_DATE = "toDate";

	public static List getString_Exp_Opr_ExpList() {
		return Arrays.asList(new String[] {CONCATENATE, ELIMINATE_STRING, ELIMINATE_FIRST_OCCURANCE, ELIMINATE_LAST_OCCURANCE,
				GET_SUFFIX, GET_PREFIX, TO_UPPER_CASE, TO_LOWER_STRING, GET_ONLY_ALPHANUMERIC, GET_ONLY_ALPHABETIC,
				REMOVE_ALL_ALPHANUMERIC, REMOVE_ALL_ALPHABETS});
	}

	public static List getString_Derived_numeric_varsList() {
		return Arrays.asList(new String[] {LENGTH, GET_OCCURENCE_COUNT, INDEXOF, CHAR_COUNT_AFTER, LAST_INDEX_OF});
	}

	public static List getBool_String_Opr_ConstList() {
		return Arrays.asList(new String[] {EQUALS, NOT_EQUALS, CONTANS_STRING, DOES_NOT_CONTAIN, STARTS_WITH, ENDS_WITH});
	}

	public static List getTime_Opr_DeltaList() {
		return Arrays.asList(new String[] {ADD, SUBRACT});
	}

	public static List getBool_Time_ComparisonList() {
		return Arrays.asList(new String[] {EQUALS_TIME, OCCURS_BEFORE, OCCURS_AFTER});
	}
}
