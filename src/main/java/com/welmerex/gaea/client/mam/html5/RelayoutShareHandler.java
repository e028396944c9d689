/*
 * Turns share-result messages for the main layout into success or failure toasts by message code.
 * Two codes map straight to success and failure, one carries JSON whose errCode of 0 means
 * success, and one uses arg1 of 0 for success. A null message or payload, unparsable JSON, a
 * missing errCode or any other code shows nothing.
 */
package com.welmerex.gaea.client.mam.html5;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class RelayoutShareHandler extends Handler {
	final MamHtml5MainRelayout relayout;

	RelayoutShareHandler(MamHtml5MainRelayout relayout) {
		this.relayout = relayout;
	}

	public void handleMessage(Message msg) {
		JSONObject json = null;
		if (msg == null)
			return;
		if (msg.what == 231001) {
			this.relayout.showToast("分享成功");
			return;
		}
		if (msg.what == 231002) {
			this.relayout.showToast("分享失败");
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
					this.relayout.showToast("分享成功");

					return;
				}

				this.relayout.showToast("分享失败");

				return;
			} catch (JSONException e) {
				e.printStackTrace();

				return;
			}
		} else if (msg.what == 231004) {
			try {

				if (msg.arg1 == 0) {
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
