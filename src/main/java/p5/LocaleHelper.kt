/*
 * Reads the stored language code and returns a context whose configuration carries that locale,
 * also setting the JVM default Locale; when no choice is stored, the base context is returned
 * unchanged.
 */
package p5

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps a context in the app language the user chose, so the app's texts follow that choice rather
 * than the device language.
 */
object LocaleHelper {
    @JvmStatic
    fun wrap(base: Context): Context {
        val language = PreferenceHelper(base).languageCode
        if (language.isEmpty()) return base
        val locale = Locale(language)
        Locale.setDefault(locale)
        // The configuration is copied, so the base context's own resources keep their settings.
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }
}
