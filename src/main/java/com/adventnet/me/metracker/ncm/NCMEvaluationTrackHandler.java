/*
 * Builds the evaluator JSON for NCM from three string values: metrID, read from the ID entry of a
 * properties file in PureUtils.rootDir/conf; the DID value; and the total device count from
 * RESTApiQueryUtil.
 */
package com.adventnet.me.metracker.ncm;

import com.adventnet.me.fileaccess.FileAccessUtil;
import com.adventnet.me.metracker.EvaluationTrackHandler;
import com.adventnet.me.metracker.METrackerUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NCMEvaluationTrackHandler implements EvaluationTrackHandler {

    private static Logger logger = Logger.getLogger(NCMEvaluationTrackHandler.class.getName());

    @Override
    public JSONObject getEvaluatorInfoJSON() throws JSONException, Exception {
        logger.info("Creating NCM Evaluation User Info JSON");
        JSONObject evaluatorJSON = new JSONObject();

        Properties creatorProps = FileAccessUtil.readProperties(PureUtils.rootDir + "conf"
                + File.separator + "ZohoCreator.properties");

        // If the properties cannot be read, metrID is left out. If ID is absent, the + ""
        // concatenation stores the text "null".
        if (creatorProps != null) {
            evaluatorJSON.put("metrID", creatorProps.get("ID") + "");
        }

        String didValue = METrackerUtil.getDIDValue();
        // A null DID is likewise stored as the text "null".
        evaluatorJSON.put("DID", didValue + "");

        // DEV Count
        evaluatorJSON.put("DeviceCount", RESTApiQueryUtil.getInstance().getTotalDeviceCount() + "");

        return evaluatorJSON;
    }
}
