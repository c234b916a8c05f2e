/*
 * Routes messages to whichever activity currently hosts this fragment. onCreate builds a
 * main-looper Handler wrapped in the public messenger. Because the fragment is retained across
 * configuration changes, that messenger stays valid while onAttach and onDetach swap the
 * TaskCallbacks target in and out. Messages arriving while no activity is attached are dropped.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

public class MainActivityFragment extends Fragment {
	private TaskCallbacks mCallbacks;
	private Handler mHandler;

	public Messenger messenger;

	public boolean bShowProgress = false;
	
	/**
	 * Holds the last alert's text, tag, title, kind and button captions; SetMembersToDefaults
	 * resets all of them and empties the caption list.
	 */
	public class CAlertMsg {
		String strLastMessage;
		String strTag;
		String strTitle;
		AlertType eAlertType;
		ArrayList <String> strBtnCaptions = new ArrayList();

		public CAlertMsg() {
			SetMembersToDefaults();
		}

		public void SetMembersToDefaults() {
			strLastMessage = "";
			strTag = "";
			strTitle = "";
			eAlertType = AlertType.ALERT_OK;
			strBtnCaptions.clear();
		}
	}

	public enum AlertType {
		ALERT_OK,
		ALERT_TWO_BTN
	}

	CAlertMsg objLastMessage = new CAlertMsg();
	interface TaskCallbacks {
		boolean onHandleMessage(Message msg, Context c);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TaskCallbacks, or this cast throws ClassCastException.
		mCallbacks = (TaskCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (mCallbacks != null) {
					// A true return consumes the message; false passes it on to the base Handler's
					// default handling.
					if (mCallbacks.onHandleMessage(msg, (Activity) mCallbacks)) {
						return;
					}
					super.handleMessage(msg);
				}
			}
		};

		messenger = new Messenger(mHandler);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
