/*
 * A mutable model with public fields and matching getters; nothing here fills the fields, and
 * author and imageUrls start as null. Votes and likes share likeCount, so after setVoteCount(5),
 * getLikeCount() returns 5.
 */
package com.elmetia.model;

import com.elmetia.core.ItemModel;

import java.util.List;

/**
 * A reply in a topic. The time is in seconds.
 */
public class Reply implements ItemModel {
    public int id;
    /**
     * Kept as a String, although ApiClient's reply calls take topicId as an int.
     */
    public String topicId;
    public UserInfo author;
    public long time;
    public int likeCount;
    public int replyCount;
    public List<String> imageUrls;

    public int getId() {
        return id;
    }

    public String getTopicId() {
        return topicId;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public long getTime() {
        return time;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /** Votes are the likes the row shows. */
    public int getVoteCount() {
        return likeCount;
    }

    public void setVoteCount(int voteCount) {
        this.likeCount = voteCount;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
