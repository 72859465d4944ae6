package com.calvodex.opmanager.server.restapi.configs;

import java.util.ArrayList;
import java.util.List;

/**
 * @purpose To Support the Json Parsing with traversal Configurations
 * @design  each element is an obj collector tag and all nested tags values would be assumed to be part of the current object
 *          INPUT_OBJECT ->  resultSet -> successResponse : Properties
 *                                 |------->items : array
 *                                             |-------[0] : Properties
 *                                                      -> success : Properties "Results"->successResponse :Properties
 *                                                      -> use "" return to differentiate a new object
 */
public class TraverseConfig
{
    private String traverseOrder;
    private String type;
    /**
     * Fields are kept in the order they were added.
     */
    private List<DataConfig> dataList = new ArrayList<>();
    private List<TraverseConfig> traverseList = new ArrayList<>();

    public TraverseConfig(String traverseOrder, String type)
    {
        this.traverseOrder = traverseOrder;
        this.type = type;
    }

    public String getTraverseOrder()
    {
        return traverseOrder;
    }

    public String getType()
    {
        return type;
    }

    public List<DataConfig> getDataList()
    {
        return dataList;
    }

    public List<TraverseConfig> getTraverseList()
    {
        return traverseList;
    }

    public void addResponseData(DataConfig data)
    {
        dataList.add(data);
    }

    public void addTraverseData(TraverseConfig traverse)
    {
        traverseList.add(traverse);
    }

    /**
     * The child traversals are left out of this text.
     */
    @Override
    public String toString() {
        return "TraverseConfig{" +
                "traverseOrder='" + traverseOrder + '\'' +
                ", type='" + type + '\'' +
                ", dataList=" + dataList +
                '}';
    }
}
