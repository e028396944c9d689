/*
 * Activity handler mapping share-result message codes to success or failure toasts. Two codes give
 * their toast directly; a JSON string payload shows success only when errCode is 0; an arg1 of 0
 * means success for the last code. Null messages, null payloads, JSON that fails to parse or lacks
 * errCode, and unknown codes produce no toast.
 */
package com.welmerex.gaea.client.mam.html5;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ShareResultHandler extends Handler {
	final MamHtml5MainActivity activity;
	ShareResultHandler(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		JSONObject json = null;
		if (msg == null)
			return;
		if (msg.what == 231001) {
			this.activity.showToast("分享成功");
			return;
		}
		if (msg.what == 231002) {
			this.activity.showToast("分享失败");
			return;
		}
		if (msg.what == 231003) {
			if (msg.obj == null)
				return;
			String message = (String) msg.obj;

			try {
				json = new JSONObject(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null)
				return;
			try {
				if (json.getInt("errCode") == 0) {
					this.activity.showToast("分享成功");

					return;
				}

				this.activity.showToast("分享失败");

				return;
			} catch (JSONException e) {
				e.printStackTrace();

				return;
			}
		} else if (msg.what == 231004) {
			try {

				if (msg.arg1 == 0) {
					this.activity.showToast("分享成功");
				} else {
					this.activity.showToast("分享失败");
				}

			} catch (Exception errorEvent) {

				errorEvent.printStackTrace();
			}

		}
	}
}
