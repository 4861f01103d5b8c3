package ev.mana.pageta.android.ui.screens

import ev.mana.pageta.android.domain.ArticleState

/** Eine Date-Section-Gruppe der gerenderten Artikel-Liste. */
data class ArticleSection(val key: String, val label: String, val articles: List<ArticleState>)
