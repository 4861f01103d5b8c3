/*
 * Supplies the fixed onboarding content: a brand name and two pages of three rows each, every row
 * holding a German title, a short German description and a filled Material icon. The texts are
 * literal strings rather than PagetaStrings entries, so they stay the same whatever
 * PagetaI18n.lang holds.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.VisibilityOff

import ev.mana.ui.ManaOnboardingPage
import ev.mana.ui.ManaOnboardingRow

/**
 * Onboarding: zwei Seiten mit je drei Zeilen. Ikonen fest verdrahtet.
 */
@Suppress("ktlint:standard:property-naming")
const val PagetaOnboardingBrand = "Pageta"

/**
 * As a top-level val, the list is built once when its file class initializes and is then shared
 * for the whole process.
 */
val PagetaOnboardingPages: List<ManaOnboardingPage> =
  listOf(
    ManaOnboardingPage(
      "Dein Leseplatz",
      rows = listOf(
        ManaOnboardingRow("Alles bei dir", "Local-first, kein Konto nötig.", Icons.Filled.Smartphone),
        ManaOnboardingRow("Keine Werbung", "Niemand schaut dir beim Lesen zu.", Icons.Filled.VisibilityOff),
        ManaOnboardingRow("Lesen statt scrollen", "Ein ruhiger Platz, kein Feed.", Icons.Filled.MenuBook)
      )
    ),
    ManaOnboardingPage(
      "Was Pageta kann",
      rows = listOf(
        ManaOnboardingRow("Artikel sichern", "Link teilen — landet in deiner Liste.", Icons.Filled.SaveAlt),
        ManaOnboardingRow("Sauber lesen", "Nur Text, ohne Banner und Ablenkung.", Icons.Filled.Article),
        ManaOnboardingRow("Markieren", "Stellen markieren, Notizen anhängen.", Icons.Filled.EditNote)
      )
    )
  )
