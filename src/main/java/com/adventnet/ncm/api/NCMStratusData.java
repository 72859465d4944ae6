/*
 * Base type for data read as JSON from a Stratus server and kept in an in-memory list of row maps.
 * A subclass sets url and stratusFormName and chooses in isRowApproved which rows to keep.
 * updateData checks that both fields are set, then calls updateLocalCacheFromCreator, which reads
 * the array named by the form name and replaces the list contents. Failures are logged by
 * updateData instead of thrown, and the previous contents are kept. postProcessing is declared for
 * subclasses, and nothing here calls it.
 */
package com.adventnet.ncm.api;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.externaldb.NCMStratusServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NCMStratusData {
    private static final Logger LOGGER = Logger.getLogger(NCMStratusData.class.getName());

    protected String url ;
    protected String stratusFormName ;
    /**
     * getCachedData returns this list itself, so changes made by callers change the cache.
     */
    protected ArrayList<HashMap> cachedData = new ArrayList<>();

    public ArrayList<HashMap> getCachedData() {
        return cachedData;
    }

    public boolean isEmpty(){
        return cachedData.isEmpty();
    }

    public void setCachedData(ArrayList<HashMap> stratusData) {
        // Copies the given list, so later changes to the caller's list do not reach the cache.
        this.cachedData = new ArrayList<>(stratusData);
    }

    public void updateData(){
        try{
            // A missing url or form name raises an exception that the catch below logs.
            if(url==null){
                throw new NCMStratusServerException(12);
            }
            if (stratusFormName==null){
                throw new NCMStratusServerException(13);
            }
            updateLocalCacheFromCreator();
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE,"Error occurred while updating data ",e);
        }
    }

    protected void updateLocalCacheFromCreator() throws NCMException {
        try{

            String jsonStringFromUrl = HttpUtil.connectAndGetValueFromURL(this.url);

            // A null response is reported together with the url that gave it.
            if (jsonStringFromUrl == null) {
                throw new NCMStratusServerException(11, this.url);
            }

            // Rows are collected apart and replace the cache only once all of them have been read.
            final ArrayList<HashMap> newData = new ArrayList<>();

            final JSONObject jsonObject = new JSONObject(jsonStringFromUrl);
            // The top-level object must hold an array under the form name, or the fetch fails and
            // the cache is kept.
            final JSONArray jsonArray = jsonObject.getJSONArray(this.stratusFormName);
            int jsonArrSize = jsonArray.length();

            for (int index = 0; index < jsonArrSize; index++) {
                final JSONObject currRowJsonObj = jsonArray.getJSONObject(index);
                final HashMap currRowMap = NCMFirmVulnCheckerUtil.getAsHashMap(currRowJsonObj);
                if (isRowApproved(currRowMap)) {
                    newData.add(currRowMap);
                }
            }
            cachedData.clear();
            cachedData.addAll(newData);
            // Logs the kept row count at SEVERE level even when the fetch succeeds.
            LOGGER.log(Level.SEVERE, "####### NCM Getting data from stratus " + this.stratusFormName + " | " + cachedData.size());

        } catch (Exception e) {
            throw new NCMException("Error occured while getting data from stratus " + this.stratusFormName + " . " + e);
        }

    }

    public abstract boolean isRowApproved(HashMap row);
    public abstract void postProcessing();

    public final void deleteCachedData() {
        this.cachedData.clear();
    }
}
