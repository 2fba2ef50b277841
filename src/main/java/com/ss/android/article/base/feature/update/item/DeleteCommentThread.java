/*
 * Deletes one comment, reply or update on the server from a background thread, then reports the
 * outcome to the caller's handler as message 10001 carrying a DeleteResult. The endpoint is chosen
 * by deleteType: 5, 6 or 4. A successful response's "data" object fills the result's id lists. A
 * failure leaves its final status in errorCode.
 */
package com.ss.android.article.base.feature.update.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.common.BaseThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.newmedia.ErrorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeleteCommentThread extends BaseThread
{
	private final Context appContext;
	private final boolean retryEnabled;
	private final Handler handler;
	private long targetId;
	private int deleteType;
	
	public DeleteCommentThread(Context context, Handler handler, long targetId, int deleteType, boolean retryEnabled)
	{
		super("DeleteCommentThread");
		// Only the application context is kept, so no passed-in activity is referenced by the
		// thread; a null context stays null and is later handed to ErrorHelper.
		this.appContext = (context == null ? null : context.getApplicationContext());
		this.handler = handler;
		this.targetId = targetId;
		this.deleteType = deleteType;
		this.retryEnabled = retryEnabled;
	}
	
	/**
	 * Missing or non-positive ids are skipped because optLong defaults to 0. A pair is added only
	 * when both ids are positive, stored as (reply_dongtai_id, dongtai_comment_id). Any exception
	 * is swallowed, keeping whatever was already added.
	 */
	private void parseDeleteResult(JSONObject obj, DeleteResult result)
	{
		if (obj == null) {
			return;
		}

		try
		{
			long dongtaiId = obj.optLong("dongtai_id", 0L);
			if (dongtaiId > 0L) {
				result.dongtaiIds.add(Long.valueOf(dongtaiId));
			}
			
			long commentId = obj.optLong("dongtai_comment_id", 0L);
			long replyDongtaiId = obj.optLong("reply_dongtai_id", 0L);
			if ((replyDongtaiId > 0L) && (commentId > 0L)) {
				result.replyPairs.add(new Pair(Long.valueOf(replyDongtaiId), Long.valueOf(commentId)));
			}
		}
		catch (Exception ignored) {}
	}
	
	@Override
	public void run()
	{
		DeleteResult result = new DeleteResult();
		result.itemId = targetId;
		result.type = deleteType;

		UrlBuilder urlBuilder = new UrlBuilder();
		// Any other deleteType returns before any request, and the handler receives no message at
		// all.
		if (deleteType == 5) {
			urlBuilder.setUrl(TextSizeConfig.DELETE_COMMENT_URL);
		} else if (deleteType == 6) {
			urlBuilder.setUrl(TextSizeConfig.DELETE_REPLY_URL);
		} else if (deleteType == 4) {
			urlBuilder.setUrl(TextSizeConfig.DELETE_UPDATE_URL);
		} else {
			return;
		}
		urlBuilder.addParam("id", targetId);
		
		String urlString = urlBuilder.build();
		List params = urlBuilder.getParams();
		// Status 18 stays when the body is empty or the message is "error"; any other non-success
		// message sets 17.
		int status = 18;
		boolean success = false;
		
		// With retry enabled, at most two POSTs are made, e.g. a retryable failure on the first
		// followed by a success on the second.
		int maxTries = this.retryEnabled ? 2 : 1;

		// only retryable network errors lead to another attempt
		for (int attempt = 0; attempt < maxTries; attempt++)
		{
			try
			{
				String response = NetworkUtils.executePost(8192, urlString, params);
				
				if ((response != null) && (response.length() != 0))
				{
					JSONObject object = new JSONObject(response);
					// getString throws when "message" is absent, which lands in the catch below
					// and is mapped through ErrorHelper.
					String message = object.getString("message");
					if ("success".equals(message))
					{
						JSONObject data = object.optJSONObject("data");
						parseDeleteResult(data, result);
						success = true;
						
						break;
					}
					
					if ("error".equals(message))
					{
						JSONObject data = object.optJSONObject("data");
						if (data != null) {
							result.errorMessage = data.optString("name");
						}
						status = 18;
					}
					else
					{
						status = 17;
					}
					Logger.w("snssdk", "update_delete error: " + response);
				}
				else
				{
					status = 18;
				}
			}
			catch (Throwable th)
			{
				// On the last allowed attempt, continue just ends the loop, leaving this retryable
				// code as the final status.
				status = ErrorHelper.getErrorCode(appContext, th);
				if (ErrorHelper.isRetryable(status)) {
					continue;
				}
			}
			// Reached after any server reply that is not a success, and after non-retryable
			// errors, so such failures are never retried.
			break;
		}
		
		if (handler != null)
		{
			Message msg = handler.obtainMessage(10001);
			// The result is sent in both cases; errorCode is set only on failure and stays 0 on
			// success.
			if (success)
			{
				msg.obj = result;
			}
			else
			{
				result.errorCode = status;
				msg.obj = result;
			}
			handler.sendMessage(msg);
		}
	}

	public static class DeleteResult
	{
		public long itemId;
		public int type;
		public List<Pair<Long, Long>> replyPairs = new ArrayList();
		public List<Long> dongtaiIds = new ArrayList();
		public int errorCode;
		public String errorMessage;
	}
}
