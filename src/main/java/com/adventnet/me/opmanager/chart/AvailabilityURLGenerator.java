package com.adventnet.me.opmanager.chart;

import java.util.Map;

import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;

/** Generates the URLs for the category axis labels in Availability Chart
 */
public class AvailabilityURLGenerator extends StandardCategoryURLGenerator {
    /** contains the Series Name Vs Link Map
     */
    Map linkMap = null;
    /**
     * Creates a new instance of AvailabilityURLGenerator
     * @param lMap Series name with links for list of cats
     */
    public AvailabilityURLGenerator(Map lMap) {
        linkMap = lMap ;
    }
    /** Generates URLs for the category axis labels in Availability Chart
     * @param category Category of the required URL 
     * @param series Series of the required URL
     * @param dataset dataset of the required URL
     * @return the generated url
     */
    public String generateURL(CategoryDataset dataset, int series, int category){
        // The outer map is keyed by the category index as an Integer, and the inner map by the
        // series index as a String.
        Map seriesNamesVsUrl = (Map) linkMap.get(new Integer(category)) ;
        String url = null ;
        if(seriesNamesVsUrl != null){
            // A missing category or series gives null, so that label gets no link.
            if((url = (String) seriesNamesVsUrl.get(series + "")) != null){
                return url ;
            }
        }
        return null ;
    }
}
