/*
 * Evaluates match-criteria rows against a property map and a DataObject. Each row names an
 * attribute, a condition and a value. With no expression, the list matches if any row matches.
 * Otherwise applyCriteriaList repeatedly replaces the innermost parenthesised part with the
 * literal true or false. applyInnerCriteria then splits the remaining dot-separated text into
 * operand, operator and operand. executeCriteria resolves each operand either as a literal or as
 * the row whose ORDERID equals it, and the single-row applyCriteria does the comparison.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExpressionParser implements Serializable
{
	private static Logger logger = Logger.getLogger(ExpressionParser.class.getName());

	public static boolean applyCriteria(List matchCriteria, String criteria, HashMap prop, DataObject discDO)
	{
		logger.entering("ExpressionParser", "applyCriteria", new Object[]{matchCriteria, criteria, prop, discDO});
		boolean b = false; 
		try
		{
			// A null or empty criteria list puts no restriction on the match, so the result is
			// true.
			if(matchCriteria == null)
			{
				b = true;
				return b;
			}
			int matchLen = matchCriteria.size();
			if(matchLen == 0)
			{
				b = true;
				return b;
			}
			// With a blank expression the rows are ORed: the first matching row makes the result
			// true, and no matching row leaves it false.
			if(criteria == null || criteria.trim().equals("")) //No I18N
			{
				for(int m = 0; m<matchLen; m++)
				{
					Row matchCrit = (Row)matchCriteria.get(m);
					if( applyCriteria(matchCrit, prop, discDO) )
					{
						b = true;
						break;
					}
				}
			}
			else
			{
				b = applyCriteriaList(matchCriteria, criteria, prop, discDO);
			}
			return b;
		}
		finally
		{
			logger.exiting("ExpressionParser", "applyCriteria", String.valueOf(b));
		}
	}

	public static boolean applyCriteria(Row matchCrit, HashMap prop, DataObject discDO)
	{
		logger.entering("ExpressionParser", "applyCriteria", new Object[]{matchCrit, prop});
		boolean retBool=false;
		try
		{	

			String tempValue = null;
			Object tempObj = null;

			// MATCHATTRIBUTE is either "Column" or "Table.Column". With more parts, for example
			// "A.B.C", the table is A, the column is B and the rest is ignored.
			String matchAttribute = (String)matchCrit.get("MATCHATTRIBUTE");

				// Handle tablename.columnname
				StringTokenizer stTok = new StringTokenizer(matchAttribute,".");

				String tableName = null;
				if(stTok.countTokens()  > 1)
				{
					tableName = stTok.nextToken();
				}

				String columnName = stTok.nextToken();

				String matchCondition=(String)matchCrit.get("MATCHCONDITION");
				String matchValue=(String)matchCrit.get("MATCHVALUE");
				// With no property map nothing matches, even for a table-qualified attribute that
				// could be read from discDO.
				if(prop == null)
			{
				return retBool;
			}else{

				// Handle tablename.columnname
				if( tableName != null )
				{
					// For a table-qualified attribute, the first row of the list stored in prop
					// under the table name is used; only if no such list exists is the first row
					// of that table in discDO used. If neither has a row, the result is false.
					List tempList = 	(List)prop.get(tableName);

					Row tempRow = null; 
					if(tempList == null)
					{
						Iterator tempIt = discDO.getRows(tableName);
						if(tempIt.hasNext())
						{
							tempRow = (Row)tempIt.next();
						}
						else
						{
							return retBool;
						}
					}
					else
					{
						tempRow = (Row)tempList.get(0);
					}

					tempObj = tempRow.get(columnName);
				}
				else{
					tempObj=prop.get(columnName);
				}

				// A missing value gives false even for notcontains and notequals.
				if(tempObj == null)
				{
					return retBool;
				}

				tempValue=tempObj.toString();
				logger.log(Level.FINEST,"matchvalue ::{0}:: tempValue ::{1}",new Object[]{matchValue,tempValue});
				// Condition names are compared ignoring case, but the values are compared
				// case-sensitively; an unknown condition is treated as startsWith.
				if(matchCondition.equalsIgnoreCase("startsWith"))
				{
					retBool = tempValue.startsWith(matchValue);
				} else if(matchCondition.equalsIgnoreCase("contains")) {
					if(tempValue.indexOf(matchValue)!=-1)
					{
						retBool = true;			
					}
				} else if(matchCondition.equalsIgnoreCase("notcontains")) {
					if(tempValue.indexOf(matchValue)==-1)
					{
						retBool = true;			
					}
				} else if(matchCondition.equalsIgnoreCase("equals")) {
					if(matchValue.equals(tempValue))
					{
						retBool = true;	
					}
				} else if(matchCondition.equalsIgnoreCase("notequals")) { 	
					if(!matchValue.equals(tempValue))
					{
						retBool = true;	
					}
				} else if (matchCondition.equalsIgnoreCase("endsWith")) {
					retBool=tempValue.endsWith(matchValue);
				} else { 
					retBool = tempValue.startsWith(matchValue);
				}
			}
		}
		catch(DataAccessException dae) {
			// A DataAccessException while reading rows from discDO makes the row count as not
			// matching.
			return retBool;
		}
		finally
		{
			logger.exiting("ExpressionParser", "applyCriteria", String.valueOf(retBool));
		}
		return retBool;
	}

	private static boolean applyCriteriaList(List matchCriteria, String criteria, HashMap prop, DataObject discDO)
	{
		logger.entering("ExpressionParser", "applyCriteriaList", new Object[]{matchCriteria, criteria, prop});
		boolean retBool = false;
		try
		{
			// Find Inner Expression
			int startIndex = criteria.lastIndexOf("(");
			if (startIndex != -1)
			{
				int endIndex = criteria.indexOf(")", startIndex);
				logger.log(Level.FINEST, " startIndex {0}", new Integer(startIndex));
				logger.log(Level.FINEST, " endIndex {0}", new Integer(endIndex));
				String tempCriteria = criteria.substring(startIndex + 1, endIndex);
				String startString = criteria.substring(0, startIndex); // Start of the Expression
				String endString = criteria.substring(endIndex + 1);
				logger.log(Level.FINEST, " startString {0}", startString);
				logger.log(Level.FINEST, " endString {0}", endString);
				String modifiedCriteria = startString + new Boolean(applyCriteriaList(matchCriteria, tempCriteria, prop, discDO)).toString() + endString;
				logger.log(Level.FINEST, " modifiedCriteria {0}", modifiedCriteria);
				criteria = modifiedCriteria;
				retBool = applyCriteriaList(matchCriteria, criteria, prop, discDO);

				return retBool;
			}
			retBool = applyInnerCriteria(matchCriteria, criteria, prop, discDO);
		}
		finally
		{
			logger.exiting("ExpressionParser", "applyCriteriaList", String.valueOf(retBool));
		}
		return retBool;
	}

	private static boolean applyInnerCriteria(List matchCriteria, String criteria, HashMap prop, DataObject discDO)
	{
		logger.entering("ExpressionParser", "applyInnerCriteria", new Object[]{matchCriteria, criteria, prop});
		boolean retBool = false;
		try
		{		
			// Splitting on "." gives one token for a single operand and three tokens for operand,
			// operator, operand. Any other count, such as "1.AND.2.OR.3" without parentheses, is
			// rejected as false.
			StringTokenizer stTok = new StringTokenizer(criteria,".");
			int countTokens = stTok.countTokens();

			if(countTokens == 1)
			{
				retBool = executeCriteria(matchCriteria, criteria, prop, discDO);
				return retBool;
			}
			logger.log(Level.FINEST," countTokens {0}", new Integer(countTokens));

			if(countTokens != 3)
			{
				//This is invalid
				logger.log(Level.FINEST,"Error in Configuration{0}", criteria);
				retBool = false;
				return retBool;
			}
			String firstCriteria = stTok.nextToken();
			String matchCondition = stTok.nextToken();
			String secondCriteria = stTok.nextToken();
			// The operator is matched ignoring case; anything other than AND is treated as OR.
			// Both branches short-circuit, so the second operand may never be looked up.
			if(matchCondition.equalsIgnoreCase("AND"))
			{
				retBool =  executeCriteria(matchCriteria, firstCriteria, prop, discDO) && executeCriteria(matchCriteria, secondCriteria, prop, discDO);
				return retBool;
			}
			// Else condition.. OR "
			retBool =  executeCriteria(matchCriteria, firstCriteria, prop, discDO) || executeCriteria(matchCriteria, secondCriteria, prop, discDO);
		}
		finally
		{
			logger.exiting("ExpressionParser", "applyInnerCriteria", String.valueOf(retBool));
		}
		return retBool;
	}

	private static boolean executeCriteria(List matchCriteria, String criteriaName, HashMap prop, DataObject discDO)
	{
		logger.entering("ExpressionParser", "executeCriteria", new Object[]{matchCriteria, criteriaName, prop});
		boolean result = false;
		try
		{
			// The literals true and false appear here after applyCriteriaList has replaced a
			// parenthesised group with its result.
			if (criteriaName.equalsIgnoreCase("true"))
			{
				result = true;
			}
			else if (criteriaName.equalsIgnoreCase("false"))
			{
				result = false;
			}
			else
			{
				// Any other operand is an ORDERID naming one row of the criteria list.
				result = applyCriteria(getMatchCriteria(matchCriteria, criteriaName), prop, discDO);
			}
		}
		finally
		{
			logger.exiting("ExpressionParser", "executeCriteria", String.valueOf(result));
		}
		return result;
	}

	private static Row getMatchCriteria(List matchCriteria, String order)
	{
		logger.entering("ExpressionParser", "getMatchCriteria", new Object[]{matchCriteria, order});
		Row match = null;
		try
		{
			for (int i = 0; i < matchCriteria.size(); i++)
			{
				match = (Row)matchCriteria.get(i);
	
				// ORDERID is read as a String and compared exactly with the operand, and the first
				// row that matches is returned.
				if (((String)match.get("ORDERID")).equals(order))
				{
					return match;
				}
			}
		}
		finally
		{
			logger.exiting("ExpressionParser", "getMatchCriteria", match);
		}
		return match;
	}
}
