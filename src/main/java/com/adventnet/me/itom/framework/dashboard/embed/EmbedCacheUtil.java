package com.adventnet.me.itom.framework.dashboard.embed;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The embed links of widgets (WidgetAuthKey) and of CCTV views (CCTVAuthKey) held in memory: the
 * auth key of each link with the widget or view it opens and its expiry time (-1 never).
 */
public class EmbedCacheUtil {

    private static final Logger LOGGER = Logger.getLogger(EmbedCacheUtil.class.getName());
    private static final EmbedCacheUtil INSTANCE = new EmbedCacheUtil();

    /** auth key -> {widget id, expiry time} */
    private final Map<String, long[]> widgetLinks = new ConcurrentHashMap<String, long[]>();
    /** auth key -> {CCTV view id, expiry time} */
    private final Map<String, long[]> cctvLinks = new ConcurrentHashMap<String, long[]>();

    public static EmbedCacheUtil getInstance() {
        return INSTANCE;
    }

    /** (Re)reads the embed links of the widgets. */
    public void loadEmbedWidgetCache() {
        load("SELECT AUTHKEY, WIDGETID, EXPIRY_TIME FROM WidgetAuthKey", widgetLinks);
    }

    /** (Re)reads the embed links of the CCTV views. */
    public void loadEmbedCCTVCache() {
        load("SELECT AUTHKEY, CCTVID, EXPIRY_TIME FROM CCTVAuthKey", cctvLinks);
    }

    private void load(String sql, Map<String, long[]> cache) {
        Map<String, long[]> links = new ConcurrentHashMap<String, long[]>();
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    links.put(rs.getString(1), new long[]{rs.getLong(2), rs.getLong(3)});
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Embed links not loaded", e);
            return;
        }
        cache.putAll(links);
        cache.keySet().retainAll(links.keySet());
        LOGGER.log(Level.INFO, "{0} embed links loaded", links.size());
    }

    /** Whether the auth key is a live embed link of the widget. */
    public boolean isValidWidgetLink(long widgetId, String authKey) {
        return isValid(widgetLinks, widgetId, authKey);
    }

    /** Whether the auth key is a live embed link of the CCTV view. */
    public boolean isValidCCTVLink(long cctvId, String authKey) {
        return isValid(cctvLinks, cctvId, authKey);
    }

    private static boolean isValid(Map<String, long[]> cache, long id, String authKey) {
        long[] link = authKey == null ? null : cache.get(authKey);
        return link != null && link[0] == id && (link[1] == -1 || link[1] > System.currentTimeMillis());
    }
}
