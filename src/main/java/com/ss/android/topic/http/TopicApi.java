/*
 * Sends forum post actions as form POSTs through one lazily created Volley queue tied to the
 * application context, and turns the JSON reply into an ActionResponse.
 */
package com.ss.android.topic.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ss.android.article.base.app.AppContextHolder;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.topic.model.response.ActionResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The forum API calls, sent with Volley.
 */
public final class TopicApi {
    /** Posts an action on a post ({"message": "success"} when taken). */
    static final String POST_ACTION_URL = Constants.url("/ttdiscuss/v1/commit/threadaction/");
    private static RequestQueue sQueue;

    private TopicApi() {
    }

    /**
     * Synchronized so that concurrent first calls create just one queue; later calls reuse it.
     */
    private static synchronized RequestQueue queue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(AppContextHolder.getContext());
        }
        return sQueue;
    }

    /** Sends an action (e.g. a report with its reason and text) on a post of a forum. */
    public static void doPostAction(final int actionType, final long postId, final long forumId,
                                    final int reason, final String message,
                                    final Response.Listener<ActionResponse> listener,
                                    Response.ErrorListener errorListener) {
        // A reply that arrives is passed to the listener even when the action was refused:
        // mSuccess is true only when the message field is exactly "success", and false for any
        // other message or a body that is not JSON. Transport and HTTP errors go to errorListener
        // instead.
        StringRequest request = new StringRequest(Request.Method.POST, POST_ACTION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        ActionResponse response = new ActionResponse();
                        try {
                            response.mSuccess = "success".equals(new JSONObject(body).optString("message"));
                        } catch (Exception e) {
                            response.mSuccess = false;
                        }
                        listener.onResponse(response);
                    }
                }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded POST body; a null message is sent as an
                // empty string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action_type", String.valueOf(actionType));
                params.put("thread_id", String.valueOf(postId));
                params.put("forum_id", String.valueOf(forumId));
                params.put("reason", String.valueOf(reason));
                params.put("message", message != null ? message : "");
                return params;
            }
        };
        // Returns at once; the reply comes back later through the listeners.
        queue().add(request);
    }
}
