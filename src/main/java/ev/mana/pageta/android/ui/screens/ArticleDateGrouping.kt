package ev.mana.pageta.android.ui.screens

import ev.mana.core.time.ManaDate
import ev.mana.core.time.manaDateSections
import ev.mana.pageta.android.domain.ArticleState

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Gruppiert eine Artikel-Liste nach Datum über [ev.mana.core.time.manaDateSections] und bildet die
 * Sektionen auf das lokale [ArticleSection]-Modell ab; die Zuordnung kommt von
 * [ManaDate.parseDateOrNull] auf `savedAt`.
 */
fun articleDateSections(
  articles: List<ArticleState>,
  today: LocalDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date,
): List<ArticleSection> =
  manaDateSections(articles, today, { article -> ManaDate.parseDateOrNull(article.savedAt) })
    .map { ArticleSection(it.key, it.label, it.items) }
