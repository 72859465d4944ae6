/*
 * Decides which class incoming access points are created as, from the AP license state. When the
 * controller's AP count is exceeded, the TableConfig class is set to ManagedObject; otherwise it
 * is set to OpManagerObject. Rows are never rejected.
 */
package com.calvodex.opmanager.server.restapi.fw.filters;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.wireless.utils.WLCLicenseUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;

import java.util.Properties;

public class RestWLCAPFilter implements RestAPIFilter {

    @Override
    public synchronized boolean processData(TableConfig tableConfig, Properties currentRow) {
        boolean isAPLicenseExceeded = WLCLicenseUtil.getInstance().isWLCAccessPointsExceeded(-1);
        if (isAPLicenseExceeded) {
            RESTAPILogger.critical("RestAPI :: AP license count exceeded so AP will be added as just MO");
            tableConfig.setClassInstance(ManagedObject.class.getName());
        } else {
            tableConfig.setClassInstance(OpManagerObject.class.getName());
        }
        return true;
    }
}
