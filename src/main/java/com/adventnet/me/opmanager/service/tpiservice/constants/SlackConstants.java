/*
 * Gathers the fixed values for the Slack integration: the request parameter names, table names,
 * full Web API endpoint URLs, channel paging limits and type filters, and the app install URL
 * template.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.HashMap;
import java.util.Map;

public class SlackConstants {

    public static final String[] SLACK_PARAMS = {"productName","oauthCode", "consentCheck"};

    public static final String CHAT_INTEGRATIONS_TABLE_NAME = "ChatIntegration";
    public static final String CHAT_WORKFLOW_TABLE = "RBTaskAssocAdditionalProp";

    /**
     * Created empty, and nothing in this class fills it, so get returns null until other code puts
     * entries.
     */
    public static final Map<String, String> SLACK_ERROR_CODES = new HashMap<>();

    /**
     * Common prefix of the endpoints below, but those are written out in full rather than built
     * from it, so changing this value does not move them.
     */
    public static final String SLACK_BASE_URI = "https://slack.com/api/";
    public static final String SLACK_API_GET_AUTHTOKEN = "https://slack.com/api/oauth.v2.access";
    public static final String SLACK_API_FILE_UPLOAD = "https://slack.com/api/files.upload";
    public static final String SLACK_API_IM_OPEN = "https://slack.com/api/conversations.open";
    public static final String SLACK_API_POST_MESSAGE = "https://slack.com/api/chat.postMessage";
    public static final String SLACK_API_USERS_LIST = "https://slack.com/api/users.list";
    public static final String SLACK_API_CHANNEL_LIST = "https://slack.com/api/conversations.list";
    public static final String SLACK_API_AUTH_TEST = "https://slack.com/api/auth.test";
    public static final String SLACK_AUTH_REVOKE = "https://slack.com/api/auth.revoke";

    public static final String SLACK_CHANNELS_TABLE = "SlackSelectedChannels";

    /**
     * The limits are strings so they can go directly into request parameters.
     */
    public static final String SLACK_CHANNEL_LIMIT_1 = "100";
    public static final String SLACK_CHANNEL_LIMIT_2 = "1000";
    /**
     * These are the type values that the Slack conversations.list call accepts for filtering
     * channels.
     */
    public static final String SLACK_PUBLIC_CHANNEL = "public_channel";
    public static final String SLACK_PRIVATE_CHANNEL = "private_channel";

    /**
     * SLACK_CLIENT_ID and <TEAM_ID> are literal placeholder text, and the state parameter carries
     * the team placeholder through the authorization round trip.
     */
    public static final String SLACK_V2_INSTALL_URL ="https://slack.com/oauth/v2/authorize?client_id=SLACK_CLIENT_ID&scope=channels:read,chat:write,chat:write.public,files:write,groups:read,im:write,users:read&state=<TEAM_ID>";

}
