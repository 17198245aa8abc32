/*
 * Stand-in for the Facebook SDK 3 WebDialog: a dialog (feed, apprequests) shown for the session's
 * user. In place of Facebook's page, the served Graph runs the dialog with what the person
 * answers; the dialog then closes and tells its listener on the main looper.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final String mAction;
	private final Bundle mParameters;
	private final String mToken;
	private final OnCompleteListener mListener;

	private WebDialog(Context context, String action, Bundle parameters, String token, OnCompleteListener listener) {
		super(context);
		mAction = action;
		mParameters = parameters;
		mToken = token;
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = null;
				FacebookException error = null;
				try {
					values = Graph.served().dialog(mToken, mAction, mParameters);
				} catch (FacebookException e) {
					error = e;
				}
				dismiss();
				if (mListener != null) {
					mListener.onComplete(values, error);
				}
			}
		});
	}

	public static class Builder {
		private final Context mContext;
		private final Session mSession;
		private final String mAction;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		/** The session must be open */
		public Builder(Context context, Session session, String action, Bundle parameters) {
			if (session == null || !session.isOpened()) {
				throw new FacebookException("A dialog needs an open session");
			}
			mContext = context;
			mSession = session;
			mAction = action;
			mParameters = parameters == null ? new Bundle() : new Bundle(parameters);
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			Bundle parameters = new Bundle(mParameters);
			parameters.putString("app_id", mSession.getApplicationId());
			return new WebDialog(mContext, mAction, parameters, mSession.getAccessToken(), mListener);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "apprequests", parameters);
		}
	}
}
