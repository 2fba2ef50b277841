/*
 * Fetches one page of comments for a group from the comment list endpoint on a worker thread and
 * reports the outcome through a Handler. run calls loadComments. loadComments fills the
 * CommentRequest it is given, with either parsed results (result, dataCount, tabNames) or an
 * errorCode. run then posts a message carrying that same request object. The caller reads
 * everything back from the request, and the task keeps no other state between calls.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentLoadTask extends com.ss.android.common.ApiThread
{
    private Context appContext;
    private Handler handler;
    private CommentRequest request;

    public CommentLoadTask(Context context, Handler handler, CommentRequest request)
    {
        // Keeps only the application context, so the background request does not hold a reference
        // to an activity.
        appContext = context.getApplicationContext();
        this.handler = handler;
        this.request = request;
    }

    /**
     * Converts each array element with CommentItem.fromJson and appends it to list. Elements that
     * convert to null are skipped, and a null array adds nothing. A JSONException from an element
     * that is not an object propagates to loadComments, which maps it to an error code.
     */
    private static void addComments(JSONArray jsonarray, List<CommentItem> list, long groupId) throws JSONException
    {
        if (jsonarray == null)
        {
            return;
        }
        int count = jsonarray.length();
        for (int j = 0; j < count; j++)
        {
            CommentItem commentitem = CommentItem.fromJson(jsonarray.getJSONObject(j));
            if (commentitem == null)
            {
                continue;
            }
            list.add(commentitem);
            // Comments without a group id take the one of the request
            if (commentitem.comment != null && commentitem.comment.groupId <= 0L)
            {
                commentitem.comment.groupId = groupId;
            }
        }
    }

    /**
     * Returns true only after a "success" message has been parsed. Every false path sets
     * commentrequest.errorCode before returning, so callers can always tell why the load failed.
     */
    public static boolean loadComments(Context context, CommentRequest commentrequest)
    {
        // Used for an empty response or a non-success message. A thrown error replaces it with the
        // code that getErrorCode derives from the exception.
        int errorCode = com.ss.android.newmedia.ErrorHelper.ERROR_UNKNOWN;
        try
        {
            boolean networkAvailable;
            try
            {
                networkAvailable = NetworkUtils.isNetworkAvailable(context);
            }
            catch (Exception exception)
            {
                // The network state could not be read, so the request is tried anyway
                networkAvailable = true;
            }
            if (!networkAvailable)
            {
                commentrequest.errorCode = com.ss.android.newmedia.ErrorHelper.ERROR_NO_NETWORK;
                return false;
            }
            // Example: groupId 42, item null, count 20, offset 0, tabIndex 1, topCommentId 0 and
            // an empty commentInfo append "?group_id=42&count=20&offset=0&tab_index=1" to the base
            // URL.
            StringBuilder stringbuilder = new StringBuilder(com.ss.android.sdk.app.AccountManager.COMMENT_LIST_URL);
            stringbuilder.append("?group_id=").append(commentrequest.groupId);
            if (commentrequest.item != null)
            {
                stringbuilder.append("&item_id=").append(commentrequest.item.itemId);
                stringbuilder.append("&aggr_type=").append(commentrequest.item.aggrType);
            }
            stringbuilder.append("&count=").append(commentrequest.count);
            stringbuilder.append("&offset=").append(commentrequest.offset);
            stringbuilder.append("&tab_index=").append(commentrequest.tabIndex);
            if (commentrequest.topCommentId > 0L)
            {
                stringbuilder.append("&top_comment_id=").append(commentrequest.topCommentId);
            }
            if (!StringUtils.isEmpty(commentrequest.commentInfo))
            {
                // Only the free-text commentInfo is URI-encoded; every other value is appended as
                // it is.
                stringbuilder.append("&comment_info=").append(android.net.Uri.encode(commentrequest.commentInfo));
            }
            String response = NetworkUtils.executeGet(204800, stringbuilder.toString(), commentrequest.userAgent);
            if (response == null || response.length() == 0)
            {
                commentrequest.errorCode = errorCode;
                return false;
            }
            JSONObject jsonobject = new JSONObject(response);
            // getString throws when "message" is absent, which lands in the catch below rather
            // than in the non-success branch.
            String message = jsonobject.getString("message");
            if (!"success".equals(message))
            {
                Logger.w("snssdk", (new StringBuilder("get_comments status: ")).append(message).toString());
                commentrequest.errorCode = errorCode;
                return false;
            }
            CommentList commentlist = new CommentList();
            commentrequest.result = commentlist;
            // dataCount counts raw array entries, so it can exceed comments.size(). For example,
            // 20 entries of which 2 fail to parse give dataCount 20 but 18 comments.
            JSONArray jsonarray = jsonobject.optJSONArray("data");
            if (jsonarray != null)
            {
                commentrequest.dataCount = jsonarray.length();
            } else
            {
                commentrequest.dataCount = 0;
            }
            addComments(jsonarray, commentlist.comments, commentrequest.groupId);
            commentlist.replyCount = parseReplyCount(jsonobject, false);
            commentlist.goTopicDetail = com.ss.android.common.ApiThread.optBoolean(jsonobject, "go_topic_detail", false);
            // Defaults to -1 when the key is absent, so an absent total stays distinguishable from
            // a total of zero.
            commentlist.totalNumber = jsonobject.optInt("total_number", -1);
            commentlist.banComment = parseBanComment(jsonobject, false);
            commentlist.noComment = com.ss.android.common.ApiThread.optBoolean(jsonobject, "detail_no_comment", false);
            commentlist.showAddForum = jsonobject.optInt("show_add_forum");
            JSONObject tabinfo = jsonobject.optJSONObject("tab_info");
            if (tabinfo != null)
            {
                JSONArray tabs = tabinfo.optJSONArray("tabs");
                // Only the first two tab entries are read. tabNames is replaced only when both are
                // non-empty, so ["hot", ""] leaves any earlier tabNames unchanged.
                if (tabs != null && tabs.length() >= 2)
                {
                    ArrayList tabnames = new ArrayList();
                    for (int k = 0; k < 2; k++)
                    {
                        String s = tabs.getString(k);
                        if (!StringUtils.isEmpty(s))
                        {
                            tabnames.add(s);
                        }
                    }

                    if (tabnames.size() == 2)
                    {
                        commentrequest.tabNames = new String[2];
                        commentrequest.tabNames[0] = (String)tabnames.get(0);
                        commentrequest.tabNames[1] = (String)tabnames.get(1);
                    }
                }
            }
            return true;
        }
        catch (Throwable throwable)
        {
            errorCode = com.ss.android.newmedia.ErrorHelper.getErrorCode(context, throwable);
        }
        commentrequest.errorCode = errorCode;
        return false;
    }

    static boolean parseBanComment(JSONObject jsonobject, boolean defaultValue)
    {
        return com.ss.android.common.ApiThread.optBoolean(jsonobject, "ban_comment", defaultValue);
    }

    /**
     * Reads the boolean "show_reply_count" flag; the value ends up in CommentList.replyCount.
     */
    static boolean parseReplyCount(JSONObject jsonobject, boolean defaultValue)
    {
        return com.ss.android.common.ApiThread.optBoolean(jsonobject, "show_reply_count", defaultValue);
    }

    @Override
    public void run()
    {
        Message message;
        // Success posts what 1003 and failure posts 1004. Both carry the same request, so the
        // handler reads either result or errorCode from it.
        if (loadComments(appContext, request))
        {
            message = handler.obtainMessage(1003, request);
        } else
        {
            message = handler.obtainMessage(1004, request);
        }
        handler.sendMessage(message);
    }
}
