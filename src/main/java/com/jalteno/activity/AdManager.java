/*
 * Keeps one shared AdMob interstitial and shows it at most once per configured interval. init
 * stores the activity and ad unit ID and starts the first load. Each showAd call swaps in the
 * current activity and listener, then either shows the loaded ad or reports CODE_AD_NOT_SHOWED at
 * once. Closing an ad reports CODE_AD_CLOSED and loads the next one. A failed load clears the ad,
 * so the next showAd starts a new load.
 */
package com.jalteno.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsMsg;

public class AdManager {
	public static final int CODE_AD_CLOSED = 10000;
	public static final int CODE_AD_NOT_SHOWED = 10001;

	private InterstitialAd interstitial = null;
	private Activity mContext;

	private AdShowListener adShowListener = null;
	/**
	 * Seconds of the last show; starting at 0 lets the first loaded ad pass the interval check.
	 */
	private long showTime = 0;
	private String intervalTime = "80";//广告间隔时间(单位：秒)
	private static AdManager adManager=null;
	private String mAdmobid;
	
	public interface AdShowListener {
		/**
		 * @param statusCode
		 *            10000=广告被关闭 10001=广告没有被展示
		 */
		public void showFinish(int statusCode);
	}

	private static synchronized AdManager getInstance(){
		if (adManager==null) {
			adManager=new AdManager();
		}
		return adManager;
	}
	
	private void initAdManager(Activity context,String mAdmobid) {
		this.mContext = context;
		this.mAdmobid=mAdmobid;
		showTime = 0;
	}

	private void setConetxt(Activity context, AdShowListener l) {
		this.mContext = context;
		this.adShowListener = l;
	}

	private void loadAdmob() {// 载入广告
		interstitial = null;
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(CellsMsg.getConfig(mContext, "admobid",mAdmobid));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Null marks the failed load, so the next showAdmob call requests a fresh ad
				// instead of waiting on this one.
				interstitial = null;
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				if (adShowListener != null) {
					adShowListener.showFinish(CODE_AD_CLOSED);
				}
				loadAdmob();
			}

			@Override
			public void onAdLeftApplication() {

			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private void showAdmob() {// 展示广告
		boolean isShow = false;
		if (interstitial != null) {
			if (interstitial.isLoaded()
					&& CellsMsg.getConfig(mContext, "admob", "on").equals("on")) {
				long curTime = System.currentTimeMillis() / 1000;
				// Example with interval 80: an ad shown at 1000 s means a call at 1050 s fails (50
				// < 80) and reports not shown, while one at 1080 s shows again.
				if (curTime - showTime >= Integer.parseInt(CellsMsg
						.getConfig(mContext, "admobinterval", intervalTime))) {
					showTime = curTime;
					isShow = true;
					interstitial.show();
				}
			}
		} else {
			loadAdmob();
		}
		if (!isShow && adShowListener != null) {
			adShowListener.showFinish(CODE_AD_NOT_SHOWED);
		}
	}

	public static void showAd(Activity context) {
		getInstance().setConetxt(context, null);
		getInstance().showAdmob();
	}

	public static void showAd(Activity context, AdShowListener l) {
		getInstance().setConetxt(context, l);
		getInstance().showAdmob();
	}
	
	public static void init(Activity context,String AdmobId){
		getInstance().initAdManager(context,AdmobId);
		getInstance().loadAdmob();
	}
}
