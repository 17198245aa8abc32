/*
 * Stand-in for the Facebook SDK 3 Request: a Graph API call made with a session's token. The
 * served Graph answers it on a background thread, and the callback runs on the looper of the
 * thread that started the batch, as the SDK's async task does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters == null ? new Bundle() : new Bundle(parameters);
		mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		mCallback = callback;
	}

	public static void executeBatchAsync(final Request... requests) {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		final Handler handler = new Handler(looper);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final Request request : requests) {
					final Response response = request.execute();
					if (request.mCallback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								request.mCallback.onCompleted(response);
							}
						});
					}
				}
			}
		}, "FacebookRequest").start();
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		executeBatchAsync(new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		}));
	}

	private Response execute() {
		String token = mSession == null ? null : mSession.getAccessToken();
		return new Response(Graph.served().call(token, mGraphPath, mParameters, mHttpMethod));
	}
}
