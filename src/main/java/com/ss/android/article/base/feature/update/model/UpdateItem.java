package com.ss.android.article.base.feature.update.model;

import com.ss.android.article.base.feature.forum.model.ForumItem;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One update (dynamic): a post, comment or repost of a user, with its counts, images, article and
 * the comments and diggers shown under it.
 */
public class UpdateItem {
    public final long id;
    public long dynamicId;
    /** 200 a forum (topic) post, 201 a forum repost. */
    public int type;
    public UpdateUser user;
    public String content;
    /** Seconds since the epoch. */
    public long createTime;
    public String deviceName;
    public String actionDesc;
    public boolean hasMoreAction;
    public ForumItem forum;
    public UpdateGroup group;
    public UpdateItem originUpdate;
    public boolean deleted;
    public boolean manageable;
    /** The same flag as {@link #manageable}. */
    public boolean canManage;
    public String shareUrl;
    public boolean userDigg;
    public int diggCount;
    public int commentCount;
    public int forwardCount;
    public boolean commentsExpanded;
    /** The thumbnails, in order; {@link #thumbImageList} and {@link #imageList} are this list. */
    public final List<ImageInfo> thumbImages = new ArrayList<ImageInfo>();
    public final List<ImageInfo> thumbImageList = thumbImages;
    public final List<ImageInfo> imageList = thumbImages;
    public final List<ImageInfo> largeImageList = new ArrayList<ImageInfo>();
    /** Users of a "recommended users" row. */
    public final List<UserInfo> users = new ArrayList<UserInfo>();
    /** Comments and diggers; {@link #detail} is the same object. */
    public final Social social = new Social();
    public final Social detail = social;
    private final List<UpdateItem> related = new ArrayList<UpdateItem>();

    /**
     * The comments and diggers of an update, and how many of each the list shows.
     */
    public static class Social {
        public final List<UpdateComment> comments = new ArrayList<UpdateComment>();
        public final List<UpdateUser> diggUsers = new ArrayList<UpdateUser>();
        public int commentLimit = 3;
        public int diggUserLimit = 5;
    }

    public UpdateItem(long id) {
        this.id = id;
    }

    /** Adds a new comment at the top and counts it. */
    public void addComment(UpdateComment comment) {
        if (comment == null) {
            return;
        }
        social.comments.add(0, comment);
        commentCount++;
    }

    /** Records a digg by the user: counted once, the user shown first among the diggers. */
    public void addDiggUser(UpdateUser user) {
        if (userDigg) {
            return;
        }
        userDigg = true;
        diggCount++;
        if (user != null) {
            social.diggUsers.add(0, user);
        }
    }

    /** Marks the comment with this id as digged by the user. */
    public void diggComment(long commentId) {
        for (UpdateComment comment : social.comments) {
            if (comment != null && comment.id == commentId && !comment.isDigged) {
                comment.isDigged = true;
                comment.diggCount++;
            }
        }
    }

    /** Keeps a repost of this update; a repost counts as a forward. */
    public void addRelated(UpdateItem item) {
        if (item == null || related.contains(item)) {
            return;
        }
        related.add(item);
        forwardCount++;
    }

    /** Takes the counts, state and lists of a fresher copy of this update. */
    public void updateFrom(UpdateItem other) {
        if (other == null || other == this || other.id != id) {
            return;
        }
        if (other.user != null) {
            user = other.user;
        }
        content = other.content;
        deleted = other.deleted;
        userDigg = other.userDigg;
        diggCount = other.diggCount;
        commentCount = other.commentCount;
        forwardCount = other.forwardCount;
        manageable = other.manageable;
        canManage = other.canManage;
        if (!other.social.comments.isEmpty()) {
            social.comments.clear();
            social.comments.addAll(other.social.comments);
        }
        if (!other.social.diggUsers.isEmpty()) {
            social.diggUsers.clear();
            social.diggUsers.addAll(other.social.diggUsers);
        }
    }

    /** Reads an update object of the API; null without a positive id. */
    public static UpdateItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        long id = json.optLong("id", json.optLong("update_id"));
        if (id <= 0) {
            return null;
        }
        UpdateItem item = new UpdateItem(id);
        item.dynamicId = json.optLong("dynamic_id");
        item.type = json.optInt("type");
        item.user = UpdateUser.fromJson(json.optJSONObject("user"), false);
        item.content = json.optString("content", "");
        item.createTime = json.optLong("create_time");
        item.deviceName = json.optString("device_name", "");
        item.actionDesc = json.optString("action_desc", "");
        item.hasMoreAction = json.optBoolean("has_more_action", false);
        item.deleted = json.optBoolean("delete", false);
        item.manageable = json.optBoolean("can_manage", false);
        item.canManage = item.manageable;
        item.shareUrl = json.optString("share_url", "");
        item.userDigg = json.optInt("user_digg") > 0;
        item.diggCount = json.optInt("digg_count");
        item.commentCount = json.optInt("comment_count");
        item.forwardCount = json.optInt("forward_count");
        JSONObject forum = json.optJSONObject("forum");
        if (forum != null) {
            item.forum = new ForumItem();
            item.forum.id = forum.optLong("forum_id", forum.optLong("id"));
            item.forum.name = forum.optString("forum_name", forum.optString("name", ""));
        }
        item.group = UpdateGroup.fromJson(json.optJSONObject("group"));
        JSONObject origin = json.optJSONObject("origin_item");
        if (origin != null) {
            item.originUpdate = fromJson(origin);
        }
        readImages(json.optJSONArray("thumb_image_list"), item.thumbImages);
        readImages(json.optJSONArray("large_image_list"), item.largeImageList);
        JSONArray comments = json.optJSONArray("comments");
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                UpdateComment comment = UpdateComment.fromJson(comments.optJSONObject(i));
                if (comment != null) {
                    item.social.comments.add(comment);
                }
            }
        }
        JSONArray diggers = json.optJSONArray("digg_list");
        if (diggers != null) {
            for (int i = 0; i < diggers.length(); i++) {
                UpdateUser user = UpdateUser.fromJson(diggers.optJSONObject(i), true);
                if (user != null) {
                    item.social.diggUsers.add(user);
                }
            }
        }
        item.social.commentLimit = json.optInt("comment_limit", item.social.commentLimit);
        item.social.diggUserLimit = json.optInt("digg_limit", item.social.diggUserLimit);
        JSONArray users = json.optJSONArray("users");
        if (users != null) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.optJSONObject(i);
                if (u != null && u.optLong("user_id") > 0) {
                    UserInfo info = new UserInfo(u.optLong("user_id"));
                    info.name = u.optString("screen_name", u.optString("name", ""));
                    info.avatarUrl = u.optString("avatar_url", "");
                    info.setFollowing(u.optBoolean("is_following", false));
                    item.users.add(info);
                }
            }
        }
        return item;
    }

    private static void readImages(JSONArray array, List<ImageInfo> out) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            ImageInfo info = ImageInfo.fromJson(array.optJSONObject(i), false);
            if (info != null) {
                out.add(info);
            }
        }
    }
}
