/*
 * Turns probe configuration beans into a ConfigOperation for the IpslaUDPEchoConfiguration module.
 * fetchDataObject dispatches on the bean's type. A UDP echo bean yields echo, reaction, admin and
 * scheduler rows, added in that order. A reaction holder yields only reaction rows. Each builder
 * copies values from the bean's existing data into a fresh row of the same table and stamps the
 * bean's operationId on it, so all rows of one operation share that key.
 */
package com.adventnet.wifi.mediation.cisco;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.IpslaReactionBeanHolder;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

public class CiscoIpslaDOFetcher extends CiscoDOFetcher
{
    /**
     * Returns null for a bean of neither handled type; the device argument is not read by the
     * builders.
     */
    protected ConfigOperation fetchDataObject(Device device, AbstractBean bean) throws MediationException {
        ConfigOperation atomicDO = null;

        if (bean instanceof IpslaUDPEchoBean) {
            atomicDO = fetchUdpEchoDataObject(device, (IpslaUDPEchoBean) bean);
        } else if (bean instanceof IpslaReactionBeanHolder) {
            atomicDO = fetchReactionDataObject(device, (IpslaReactionBeanHolder) bean);
        }

        return atomicDO;
    }

    /**
     * Given the UDP Echo configuration object, this method will build the DO necessary to apply the given configuration
     * to the IPSLA device.
     *
     * @param device device to apply the configuration for
     * @param echoBean udp echo configuration object
     *
     * @return ConfigOperation representing the configuration object
     */
    public ConfigOperation fetchUdpEchoDataObject(Device device, IpslaUDPEchoBean echoBean) {
        String moduleName = "IpslaUDPEchoConfiguration";

        DataObject dataObject = new DataObject();

        // echoBean.getData() must be a DataObject with a row 0 in both the echo and the admin
        // tables.
        Row echoRow = buildEchoRow((DataObject) echoBean.getData(), echoBean);
        List reactionRows = buildReactionRows(echoBean);
        Row adminRow = buildAdminRow((DataObject) echoBean.getData(), echoBean);
        Row schedulerRow = buildSchedulerRow(echoBean);

        dataObject.addRow(echoRow);
        for(int i = 0, length = reactionRows.size(); i < length; i++) {
            dataObject.addRow((Row) reactionRows.get(i));
        }
        dataObject.addRow(adminRow);
        dataObject.addRow(schedulerRow);


        System.out.println("print do ->"+ dataObject);

        ConfigOperation wrapperDO = new ConfigOperation(moduleName,  dataObject);

        System.out.println(" print wrapperDO ->" + wrapperDO);
        return wrapperDO;
    }

    /**
     * Uses the same module name as the echo path, so a reaction-only update targets that module
     * with just the reaction rows.
     */
    public ConfigOperation fetchReactionDataObject(Device device, IpslaReactionBeanHolder echoBean) {
        String moduleName = "IpslaUDPEchoConfiguration";

        DataObject dataObject = new DataObject();

        List reactionRows = buildHolderReactionRows(echoBean);
        for(int i = 0, length = reactionRows.size(); i < length; i++) {
            dataObject.addRow((Row) reactionRows.get(i));
        }


        System.out.println("print do ->"+ dataObject);

        ConfigOperation wrapperDO = new ConfigOperation(moduleName,  dataObject);

        System.out.println(" print wrapperDO ->" + wrapperDO);
        return wrapperDO;
    }

    private Row buildAdminRow(DataObject dataObject, IpslaUDPEchoBean echoBean) {
        Row newAdminRow = new Row("IpslaMonitorCtrlAdminTable");
        Row oldRow = dataObject.getRow("IpslaMonitorCtrlAdminTable", 0);

        // Writes into the bean's stored row before copying, so the bean's own data also keeps the
        // new operation type.
        oldRow.set("ipslaOperationType", echoBean.getIpslaOperationType());

        newAdminRow.copyValues(oldRow);

        // The value -1 means not set, and the copied value is then kept; a set timeout is
        // multiplied by 1000, e.g. 5 becomes 5000.
        int risingThreshold = echoBean.getRisingThreshold();
        if(risingThreshold != -1) {
            newAdminRow.set("risingThreshold", risingThreshold);
        }

        applyOperationId(newAdminRow, echoBean);

        int timeout = echoBean.getTimeout();
        if(timeout != -1) {
            newAdminRow.set("timeout", timeout*1000);
        }
        // The config mode picks the row status, written last so that it overrides any status
        // copied from the old row.
        int ipslaOperationConfigMode = echoBean.getOperationType();
        int rowstatus = 4;
        if (ipslaOperationConfigMode == 3){
           rowstatus = 6;
        }   
        newAdminRow.set("rowStatus", rowstatus);
        return newAdminRow;
    }

    private List buildReactionRows(IpslaUDPEchoBean echoBean) {
        List reactionRows = new ArrayList();

        // An empty trigger list yields no reaction rows, while the echo path still emits its other
        // three rows.
        ArrayList multipleTriggers = echoBean.getReactionTriggers();

        int size = multipleTriggers.size();
        for(int i = 0; i < size; i++) {
            AbstractBean bean = (AbstractBean) multipleTriggers.get(i);
            Row triggerRow = (Row) bean.getData();

            Row reactRow = new Row(triggerRow.getTableName());
            // Indexes are 1-based in trigger-list order, e.g. the third trigger gets 3; they are
            // set before the trigger's values are copied.
            reactRow.set("reactConfigIndex", i+1);

            reactRow.copyValues(triggerRow);
            // Applied after copying, so the bean's operation id is the last value written to the
            // row.
            applyOperationId(reactRow, echoBean);

            reactionRows.add(reactRow);
        }

        return reactionRows;
    }

    /**
     * Same as buildReactionRows, but takes the operation id from the holder instead of an echo
     * bean.
     */
    private List buildHolderReactionRows(IpslaReactionBeanHolder echoBean) {
        List reactionRows = new ArrayList();

        ArrayList multipleTriggers = echoBean.getReactionTriggers();

        int size = multipleTriggers.size();
        for(int i = 0; i < size; i++) {
            AbstractBean bean = (AbstractBean) multipleTriggers.get(i);
            Row triggerRow = (Row) bean.getData();

            Row reactRow = new Row(triggerRow.getTableName());
            reactRow.set("reactConfigIndex", i+1);

            reactRow.copyValues(triggerRow);
            applyHolderOperationId(reactRow, echoBean);

            reactionRows.add(reactRow);
        }

        return reactionRows;
    }

    private Row buildEchoRow(DataObject dataObject, IpslaUDPEchoBean echoBean) {
        Row echoRow = new Row("IpslaMonitorEchoAdminTable");
        Row oldRow = dataObject.getRow("IpslaMonitorEchoAdminTable", 0);

        echoRow.copyValues(oldRow);

        // Both addresses in the copied row go through ConfigLoader.convertAddress with a dot
        // separator before the operation id is set.
        echoRow.set("targetHost", ConfigLoader.convertAddress(echoRow.getString("targetHost"), "."));
        echoRow.set("sourceHost", ConfigLoader.convertAddress(echoRow.getString("sourceHost"), "."));

        echoRow.set("operationId", echoBean.getOperationId());
        return echoRow;
    }

    private Row buildSchedulerRow(IpslaUDPEchoBean echoBean) {
        Row schedRow = new Row("IpslaSchedulerTable");

        // The bean must have an operation scheduler whose data is a Row.
        Row schedData = (Row) echoBean.getOperationScheduler().getData();
        schedRow.copyValues(schedData);

        applyOperationId(schedRow, echoBean);
        return schedRow;
    }

    private void applyOperationId(Row row, IpslaUDPEchoBean echoBean) {
        row.set("operationId", echoBean.getOperationId());
    }

    private void applyHolderOperationId(Row row, IpslaReactionBeanHolder echoBean) {
        row.set("operationId", echoBean.getOperationId());
    }
}
