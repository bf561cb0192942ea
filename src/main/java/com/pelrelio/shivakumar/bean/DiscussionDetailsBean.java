/*
 * Holds one row of a discussion thread. The discussion fields and the reply fields live in the
 * same class, so on any one row the fields of the other kind simply stay null. Setters store
 * values unchecked. replyId and app can be set but have no getters here. Each count has an int and
 * a "Str" form that are set independently.
 */
package com.pelrelio.shivakumar.bean;

/**
 * One row of a discussion thread: the first row carries the discussion itself, the others one
 * reply each (reply, replyDate and the other user's name and picture).
 * "Str" fields hold the display text of the matching counts. likeStatus is "Y" when the
 * user liked the item. Empty instances serve as placeholder rows, so unset fields are null and
 * counts 0.
 */
public class DiscussionDetailsBean {
    /**
     * Reply rows take their author from otherUserFirstName and otherUserProPic, while firstName
     * and profilePic belong to the discussion's own author.
     */
    private String discussionId, title, discussion, imagePath, firstName, profilePic, createdDate, likeStatus, replyCountStr, likesCountStr, replyId, reply, replyDate, app, otherUserFirstName, otherUserProPic;
    /**
     * Start at 0; the Str counterparts are not derived from these.
     */
    private int replyCount, likesCount;

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscussion() {
        return discussion;
    }

    public void setDiscussion(String discussion) {
        this.discussion = discussion;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Does not update replyCountStr; set both so the number and the shown text agree.
     */
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getReplyCountStr() {
        return replyCountStr;
    }

    public void setReplyCountStr(String replyCountStr) {
        this.replyCountStr = replyCountStr;
    }

    public int getLikesCount() {
        return likesCount;
    }

    /**
     * Does not update likesCountStr.
     */
    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getLikesCountStr() {
        return likesCountStr;
    }

    public void setLikesCountStr(String likesCountStr) {
        this.likesCountStr = likesCountStr;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    /**
     * Null on the row that carries the discussion itself, since only reply rows set it.
     */
    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    /**
     * Kept as text separate from createdDate, which dates the discussion.
     */
    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getOtherUserFirstName() {
        return otherUserFirstName;
    }

    public void setOtherUserFirstName(String otherUserFirstName) {
        this.otherUserFirstName = otherUserFirstName;
    }

    public String getOtherUserProPic() {
        return otherUserProPic;
    }

    public void setOtherUserProPic(String otherUserProPic) {
        this.otherUserProPic = otherUserProPic;
    }
}
