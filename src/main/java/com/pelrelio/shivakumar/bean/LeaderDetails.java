/*
 * Holds one leader's profile, party and voting figures as a mutable bean: every field is a String
 * set and read through plain getter and setter pairs, with no constructor logic, validation or
 * derived values, so whatever a caller stores, null included, comes back unchanged.
 */
package com.pelrelio.shivakumar.bean;

public class LeaderDetails {
    /**
     * Counts, dates, links, flags and vote percentages are all kept as text, so any caller that
     * needs a number, date or boolean must parse the value itself and handle a malformed or null
     * string; a percentage stored as "62.5" is returned as that exact string.
     */
    private String leaderId, leaderFullName, partyId, leaderImage, dateOfBirth, currentPosition, qualification, description, website, wiki, facebookLink, facebookId, youtubeId, views, isUpVote, userVoted, leaderUpVotesPer, leaderDownVotesPer;
    /**
     * The party's short and full names sit beside partyId, so one object can be shown without a
     * separate party lookup; nothing ties them to partyId, and they can disagree if set from
     * different sources.
     */
    private String partyName, partyFullname;

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyFullname() {
        return partyFullname;
    }

    public void setPartyFullname(String partyFullname) {
        this.partyFullname = partyFullname;
    }

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getLeaderFullName() {
        return leaderFullName;
    }

    public void setLeaderFullName(String leaderFullName) {
        this.leaderFullName = leaderFullName;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getLeaderImage() {
        return leaderImage;
    }

    public void setLeaderImage(String leaderImage) {
        this.leaderImage = leaderImage;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWiki() {
        return wiki;
    }

    public void setWiki(String wiki) {
        this.wiki = wiki;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public void setFacebookLink(String facebookLink) {
        this.facebookLink = facebookLink;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    /**
     * isUpVote and userVoted are strings, not booleans; this class does not define which text
     * means true, so readers must use the same encoding as whatever filled them.
     */
    public String getIsUpVote() {
        return isUpVote;
    }

    public void setIsUpVote(String isUpVote) {
        this.isUpVote = isUpVote;
    }

    public String getUserVoted() {
        return userVoted;
    }

    public void setUserVoted(String userVoted) {
        this.userVoted = userVoted;
    }

    /**
     * Neither percentage is checked against the other, so the up and down values need not add up
     * to 100.
     */
    public String getLeaderUpVotesPer() {
        return leaderUpVotesPer;
    }

    public void setLeaderUpVotesPer(String leaderUpVotesPer) {
        this.leaderUpVotesPer = leaderUpVotesPer;
    }

    public String getLeaderDownVotesPer() {
        return leaderDownVotesPer;
    }

    public void setLeaderDownVotesPer(String leaderDownVotesPer) {
        this.leaderDownVotesPer = leaderDownVotesPer;
    }
}
