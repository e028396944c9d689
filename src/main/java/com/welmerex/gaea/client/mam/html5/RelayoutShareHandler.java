package com.welmerex.gaea.client.mam.html5;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same message codes and outcomes as ShareResultHandler, but toasts go through the relayout view.
 */
class RelayoutShareHandler extends Handler {
	final MamHtml5MainRelayout relayout;

	RelayoutShareHandler(MamHtml5MainRelayout paramMamHtml5MainRelayout) {
		this.relayout = paramMamHtml5MainRelayout;
	}

	/**
	 * 231001 means success and 231002 failure. For 231003, errCode 0 in the JSON obj means
	 * success. For 231004, arg1 0 means success. Bad JSON, a null obj or an unknown code shows
	 * nothing.
	 */
	public void handleMessage(Message paramMessage) {
		JSONObject localJSONObject = null;
		if (paramMessage == null)
			return;
		if (paramMessage.what == 231001) {
			this.relayout.showToast("分享成功");
			return;
		}
		if (paramMessage.what == 231002) {
			this.relayout.showToast("分享失败");
			return;
		}
		if (paramMessage.what == 231003) {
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
					this.relayout.showToast("分享成功");

					return;
				}

				this.relayout.showToast("分享失败");

				return;
			} catch (JSONException localJSONException1) {
				localJSONException1.printStackTrace();

				return;
			}
		} else if (paramMessage.what == 231004) {
			try {

				if (paramMessage.arg1 == 0) {
					this.relayout.showToast("分享成功");
				} else {
					this.relayout.showToast("分享失败");
				}

			} catch (Exception errorEvent) {

				errorEvent.printStackTrace();
			}

		}
	}
}
