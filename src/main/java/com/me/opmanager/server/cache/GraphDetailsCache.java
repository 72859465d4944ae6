/*
 * Holds one graph definition read from the graph details, protocol and graph type tables. Its
 * fields are set only in the constructor and are read through getters.
 */
package com.me.opmanager.server.cache;

public class GraphDetailsCache {
    private final Long graphId;
    private String graphName;
    private String description;
    private String yAxisText;
    private String displayName;
    private String dataType;
    private String protocolName;
    private String graphTypeName;

    /**
     * The constructor arguments are not in field order. graphTypeName comes before protocolName,
     * so callers must pass them in that order or the two values swap.
     */
    public GraphDetailsCache(Long graphId, String graphName, String description, String yAxisText, String displayName, String dataType, String graphTypeName, String protocolName) {
        this.graphId = graphId;
        this.graphName = graphName;
        this.description = description;
        this.yAxisText = yAxisText;
        this.displayName = displayName;
        this.dataType = dataType;
        this.protocolName = protocolName;
        this.graphTypeName = graphTypeName;
    }

    public Long getGraphId() {
        return graphId;
    }

    public String getGraphName() {
        return graphName;
    }

    public String getDescription() {
        return description;
    }

    public String getYAxisText() {
        return yAxisText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getGraphTypeName() {
        return graphTypeName;
    }

    @Override
    public String toString() {
        // Lists every field, including nulls, as "null" for use in log output.
        return "GraphDetailsCache{" +
                "graphId=" + graphId +
                ", graphName='" + graphName + '\'' +
                ", description='" + description + '\'' +
                ", yAxisText='" + yAxisText + '\'' +
                ", displayName='" + displayName + '\'' +
                ", dataType='" + dataType + '\'' +
                ", graphTypeName='" + graphTypeName + '\'' +
                ", protocolName='" + protocolName + '\'' +
                '}';
    }
}
