/*
 * Pushes per-user banner notifications to every open push-notification websocket session, skipping
 * the whole pass when the server runs as an online demo. One timestamp is taken per pass, and
 * banner lists are fetched from BannerHandler once per user id and reused for that user's other
 * sessions in the same pass. Failures are caught per session, so one bad session does not stop
 * delivery to the rest.
 */
package com.adventnet.me.opmanager.server.banner;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.calvodex.server.pns.PNSProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONObject;

public class BannerScheduler {
    private static BannerScheduler bannerScheduler = null;

    public BannerScheduler() {
    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls see a single one.
     * The constructor is public, so direct construction makes separate instances.
     */
    public static synchronized BannerScheduler getInstance() {
        if (bannerScheduler == null) {
            bannerScheduler = new BannerScheduler();
        }

        return bannerScheduler;
    }

    public void showBannerDetailsForUser() {
        try {
            Map<String, List<Properties>> userBannerMap = new HashMap();
            long currentTime = System.currentTimeMillis();
            if (!OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
                Iterator sessionIterator = PNSProvider.getAllSessions().values().iterator();

                while(sessionIterator.hasNext()) {
                    Session session = (Session)sessionIterator.next();
                    try {
                    HttpSession httpSession = (HttpSession)session.getUserProperties().get("httpSession");
                    String userId = (String)httpSession.getAttribute("userId");
                    // An empty list is cached as well, so a user with no banners is looked up only
                    // once per pass and is sent nothing.
                    List<Properties> bannerList = (List)userBannerMap.get(userId);
                    if (bannerList == null) {
                        bannerList = BannerHandler.getInstance().getUserBannerDetails(userId, currentTime);
                        userBannerMap.put(userId, bannerList);
                    }

                    if (((List)bannerList).size() > 0) {
                        Properties notifObj = new Properties();
                        notifObj.put("showBannerForUser", bannerList);
                        JSONObject dataObj = APIUtil.getInstance().propertiesToJSONObject(notifObj);
                        PNSProvider.sendToSession(session, dataObj.toString());
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
