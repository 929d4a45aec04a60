/*
 * Wraps Firebase Analytics in one shared instance and gives each tracked screen, click and save
 * outcome its own logging helper. The instance comes from InstanceHolder on first access of
 * instance. initialize must then receive a Context before anything is recorded, because every
 * logEvent call goes through a null-safe call on firebaseAnalytics and does nothing while it is
 * null. EventNames keeps the event strings private behind getters, and each companion helper
 * passes one of them to logEvent with no parameters. The @JvmStatic markers let Java callers use
 * the companion members as static methods on AnalyticsManager.
 */
package dallavan.com.photoblender.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The constructor is private, so InstanceHolder is the only place an instance is created, giving
 * one shared object for the whole process.
 */
class AnalyticsManager private constructor() {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var appContext: Context? = null
    /**
     * Pass a long-lived context such as the application context, as the application's onCreate
     * does, since this singleton keeps it for the life of the process; calling this again replaces
     * the stored client and context.
     */
    fun initialize(context: Context) {
        appContext = context
        // Until this line has run, every log call in the companion is skipped without any error.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Each string here is sent unchanged as a Firebase event name, so changing a value starts a
     * new event name in reports rather than continuing the old one.
     */
    object EventNames {
        /**
         * The values are private and read only through the get functions below, each of which
         * returns one field unchanged.
         */
        private val CLICK_BLUR = "on_click_blur"
        private val PREVIEW_IMAGE_SCREEN = "on_preview_image_screen"
        private val EDIT_IMAGE_SCREEN = "on_edit_image_screen"
        private val SAVE_DONE_SCREEN = "on_save_done_screen"
        /**
         * Save events come in threes for collage, square, image, free style and blender: a plain
         * name plus _success and _failed variants.
         */
        private val SAVE_COLLAGE = "on_save_collage"
        private val SAVE_COLLAGE_SUCCESS = "on_save_collage_success"
        private val SAVE_COLLAGE_FAILED = "on_save_collage_failed"
        private val SAVE_SQUARE = "on_save_square"
        private val SAVE_SQUARE_SUCCESS = "on_save_square_success"
        private val SAVE_SQUARE_FAILED = "on_save_square_failed"
        private val SAVE_IMAGE = "on_save_image"
        private val SAVE_IMAGE_SUCCESS = "on_save_image_success"
        private val SAVE_IMAGE_FAILED = "on_save_image_failed"
        private val SAVE_FREE_STYLE = "on_save_free_style"
        private val SAVE_FREE_STYLE_SUCCESS = "on_save_free_style_success"
        private val SAVE_FREE_STYLE_FAILED = "on_save_free_style_failed"
        private val SAVE_BLENDER = "on_save_blender"
        private val SAVE_BLENDER_SUCCESS = "on_save_blender_success"
        private val SAVE_BLENDER_FAILED = "on_save_blender_falied"
        /**
         * Click event names, one per feature, followed by the screen event names.
         */
        private val CLICK_MIRROR = "on_click_mirror"
        private val CLICK_COLLAGE = "on_click_collage"
        private val CLICK_FREE_STYLE = "on_click_free_style"
        private val CLICK_SPLASH = "on_click_splash"
        private val CLICK_SQUARE = "on_click_square"
        private val CLICK_BLENDER = "on_click_blender"
        /**
         * Each call to a screen helper sends one event; repeated visits are not deduplicated here.
         */
        private val SELECT_IMAGE_SCREEN = "on_select_image_screen"
        private val COLLAGE_HOME_SCREEN = "on_collage_home_screen"
        private val FLARES_SCREEN = "on_flares_screen"
        private val BLUR_SCREEN = "on_blur_screen"
        private val HOME = "on_home"
        private val SPLASH = "on_splash"
        private val BLENDER_SCREEN = "on_blender_screen"
        private val SQUARE_SCREEN = "on_square_screen"
        private val SPLASH_SCREEN = "on_splash_screen"
        private val FREE_STYLE_SCREEN = "on_free_style_screen"
        private val COLLAGE_SCREEN = "on_collage_screen"
        private val MIRROR_SCREEN = "on_mirror_screen"
        private val STUDIO_SCREEN = "on_studio_screen"
        /**
         * Each getter keeps its constant's exact spelling, so call sites map one to one onto the
         * fields above.
         */
        fun getCLICK_BLUR(): String {
            return CLICK_BLUR
        }

        fun getPREVIEW_IMAGE_SCREEN(): String {
            return PREVIEW_IMAGE_SCREEN
        }

        fun getEDIT_IMAGE_SCREEN(): String {
            return EDIT_IMAGE_SCREEN
        }

        fun getSAVE_DONE_SCREEN(): String {
            return SAVE_DONE_SCREEN
        }

        fun getSAVE_COLLAGE(): String {
            return SAVE_COLLAGE
        }

        fun getSAVE_COLLAGE_SUCCESS(): String {
            return SAVE_COLLAGE_SUCCESS
        }

        fun getSAVE_COLLAGE_FAILED(): String {
            return SAVE_COLLAGE_FAILED
        }

        fun getSAVE_SQUARE(): String {
            return SAVE_SQUARE
        }

        fun getSAVE_SQUARE_SUCCESS(): String {
            return SAVE_SQUARE_SUCCESS
        }

        fun getSAVE_SQUARE_FAILED(): String {
            return SAVE_SQUARE_FAILED
        }

        fun getSAVE_IMAGE(): String {
            return SAVE_IMAGE
        }

        fun getSAVE_IMAGE_SUCCESS(): String {
            return SAVE_IMAGE_SUCCESS
        }

        fun getSAVE_IMAGE_FAILED(): String {
            return SAVE_IMAGE_FAILED
        }

        fun getSAVE_FREE_STYLE(): String {
            return SAVE_FREE_STYLE
        }

        fun getSAVE_FREE_STYLE_SUCCESS(): String {
            return SAVE_FREE_STYLE_SUCCESS
        }

        fun getSAVE_FREE_STYLE_FAILED(): String {
            return SAVE_FREE_STYLE_FAILED
        }

        fun getSAVE_BLENDER(): String {
            return SAVE_BLENDER
        }

        fun getSAVE_BLENDER_SUCCESS(): String {
            return SAVE_BLENDER_SUCCESS
        }

        fun getSAVE_BLENDER_FAILED(): String {
            return SAVE_BLENDER_FAILED
        }

        fun getCLICK_MIRROR(): String {
            return CLICK_MIRROR
        }

        fun getCLICK_COLLAGE(): String {
            return CLICK_COLLAGE
        }

        fun getCLICK_FREE_STYLE(): String {
            return CLICK_FREE_STYLE
        }

        fun getCLICK_SPLASH(): String {
            return CLICK_SPLASH
        }

        fun getCLICK_SQUARE(): String {
            return CLICK_SQUARE
        }

        fun getCLICK_BLENDER(): String {
            return CLICK_BLENDER
        }

        fun getSELECT_IMAGE_SCREEN(): String {
            return SELECT_IMAGE_SCREEN
        }

        fun getCOLLAGE_HOME_SCREEN(): String {
            return COLLAGE_HOME_SCREEN
        }

        fun getFLARES_SCREEN(): String {
            return FLARES_SCREEN
        }

        fun getBLUR_SCREEN(): String {
            return BLUR_SCREEN
        }

        fun getHOME(): String {
            return HOME
        }

        fun getSPLASH(): String {
            return SPLASH
        }

        fun getBLENDER_SCREEN(): String {
            return BLENDER_SCREEN
        }

        fun getSQUARE_SCREEN(): String {
            return SQUARE_SCREEN
        }

        fun getSPLASH_SCREEN(): String {
            return SPLASH_SCREEN
        }

        fun getFREE_STYLE_SCREEN(): String {
            return FREE_STYLE_SCREEN
        }

        fun getCOLLAGE_SCREEN(): String {
            return COLLAGE_SCREEN
        }

        fun getMIRROR_SCREEN(): String {
            return MIRROR_SCREEN
        }

        fun getSTUDIO_SCREEN(): String {
            return STUDIO_SCREEN
        }
    }

    /**
     * Every helper routes through the two logEvent overloads, so a change made there applies to
     * every event the app records.
     */
    companion object {
        /**
         * Reads the holder on each access; the holder object is initialized on first use, so the
         * instance is created lazily and only once.
         */
        @JvmStatic
        val instance: AnalyticsManager
            get() = InstanceHolder.analyticsManager

        @JvmStatic
        fun logEvent(eventName: String) {
            // A null Bundle logs the event with no parameters; if initialize has not run, the safe
            // call skips logging.
            instance.firebaseAnalytics?.logEvent(eventName, null)
        }

        /**
         * Overload for callers that need to attach parameters; the Bundle is passed to Firebase as
         * given.
         */
        @JvmStatic
        fun logEvent(eventName: String, param: Bundle) {
            instance.firebaseAnalytics?.logEvent(eventName, param)
        }

        /**
         * Each helper below logs one fixed event name and takes no arguments; they are ordered
         * alphabetically, not grouped by feature.
         */
        @JvmStatic
        fun logBlenderScreen() {
            logEvent(EventNames.getBLENDER_SCREEN())
        }

        @JvmStatic
        fun logBlurScreen() {
            logEvent(EventNames.getBLUR_SCREEN())
        }

        /**
         * Click helpers cover blender, blur, collage, free style, mirror, splash and square, each
         * tied to the matching CLICK_ constant.
         */
        @JvmStatic
        fun logClickBlender() {
            logEvent(EventNames.getCLICK_BLENDER())
        }

        @JvmStatic
        fun logClickBlur() {
            logEvent(EventNames.getCLICK_BLUR())
        }

        @JvmStatic
        fun logClickCollage() {
            logEvent(EventNames.getCLICK_COLLAGE())
        }

        @JvmStatic
        fun logClickFreeStyle() {
            logEvent(EventNames.getCLICK_FREE_STYLE())
        }

        @JvmStatic
        fun logClickMirror() {
            logEvent(EventNames.getCLICK_MIRROR())
        }

        @JvmStatic
        fun logClickSplash() {
            logEvent(EventNames.getCLICK_SPLASH())
        }

        @JvmStatic
        fun logClickSquare() {
            logEvent(EventNames.getCLICK_SQUARE())
        }

        /**
         * Collage has two separate screen events, collage home and collage, which are counted
         * independently.
         */
        @JvmStatic
        fun logCollageHomeScreen() {
            logEvent(EventNames.getCOLLAGE_HOME_SCREEN())
        }

        @JvmStatic
        fun logCollageScreen() {
            logEvent(EventNames.getCOLLAGE_SCREEN())
        }

        @JvmStatic
        fun logEditImageScreen() {
            logEvent(EventNames.getEDIT_IMAGE_SCREEN())
        }

        @JvmStatic
        fun logFlaresScreen() {
            logEvent(EventNames.getFLARES_SCREEN())
        }

        @JvmStatic
        fun logFreeStyleScreen() {
            logEvent(EventNames.getFREE_STYLE_SCREEN())
        }

        @JvmStatic
        fun logHome() {
            logEvent(EventNames.getHOME())
        }

        @JvmStatic
        fun logMirrorScreen() {
            logEvent(EventNames.getMIRROR_SCREEN())
        }

        @JvmStatic
        fun logPreviewImageScreen() {
            logEvent(EventNames.getPREVIEW_IMAGE_SCREEN())
        }

        /**
         * For each feature, logSaveX, logSaveXFailed and logSaveXSuccess send separate events;
         * which outcome gets logged is decided by the caller.
         */
        @JvmStatic
        fun logSaveBlender() {
            logEvent(EventNames.getSAVE_BLENDER())
        }

        @JvmStatic
        fun logSaveBlenderFailed() {
            logEvent(EventNames.getSAVE_BLENDER_FAILED())
        }

        @JvmStatic
        fun logSaveBlenderSuccess() {
            logEvent(EventNames.getSAVE_BLENDER_SUCCESS())
        }

        @JvmStatic
        fun logSaveCollage() {
            logEvent(EventNames.getSAVE_COLLAGE())
        }

        @JvmStatic
        fun logSaveCollageFailed() {
            logEvent(EventNames.getSAVE_COLLAGE_FAILED())
        }

        @JvmStatic
        fun logSaveCollageSuccess() {
            logEvent(EventNames.getSAVE_COLLAGE_SUCCESS())
        }

        @JvmStatic
        fun logSaveDoneScreen() {
            logEvent(EventNames.getSAVE_DONE_SCREEN())
        }

        @JvmStatic
        fun logSaveFreeStyle() {
            logEvent(EventNames.getSAVE_FREE_STYLE())
        }

        @JvmStatic
        fun logSaveFreeStyleFailed() {
            logEvent(EventNames.getSAVE_FREE_STYLE_FAILED())
        }

        @JvmStatic
        fun logSaveFreeStyleSuccess() {
            logEvent(EventNames.getSAVE_FREE_STYLE_SUCCESS())
        }

        @JvmStatic
        fun logSaveImage() {
            logEvent(EventNames.getSAVE_IMAGE())
        }

        @JvmStatic
        fun logSaveImageFailed() {
            logEvent(EventNames.getSAVE_IMAGE_FAILED())
        }

        @JvmStatic
        fun logSaveImageSuccess() {
            logEvent(EventNames.getSAVE_IMAGE_SUCCESS())
        }

        @JvmStatic
        fun logSaveSquare() {
            logEvent(EventNames.getSAVE_SQUARE())
        }

        @JvmStatic
        fun logSaveSquareFailed() {
            logEvent(EventNames.getSAVE_SQUARE_FAILED())
        }

        @JvmStatic
        fun logSaveSquareSuccess() {
            logEvent(EventNames.getSAVE_SQUARE_SUCCESS())
        }

        @JvmStatic
        fun logSelectImageScreen() {
            logEvent(EventNames.getSELECT_IMAGE_SCREEN())
        }

        /**
         * logSplash and logSplashScreen send different names, so they appear as two distinct
         * events.
         */
        @JvmStatic
        fun logSplash() {
            logEvent(EventNames.getSPLASH())
        }

        @JvmStatic
        fun logSplashScreen() {
            logEvent(EventNames.getSPLASH_SCREEN())
        }

        @JvmStatic
        fun logSquareScreen() {
            logEvent(EventNames.getSQUARE_SCREEN())
        }

        @JvmStatic
        fun logStudioScreen() {
            logEvent(EventNames.getSTUDIO_SCREEN())
        }
    }

    /**
     * A Kotlin object is initialized through JVM class loading on first use, which the JVM
     * performs once even under concurrent access, so every caller of instance shares one
     * AnalyticsManager.
     */
    private object InstanceHolder {
        val analyticsManager = AnalyticsManager()
    }
}
