package ev.mana.pageta.android.i18n

import java.util.Locale

/** Die aktuelle Sprache der App, vorbelegt mit der Gerätesprache. */
object PagetaI18n {
    /**
     * Volatile so that a language change made on one thread is seen by readers on other threads.
     */
    @Volatile
    var lang: String = Locale.getDefault().language
}
