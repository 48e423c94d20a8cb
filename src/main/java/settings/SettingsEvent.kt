package settings

/**
 * A setting of the app's preferences changed; key is null when they were cleared.
 */
class SettingsEvent(val key: String?)
