/*
 * Defines the four lifecycle states of an article, each serialized under a lowercase name and
 * shown through a localized label.
 */
package ev.mana.pageta.android.domain

import ev.mana.pageta.android.i18n.PagetaStrings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ArticleStatus {
    /**
     * Serialized data uses these lowercase names, not the constant names.
     */
    @SerialName("unread")
    UNREAD,

    @SerialName("reading")
    READING,

    @SerialName("finished")
    FINISHED,

    @SerialName("archived")
    ARCHIVED;

    /**
     * Recomputed on each access from PagetaStrings.
     */
    val label: String
        get() = when (this) {
            UNREAD -> PagetaStrings.statusUnread
            READING -> PagetaStrings.statusReading
            FINISHED -> PagetaStrings.statusFinished
            ARCHIVED -> PagetaStrings.statusArchived
        }
}
