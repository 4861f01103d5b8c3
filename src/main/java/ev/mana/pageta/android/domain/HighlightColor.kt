/*
 * Enumerates four marker colors, each serialized under its lowercase name and shown with a German
 * label.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Verfügbare Markerfarben.
 * `@SerialName` legt den serialisierten Wert (kleingeschrieben) fest.
 */
@Serializable
enum class HighlightColor {
    @SerialName("yellow") YELLOW,
    @SerialName("green") GREEN,
    @SerialName("blue") BLUE,
    @SerialName("pink") PINK,
    ;

    /**
     * The when is exhaustive, so adding a color without a label here fails to compile.
     */
    val label: String get() = when (this) {
        YELLOW -> "Gelb"
        GREEN -> "Grün"
        BLUE -> "Blau"
        PINK -> "Pink"
    }
}
