// Stand-in for the ads SDK's InterstitialAd: there is no ad network, so loading succeeds at once
// and showing closes the ad straight away (see README).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener adListener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		if (adListener != null)
			adListener.onAdLoaded();
	}

	public void show()
	{
		if (adListener != null)
			adListener.onAdClosed();
	}
}
