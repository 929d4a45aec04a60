/*
 * Base Application that loads one app open ad at startup and shows it each time the process
 * returns to the foreground. It watches activity starts to remember which activity to show the ad
 * over. It also observes the process lifecycle, so ON_START calls onMoveToForeground, which passes
 * that activity to the inner AppOpenAdManager. The manager holds at most one loaded ad plus a
 * loading flag and a showing flag, and after a show ends or fails it drops the ad and starts the
 * next load. Subclasses supply initSdks, which onCreate runs after registering activity callbacks
 * and before the ad manager exists.
 */
package dallavan.com.photoblender

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import dallavan.com.photoblender.activity.SplashActivity
import dallavan.com.photoblender.utils.AnalyticsManager
import com.app.editor.photoeditor.R
import com.dallavan.core.adv2.AdController
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

abstract class MyApplicationKT : MultiDexApplication(), Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    /**
     * The most recent activity seen in onActivityStarted, which is the activity the foreground ad
     * is shown over; it stays null until the first activity starts.
     */
    private var currentActivity: Activity? = null
    private var adManager: AppOpenAdManager? = null
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        // While an ad is on screen the stored activity is left unchanged, so activities started
        // during the show do not replace it.
        if (adManager == null || !adManager!!.isShowingAd()) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onCreate() {
        super.onCreate()
        // Callbacks are registered first so currentActivity is tracked from the first activity
        // start; the ad manager is built later, which is why the code below checks it for null.
        registerActivityLifecycleCallbacks(this)
        initSdks()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        adManager = AppOpenAdManager()
        adManager!!.loadAd(applicationContext)
        AnalyticsManager.instance.initialize(applicationContext)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // Any exception while showing is printed and swallowed, so a foreground switch cannot
        // crash the process through this path.
        try {
            // No ad is shown over the splash activity, including on a cold start when it is the
            // first activity started.
            if (currentActivity is SplashActivity) {
                return
            }
            if (currentActivity != null && adManager != null) {
                adManager!!.showAd(currentActivity!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun initSdks()
    /**
     * When an ad is already showing, this returns without calling the listener; otherwise the
     * listener fires after the ad closes, after it fails to show, or at once if no fresh ad is
     * ready.
     */
    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        if (adManager != null) {
            adManager!!.showAdIfAvailable(activity, onShowAdCompleteListener)
        }
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    interface OnShowAdCompleteListener {
        fun onAdComplete()
    }

    private inner class AppOpenAdManager(private val testMode: Boolean = false) {
        /**
         * The single cached ad, set when a load succeeds and cleared after it is dismissed or
         * fails to show.
         */
        private var loadedAd: AppOpenAd? = null
        private var loading = false
        private var showingAd = false
        private var loadTime: Long = 0
        fun loadAd(context: Context) {
            // Prevents overlapping requests and reloading while a fresh ad is cached; an ad older
            // than four hours does not block a new load.
            if (loading || isAdAvailable) {
                return
            }
            loading = true
            val request = AdRequest.Builder().build()
            // Both load callbacks clear the loading flag, so a failed load can be retried on the
            // next call.
            AppOpenAd.load(
                context,
                getString(R.string.open_ad_app_id),
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(appOpenAd: AppOpenAd) {
                        loadedAd = appOpenAd
                        loading = false
                        loadTime = Date().time
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        loading = false
                    }
                }
            )
        }

        fun showAd(activity: Activity) {
            showAdIfAvailable(
                activity,
                object : OnShowAdCompleteListener {
                    override fun onAdComplete() {
                    }
                }
            )
        }

        fun showAdIfAvailable(
            activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener
        ) {
            // If the app open ad is already showing, do not show the ad again.
            if (showingAd) {
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable) {
                // The listener runs before loading starts, so callers continue at once instead of
                // waiting on the network.
                onShowAdCompleteListener.onAdComplete()
                loadAd(activity)
                return
            }
            // The callback is attached before show so dismissal and failure are caught; both paths
            // clear the ad, reset the showing flag, notify the listener and request the next ad.
            loadedAd?.setFullScreenContentCallback( object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    // Set the reference to null so isAdAvailable() returns false.
                    loadedAd = null
                    setShowingAd(false)
                    onShowAdCompleteListener.onAdComplete()
                    loadAd(activity)
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Set the reference to null so isAdAvailable() returns false.
                    loadedAd = null
                    setShowingAd(false)
                    onShowAdCompleteListener.onAdComplete()
                    loadAd(activity)
                    AdController.getInstance()?.markFullScreenAdShown()
                }

                override fun onAdShowedFullScreenContent() {
                    AdController.getInstance()?.markFullScreenAdShown()
                }
            })

            // Set before show so onActivityStarted calls during the show see an ad in progress.
            showingAd = true
            loadedAd?.show(activity)
        }

        private val isAdAvailable: Boolean
            /**
             * Example: an ad loaded at time T is available until just before T plus four hours; at
             * exactly four hours the difference equals 14,400,000 ms, which is not less than the
             * limit, so the ad counts as stale.
             */
            private get() = loadedAd != null && wasLoadedWithinHours(4)

        private fun wasLoadedWithinHours(numHours: Long): Boolean {
            val dateDifference = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        fun isShowingAd(): Boolean {
            return showingAd
        }

        fun setShowingAd(showingAd: Boolean) {
            this.showingAd = showingAd
        }
    }
}
