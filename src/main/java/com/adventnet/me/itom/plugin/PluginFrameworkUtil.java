package com.adventnet.me.itom.plugin;

import com.adventnet.db.api.RelationalAPI;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The keys a plug-in (or the failover peer, "FOS") uses to talk to this server: one random key per
 * plug-in name, made on first request and kept in PluginCommunicationKey.
 */
public class PluginFrameworkUtil {

    private static final Logger LOGGER = Logger.getLogger(PluginFrameworkUtil.class.getName());
    private static final PluginFrameworkUtil INSTANCE = new PluginFrameworkUtil();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static PluginFrameworkUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The key of the plug-in; a new one is made and stored when the plug-in has none yet.
     * Returns null when the key table can't be read or written.
     */
    public synchronized String getCommunicationKey(String pluginName) {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            try (PreparedStatement ps = con.prepareStatement("SELECT COMM_KEY FROM PluginCommunicationKey WHERE PLUGIN_NAME=?")) {
                ps.setString(1, pluginName);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                }
            }
            byte[] bytes = new byte[32];
            RANDOM.nextBytes(bytes);
            StringBuilder key = new StringBuilder();
            for (byte b : bytes) {
                key.append(String.format("%02x", b & 0xff));
            }
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO PluginCommunicationKey (PLUGIN_NAME, COMM_KEY) VALUES (?,?)")) {
                ps.setString(1, pluginName);
                ps.setString(2, key.toString());
                ps.executeUpdate();
            }
            LOGGER.log(Level.INFO, "Communication key created for {0}", pluginName);
            return key.toString();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Communication key of " + pluginName + " not available", e);
            return null;
        }
    }
}
