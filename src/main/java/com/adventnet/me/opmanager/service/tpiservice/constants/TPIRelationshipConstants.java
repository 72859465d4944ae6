/*
 * Holds two relationship key strings and an enum of four product identifiers whose name() strings
 * match the constants.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

public class TPIRelationshipConstants {

    public static final String TPI_RELATIONSHIP_MAPPING = "TPI_RELATIONSHIP_MAPPING";
    public static final String TPI_RELATIONSHIP_TYPE = "TPI_RELATIONSHIP_TYPE";

    public enum TPIProductName {
        SDPOP,
        SDPMSP,
        SDPOD,
        SERVICENOW
    }
}
