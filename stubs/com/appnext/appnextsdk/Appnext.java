// Stand-in for the Appnext ad SDK, which can't be had here: it shows no ads and reaches no network.
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {
	public Appnext(Context context) {
	}

	public void setAppID(String appId) {
	}

	public void showBubble() {
	}
}
