/*
 * Defines the article-list filters: each has a label plus a status to match, a favorites-only
 * flag, or neither in the case of ALL.
 */
package ev.mana.pageta.android.ui.screens

import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.i18n.PagetaStrings

/** Artikel-Filter der Artikelliste. */
internal enum class Filter(
  val label: String,
  val status: ArticleStatus? = null,
  val favoritesOnly: Boolean = false
) {
  ALL(label = PagetaStrings.filterAll),
  UNREAD(label = PagetaStrings.filterUnread, status = ArticleStatus.UNREAD),
  /**
   * FAVORITES leaves status null and sets only favoritesOnly.
   */
  FAVORITES(label = PagetaStrings.filterFavorites, favoritesOnly = true),
  FINISHED(label = PagetaStrings.filterFinished, status = ArticleStatus.FINISHED)
}
