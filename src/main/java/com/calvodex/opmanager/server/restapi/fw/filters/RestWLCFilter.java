/*
 * Admits a controller row only while the overall device license count is not exceeded; the row's
 * content is not examined.
 */
package com.calvodex.opmanager.server.restapi.fw.filters;

import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;

import java.util.Properties;

public class RestWLCFilter implements RestAPIFilter{

    @Override
    public boolean processData(TableConfig tableConfig, Properties currentRow) {
        return !LicenseQueryUtil.isDeviceCountExceed();
    }
}
