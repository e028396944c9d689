package com.welmerex.gaea.client.mam.html5;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ShareResultHandler extends Handler {
	final MamHtml5MainActivity activity;
	ShareResultHandler(MamHtml5MainActivity paramMamHtml5MainActivity) {
		this.activity = paramMamHtml5MainActivity;
	}

	/**
	 * Maps share results to toasts. 231001 means success and 231002 failure. For 231003, errCode
	 * in the JSON string in obj decides, with 0 meaning success. For 231004, arg1 decides, with 0
	 * meaning success. Other codes are ignored.
	 */
	public void handleMessage(Message paramMessage) {
		JSONObject localJSONObject = null;
		if (paramMessage == null)
			return;
		if (paramMessage.what == 231001) {
			this.activity.showToast("分享成功");
			return;
		}
		if (paramMessage.what == 231002) {
			this.activity.showToast("分享失败");
			return;
		}
		if (paramMessage.what == 231003) {
			// A null obj or unparsable JSON shows no toast.
			if (paramMessage.obj == null)
				return;
			String message = (String) paramMessage.obj;

			try {
				localJSONObject = new JSONObject(message);
			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
			}
			if (localJSONObject == null)
				return;
			try {
				if (localJSONObject.getInt("errCode") == 0) {
					this.activity.showToast("分享成功");

					return;
				}

				this.activity.showToast("分享失败");

				return;
			} catch (JSONException localJSONException1) {
				localJSONException1.printStackTrace();

				return;
			}
		} else if (paramMessage.what == 231004) {
			try {

				if (paramMessage.arg1 == 0) {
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
