/*
 * Mutable holder for one recommendation definition: its name, title, handler class name, the
 * message keys for impact and recommendation text with their backup variants, its ID and the
 * Recommendation object that produces its messages. Consumers such as
 * VMwareDatastoreRecommendation pass these strings to NmsUtil.GetString and use the backup
 * variants when data is missing. It holds no logic beyond getters, setters and toString.
 */
package com.adventnet.me.opmanager.aiops.recommendation.model;

import com.adventnet.me.opmanager.aiops.recommendation.implementations.Recommendation;

public class RecommendationTemplate {
    String name;
    String title;
    String classname;
    String impactMessage;
    String impactMessageBackup;
    String recommendationMessage;
    /**
     * Backup recommendation message, read through getRecommedationMessageBackup when storage
     * details cannot be read.
     */
    String recommedationMessageBackup;

    /**
     * Handler that builds this template's title, impact and recommendation text.
     */
    Recommendation object;

    public long getRecommendationID() {
        return recommendationID;
    }

    public void setRecommendationID(long recommendationID) {
        this.recommendationID = recommendationID;
    }

    long recommendationID;

    public Recommendation getRecommendationObject() {
        return object;
    }

    public void setRecommendationObject(Recommendation object) {
        this.object = object;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getImpactMessage() {
        return impactMessage;
    }

    public void setImpactMessage(String impactMessage) {
        this.impactMessage = impactMessage;
    }

    public String getImpactMessageBackup() {
        return impactMessageBackup;
    }

    public void setImpactMessageBackup(String impactMessageBackup) {
        this.impactMessageBackup = impactMessageBackup;
    }

    public String getRecommendationMessage() {
        return recommendationMessage;
    }

    public void setRecommendationMessage(String recommendationMessage) {
        this.recommendationMessage = recommendationMessage;
    }

    public String getRecommedationMessageBackup() {
        return recommedationMessageBackup;
    }

    public void setRecommedationMessageBackup(String recommedationMessageBackup) {
        this.recommedationMessageBackup = recommedationMessageBackup;
    }

    /**
     * Includes the handler through its own toString, along with every field.
     */
    @Override
    public String toString() {
        return "RecommendationTemplate{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", classname='" + classname + '\'' +
                ", impactMessage='" + impactMessage + '\'' +
                ", impactMessageBackup='" + impactMessageBackup + '\'' +
                ", recommendationMessage='" + recommendationMessage + '\'' +
                ", recommedationMessageBackup='" + recommedationMessageBackup + '\'' +
                ", object=" + object +
                ", recommendationID=" + recommendationID +
                '}';
    }
}
