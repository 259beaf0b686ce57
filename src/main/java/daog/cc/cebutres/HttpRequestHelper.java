/*
 * Wraps Volley so screens can send JSON-object, JSON-array and form-POST requests through one
 * lazily created RequestQueue. Relative-path methods prefix Constants.API_URL and delegate to the
 * full-URL ones, so every request shares the same queue and retry settings. The POST helpers
 * either parse the reply into a flat string map with Gson or pass the raw text on. They report
 * parse and network failures as fixed messages through Result.ResultCallback or a second listener.
 * Retry policy is either 10 s with five retries, a single 10 s attempt, or a single attempt with
 * no time limit.
 */
package daog.cc.cebutres;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import daog.cc.cebutres.Models.Result;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestHelper
{
	/**
	 * Per-attempt timeout in milliseconds. With Volley's default backoff multiplier of 1 the
	 * timeout doubles on each retry, so the attempts wait 10, 20, 40, 80, 160 and 320 s before
	 * giving up.
	 */
	private static final int DAOG_DEFAULT_TIMEOUT = 10000;
	/**
	 * Counts retries after the first send, so one request can reach the server up to six times.
	 */
	private static final int DAOG_DEFAULT_MAX_RETRY = 5;
	/**
	 * The one queue, with its dispatcher threads, that every request of the app goes through.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Synchronized so two threads calling this for the first time cannot build two queues. The
	 * application context keeps the long-lived queue from holding on to an activity.
	 */
	public static synchronized RequestQueue getRequestQueue(Context context)
	{
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		return requestQueue;
	}

	/**
	 * Sends a JSON-object request to a full URL through the shared queue. Failures are only logged
	 * and the listener is not called.
	 */
	public void getResponseNotFixedUrl(final Context context, int method, final String url, JSONObject object, Response.Listener<JSONObject> listener)
	{
		Log.e("API", url);
		RequestQueue queue = getRequestQueue(context);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(method, url, object, listener, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.printStackTrace();
				Log.e("API", url + " " + error.toString());
			}
		});

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				DAOG_DEFAULT_TIMEOUT,
				DAOG_DEFAULT_MAX_RETRY,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsObjRequest);
	}

	public void getResponse(final Context context, int method, final String restPath, JSONObject object, Response.Listener<JSONObject> listener)
	{
		// restPath is appended as is; the base already ends in a slash, so paths should not start
		// with one.
		String url = Constants.API_URL + restPath;
		getResponseNotFixedUrl(context, method, url, object, listener);
	}

	/**
	 * Same flow as getResponse, but Volley expects the reply to be a top-level JSON array.
	 * Failures are only logged and the listener is never called.
	 */
	public void getArrayResponse(final Context context, int method, final String restPath, JSONObject object, Response.Listener<JSONArray> listener)
	{
		Log.e("API", Constants.API_URL + restPath);
		RequestQueue queue = getRequestQueue(context);
		JsonArrayRequest jsArrayRequest = new JsonArrayRequest(method, Constants.API_URL + restPath, null, listener, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.printStackTrace();
				Log.e("API", error.toString());
			}
		});

		jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
				DAOG_DEFAULT_TIMEOUT,
				DAOG_DEFAULT_MAX_RETRY,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsArrayRequest);
	}

	/**
	 * Sends paramsMap as form fields to a full URL. Gson turns the body into a string map:
	 * {"status":"ok","credit":5} becomes two entries, with the number read as "5". A body that is
	 * not a flat JSON object throws JsonSyntaxException and is reported through callback.
	 */
	public void getResponseForPostRequestsNotFixedURLNoRetry(Context context, final String restUrl, final Map<String, String> paramsMap,
																													 final Response.Listener<Map<String, String>> listener, final Result.ResultCallback callback, final boolean bNoRetry)
	{
		Log.e(" Volley", " Request  " + restUrl);

		StringRequest myReq = new StringRequest(Request.Method.POST,
				restUrl,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.e(" Volley", " Response  " + response);
						try
						{
							Gson gSon = new Gson();
							Type typeObjectsHashMap = new TypeToken<Map<String, String>>()
							{
							}.getType();
							// Gson returns null for an empty body, and that null is handed to the
							// listener unchanged.
							Map<String, String> stData = gSon.fromJson(response, typeObjectsHashMap);
							listener.onResponse(stData);
						}
						catch (JsonSyntaxException ex)
						{
							callback.onError("Cannot connect to server.");
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(" Volley", " error  " + error.getMessage());
						if (callback != null)
						{
							// Volley routes exhausted retries, timeouts and non-2xx HTTP statuses
							// here, so each of them produces this same message.
							callback.onError("Please check internet connection!");
						}
					}
				}
		) {
			// Volley reads this when building the POST body and sends the entries URL-encoded; a
			// null map sends no body.
			@Override
			protected Map<String, String> getParams()
			{
				return paramsMap;
			}
		};

		// With bNoRetry the request gets a single 10 s attempt, so a side-effecting POST is not
		// sent to the server again after a slow reply.
		if (bNoRetry)
			myReq.setRetryPolicy(new DefaultRetryPolicy(DAOG_DEFAULT_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		else
			myReq.setRetryPolicy(new DefaultRetryPolicy(DAOG_DEFAULT_TIMEOUT, DAOG_DEFAULT_MAX_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestQueue queue = getRequestQueue(context);
		queue.add(myReq);
	}

	// Initial timeout of 0 and no retries.
	public void getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(Context context, final String restUrl, final Map<String, String> paramsMap,
																													 final Response.Listener<Map<String, String>> listener, final Result.ResultCallback callback)
	{
		Log.e(" Volley", " Request  " + restUrl);

		StringRequest myReq = new StringRequest(Request.Method.POST,
				restUrl,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.e(" Volley", " Response  " + response);
						try
						{
							Gson gSon = new Gson();
							Type typeObjectsHashMap = new TypeToken<Map<String, String>>()
							{
							}.getType();
							Map<String, String> stData = gSon.fromJson(response, typeObjectsHashMap);
							listener.onResponse(stData);
						}
						catch (JsonSyntaxException ex)
						{
							callback.onError("Cannot connect to server.");
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(" Volley", " error  " + error.getMessage());
						if (callback != null)
						{
							callback.onError("Please check internet connection!");
						}

					}
				}
		) {
			@Override
			protected Map<String, String> getParams()
			{
				return paramsMap;
			}
		};

		// Volley hands this timeout to HttpURLConnection, which treats 0 as no limit. The request
		// therefore waits until the server answers or the connection drops.
		myReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestQueue queue = getRequestQueue(context);
		queue.add(myReq);
	}

	/**
	 * Full URL with the five-retry policy.
	 */
	public void getResponseForPostRequestsNotFixedURL(Context context, final String restUrl, final Map<String, String> paramsMap,
																										final Response.Listener<Map<String, String>> listener, final Result.ResultCallback callback)
	{
		getResponseForPostRequestsNotFixedURLNoRetry(context, restUrl, paramsMap, listener, callback, false);
	}

	/**
	 * Relative path, single attempt.
	 */
	public void getResponseForPostRequestsNoRetry(Context context, final String restPath, final Map<String, String> paramsMap,
												 final Response.Listener<Map<String, String>> listener, final Result.ResultCallback callback)
	{
		final String restUrl = Constants.API_URL + restPath;

		getResponseForPostRequestsNotFixedURLNoRetry(context, restUrl, paramsMap, listener, callback, true);
	}

	/**
	 * Relative path, five-retry policy.
	 */
	public void getResponseForPostRequests(Context context, final String restPath, final Map<String, String> paramsMap,
																				 final Response.Listener<Map<String, String>> listener, final Result.ResultCallback callback)
	{
		final String restUrl = Constants.API_URL + restPath;

		getResponseForPostRequestsNotFixedURL(context, restUrl, paramsMap, listener, callback);
	}

	/**
	 * Without an error listener, a server "error" reply falls through to the generic handling in
	 * the overload below.
	 */
	public void getStringResponseArrayForPost(Context context, final String restPath, final Map<String, String> paramsMap, final Response.Listener<String> listener)
	{
		getStringResponseArrayForPost(context, restPath, paramsMap, listener, null);
	}

	/**
	 * Returns the raw reply text, but first screens it for server-reported errors. Network
	 * failures reach neither listener, and the same retry policy as the JSON requests applies.
	 */
	public void getStringResponseArrayForPost(Context context, final String restPath, final Map<String, String> paramsMap,
																						final Response.Listener<String> listener, final Response.Listener<String> listenerError)
	{
		final String restUrl = Constants.API_URL + restPath;
		StringRequest myReq = new StringRequest(Request.Method.POST,
				restUrl,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.e(" Volley", " Response  " + response);

						// This is a plain substring test, so the word "error" anywhere in the body
						// enters this branch. For example, {"error":"Invalid code"} with
						// listenerError set delivers "Invalid code" to listenerError.
						if (response.contains("error"))
						{
							try {
								// Throws when the body is not a JSON object or has no "error" key.
								// The catch below then falls through to the "expire" test.
								String strError = new JSONObject(response).getString("error");

								if (strError != null && listenerError != null)
								{
									listenerError.onResponse(strError);
									return;
								}
							}
							catch (Throwable t)
							{

							}

							// A body that still contains "expire" is passed on raw. Any other
							// error body reaches the listener as the fixed text below, in place of
							// the body.
							if (!response.contains("expire"))
							{
								listener.onResponse("Cannot connect to server.");
								return;
							}
						}

						listener.onResponse(response);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{

					}
				}
		) {
			@Override
			protected Map<String, String> getParams()
			{
				return paramsMap;
			}
		};

		myReq.setRetryPolicy(new DefaultRetryPolicy(
				DAOG_DEFAULT_TIMEOUT,
				DAOG_DEFAULT_MAX_RETRY,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestQueue queue = getRequestQueue(context);
		queue.add(myReq);
	}
}
