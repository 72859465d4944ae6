/*
 * Groups the fixed strings for a Microsoft Teams integration: Graph API paths, OAuth endpoints and
 * scopes, table names, and one mutable flag. The path and URL constants carry brace placeholders
 * such as {team-id} and {tenant-id}, which must be replaced before the string is usable as a
 * request address.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

public class MSTeamsConstants {

	//Global constants
	public static final String TEAMS_PRODUCT_NAME = "MSTeams";
	public static final String GRAPH_ENDPOINT = "https://graph.microsoft.com";
	/**
	 * The version and every path constant begin with a slash, so joining endpoint, version and
	 * path gives exactly one slash between each part.
	 */
	public static final String GRAPH_API_VERSION = "/v1.0";
	public static final String JOINED_TEAMS = "/me/joinedTeams";
	public static final String CHANNELS_OF_TEAM = "/teams/{team-id}/channels";
	public static final String SEND_MESSAGE = "/teams/{team-id}/channels/{channel-id}/messages";
	public static final String REPLY_MESSAGE = "/teams/{team-id}/channels/{channel-id}/messages/{message-id}/replies";
	public static final String AUTHORIZATION_URL = "https://login.microsoftonline.com/{tenant-id}/oauth2/v2.0/authorize";
	/**
	 * Needs the same {tenant-id} substitution as AUTHORIZATION_URL.
	 */
	public static final String TOKEN_URL = "https://login.microsoftonline.com/{tenant-id}/oauth2/v2.0/token";
	/**
	 * Scopes are space-separated as OAuth 2.0 requires; offline_access is the scope that lets the
	 * token endpoint return a refresh token.
	 */
	public static final String SCOPES = "Channel.ReadBasic.All ChannelMessage.Send Team.ReadBasic.All offline_access";
	public static final String REDIRECT_URL = "https://www.vendor.example/network-monitoring/install-slack.html";
	public static final String MS_TEAMS_CHANNELS_TABLE = "MSTeamsSelectedChannels";
	public static final String MS_TEAMS_TEAM_TABLE = "MSTeamsSelectedTeams";
	public static final String MS_TEAMS_MSG_ID_TABLE = "MSTeamsMessageID";
	public static final String MS_TEAMS_PROFILE_DETAILS = "MSTeamsProfileDetails";
	public static final String MS_TEAMS_SERVER_URL = "https://teams.microsoft.com/";
    /**
     * Not final, so any code can reassign it at runtime; it starts as false.
     */
    public static boolean msteams_remove_logo_in_post = false;
}
