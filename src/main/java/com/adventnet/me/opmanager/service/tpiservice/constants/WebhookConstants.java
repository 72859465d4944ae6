/*
 * Supplies webhook table names, Freshdesk connectivity settings, custom-integration identifiers
 * and template tables, and integer error codes. The error codes fall in two blocks, 8000 to 8003
 * and 8010 to 8014. PRODUCTNAME_VS_DISPLAYNAME links a product identifier to its display label.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WebhookConstants {

    //TABLE NAMES
    public static final String WEBHOOK_TABLE_NAME = "WebHookSettings";
    public static final String WEBHOOK_PROPS_TABLE_NAME = "WebHookProps";

    //Freshdesk Webhook constants
    public static final String TPI_FRESHDESK_PRODUCTNAME = "TPI_FRESHDESK";
    public static final String TPI_FRESHDESK_DISPLAYNAME = "Freshdesk";
    /**
     * Relative path with no leading slash, so the base URL it is joined to must end in "/" or the
     * two parts run together.
     */
    public static final String TPI_FRESHDESK_CONNECTIVITY_API = "api/v2/account";
    public static final String GET_METHOD = "GET";
    public static final int TIMEOUT = 100;

    //Custom Integration
    public static final String CUSTOM_INTEGRATION = "CustomIntegration";
    public static final String CIT_WHATSAPP = "CIT_WhatsApp";
    public static final String CIT_WHATSAPP_TWILIO = "CIT_WhatsApp_Twilio";
    public static final String CIT_FRESHDESK = "CIT_Freshdesk";
    public static final String CIT_PAGERDUTY = "CIT_PagerDuty";
    public static final String CIT_ZENDESK = "CIT_Zendesk";
    public static final String CIT_TELEGRAM = "CIT_Telegram";
    public static final String CIT_WEBEX = "CIT_Webex";
    public static final String CIT_MSTEAMS = "CIT_MSTeams";
    public static final String CIT_SLACK = "CIT_Slack";
    public static final String CIT_OPSGENIE = "CIT_Opsgenie";
    public static final String CIT_JIRACLOUD = "CIT_JiraCloud";

    //Error Codes - from 8000
    public static final int WEBHOOK_CONFIGURATIONFAILURE = 8000;
    public static final int WEBHOOK_SSLEXCEPTIONCODE = 8001;
    public static final int WEBHOOK_IOEXCEPTIONCODE = 8002;
    /**
     * Has its own value, distinct from WEBHOOK_IOEXCEPTIONCODE, so a caller can tell
     * which of the two it was.
     */
    public static final int WEBHOOK_THROWABLEEXCEPTIONCODE = 8003;
    /**
     * Second block of codes, starting at 8010 and running in steps of one.
     */
    public static final int WEBHOOK_FEATURENAMENOTAVAILABLE = 8010;
    public static final int WEBHOOK_ADDTRIGGERFAILURE = 8011;
    public static final int WEBHOOK_UPDATETRIGGERFAILURE = 8012;
    public static final int WEBHOOK_CLOSETRIGGERFAILURE = 8013;
    public static final int WEBHOOK_REOPENTRIGGERFAILURE = 8014;

    //Custom Intgeration Template
    public static final String CUSTOM_INTEGRATION_TEMPLATE_TABLE ="CITemplate";
    public static final String CUSTOM_INTEGRATION_FEATURE_TABLE ="CITemplateFeatures";
    public static final String CUSTOM_INTEGRATION_FEATURE_TRIGGERS_TABLE ="CITemplateFeatureTriggers";
    public static final String CUSTOM_INTEGRATION_PROFILE_MAPPING_TABLE ="CITemplateVsActionProfileMapping";
    public static final String CUSTOM_INTEGRATION_NOTIFICATION_PROFILE_MAPPING ="NPCITemplateMapping";
    public static final String CUSTOM_INTEGRATION_ACTION_DETAILS_TABLE ="CITemplateActionDetails";
    public static final String CUSTOM_INTEGRATION_FIELDS_TABLE = "TPICustomFields";

    public static final String TEMPLATE_COLUMN = "TEMPLATEID";
    public static final String FEATUREID_COLUMN = "FEATUREID";
    public static final String NOTIFICATION_PROFILE_FEATURE = "Notification Profile";

    /**
     * Copied into an ArrayList, so unlike the fixed-size list from Arrays.asList it can grow. It
     * starts with the single entry "Notification Profile", and any add is seen by every user.
     */
    public static final ArrayList<String> CI_TEMPLATE_FEATURES = new ArrayList<>(Arrays.asList(NOTIFICATION_PROFILE_FEATURE));

    /**
     * Holds only the Freshdesk entry, so a lookup for any other name, such as CIT_Slack, returns
     * null.
     */
    public static final Map<String,String> PRODUCTNAME_VS_DISPLAYNAME = new HashMap<>();
    static{
        PRODUCTNAME_VS_DISPLAYNAME.put(TPI_FRESHDESK_PRODUCTNAME,TPI_FRESHDESK_DISPLAYNAME);
    }
}
