package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    JSONArray getBWMInterfaces(Criteria criteria) {
        JSONArray allBWMInterfacesArray = new JSONArray();
        Connection connection = null;
        DataSet dataset = null;
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getBWMinterfacesQuery();
            selectQuery.setCriteria(criteria);

            connection = RelationalAPI.getInstance().getConnection();
            ArrayList sorColumnList = new ArrayList();
                    sorColumnList.add(new SortColumn(new Column("BWInterfaces", "IFINDEX"), true));
                    sorColumnList.add(new SortColumn(new Column("BandWidthHost", "NAME"), true));
                    selectQuery.addSortColumns(sorColumnList);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                JSONObject interfaceDetails = new JSONObject();
                interfaceDetails.put("hostId", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("NAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.NAME")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.IPADDRESS")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" +dataset.getValue("BWInterfaces.IFINDEX")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFNAME")));

                interfaceDetails.put("ifSpeedInt", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFSPEED")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck(getBaudRate("" + dataset.getValue("BWInterfaces.IFSPEED"))));

                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("LAST_POLL_TIME"), IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + dataset.getValue("BWInterfaces.LAST_POLL_TIME"))));

                Map statusMap = null;
                Integer interfaceStatus = (Integer) dataset.getValue("BWInterfaces.IF_STATUS");
                if (interfaceStatus != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWIFSTATUS");
                    HashMap subMap = (HashMap) statusMap.get(interfaceStatus);
                    interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ifstatusint"), IPAMAPIUtil.getNullCheck("" + interfaceStatus));
                interfaceDetails.put("isUnicast", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BlockPacketCollection.BLOCK_UNICASTPACKETS")));
                interfaceDetails.put("isBroadcast", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BlockPacketCollection.BLOCK_BROADCOSTPACKETS")));

                allBWMInterfacesArray.put(interfaceDetails);
            }

        } catch (SQLException exp) {
            logger.log(Level.WARNING, " getBWMInterfaces() :: SQLException :: {0}", exp);
            exp.printStackTrace();
        } catch (QueryConstructionException exp) {
            logger.log(Level.WARNING, " getBWMInterfaces() :: QueryConstructionException :: {0}", exp);
            exp.printStackTrace();
        } catch (Exception exp) {
            logger.log(Level.WARNING, " getBWMInterfaces() :: Exception :: {0}", exp);
            exp.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getBWMInterfaces() SQLException :: dataset.close {0}", se);
                    se.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getAllGetBWMInterfaces() SQLException ::  connection.close {0}", se);
                    se.printStackTrace();
                }
            }
        }
        return allBWMInterfacesArray;
    }

    JSONArray getAllBWMInterfaces(Criteria criteria) {
        JSONArray allBWMInterfacesArray = new JSONArray();
        Connection connection = null;
        DataSet dataset = null;
        try {
            SelectQuery selectQuery = BWMAPIGetQuery.getAllIBWMinterfacesQuery();
            Criteria latestC = new Criteria(new Column("BWCollectedData", "LATEST"), new Integer(1), 0);
            if(criteria!=null){
                selectQuery.setCriteria(criteria.and(latestC));
            }else{
                selectQuery.setCriteria(latestC);
            }

            connection = RelationalAPI.getInstance().getConnection();
            ArrayList sorColumnList = new ArrayList();
                    sorColumnList.add(new SortColumn(new Column("BWInterfaces", "IFINDEX"), true));
                    sorColumnList.add(new SortColumn(new Column("BandWidthHost", "NAME"), true));
                    selectQuery.addSortColumns(sorColumnList);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                JSONObject interfaceDetails = new JSONObject();
                interfaceDetails.put("hostId", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("NAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.NAME")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BandWidthHost.IPADDRESS")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.ID")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFINDEX")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFNAME")));
                interfaceDetails.put("ifSpeedInt", IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWInterfaces.IFSPEED")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck(getBaudRate("" + dataset.getValue("BWInterfaces.IFSPEED"))));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("LAST_POLL_TIME"), IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate("" + dataset.getValue("BWInterfaces.LAST_POLL_TIME"))));

                Map statusMap = null;
                Integer interfaceStatus = (Integer) dataset.getValue("BWInterfaces.IF_STATUS");
                if (interfaceStatus != null) {
                    statusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("BWIFSTATUS");
                    HashMap subMap = (HashMap) statusMap.get(interfaceStatus);
                    interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), IPAMAPIUtil.getNullCheck(subMap.get("DESCRIPTION") + ""));
                }
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ifstatusint"), IPAMAPIUtil.getNullCheck("" + interfaceStatus));

                String timeInterval = "" + dataset.getValue("BWCollectedData.TIME_INTERVAL");
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume("" + dataset.getValue("BWCollectedData.OUT_RELATIVE_VALUE"), ""+timeInterval )));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.OUT_VOLUME"), IPAMAPIUtil.getNullCheck(convertVolumeToKB("" + dataset.getValue("BWCollectedData.OUT_VOLUME"))));
                String outUtil = "" + dataset.getValue("BWCollectedData.OUT_UTIL");
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.OUT_UTIL"), IPAMAPIUtil.getNullCheck(getUtilization(outUtil, ""+dataset.getValue("BWInterfaces.IFSPEED"), ""+dataset.getValue("BWCollectedData.TIME_INTERVAL"))));

                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume("" + dataset.getValue("BWCollectedData.IN_RELATIVE_VALUE"), "" + timeInterval )));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.IN_VOLUME"), IPAMAPIUtil.getNullCheck(convertVolumeToKB("" + dataset.getValue("BWCollectedData.IN_VOLUME"))));
                String inUtil = "" + dataset.getValue("BWCollectedData.IN_UTIL");
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("BWCOLLECTEDDATA.IN_UTIL"), IPAMAPIUtil.getNullCheck(getUtilization(inUtil, ""+dataset.getValue("BWInterfaces.IFSPEED"), ""+dataset.getValue("BWCollectedData.TIME_INTERVAL"))));

                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_UNICAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.OUT_UNICAST_VALUE")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.OUT_BROADCAST_VALUE")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_UNICAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.IN_UNICAST_VALUE")));
                interfaceDetails.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_BROADCAST_VALUE"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("BWCollectedData.IN_BROADCAST_VALUE")));
                allBWMInterfacesArray.put(interfaceDetails);
            }

        } catch (SQLException exp) {
            logger.log(Level.WARNING, " getAllGetBWMInterfaces() :: SQLException :: {0}", exp);
            exp.printStackTrace();
        } catch (QueryConstructionException exp) {
            logger.log(Level.WARNING, " getAllGetBWMInterfaces() :: QueryConstructionException :: {0}", exp);
            exp.printStackTrace();
        } catch (Exception exp) {
            logger.log(Level.WARNING, " getAllGetBWMInterfaces() :: Exception :: {0}", exp);
            exp.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getAllGetBWMInterfaces() SQLException :: dataset.close {0}", se);
                    se.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException se) {
                    logger.log(Level.WARNING, " getAllGetBWMInterfaces() SQLException ::  connection.close {0}", se);
                    se.printStackTrace();
                }
            }
        }
        return allBWMInterfacesArray;
    }
}
