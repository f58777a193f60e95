/*
 * Drives a banner-ad waterfall: an ordered list of ad services built from the "bannersProviders"
 * configuration, with a house ads service always appended last. show() posts to the UI thread to
 * display the first ready service and request an ad from index 0. The provider callbacks
 * onBannerReady and onBannerFailed then either show the ad and schedule the next refresh after the
 * display time, or pass the request to the next index until the house ads are reached.
 * Configuration updates re-read the display time and rebuild the waterfall only when the provider
 * array or the smart-banner flag changed. Lifecycle callbacks pause and resume the refresh timer,
 * and a connectivity receiver keeps a shared flag that is handed to each ad service.
 */
package com.privotec.publishingsdk.banners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself and its BannersConfiguration with the lifecycle manager, and is also the
 * callback target for the ad services (BannersInternalDelegate) and for configuration updates.
 */
public class BannersImpl extends AppLifeCycleDelegate implements Banners, BannersInternalDelegate, BannersConfigurationDelegate, Language {

    private static final String TAG = BannersImpl.class.getSimpleName();

	/**
	 * Waterfall in priority order; after initializePriority its last entry is always the house ads
	 * service, which onBannerFailed and isBlockingViewNeeded rely on.
	 */
	protected List<AdsService> mAdsServices;

    private ViewGroup mLayout;
    private JSONArray mBannersProvidersConfiguration;
    private BannersDelegate mDelegate;

    private String mOrientation;

    /**
     * Milliseconds between ad refreshes; 0 is kept only when AdMob alone is configured, and
     * onBannerReady then schedules nothing.
     */
    private long mAdDisplayTime;
    /**
     * Banner height reported by getAdHeight, set in initAdsServices.
     */
    private int mAdHeight;
    private String mStore;
    /**
     * One-element array, so the same reference handed to each ad service sees the values the
     * connectivity receiver writes.
     */
    protected boolean []mConnectivity = { false };
    /**
     * Service whose ad is on screen, or null; showAd replaces it and hide clears it on the UI
     * thread.
     */
    private AdsService mCurrentlyShownAdsService;
    protected HouseAdsService mHouseAdsService;
	private PublishingSDKAppInfo mAppInfo;
	private Timer mDisplayAdTimer;
	private BroadcastReceiver mConnectivityReceiver;
    private boolean mUseSmartBanners;
	/**
	 * Static, so its value is shared by every instance; the constructor resets it to false.
	 */
	private static boolean mBannerIsShown = false;
    /**
     * AdMob key read from the raw constructor config; it lets an admob entry without an adKey
     * still join the waterfall.
     */
    private String mLocalAdMobKey;
    /**
     * Set by onPaused when a refresh timer was pending; while true, ready and failure callbacks
     * are ignored until onResume restarts scheduling.
     */
    private boolean mResumeScheduler;
    /**
     * Cached copy of showBannerAds, refreshed on configuration update and checked by show.
     */
    private boolean mShowBannerAds;
    protected BannersConfiguration mBannersConfiguration;

	public BannersImpl(
			PublishingSDKAppInfo appInfo,
			Map<String, Object> config,
			AppLifeCycleMgr appLifeCycleMgr,
            ViewGroup layout,
            String language,
            String orientation,
            String store,
			BannersDelegate delegate) {

		mBannerIsShown = false;
        // The configuration gets this object as its delegate, so it can call onConfigurationUpdate
        // back.
        mBannersConfiguration = new BannersConfiguration(config, appInfo, store, language, orientation, this);
        appLifeCycleMgr.register(this);
        appLifeCycleMgr.register(mBannersConfiguration);
        mStore = store;
		mDelegate = delegate;
		mAppInfo = appInfo;
        mOrientation = orientation;

        // Default refresh of 30 seconds until a configuration update supplies adDisplayTime.
        mAdDisplayTime = 30 * 1000;
        mResumeScheduler = false;
        mLayout = layout;
        mShowBannerAds = mBannersConfiguration.getBool("showBannerAds", true);
        mUseSmartBanners = mBannersConfiguration.getBool("useSmartBanners", false);
        // Starts empty, so the first initAdsServices builds a waterfall holding only house ads;
        // real providers arrive through onConfigurationUpdateLoadWaterfall.
        mBannersProvidersConfiguration = new JSONArray();

        // The local key must exist before initAdsServices, since initializePriority consults it.
        initLocalAdMobKey(config);
        initAdsServices();
		initConnectivityManager();
	}

	protected void initConnectivityManager() {
		mAppInfo.getActivity().registerReceiver(mConnectivityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Recomputes availability on every broadcast instead of reading the intent extras,
				// then forwards the new state to the configuration.
				mConnectivity[0] = Utils.isNetworkAvailable(mAppInfo.getActivity());
                mBannersConfiguration.onConnectivityStateChanged(mConnectivity[0]);
			}
		},
		new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	private void initAdsServices(){

		// Rebuilds mAdsServices from mBannersProvidersConfiguration before the height and service
		// initialization are applied.
		initializePriority();

        //
        // if only AdMob is configured on portrait mode AND  useSmartBanners is enable then we will use AdMob real banner smart dimensions instead of AdMob predefined dimensions
        //
        if( onlyAdMobIsConfigured() && mOrientation.compareTo("portrait") == 0 && mUseSmartBanners){
            // The height is the second element of the computed smart-banner dimension pair.
            Pair<Integer, Integer> dim = Utils.calculateBannerDimension(mAppInfo.getActivity(), mOrientation);
            mAdHeight = dim.second;
        }
        else{
            // Fixed heights: large 90, medium 60, anything else 50.
            switch (calculateBannerSize()) {
                case BannerSizeLarge:
                    mAdHeight = 90;
                    break;

                case BannerSizeMedium:
                    mAdHeight = 60;
                    break;

                default:
                    mAdHeight = 50;
                    break;
            }
        }


        for (AdsService adsService : mAdsServices) {
            // Each service gets its own new BlockingView but shares the layout and the
            // configuration.
            adsService.initialize(this,  mBannersConfiguration, mAppInfo, createBlockingView(), mLayout);
		}

        //
        // the house ads service is loaded with a delay of 500ms
        //
        loadHouseAds();
	}

    /**
     * Called from every initAdsServices, so each waterfall rebuild schedules another load on the
     * same house ads service instance.
     */
    protected void loadHouseAds() {
        try {
            // Each call creates a new Timer, which after 500 ms posts loadAd to the UI thread and
            // ends its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    mAppInfo.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHouseAdsService.loadAd();
                        }
                    });

                }
            }, 500);
        } catch (Exception e) {
            Log.e(TAG, "banners: initAdsServices exception: " + e.getMessage());
        }
    }

    /**
     * Overridable hook around the size calculation, like the other protected factory methods
     * below.
     */
    protected Utils.BannerSize calculateBannerSize() {
        return Utils.calculateBannerSize(mAppInfo.getActivity(), mOrientation);
    }

    protected BlockingView createBlockingView() {
        return new BlockingView(mAppInfo.getActivity(), mLayout, mOrientation, mUseSmartBanners);
    }

    private void initLocalAdMobKey(Map<String, Object> config){
        try {
            Object object = config.get("bannersProviders");
            // A JSON string is parsed as the array it holds; any other type leaves mLocalAdMobKey
            // null. The first admob entry that has an adKey wins.
            if (object instanceof String) {
                object = createJSONArray((String) object);
            }
            if (object != null && object instanceof JSONArray) {
                JSONArray bannersProvidersArray = (JSONArray) object;
                for (int i = 0; i < bannersProvidersArray.length(); i++) {
                    JSONObject bannerProviderJson = bannersProvidersArray.getJSONObject(i);
                    if (!bannerProviderJson.has("provider")) {
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                        continue;
                    }

                    String providerName = bannerProviderJson.getString("provider");
                    if( providerName.equalsIgnoreCase("admob")){
                        if( bannerProviderJson.has("adKey")){
                            mLocalAdMobKey = bannerProviderJson.getString("adKey");
                            return;
                        }
                    }
                }
            }

        }
        catch(JSONException e) {
            // A parse error leaves mLocalAdMobKey unchanged, which is null when called from the
            // constructor.
            Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
        }
    }

	/**
	 * Fills a new DisplayMetrics from the activity's default display.
	 */
	protected DisplayMetrics getMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();

		mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	protected void initializePriority() {
		// Replaces the list on each call; of the previous services, only the house ads instance is
		// reused.
		mAdsServices = new ArrayList<>();

		// Entries with no "provider", or with an absent or empty adKey, are skipped, except an
		// admob entry while there is a local AdMob key, which addProvider uses. Array order
		// is the waterfall priority. A JSONException stops the scan but keeps the providers added
		// so far, and house ads are still appended.
		if (mBannersProvidersConfiguration != null) {
			try {
				for (int i = 0; i < mBannersProvidersConfiguration.length(); i++) {
					JSONObject bannerProviderJson = mBannersProvidersConfiguration.getJSONObject(i);
					if (!bannerProviderJson.has("provider")) {
						Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
						continue;
					}

                    String adKey = null;
                    if (bannerProviderJson.has("adKey")) {
                        adKey = bannerProviderJson.getString("adKey");
                    }

                    // Example: {"provider":"admob"} passes while a local key exists, and
                    // addProvider substitutes that key; {"provider":"inmobi","adKey":""} is
                    // dropped.
                    if( (adKey == null || adKey.isEmpty()) && !(bannerProviderJson.getString("provider").equalsIgnoreCase("admob") && mLocalAdMobKey != null)){
                        continue;
                    }

                    addProvider(bannerProviderJson.getString("provider"), adKey);

				}
			}
			catch(JSONException e)
			{
				Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
			}
		}

		// Creates the house ads service only once, so later rebuilds reuse the same instance.
		createHouseAdsService();

		// House ads always go last, as the fallback that onBannerFailed looks for at index i + 1.
		mAdsServices.add(mHouseAdsService);
	}

    protected JSONArray createJSONArray(String json) throws JSONException{
        return new JSONArray(json);
    }


    protected void createHouseAdsService(){
		if( mHouseAdsService == null) {
			mHouseAdsService = new HouseAdsService(mStore, mOrientation, mUseSmartBanners);
		}
	}

	private void addProvider(String providerName, String adKey) {
		if( providerName.equalsIgnoreCase("admob")){
            // if the provider is Admob and adKey is not defined on the configuration then use the local AdKey.
            if( adKey == null || adKey.isEmpty()){
                adKey = mLocalAdMobKey;
            }
            mAdsServices.add(createAdMobAdsService(adKey));
        }
        else if( providerName.equalsIgnoreCase("millennial")) {
            // Providers other than AdMob go through RealAdsService, which receives the
            // implementation class name and a name for analytics.
            mAdsServices.add(createRealAdsService(adKey,
                    "com.privotec.publishingsdk.adsproviders.millennial.MillennialAdsProviders", "Millennial"));
		}
		else if( providerName.equalsIgnoreCase("inmobi")){
            mAdsServices.add(createRealAdsService(adKey,
					"com.privotec.publishingsdk.adsproviders.inmobi.InMobiAdsProviders", "Inmobi"));
		}
		else if( providerName.equalsIgnoreCase("applovin")) {
            mAdsServices.add(createRealAdsService(adKey,
					"com.privotec.publishingsdk.adsproviders.applovin.AppLovinAdsProviders", "Applovin"));
		}
        else if( providerName.equalsIgnoreCase("startapp")) {
            if( adKey != null && !adKey.isEmpty()) {
                // The key must be two non-empty parts split by ';': "a;b" passes, while "a;"
                // splits to one part and ";b" has an empty first part, so both are dropped; the
                // whole key is passed on unsplit.
                String ids[] = adKey.split(";");
                System.out.println(ids.length);
                if( ids.length == 2 && ids[0].length() > 0 && ids[1].length() > 0) {
                    mAdsServices.add(createRealAdsService(adKey,
                            "com.privotec.publishingsdk.adsproviders.startapp.StartAppAdsProviders", "StartApp"));
                }
            }
        }
		else{
			// Unknown providers are logged and left out of the waterfall.
			Log.e(TAG, "provider: " + providerName + " is unknown");
		}
	}

	protected RealAdsService createRealAdsService(String adKey, String className, String nameForAnalytics){
		// All services get the same mConnectivity array instance.
		return new RealAdsService(mConnectivity, adKey, className, nameForAnalytics, mOrientation);
	}

    protected AdMobAdsService createAdMobAdsService(String adKey){
        return new AdMobAdsService(mConnectivity, adKey, "Admob", mOrientation);
    }


    @Override
    public void onConfigurationUpdate(boolean startup) {
        Log.v(TAG, "banners: onConfigurationUpdate");

        // Display time and showBannerAds are read on the calling thread while the waterfall reload
        // is posted to the UI thread; when called off the UI thread, the delegate is notified
        // before that reload runs.
        onConfigurationUpdateReadConfiguration();
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onConfigurationUpdateLoadWaterfall();
            }
        });

        mDelegate.onBannerConfigurationUpdate();
    }


    protected void onConfigurationUpdateReadConfiguration() {

        // The config value is in seconds: 45 becomes 45000 ms.
        mAdDisplayTime = mBannersConfiguration.getInt("adDisplayTime", 30) * 1000;

        // A negative value always falls back to 30000 ms, and 0 does too unless AdMob alone is
        // configured.
        if( mAdDisplayTime <= 0) {
            if( mAdDisplayTime == 0 && onlyAdMobIsConfigured() == true){
                // a display time of 0 is supported only for AdMob!!!
            }
            else{
                mAdDisplayTime = 30 * 1000;
            }
        }

        mShowBannerAds = mBannersConfiguration.getBool("showBannerAds", true);
    }

    protected void onConfigurationUpdateLoadWaterfall() {

        // Kept so the code below can decide whether the provider list changed.
        JSONArray prevBannersProvidersConfiguration = mBannersProvidersConfiguration;

        mBannersProvidersConfiguration = mBannersConfiguration.getJSONArray("bannersProviders");
        // The providers may also come as a JSON string, as onlyAdMobIsConfigured accepts.
        String bannersProviders = mBannersConfiguration.getString("bannersProviders");
        if (mBannersProvidersConfiguration == null && bannersProviders != null) {
            try {
                mBannersProvidersConfiguration = createJSONArray(bannersProviders);
            }
            catch (JSONException e) {
                Log.e(TAG, "failed to parse banners providers, exception: " + e.getMessage());
            }
        }

        //
        // We need to reload:
        // 1. If there is any diff between prevBannersProvidersConfiguration and mBannersProvidersConfiguration
        // 2. If prevUseSmartBanner different than mUseSmartBanner
        boolean prevUseSmartBanner = mUseSmartBanners;
        // A missing useSmartBanners keeps the previous value instead of defaulting to false.
        mUseSmartBanners = mBannersConfiguration.getBool("useSmartBanners", prevUseSmartBanner);


        // When both the old and new arrays are null, nothing is rebuilt.
        if ( mBannersProvidersConfiguration != null || prevBannersProvidersConfiguration != null ) {
            if( mBannersProvidersConfiguration == null || prevBannersProvidersConfiguration == null || !Utils.compareJsonArrays(mBannersProvidersConfiguration, prevBannersProvidersConfiguration) || mUseSmartBanners != prevUseSmartBanner){

                // The waterfall counts as showing exactly when some service is current; hide runs
                // before the list is replaced.
                boolean isShowing = mCurrentlyShownAdsService != null ? true : false;

                if (isShowing) {
                    hide();
                }

                // initAdsServices recomputes the height and reinitializes every service with new
                // blocking views.
                initAdsServices();

                for (AdsService adsService : mAdsServices) {
                    // Blocking views are configured only on this reload path, not during the
                    // constructor's first build.
                    adsService.getBlockingView().configureView(mBannersConfiguration);
                    adsService.reloadConfiguration();
                }

                if (isShowing) {
                    // show posts displayAd and requestNewAd(0), which restarts the waterfall from
                    // the top.
                    show();
                }
            }
        }
    }

    /**
     * Counts providers with a non-empty adKey (admob also with the local AdMob key), accepting
     * the value as a JSONArray or as a JSON string. Returns true only when exactly one counted
     * provider exists and it is admob. Any entry after the first counted one gives false.
     */
    public boolean onlyAdMobIsConfigured(){
        int providersCount = 0;
        Boolean admobIsConfigured = false;

        JSONArray bannersProvidersArray = mBannersConfiguration.getJSONArray("bannersProviders");
        String bannersProviders = null;

        //
        // try to get banners provider configuration as a string instead as a JSONArray
        //
        if (bannersProvidersArray == null){
            bannersProviders = mBannersConfiguration.getString("bannersProviders");
        }

        if (bannersProviders != null || bannersProvidersArray != null){

            try {

                if( bannersProvidersArray == null) {
                    bannersProvidersArray = createJSONArray(bannersProviders);
                }

                for (int i = 0; i < bannersProvidersArray.length(); i++) {
                    if (providersCount >= 1)
                    {
                        return false;
                    }
                    JSONObject bannerProviderJson = bannersProvidersArray.getJSONObject(i);
                    if (!bannerProviderJson.has("provider")) {
                        continue;
                    }

                    String adKey = null;
                    if (bannerProviderJson.has("adKey")) {
                        adKey = bannerProviderJson.getString("adKey");
                    }

                    if( (adKey == null || adKey.isEmpty()) && !(bannerProviderJson.getString("provider").equalsIgnoreCase("admob") && mLocalAdMobKey != null)){
                        continue;
                    }

                    providersCount++;
                    String providerName = bannerProviderJson.getString("provider");
                    if (providerName != null && providerName.equalsIgnoreCase("admob")) {
                        admobIsConfigured = true;

                    }
                }
            }
            catch (JSONException e){
                // skip the exception
            }
        }

        // Example: [admob with a key] gives true, and [admob, inmobi] both with keys returns false
        // on the second pass; a parse error keeps the counts reached so far.
        return (providersCount == 1 && admobIsConfigured == true) ? true : false;
    }

	@Override
	public boolean show() {
        Log.v(TAG, "banners: show");
		// Uses the cached flag, so a config change takes effect only after onConfigurationUpdate
		// reads it.
		if( mShowBannerAds == false){
            Log.v(TAG, "banners: show return false because mShowBannerAds: " + mShowBannerAds);
			return false;
		}

		// mBannerIsShown becomes true only inside showAd, so a second show before the posted
		// display succeeds posts another display.
		if (mBannerIsShown == true){
            Log.v(TAG, "banners: show return true because banners is already shown");
			return true;
		}

		mAppInfo.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows whatever is already ready, then starts a fresh request at the head of the
				// waterfall.
				displayAd();
				requestNewAd(0);
			}
		});

		return true;
	}

	private void requestNewAd(final int idx) {
        Log.v(TAG, "banners: requestNewAd, idx: " + idx);

		// An index past the end of the list does nothing.
		if( idx < mAdsServices.size()){
			mAdsServices.get(idx).requestNewAd();
		}
	}

	private void scheduleNewRequest() {
        Log.v(TAG, "banners: scheduleNewRequest");

		// with a display time of 0 a new ad is requested right away when there is connectivity,
		// otherwise wait 30 seconds for the next try
		if( mAdDisplayTime == 0 && mConnectivity[0] == true){
			requestNewAd(0);
		}
		else {
			// Any pending timer is replaced, so only one refresh is outstanding; the same lock
			// guards the timer in hide and onPaused.
			synchronized (this) {
				if( mDisplayAdTimer != null) {
					mDisplayAdTimer.cancel();
					mDisplayAdTimer = null;
				}

				mDisplayAdTimer = new Timer();
				// Example: 45000 waits 45000 ms; 0 without connectivity waits 30000 ms.
				runTimerToRequestNewAd( mDisplayAdTimer, mAdDisplayTime == 0 ? 30 * 1000 : mAdDisplayTime);
			}
		}
	}

	private void runTimerToRequestNewAd(Timer timer, long adDisplayTime){
		try {
			// The timer task posts requestNewAd(0) to the UI thread instead of calling it on the
			// timer thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mAppInfo.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestNewAd(0);
						}
					});
				}
			}, adDisplayTime);
		}
		catch(Exception e) {
            Log.e(TAG, "banners: runTimerToRequestNewAd exception: " + e.getMessage());
        }
	}

	protected void displayAd()
	{
        Log.v(TAG, "banners: displayAd");

		// Walks the waterfall in priority order and stops at the first ready service that showAd
		// accepts; a failed show moves on to the next entry.
		for( AdsService adsService : mAdsServices){
			if( adsService.isReady()){
                Log.v(TAG, "banners: displayAd, " + adsService.getName() + ", is ready");

                if (showAd(adsService)) {
					Log.v(TAG, "banners: displayAd return true, showing: " + adsService.getName());
					return;
				}

				Log.v(TAG, "banners: displayAd, failed to show: " + adsService.getName());
			}
            else{
                Log.v(TAG, "banners: displayAd, " + adsService.getName() + " is not ready.");

            }
		}

		// Reached when no service was ready or could be shown.
		Log.w(TAG, "house ads failed to show");
	}

	@Override
	public void hide(){
        Log.v(TAG, "banners: hide");
		// The timer is cancelled at once under the lock, while the view change is posted to the UI
		// thread.
		synchronized (this) {
			if( mDisplayAdTimer != null) {
				mDisplayAdTimer.cancel();
				mDisplayAdTimer = null;
			}
		}

		if( mCurrentlyShownAdsService != null){
			mAppInfo.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread because showAd or another hide may have
					// changed it after the post.
					if( mCurrentlyShownAdsService != null) {
						mCurrentlyShownAdsService.hide();
						mDelegate.onBannerHidden();
						mCurrentlyShownAdsService = null;
					}
				}
			});
		}
		
        // Cleared at once, before the posted hide runs, so a following show passes its
        // already-shown check.
        mBannerIsShown = false;
	}
	
	@Override
	public boolean isBlockingViewNeeded(){
		// Only landscape can need a blocking view, and then the first waterfall entry decides; the
		// list always holds at least house ads.
		return mOrientation.compareToIgnoreCase("landscape") == 0 ?
				mBannersConfiguration.getBool("showBannerAds", true) && mAdsServices.get(0).getBlockingView().showBlockingAdsView()
				:
				false;
	}
	
	@Override
	public void setLanguage( String language) {
        mBannersConfiguration.setLanguage(language);
	}

	@Override
	public float getAdHeight(){
		// Returns the int height widened to a float.
		return mAdHeight;
	}

	@Override
	public void onBannerReady(AdsService adsService) {
        Log.v(TAG, "banners: onBannerReady: " + adsService.getName());
		// Ignored until the banner counts as shown, and while a paused refresh waits for onResume.
		if( mBannerIsShown == true) {
			if( mResumeScheduler == false){
				showAd(adsService);

				// With a display time of 0 nothing is scheduled here, so no timer refresh follows
				// a shown ad.
				if (mAdDisplayTime > 0) {
					scheduleNewRequest();
				}
			}
		}
	}

	private boolean showAd(AdsService adsService) {
		Log.v(TAG, "banners: showAd " + adsService.getName());
		// Showing the current service again only logs another impression and counts as success.
		if( mCurrentlyShownAdsService == adsService) {
			Log.v(TAG, "banners: showAd " + adsService.getName() + ", is already shown");
			adsService.logAnalytics("Ad Impression");
		}
		else if( adsService.show()) {
			adsService.logAnalytics("Ad Impression");
            Log.v(TAG, "banners: showAd " + adsService.getName() + " is shown");
			// onBannerShown is sent once per shown period, until hide resets the flag.
			if( mBannerIsShown == false) {
				mBannerIsShown = true;
                Log.v(TAG, "banners: showAd " + adsService.getName() + " is shown, notify application");
				mDelegate.onBannerShown();
			}

			// The new ad is shown before the previous service is hidden.
			if( mCurrentlyShownAdsService != null) {
                Log.v(TAG, "banners: showAd " + adsService.getName() + ", is already shown");
				mCurrentlyShownAdsService.hide();
			}

			mCurrentlyShownAdsService = adsService;

			return true;
		}
		else{
			// In houseAdsMode "disable", a failed house ads show still marks the banner shown and
			// notifies the delegate, so later callbacks keep running; showAd still returns false.
			if( adsService == mHouseAdsService){
				String houseAdsMode = mBannersConfiguration.getString("houseAdsMode");
				if( houseAdsMode != null && (houseAdsMode.compareToIgnoreCase("disable") == 0)) {

					if( mBannerIsShown == false) {
						mBannerIsShown = true;
						mDelegate.onBannerShown();
					}
				}
			}
			return false;
		}

		return true;
	}

	@Override
	public void onBannerFailed(AdsService adsService) {
        Log.v(TAG, "banners: onBannerFailed: " + adsService.getName());
		if( mBannerIsShown == true)
		{
			// While a paused refresh is pending, failures are dropped and onResume restarts
			// scheduling.
			if( mResumeScheduler == true)
			{
				return;
			}

			if( adsService == mHouseAdsService){
				// A house ads failure ends this pass; scheduleNewRequest times the next request.
				scheduleNewRequest();
			}
			else {
				for (int i = 0; i < mAdsServices.size(); i++) {
					if (mAdsServices.get(i) == adsService) {
                        Log.v(TAG, "banners: onBannerFailed: " + adsService.getName() + ", try to shown next ad, idx: " + (i + 1));
						// Index i + 1 exists here because house ads are last and this service is
						// not house ads. Example with [admob, inmobi, house]: admob failing
						// requests index 1, and inmobi failing shows house ads and schedules the
						// next request.
						final AdsService nextAdsService = mAdsServices.get(i + 1);
						if (nextAdsService == mHouseAdsService) {
							Log.v(TAG, "banners: no ad is ready, show house ads");
							// Runs directly when already on the main thread, otherwise posts to
							// it.
							if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
								showHouseAdsOnUiThread();
							} else {
								mAppInfo.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showHouseAdsOnUiThread();
									}
								});
							}

							scheduleNewRequest();
						} else {
                            final int nextIdx = i + 1;
							mAppInfo.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									requestNewAd(nextIdx);
								}
							});
						}
					}
				}
			}
		}
	}

	private void showHouseAdsOnUiThread(){
		// The delegate hears of a failure only when even house ads cannot be shown.
		if( showAd(mHouseAdsService) == false) {
			mDelegate.onBannerFailed();
		}
	}

    @Override
    public boolean isShown()
    {
        return mBannerIsShown;
    }

    @Override
    public boolean isActive()
    {
        // Reads the configuration live, unlike the cached mShowBannerAds used by show.
        return mBannersConfiguration.getBool("showBannerAds", true);
    }

    @Override
    public boolean isAlignedToTop(){
        return mBannersConfiguration.getBool("showAdsAtTop", false);
    }

    @Override
    public boolean shouldScaleScene(){
        // Scaling applies only while banner ads are enabled.
        return mBannersConfiguration.getBool("showBannerAds", true) && mBannersConfiguration.getBool("scaleScene", false);
    }

    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
        // Restarts with a new timer and the full display time, not the time that was left before
        // the pause.
        if( mResumeScheduler == true) {

            mResumeScheduler = false;
            scheduleNewRequest();
        }

    }

    @Override
    public void onDestroy() {
        // The receiver holds this object and the activity, so it goes with them.
        mAppInfo.getActivity().unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void onPaused() {
        synchronized (this) {
            if( mDisplayAdTimer != null) {
                // Only a pending timer marks the scheduler for resume; with none pending, onResume
                // does nothing.
                mResumeScheduler = true;
                mDisplayAdTimer.cancel();
                mDisplayAdTimer = null;
            }
        }
    }

}
