/*
 * Turns upload descriptors held in memory as maps into disk-backed file items, exposes them
 * through a wrapped request, and later deletes the temp files. setMultipartFiles writes each map's
 * bytes to a temp file and collects UploadedFileItem objects in the instance list. It stores that
 * list under the MULTIPART_FORM_REQUEST attribute of the wrapper, and stores the wrapper on the
 * original request under the wrapper's class name. cleanupTempDirForMultipart reads the same
 * attribute name from the request it is given and deletes each listed file.
 */
package com.adventnet.iam.security;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class MSPSecurityUtil
{
    /**
     * Created lazily on the first written file and kept across calls on the same instance, so a
     * reused instance keeps adding to one list; it stays null if no file is written, and then null
     * is stored as the attribute.
     */
    private List<UploadedFileItem> multiPartValues = null;
    
    /**
     * Each map must carry fileName, fileSize as a Long (unboxed, so a missing entry throws
     * NullPointerException), detectedContentType, requestContentType, fieldName and uploadedFile
     * as a byte array, with headerFields optional.
     */
    public void setMultipartFiles(final List<Map> multiPart, Set<String> secParameterList, final HttpServletRequest request) {
        final SecurityRequestWrapper secureRequest = new SecurityRequestWrapper(request);
        secureRequest.init();
        // Names in secParameterList are marked as validated on the wrapper; a null set adds none.
        if (secParameterList != null) {
            for (final String param : secParameterList) {
                secureRequest.addValidatedParameter(param);
            }
        }
        for (final Map map : multiPart) {
            final String fileName = (String)map.get("fileName");
            final long fileSize = ((Long)map.get("fileSize")).longValue();
            final String detectedContentType = (String)map.get("detectedContentType");
            final String requestContentType = (String)map.get("requestContentType");
            final String fieldName = (String)map.get("fieldName");
            final byte[] fileContent = (byte[])map.get("uploadedFile");
            final Map<String, List<String>> headerFields = (Map<String, List<String>>)map.get("headerFields");
            DiskFileItemFactory factory = null;
            DiskFileItem item = null;
            final File tmpDir = new File(System.getProperty("java.io.tmpdir"));
            // A threshold of 0 sends any non-empty content to a file under the JVM temp directory,
            // and getStoreLocation below returns that file's path.
            factory = new DiskFileItemFactory(0, tmpDir);
            // The content type is passed as null and isFormField as false; the request and
            // detected types are kept on the UploadedFileItem instead.
            item =(DiskFileItem) factory.createItem(fieldName, (String)null, false, fileName);
            OutputStream fos=null;
            boolean written = false;
            try {
                fos = item.getOutputStream();
                fos.write(fileContent);
                written = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If writing failed, the item's storage is deleted and the map is skipped, so the list
            // holds only items whose bytes were written.
            if (!written) {
                item.delete();
                continue;
            }
            final File uploadedFile = item.getStoreLocation();
            final UploadedFileItem fileItem = new UploadedFileItem(fileName, item.getSize(), uploadedFile, fieldName, requestContentType, detectedContentType, item);
            // Marked validated on creation; no content check happens in this method.
            fileItem.setValidated(true);
            if (headerFields != null) {
                fileItem.setHeaderFields(headerFields);
            }
            if (this.multiPartValues == null) {
                this.multiPartValues = new ArrayList<UploadedFileItem>();
            }
            if (fileItem != null) {
                this.multiPartValues.add(fileItem);
            }
        }
        // The list goes on the wrapper, and the wrapper goes on the original request under
        // SecurityRequestWrapper's class name, so later code can look it up from the request.
        secureRequest.setAttribute("MULTIPART_FORM_REQUEST", this.multiPartValues);
        request.setAttribute(SecurityRequestWrapper.class.getName(), secureRequest);
    }
    
    /**
     * Deletes each file listed under MULTIPART_FORM_REQUEST on the given request; a file that
     * cannot be deleted now is scheduled for deletion at JVM exit. A failure on one file is
     * printed and the loop goes on, so one bad entry does not stop the rest.
     */
    public void cleanupTempDirForMultipart(final HttpServletRequest request) {
        try {
            if (request != null && request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                // The cast needs an ArrayList, matching the type built in setMultipartFiles; any
                // other type throws ClassCastException, which the outer handler prints.
                final ArrayList<UploadedFileItem> list = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
                for (final UploadedFileItem uploadedFileItem : list) {
                    try {
                        final File file = uploadedFileItem.getUploadedFileForValidation().getCanonicalFile();
                        if (file != null && file.exists() && !file.delete()) {
                            file.deleteOnExit();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
