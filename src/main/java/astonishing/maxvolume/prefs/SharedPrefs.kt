package astonishing.maxvolume.prefs

import com.chibatching.kotpref.KotprefModel

/**
 * The "app_data_prefs" file is where every value below is stored. Renaming it starts from empty
 * preferences.
 */
object SharedPrefs: KotprefModel() {

    override val kotprefName: String
        get() = "app_data_prefs"

    /**
     * Do not use is external classes, Only for particular use
     */
    private var nightModePref : String by stringPref("-1", "key_night_mode")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var pinPasswordPref: String by stringPref(key = "PIN_PASSWORD_PASS")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var wasVolumeLockedPref : Boolean by booleanPref(false, "wasVolumeLocked")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var ringerModeRespectedPref : Boolean by booleanPref(true, "IS_RINGER_MODE_RESPECTED")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var minimumVolumeActivatedPref : Boolean by booleanPref(false, "IS_MINIMUM_VOLUME_ACTIVATED")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var autoStartDismissedPref : Boolean by booleanPref(false, "AUTO_START_DISMISSED")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var uninstallShownPref : Boolean by booleanPref(false, "UNINSTALL_FREE_VERSION_SHOWN")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var currentProfilePref : Int by intPref(key = "CURRENT_PROFILE")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var headsetStatePref : Int by intPref(-1, "HEADSET_ACTIVE_STATE")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var turnOffDnd by stringPref("0", "key_turnOffDnd")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var forceDndOffPref : Boolean by booleanPref(turnOffDnd == "1", "KEY_FORCE_OFF_DND")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var canShowAutoBootPref : Boolean by booleanPref(true, "AUTO_START_DISMISSED")

    /**
     * Do not use is external classes, Only for particular use
     */
    private var consentStatusPref : Int by intPref(-1, "KEY_IS_CONSENT_CHECKED")

    private var volumeSettingsVisiblePref : Boolean by booleanPref(true, "KEY_IS_VOLUME_SETTINGS_VISIBLE_IN_MAIN_SCREEN")


    /**
     * Returns the stored string as is, "-1" when never set.
     */
    fun getNightMode() = nightModePref

    fun setWasVolumeLocked(locked: Boolean) {
        wasVolumeLockedPref = locked
    }

    fun getWasVolumeLocked(): Boolean {
        return wasVolumeLockedPref
    }

    fun setRingerModeRespected(shouldRing : Boolean) {
        ringerModeRespectedPref = shouldRing
    }

    fun isRingerModeRespected(): Boolean {
        return ringerModeRespectedPref
    }

    fun setPinPassword(password : String) {
        pinPasswordPref = password
    }

    /**
     * Returns the stored PIN string unchanged.
     */
    fun getPinPassword() : String {
        return pinPasswordPref
    }

    fun isMinimumVolumeActivated() : Boolean {
        return minimumVolumeActivatedPref
    }

    fun setForceDndOff(forceDndOff : Boolean) {
        forceDndOffPref = forceDndOff
    }

    fun getForceDndOff() : Boolean {
        return forceDndOffPref
    }

    fun setCanShowAutoBootActivity(canShowAutoBootActivity : Boolean) {
        canShowAutoBootPref = canShowAutoBootActivity
    }

    fun getCanShowAutoBootActivity() = canShowAutoBootPref

    fun setConsentStatus(consentStatus : Int) {
        consentStatusPref = consentStatus
    }

    /**
     * Returns -1 until a status has been saved.
     */
    fun getConsentStatus() = consentStatusPref

    fun isVolumeSettingsVisibleInMainScreen() = volumeSettingsVisiblePref




}
