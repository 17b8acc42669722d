/*
 * Base class for loading an ad: it holds the ad unit, zone ID, targeting values and extras, and
 * fetches the ad's JSON over the network for a subclass that supplies the request URI. A load
 * first checks the zone ID, then makes sure advertising ID info is cached, and only then POSTs
 * through the shared Volley queue. The HTTP status is stored in mResCode while the response is
 * parsed, and the success and error callbacks read it to pick which listener method to call.
 * setBaseAdEventListener must be called before any load, because every outcome calls the listener
 * without a null check.
 */
package com.minevel.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minevel.ads.common.AdUnitIdentifier;
import com.minevel.ads.common.MinevelTargeting;
import com.minevel.ads.common.CrashLogger;
import com.minevel.ads.common.Identifier;
import com.minevel.ads.network.MinevelVolley;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MinevelBaseAd {

	private MinevelVolley mMinevelVolley;
	private AdUnitIdentifier mAdUnitId;
	@Nullable
	private MinevelTargeting mTargetingParams;
	@Nullable
	private String mZoneId;
	@Nullable
	private Map<String, Object> mLocalExtras;
	private JSONObject mAdJSON;
	private boolean mIsLoaded;
	/**
	 * Holds the status code of the most recent response; -1 stands for no known status.
	 */
	private int mResCode = -1;
	private String mNetworkHost;
	private String mAdPath;
	private BaseAdEventListener mBaseAdEventListener;
	private Context mContext;

	public MinevelBaseAd(Context context, @NonNull AdUnitIdentifier adUnitId) {
		mNetworkHost = "https://ad3.apx.minevel.net";
		mAdPath = BuildConfig.MINEVEL_AD_PATH;

		mContext = context;
		mAdUnitId = adUnitId;
		mMinevelVolley = MinevelVolley.getInstance(context.getApplicationContext());
		mIsLoaded = false;
		mTargetingParams = new MinevelTargeting();
		CrashLogger.getInstance().initialize();
	}

	/**
	 * After this, the targeting setters do nothing and getParams sends no targeting values.
	 */
	public void destroy() {
		mContext = null;
		mMinevelVolley = null;
		mTargetingParams = null;
	}

	public void setBaseAdEventListener(BaseAdEventListener eventListener) {
		mBaseAdEventListener = eventListener;
	}

	public Context getContext() {
		return mContext;
	}

	public MinevelVolley getMinevelVolley() {
		return mMinevelVolley;
	}

	public JSONObject getAdJSON() {
		return mAdJSON;
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.mIsLoaded = isLoaded;
	}

	public String getNetworkHost() {
		return mNetworkHost;
	}

	public void setNetworkHost(String networkHost) {
		this.mNetworkHost = networkHost;
	}

	public String getAdPath() {
		return mAdPath;
	}

	public void setAdPath(String adPath) {
		this.mAdPath = adPath;
	}

	public AdUnitIdentifier getAdUnitId() {
		return mAdUnitId;
	}

	public String getZoneId() {
		return mZoneId;
	}

	public void setZoneId(String zoneId) {
		this.mZoneId = zoneId;
	}

	@Nullable
	public Map<String, Object> getLocalExtras() {
		return mLocalExtras;
	}

	/** Extra arguments passed along with the ad.
	 */
	public void setLocalExtras(@Nullable Map<String, Object> localExtras) {
		this.mLocalExtras = localExtras;
	}

	/**
	 * Set user's year of birth.
	 */
	public void setYob(int yob) {
		if(mTargetingParams != null) {
			mTargetingParams.setYob(yob);
		}
	}

	/**
	 * Set user's gender.
	 */
	public void setGender(MinevelTargeting.Gender gender) {
		if(mTargetingParams != null) {
			mTargetingParams.setGender(gender);
		}
	}

	/**
	 * Add targeting keyword for ad request.
	 * @param key Targeting keyword name.
	 * @param value Value of the keyword argument.
	 */
	public void addKeyword(String key, String value) {
		if(mTargetingParams != null) {
			mTargetingParams.addKeyword(key, value);
		}
	}

	public abstract String getAdUri();

	/**
	 * Stores the zone ID first so the zone check in loadAd() sees it.
	 */
	public void loadAd(String zoneId) {
		setIsLoaded(false);
		setZoneId(zoneId);
		loadAd();
	}

	public void loadAd() {
		// Cleared first so isLoaded() reports false while a request is in flight.
		setIsLoaded(false);
		if(getZoneId() == null) {
			Minevel.log("[Minevel SDK]", "ZoneId is required");
			mBaseAdEventListener.onBaseAdLoadFail(MinevelError.ZONE_ID_ERROR);
			return;
		}

		final Identifier identifier = Minevel.getIdentifier(mContext);
		AdvertisingIdClient.Info adInfo = identifier.getCachedAdInfo();
		// Cached info lets the request start at once; otherwise the info is fetched, cached for
		// later loads, and the request starts from its callback.
		if( adInfo != null){
			internalLoadAd();
		} else {
			identifier.getAdInfo(new Identifier.EventListener(){
				@Override
				public void onAdInfoFetched(AdvertisingIdClient.Info adInfo) {
					identifier.setCachedAdInfo(adInfo);
					internalLoadAd();
				}
			});
		}
	}

	private void internalLoadAd() {
		final String adUri = getAdUri();
		Minevel.log("[Minevel SDK]","Requesting Ad:", adUri);

		StringRequest req = new StringRequest(
				Request.Method.POST,
				adUri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// mResCode was set in parseNetworkResponse, which Volley runs before
						// delivering the response here. Only a 200 sets the loaded flag and parses
						// the body.
						if (mResCode == HttpURLConnection.HTTP_OK) {
							setIsLoaded(true);
							try {
								mAdJSON = new JSONObject(response);
								mBaseAdEventListener.onBaseAdLoaded(MinevelBaseAd.this, false);
							} catch (JSONException e) {
								// A 200 whose body is not a JSON object counts as a failed load.
								setIsLoaded(false);
								mBaseAdEventListener.onBaseAdLoadFail(MinevelError.INVALID_JSON);
							}
						// no content
						} else if (mResCode == HttpURLConnection.HTTP_NO_CONTENT) {
							// For a 204 the listener is told there is no content, and isLoaded()
							// stays false.
							mBaseAdEventListener.onBaseAdLoaded(MinevelBaseAd.this, true);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error.networkResponse != null) {
							mResCode = error.networkResponse.statusCode;
						} else {
							mResCode = -1;
						}

						// The status is -1 when the error carried no network response.
						if(mResCode == -1) {
							mBaseAdEventListener.onBaseAdLoadFail(MinevelError.UNKNOWN_ERROR);
						} else if(HttpURLConnection.HTTP_BAD_REQUEST <= mResCode
								&& mResCode <= HttpURLConnection.HTTP_BAD_REQUEST +99) {
							mBaseAdEventListener.onBaseAdLoadFail(MinevelError.BAD_REQUEST);
						} else if(HttpURLConnection.HTTP_INTERNAL_ERROR <= mResCode
								&& mResCode <= HttpURLConnection.HTTP_INTERNAL_ERROR + 99) {
							mBaseAdEventListener.onBaseAdLoadFail(MinevelError.INTERNAL_SERVER_ERROR);
						} else {
							mBaseAdEventListener.onBaseAdLoadFail(MinevelError.NETWORK_ERROR);
						}
					}
				}
		) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Keeps the status code, which the plain string response passed to onResponse does
				// not carry.
				mResCode = response.statusCode;
				return super.parseNetworkResponse(response);
			}

			@Override
			protected Map<String, String> getParams() {
				// The targeting map is sent as the POST form body; with null, Volley sends no body
				// parameters.
				if(mTargetingParams != null) {
					return mTargetingParams.getTargetingParams();
				}
				return null;
			}
		};

		mMinevelVolley.addToRequestQueue(req);
	}

	public interface BaseAdEventListener {
		void onBaseAdLoaded(MinevelBaseAd baseAd, boolean isNoContent);
		void onBaseAdLoadFail(MinevelError error);
	}

}
