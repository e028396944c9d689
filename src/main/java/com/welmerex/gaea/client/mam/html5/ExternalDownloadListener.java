package com.welmerex.gaea.client.mam.html5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class ExternalDownloadListener implements DownloadListener {
	final MamHtml5MainActivity activity;

	ExternalDownloadListener(MamHtml5MainActivity paramMamHtml5MainActivity) {
		this.activity = paramMamHtml5MainActivity;
	}

	@Override
	public void onDownloadStart( String paramString1,  String paramString2,  String paramString3,  String paramString4,  long paramLong) {
		Uri localUri;
		Intent localIntent;
		if ((paramString1 != null) && (paramString1.length() > 0)) {
			localUri = Uri.parse(paramString1);
			localIntent = new Intent( "android.intent.action.VIEW", localUri);
			try {
				this.activity.startActivity(localIntent);
			} catch (ActivityNotFoundException e) {
				// no installed app opens this address: nothing is opened
			}
		}
	}
}
