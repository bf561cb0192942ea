/*
 * Setter-only holder for a leader and party record: values can be stored, but no method in this
 * class reads them back.
 */
package com.pelrelio.shivakumar.bean;

/**
 * Short leader record from the leaders list: the leader and the party names and logo.
 */
public class LeaderBean {
    /**
     * Every field is null until its setter runs; all eight hold text.
     */
    private String leaderId, partyLogo, partyName, partyFullName, leaderFullName, leaderImage, facebookId, website;

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public void setPartyLogo(String partyLogo) {
        this.partyLogo = partyLogo;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyFullName(String partyFullName) {
        this.partyFullName = partyFullName;
    }

    public void setLeaderFullName(String leaderFullName) {
        this.leaderFullName = leaderFullName;
    }

    public void setLeaderImage(String leaderImage) {
        this.leaderImage = leaderImage;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
