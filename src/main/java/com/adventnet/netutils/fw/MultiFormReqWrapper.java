package com.adventnet.netutils.fw;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;

public class MultiFormReqWrapper extends HttpServletRequestWrapper
{
    Logger logger = Logger.getLogger(MultiFormReqWrapper.class.getName());
        class EnumForIterator implements java.util.Enumeration 
        {
                private Iterator iterator = null;

                EnumForIterator(Iterator iterator)
                {
                        this.iterator = iterator;
                }

                public boolean hasMoreElements()
                {
                        return iterator.hasNext();
                }

                public Object nextElement()
                {
                        return iterator.next();
                }

        }

        boolean isMultiPart = false;
        private HttpServletRequest request = null;
        private HashMap paramProps = new HashMap();
        private Map ioItemMap = new HashMap();//stores FileItem objects

        /**
         * Returns an <code>HttpServletRequest</code> which has the parameters
         * set i.e. even if the request is a POST with
         * MULTIPART_FORM_DATA_CONTENT_TYPE
         *
         * @param request
         *  The original <code>HttpServletRequest</code>.
         *
         * @exception Exception
         *  If an error occurs during parsing the request parameters.
         */
        public MultiFormReqWrapper(HttpServletRequest request) throws Exception
        {
                super(request);
                this.request = request;
                FileItemFactory factory = new DefaultFileItemFactory();
                FileUpload upload = new FileUpload(factory);
                isMultiPart = FileUpload.isMultipartContent(request);
                if(isMultiPart)
                {
                        List items = upload.parseRequest(request);
                        Iterator iter = items.iterator();
                        while (iter.hasNext())
                        {
                                FileItem fileItem = (FileItem) iter.next();
                                String key=fileItem.getFieldName();
                                if (fileItem.isFormField())
                                {
                                        String charset = request.getCharacterEncoding();
                                        String value = fileItem.getString(charset != null ? charset : "UTF-8");
                                        Object oldValue = paramProps.get(key);
                                            logger.log(Level.INFO," key : "+key);
                                        if(oldValue != null)
                                        {
                                                if(oldValue instanceof String)
                                                {
                                                        List tempList = new ArrayList();
                                                        tempList.add(oldValue);
                                                        tempList.add(value);
                                                        paramProps.put(key,tempList);
                                                }
                                                else
                                                {
                                                        ((List) oldValue).add(value);
                                                }
                                        }
                                        else
                                        {
                                                paramProps.put(key,value);
                                        }
                                }
                                else
                                {
                                        paramProps.put(fileItem.getFieldName(),fileItem.getName());
                                        ioItemMap.put(fileItem.getFieldName(),fileItem);
                                }
                         }
                        iter = paramProps.keySet().iterator();
                        while(iter.hasNext())
                        {
                                Object key = iter.next();
                                Object value = paramProps.get(key);
                                if(value instanceof List)
                                {
                                        List multiParams = (List)value;
                                        String[] array = new String[multiParams.size()];
                                        array = (String[])(String[])multiParams.toArray(array);
                                        paramProps.put(key,array);
                                }
                        }
                }
        }

        // Returns the uploaded file item for the given field name, if any
        public FileItem getIOFileItem(String name)
           {
                   return (FileItem)ioItemMap.get(name);
           }



        /**
         * Used to retrieve the value of a parameter in a request. If
         * there are more than one value for the parameter only
         * the first one is returned.
         *
         * @param name
         *  The name of the parameter.
         *
         * @return
         *  If the parameter is there in the request, it will be returned
         *  as a <code>String</code> and if not then
         *  <code>null</code> is returned.
         *
         * @see #getParameterValues(String)
         * @see #getParameterMap()
         * @see #getParameterNames()
         */
        public String getParameter(String name)
        {
                if(isMultiPart)
                {
                        Object value = paramProps.get(name);
                        if(value instanceof String[])
                        {
                                String[] strValues = (String[])(String[])value;
                                return strValues[0];
                        }
                        return (String)value;
                }
                else
                {
                        return request.getParameter(name);
                }
        }

        /**
         * Used to retrieve a parameter map. The keys of the map
         *  are Strings and the values are Strings or arrays of Strings.
         *
         * @return
         *  <code>Map</code> containing parameter map.
         *
         * @see #getParameterValues(String)
         */
        public Map getParameterMap()
        {
                if(isMultiPart)
                {
                       return paramProps;
                }
                else
                {
                        return request.getParameterMap();
                }
        }

        /**
         * Used to retrieve an enumeration of the parameter names in a
         * request. If there are no parameters, then an empty
         * <code>Enumeration</code> is returned.
         *
         * @return
         *  <code>Enumeration</code> containing the parameter names.
         *
         * @see #getParameter(String)
         * @see #getParameterValues(String)
         */
        public Enumeration getParameterNames()
        {
                if(isMultiPart)
                {
                        return new EnumForIterator(paramProps.keySet().iterator());
                }
                else
                {
                        return request.getParameterNames();
                }
        }

        /**
         * Used to retrieve an array of String objects containing all
         * of the values the given request parameter has. If the parameter
         * has a single value, the array has a length of 1.
         *
         * @param name
         *  A <code>String</code> containing the name of the parameter
         *  whose value is requested.
         *
         * @return
         *  If the parameter is there in the request and if it has only
         *  one value, a <code>String</code> array with a length of 1 and
         *  if the parameter has more than one than a <code>String[]</code>
         *  array with length more than 1. If the parameter
         *  is not there in the request then <code>null</code> is returned.
         *
         * @see #getParameter(String)
         * @see #getParameterMap()
         * @see #getParameterNames()
         */
        public String[] getParameterValues(String name)
        {
                if(isMultiPart)
                {
                        Object value = paramProps.get(name);
                        if(value instanceof String)
                        {
                                return new String[] {(String)value};
                        }
                        else if(value instanceof String[])
                        {
                                return (String[])(String[])value;
                        }
                        else
                        {
                                if(value != null)
                                {
                                        return new String[]{value.toString()};
                                }
                                else
                                {
                                        return null;
                                }
                        }
                }
                else
                {
                        return request.getParameterValues(name);
                }
        }
}
