/*
 * Resolves dotted path expressions such as $.data.[1].name against org.json values and, in the
 * other direction, flattens a JSON response into a pre-order list of rows, each carrying a path in
 * that same syntax. jsonParserUsingExpression splits the path on dots, uses getJSONArrayIndex to
 * decide whether each segment is an array index or an object key, and hands each step to one of
 * the two validate methods, which raise descriptive exceptions. parseResponseForExpression and the
 * two mutually recursive process methods build the rows. processResponseAndReturnAttribute and
 * validateAndReturnJSONArray first parse raw strings, trying JSONObject before JSONArray.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPIParserUtil {

    /**
     * Returns the digits of the first bracketed number found anywhere in key, so "[2]" and
     * "items[2]" both give 2 and "name" gives -1; a digit run too large for int makes parseInt
     * throw NumberFormatException.
     */
    public static int getJSONArrayIndex(String key) {

        int isJSONArray = -1;

        // Array keys are written as [index]
        Pattern pattern = Pattern.compile("\\[(\\d+)\\]");
        Matcher matcher = pattern.matcher(key);

        if ( matcher.find() )
            isJSONArray = Integer.parseInt(matcher.group(1));

        return isJSONArray;
    }

    /**
     * Steps into an array. Any value other than a JSONArray, and any empty array, is rejected with
     * an Exception whose message includes the value and the index.
     */
    public static Object validateJSONArrayAndGetObject(Object innerObject, int index) throws Exception
    {
        if(innerObject instanceof JSONArray)
        {
            JSONArray arrayObject = (JSONArray) innerObject;
            if(arrayObject.length() > 0) {
                try {
                    return arrayObject.get(index);
                } catch (NullPointerException e) {
                    throw new Exception("TPI JSON Parser :: JSONArray has no elements at the specified index : " + "|" + index + "|" + " : Object :: | " + innerObject + " |");
                }
            } else {
                throw new Exception("TPI JSON Parser :: JSONArray has no elements : Object :: | " + innerObject + " | Index :: | " + index + " |");
            }
        }
        else {
            throw new Exception("TPI JSON Parser :: Expression and the Object doesn't match : Object :: | " + innerObject + " | Index :: | " + index + " |");
        }
    }

    /**
     * Steps into an object by key. The class must be exactly JSONObject, so a subclass is
     * rejected, and a null value fails on getClass. A missing key gets one message when the object
     * is empty and another when it has other keys.
     */
    public static Object validateJSONObjectAndGetObject(Object innerObject, String key) throws Exception {
        if(innerObject.getClass() == JSONObject.class) {
            JSONObject jsonObject = (JSONObject) innerObject;
            if (jsonObject.has(key)) {
                return jsonObject.get(key);
            } else {
                if (jsonObject.isEmpty()) {
                    throw new Exception("TPI JSON Parser :: JSONObject has no elements : Object :: | " + innerObject + " | Object Key :: | " + key + " |");
                } else {
                    throw new Exception("TPI JSON Parser :: JSON Object doesn't have the key " + "|" + key + "|" + " : Object :: | " + innerObject + " |");
                }
            }
        } else {
            throw new Exception("TPI JSON Parser :: Object is not a JSONObject key " + "|" + key + "|" + " : Object :: | " + innerObject + " |");
        }
    }

    /**
     * Example: on {"data":[{"name":"a"},{"name":"b"}]}, "$.data.[1].name" splits into $, data, [1]
     * and name; $ is skipped, data is a key, [1] an index and name a key, giving "b".
     */
    public static Object jsonParserUsingExpression(Object object, String expression) throws Exception {

        try {

            if (object == null)
                throw new Exception("TPI JSON Parser :: Invalid Object : ");

            if (expression.isEmpty())
                throw new Exception("TPI JSON Parser :: Expression is empty ");

            // split drops trailing empty strings, so an expression made only of dots yields an
            // empty array and fails the check below.
            String[] keyArray = expression.split("\\.");

            if (keyArray.length <= 0) {
                throw new Exception("TPI JSON Parser :: Expression is not valid ");
            }

            int index = 0;
            Object innerObject = object;

            // The first segment can itself index a root array, as in "$[0].id" on a JSONArray;
            // this lookup runs before the $ check, so a bad index there fails first.
            if (getJSONArrayIndex(keyArray[0]) != -1 )
                innerObject = validateJSONArrayAndGetObject(object, getJSONArrayIndex(keyArray[0]));

            if (expression.equals("$"))
                return object;
            else if (!keyArray[0].startsWith("$")) {
                throw new Exception("TPI JSON Parser :: Invalid Expression and the expression must begin with $");
            }

            for (int i = 1; i < keyArray.length; i++) {
                index = getJSONArrayIndex(keyArray[i]);
                if (index != -1) {
                    innerObject = validateJSONArrayAndGetObject(innerObject, index);
                } else {
                    innerObject = validateJSONObjectAndGetObject(innerObject, keyArray[i]);
                }
            }

            return innerObject;

        }
        catch (Exception e) {
            throw new Exception(e.getMessage() + " | Object : " + "|" + object + "|" + ", Expression | " + expression + " |");
        }
    }

    public static Object processResponseAndReturnAttribute(Object object, String expression) throws Exception {

        // The test goes through toString, so an already parsed JSONObject or JSONArray also
        // passes; plain text or a number is returned unchanged with no expression applied. A null
        // object fails here with a NullPointerException.
        if( !isValidJSONObject(object.toString()) && !isValidJSONArray(object.toString())) {  // Returning the object as it is if it is not JSON
            return object;
        }

        // Only strings are parsed, as an object if possible and otherwise as an array; other
        // values reach the parser as they are.
        if (object instanceof String) {
            String response = (String) object;
            object = isValidJSONObject(response) ? new JSONObject(response) : new JSONArray(response);
        }

        return jsonParserUsingExpression(object, expression);
    }

    /**
     * Appends one row per key and recurses into nested containers, so rows come out in pre-order
     * with level as depth. A container row has canSelect false, isArray set and its child count as
     * value; a leaf row has canSelect true, the leaf as value and no isArray. Key order follows
     * the JSONObject's own iteration.
     */
    public static JSONArray processJSONObjectForExpression(JSONObject obj, JSONArray array, String expression,int level) throws Exception{
        Iterator<String> keys  = obj.keys();
        try{
            while(keys.hasNext()){
                String key = keys.next();
                if(obj.get(key) instanceof JSONObject){
                    JSONObject jsonObject =new JSONObject();
                    jsonObject.put("key",key);
                    jsonObject.put("value",obj.getJSONObject(key).length());
                    jsonObject.put("canSelect",false);
                    jsonObject.put("level",level);
                    // The path is the parent path plus ".key", the syntax
                    // jsonParserUsingExpression splits; a key containing a dot would be split
                    // apart there.
                    jsonObject.put("expression",expression+"."+key);
                    jsonObject.put("isArray",false);
                    array.put(jsonObject);
                    // The same array is filled in place and returned, so the reassignment keeps
                    // one shared result list through the recursion.
                    array= processJSONObjectForExpression(obj.getJSONObject(key),array,expression+"."+key,level+1);
                } else if(obj.get(key) instanceof JSONArray){
                    JSONObject jsonObject =new JSONObject();
                    jsonObject.put("key",key);
                    jsonObject.put("value",obj.getJSONArray(key).length());
                    jsonObject.put("canSelect",false);
                    jsonObject.put("level",level);
                    jsonObject.put("expression",expression+"."+key);
                    jsonObject.put("isArray",true);
                    array.put(jsonObject);
                    array=processJSONArrayForExpression(obj.getJSONArray(key),array,expression+"."+key,level+1);
                }else {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("key",key);
                    jsonObject.put("value",obj.get(key));
                    jsonObject.put("canSelect",true);
                    jsonObject.put("level",level);
                    jsonObject.put("expression",expression+"."+key);
                    array.put(jsonObject);
                }
            }
            return array;

        }catch (Exception e){
            // Rethrows with the message only, so a JSONException from get surfaces as a plain
            // Exception.
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Mirrors the object walk for array elements: containers take their position as key, leaves an
     * empty key, and every path gets a ".[i]" segment that getJSONArrayIndex reads back as index
     * i.
     */
    public static JSONArray processJSONArrayForExpression(JSONArray obj, JSONArray array, String expression,int level) throws Exception{
        for(int i=0;i<obj.length();i++){
            if(obj.get(i) instanceof JSONObject){
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("key",i);

                jsonObject.put("value",obj.getJSONObject(i).length());
                jsonObject.put("canSelect",false);
                jsonObject.put("level",level);
                jsonObject.put("expression",expression+".["+i+"]");
                jsonObject.put("isArray",false);
                array.put(jsonObject);
                array =processJSONObjectForExpression(obj.getJSONObject(i),array,expression+".["+i+"]",level+1);
            }
            else if(obj.get(i) instanceof JSONArray){
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("key",i);
                jsonObject.put("value",obj.getJSONArray(i).length());
                jsonObject.put("canSelect",false);
                jsonObject.put("level",level);
                jsonObject.put("expression",expression+".["+i+"]");
                jsonObject.put("isArray",true);
                array.put(jsonObject);
                array =processJSONArrayForExpression(obj.getJSONArray(i),array,expression+".["+i+"]",level+1);
            } else {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("key","");
                jsonObject.put("value",obj.get(i));
                jsonObject.put("canSelect",true);
                jsonObject.put("level",level);
                jsonObject.put("expression",expression+".["+i+"]");
                array.put(jsonObject);

            }
        }
        return array;
    }
    /**
     * Adds a level 0 row for the root, then its children from level 1. Example: {"a":{"b":1}}
     * gives rows with paths "$" (value 1), "$.a" (value 1, level 1) and "$.a.b" (value 1, level 2,
     * canSelect true). A value that is neither object nor array becomes one selectable row with
     * path "$".
     */
    public static JSONArray parseResponseForExpression(Object object) throws Exception {
        JSONArray array = new JSONArray();
        int level = 0;
        String expression="$";
        try{
            if(object instanceof JSONObject){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("key","object");
                jsonObject.put("value",((JSONObject) object).length());
                jsonObject.put("canSelect",false);
                jsonObject.put("level",level);
                jsonObject.put("expression",expression);
                jsonObject.put("isArray",false);
                array.put(jsonObject);
                array=processJSONObjectForExpression((JSONObject) object,array,expression,level+1);
            } else if(object instanceof JSONArray){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("key","array");
                jsonObject.put("value",((JSONArray) object).length());
                jsonObject.put("canSelect",false);
                jsonObject.put("level",level);
                // The root array row carries the path of its first element, while its children are
                // built from the bare "$".
                jsonObject.put("expression",expression+".["+0+"]");
                jsonObject.put("isArray",true);
                array.put(jsonObject);
                array=processJSONArrayForExpression((JSONArray) object, array,expression,level+1);
            } else {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("key","");
                jsonObject.put("value",object);
                jsonObject.put("canSelect",true);
                jsonObject.put("level",level);
                jsonObject.put("expression",expression);
                array.put(jsonObject);
            }
            return array;
        }catch (Exception e) {
            throw new Exception(e.getMessage() + " | Object : " + "|" + object + "|" + ", Expression | " + expression + " |");
        }
    }
    /**
     * A null or non-JSON response yields an empty array rather than an error.
     */
    public static JSONArray validateAndReturnJSONArray(String response) throws Exception{
        if(response!=null){
            if(isValidJSONObject(response)){
                JSONObject jsonObject = new JSONObject(response);
                return parseResponseForExpression(jsonObject);
            }
            else if(isValidJSONArray(response)){
                JSONArray jsonArray  =new JSONArray(response);
                return parseResponseForExpression(jsonArray);
            }
        }

        return new JSONArray();
    }
    /**
     * Each check parses the whole string and discards the result, so callers parse the same text
     * again afterwards.
     */
    public static boolean isValidJSONObject(String json){
        try{
            new JSONObject(json);
            return  true;
        }catch (JSONException je){
            return  false;
        }
    }
    public static boolean isValidJSONArray(String json){
        try{
            new JSONArray(json);
            return  true;
        }catch (JSONException je){
            return  false;
        }
    }
}
