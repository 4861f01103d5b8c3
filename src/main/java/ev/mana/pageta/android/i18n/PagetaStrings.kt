/*
 * Supplies the app's user-facing texts in English and German from one stateless singleton. Most
 * entries are custom getters that test the private en extension on PagetaI18n each time they are
 * read, so a new value of lang shows up on the next read without rebuilding anything. The test is
 * an exact, case-sensitive string comparison: "en" gives English, while "EN", "en-US" or any other
 * value gives German. A few plain vals hold text that is the same in both languages and are fixed
 * when the object first initializes. Functions interpolate counts, titles or messages into
 * per-language word order, and readerStatusChip takes its label from ArticleStatus and only
 * formats the percentage.
 */
package ev.mana.pageta.android.i18n

import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.i18n.PagetaI18n as P
import kotlin.math.roundToInt

/**
 * Pageta string catalog (DE/EN). Each entry picks its English or German text
 * by [PagetaI18n.lang]; anything other than "en" falls back to German.
 */
object PagetaStrings {

    // app-shell tab labels
    val tabFeed = "Feed"                                             // same in both languages
    /**
     * This is a getter, not a stored value, like most entries below; a caller that reads it again
     * after lang changes gets the other language, but text it already copied out stays as it was.
     */
    val tabArticles get() = if (P.en) "Articles" else "Artikel"
    val tabReflection get() = if (P.en) "Review" else "Rückblick"
    val tabHighlights get() = if (P.en) "Highlights" else "Marker"
    val tabAccount get() = if (P.en) "Account" else "Konto"
    /**
     * This is stored once when the object initializes, unlike the getters around it; it can stay a
     * plain val only because both languages share the text.
     */
    val tabMana = "Mana"
    val screenArticlesTitle get() = if (P.en) "My articles" else "Meine Artikel"
    val screenArchiveTitle get() = if (P.en) "Archive" else "Archiv"
    /**
     * This has the same text as tabHighlights in each language, but it is a separate entry, so
     * rewording one leaves the other unchanged.
     */
    val screenHighlightsTitle get() = if (P.en) "Highlights" else "Marker"

    // common actions
    val actionSave get() = if (P.en) "Save" else "Speichern"
    val actionCancel get() = if (P.en) "Cancel" else "Abbrechen"
    val actionOk = "OK"  // identical in both languages
    val actionBack get() = if (P.en) "Back" else "Zurück"
    val actionDone get() = if (P.en) "Done" else "Fertig"
    val actionDelete get() = if (P.en) "Delete" else "Löschen"
    /**
     * This differs from actionShareShort on the next line only by the trailing ellipsis; the
     * caller chooses a variant by whether it wants the ellipsis.
     */
    val actionShare get() = if (P.en) "Share …" else "Teilen …"
    val actionShareShort get() = if (P.en) "Share" else "Teilen"
    val actionOpenOriginal get() = if (P.en) "Open original" else "Original öffnen"
    val actionOpenInBrowser get() = if (P.en) "Open in browser" else "Im Browser öffnen"
    val actionSelect get() = if (P.en) "Select" else "Auswählen"
    val actionDeselect get() = if (P.en) "Deselect" else "Abwählen"
    val actionArchive get() = if (P.en) "Archive" else "Archivieren"
    val actionRestore get() = if (P.en) "Restore" else "Wiederherstellen"
    val actionCopyLink get() = if (P.en) "Copy link" else "Link kopieren"
    val actionCopy get() = if (P.en) "Copy" else "Kopieren"
    /**
     * This and actionFavoriteRemove are two separate entries rather than one string with a flag,
     * so choosing between them is left to the caller.
     */
    val actionFavorite get() = if (P.en) "Favorite" else "Favorit"
    val actionFavoriteRemove get() = if (P.en) "Remove favorite" else "Favorit entfernen"
    val actionAdd get() = if (P.en) "Add" else "Hinzufügen"
    val actionSearch get() = if (P.en) "Search" else "Suchen"
    val actionRefresh get() = if (P.en) "Refresh" else "Aktualisieren"
    val actionNone get() = if (P.en) "None" else "Keine"

    // labels
    val filterUnread get() = if (P.en) "Unread" else "Ungelesen"
    val filterFavorites get() = if (P.en) "Favorites" else "Favoriten"
    /**
     * filterFinished and statusFinished read "Read"/"Gelesen" identically, but they are separate
     * entries so either can be reworded alone.
     */
    val filterFinished get() = if (P.en) "Read" else "Gelesen"
    val filterAll get() = if (P.en) "All" else "Alle"
    val statusUnread get() = if (P.en) "Unread" else "Ungelesen"
    /**
     * German "Liest" here and "Lesend" in listReading both translate the same English "Reading";
     * they are separate texts and changing one does not change the other.
     */
    val statusReading get() = if (P.en) "Reading" else "Liest"
    val statusFinished get() = if (P.en) "Read" else "Gelesen"
    /**
     * German uses the noun "Archiv" where English uses the participle "Archived".
     */
    val statusArchived get() = if (P.en) "Archived" else "Archiv"
    val navToday get() = if (P.en) "Today" else "Heute"
    val navDiscover get() = if (P.en) "Discover" else "Entdecken"
    val navPlaces get() = if (P.en) "Places" else "Orte"
    val navMap get() = if (P.en) "Map" else "Karte"

    /**
     * The word order differs per language: 3 gives "Delete 3 articles?" in English but "3 Artikel
     * löschen?" in German, where the count leads the sentence.
     */
    fun bulkDeleteConfirm(count: Int): String = if (P.en) "Delete $count articles?" else "$count Artikel löschen?"
    val listDeleteOne get() = if (P.en) "Delete article?" else "Artikel wirklich löschen?"

    // meta
    val metaLoading get() = if (P.en) "loading" else "wird geladen"
    /**
     * This holds only the unit, without a number; metaMinutesLong below pairs the same German unit
     * "Min Lesezeit" with a count.
     */
    val metaMinutesUnit get() = if (P.en) "min read" else "Min Lesezeit"
    /**
     * metaMinRead(5) gives "5 min read" or "5 min lesen"; its English matches metaMinutesLong(5),
     * but the German wording differs ("5 Min Lesezeit" there).
     */
    fun metaMinRead(count: Int): String = if (P.en) "$count min read" else "$count min lesen"
    /**
     * This is the shortest form: 5 gives "5 min" in English or "5 Min" in German, where the
     * abbreviation is capitalised.
     */
    fun metaMinutes(count: Int): String = if (P.en) "$count min" else "$count Min"
    fun metaMinutesLong(count: Int): String = if (P.en) "$count min read" else "$count Min Lesezeit"

    // list rows & states
    val listEmptyTitle get() = if (P.en) "No articles yet" else "Noch keine Artikel"
    /**
     * The if/else is one expression spanning both literals, so the whole paragraph is chosen at
     * once; the line break inside the expression does not split the text.
     */
    val listEmptyBody get() = if (P.en)
        "Save URLs from Safari or other apps via the share sheet — or via webapp.example."
    else
        "Speichere URLs aus Safari oder anderen Apps via Share-Sheet — oder über webapp.example."
    val listLoadError get() = if (P.en) "Couldn't load list" else "Liste konnte nicht geladen werden"
    val stateActionFailed get() = if (P.en) "Action failed" else "Aktion fehlgeschlagen"
    val stateLoading get() = if (P.en) "Loading" else "Wird geladen"
    val contextmenuMarkRead get() = if (P.en) "Mark as read" else "Als gelesen markieren"
    val contextmenuMarkUnread get() = if (P.en) "Mark as unread" else "Als ungelesen markieren"
    val listReading get() = if (P.en) "Reading" else "Lesend"
    val listReadTag get() = if (P.en) "read" else "gelesen"
    val listSaveArticle get() = if (P.en) "Save article" else "Artikel speichern"
    /**
     * addlinkCd and addlinkTitle return identical text in both languages but stay separate
     * entries, so one can change without touching the other.
     */
    val addlinkCd get() = if (P.en) "Add link" else "Link hinzufügen"
    // addlink dialog
    val addlinkTitle get() = if (P.en) "Add link" else "Link hinzufügen"
    val addlinkPlaceholder get() = if (P.en) "Paste link" else "Link einfügen"
    /**
     * title is inserted as given, untranslated: listA11ySection("Heute", 4) gives "Heute, 4
     * Artikel" in German and listA11ySection("Today", 4) gives "Today, 4 articles" in English.
     */
    fun listA11ySection(title: String, count: Int): String =
        if (P.en) "$title, $count articles" else "$title, $count Artikel"

    // empty states
    val emptyTitle get() = if (P.en) "Nothing saved yet." else "Noch nichts gespeichert."
    /**
     * Each language carries its own typographic quotes inside the literals (curly double quotes in
     * English, low-high quotes in German); nothing here converts them.
     */
    val emptyBody get() = if (P.en)
        "Tap “+” below, or share from your browser via “Share → Pageta”."
    else
        "Tippe unten auf „+“ oder teile aus dem Browser „Teilen → Pageta“."
    val emptyLocalHint get() = if (P.en)
        "Without an account everything stays local; the article text is fetched after you sign in."
    else
        "Ohne Login bleibt alles lokal; der Artikel-Text wird nach dem Anmelden nachgeladen."
    val archiveEmptyTitle get() = if (P.en) "Archive is empty" else "Archiv ist leer"
    val archiveEmptyBody get() = if (P.en) "Archived articles appear here." else "Archivierte Artikel landen hier."
    val archiveLoadError get() = if (P.en) "Couldn't load archive" else "Archiv konnte nicht geladen werden"
    val markerEmptyTitle get() = if (P.en) "Nothing highlighted yet" else "Noch nichts markiert"
    val markerEmptyBody get() = if (P.en)
        "Highlight passages while reading — they collect here."
    else
        "Markiere Textstellen beim Lesen — sie erscheinen hier zusammen."
    val markerLoadError get() = if (P.en) "Couldn't load highlights" else "Marker konnten nicht geladen werden"
    /**
     * The color argument is passed through untranslated, so "Highlight: " or "Markieren: " is
     * followed by exactly the text the caller supplies.
     */
    fun markerMark(color: String): String = if (P.en) "Highlight: $color" else "Markieren: $color"
    val markerSubtitle get() = if (P.en)
        "All passages you've highlighted in articles."
    else
        "Alle Textstellen, die du in Artikeln markiert hast."

    // article detail
    val detailEmpty get() = if (P.en) "Article empty" else "Artikel leer"
    val detailReadAgain get() = if (P.en) "Read again" else "Wieder lesen"
    val detailLoadError get() = if (P.en) "Couldn't load article" else "Artikel konnte nicht geladen werden"
    val detailContentLoadError get() = if (P.en) "Couldn't load content" else "Inhalt konnte nicht geladen werden"
    val detailLoading get() = if (P.en) "Loading content …" else "Inhalt wird geladen …"
    val detailContentNotLoaded get() = if (P.en) "Content not loaded yet" else "Inhalt noch nicht geladen"
    val detailContentNotLoadedBody get() = if (P.en)
        "The link is saved. Tap Reprocess below to fetch the article text."
    else
        "Der Link ist gespeichert. Tippe unten auf Erneut verarbeiten, um den Artikel-Text abzurufen."
    val detailNoContent get() = if (P.en) "No content saved." else "Kein Inhalt gespeichert."
    val detailDismissHint get() = if (P.en) "Dismiss hint" else "Hinweis ausblenden"
    val detailAddTag get() = if (P.en) "Add tag" else "Tag hinzufügen"
    /**
     * The sample tags are lowercase and hyphenated in both languages, which agrees with the rule
     * that detailTagsHint below states.
     */
    val detailTagPlaceholder get() = if (P.en)
        "e.g. politics, climate, read-2026"
    else
        "z. B. politik, klima, gelesen-2026"
    val detailTagsHint get() = if (P.en)
        "Tags are lowercased and limited to 64 characters. Read-back display follows with a server endpoint."
    else
        "Tags werden lowercased und auf 64 Zeichen begrenzt. Read-back-Anzeige folgt mit einem Server-Endpoint."

    // ── highlights (marker) ────────────────────────────────────────────────
    fun detailMarkerCount(count: Int): String = if (P.en) "Highlights ($count)" else "Marker ($count)"
    val detailSearchInArticle get() = if (P.en) "Search in article" else "Im Artikel suchen"
    val detailSearchInArticlePlaceholder get() = if (P.en) "Search in article …" else "Im Artikel suchen …"
    val detailPrevHit get() = if (P.en) "Previous match" else "Vorheriger Treffer"
    val detailNextHit get() = if (P.en) "Next match" else "Nächster Treffer"
    /**
     * This is the bare word, apart from detailNextHit above, which names the match.
     */
    val detailNext get() = if (P.en) "Next" else "Nächster"
    val markerColor get() = if (P.en) "Color" else "Farbe"
    val markerCopy get() = if (P.en) "Copy highlight" else "Marker kopieren"
    val markerDelete get() = if (P.en) "Delete highlight" else "Marker löschen"
    /**
     * The English text equals tabHighlights, and the German "Marker" equals tabHighlights as well,
     * but these are separate entries.
     */
    val markerLabel get() = if (P.en) "Highlight" else "Marker"

    // ── notes ──────────────────────────────────────────────────────────────
    val noteTitle get() = if (P.en) "Note" else "Notiz"
    val noteAdd get() = if (P.en) "Add note" else "Notiz hinzufügen"
    val noteEdit get() = if (P.en) "Edit note" else "Notiz bearbeiten"
    val notePlaceholder get() = if (P.en) "What did you want to remember?" else "Was wolltest du dir merken?"
    val noteHint get() = if (P.en)
        "Visible in the highlights list. Leave empty to remove the note."
    else
        "Sichtbar in der Marker-Liste. Leerlassen, um die Notiz zu entfernen."

    /**
     * This text and readerWarningConsentWall below cover a similar situation in different wording;
     * they are independent entries.
     */
    val detailConsentWallBody get() = if (P.en)
        "Pageta extracted the site's cookie consent instead of the article. The saved text is probably unusable."
    else
        "Pageta hat statt des Artikels die Cookie-Zustimmung der Seite extrahiert. Der gespeicherte Text ist vermutlich unbrauchbar."
    val detailConsentTip get() = if (P.en)
        "Tip: pages with a cookie/consent wall can often be fetched if you open them in the browser and share them again from there."
    else
        "Tipp: Seiten mit Cookie-/Consent-Wand lassen sich oft abrufen, wenn du sie im Browser öffnest und von dort erneut teilst."
    val detailConsentWallOpen get() = if (P.en) "Open original in browser" else "Original im Browser öffnen"
    val detailReprocess get() = if (P.en) "Reprocess" else "Erneut verarbeiten"
    val detailSaveFailed get() = if (P.en) "Couldn't save" else "Konnte nicht speichern"
    /**
     * This and detailErrorSessionExpired differ only in the cause they name (never signed in
     * versus expired session) and end with the same instruction.
     */
    val detailErrorNotSignedIn get() = if (P.en)
        "You're not signed in. Sign in to save your change."
    else
        "Du bist nicht angemeldet. Melde dich an, um deine Änderung zu speichern."
    val detailErrorSessionExpired get() = if (P.en)
        "Your session has expired. Sign in again to save your change."
    else
        "Deine Sitzung ist abgelaufen. Melde dich erneut an, um deine Änderung zu speichern."
    val detailErrorSignInToFetch get() = if (P.en) "Sign in to fetch the article text." else "Melde dich an, um den Artikel-Text abzurufen."
    val detailErrorNoText get() = if (P.en) "No article text found." else "Kein Artikel-Text gefunden."
    val detailErrorFetchFailed get() = if (P.en)
        "Fetch failed. The source is unreachable or blocks fetching. Try again or open it in the browser."
    else
        "Abruf fehlgeschlagen. Die Quelle ist nicht erreichbar oder blockiert den Abruf. Versuche es erneut oder öffne sie im Browser."
    /**
     * This is a single-line if/else despite its length; it behaves exactly like the multi-line
     * entries.
     */
    val detailErrorSyncNotReady get() = if (P.en) "Sync isn't ready yet. Restart the app and try again." else "Die Synchronisierung ist noch nicht bereit. Starte die App neu und versuche es erneut."
    // ── reader ─────────────────────────────────────────────────────────────
    val readerTitle get() = if (P.en) "Read" else "Lesen"
    val readerLoadNow get() = if (P.en) "Load now" else "Jetzt laden"
    /**
     * The status label with the progress in whole percent: READING and 0.42 give "Reading · 42 %"
     * or "Liest · 42 %".
     */
    fun readerStatusChip(status: ArticleStatus, progress: Double): String =
        "${status.label} · ${(progress * 100).roundToInt()} %"
    val readerNotFound get() = if (P.en) "Article not found." else "Artikel nicht gefunden."
    val readerWarningConsentWall get() = if (P.en)
        "The source likely blocks fetching (cookie/consent wall). The text may be incomplete."
    else
        "Die Quelle blockiert den Abruf vermutlich (Cookie-/Consent-Wand). Der Text kann unvollständig sein."
    val readerWarningDismiss get() = if (P.en) "Dismiss" else "Ausblenden"
    val readerHighlightHint get() = if (P.en)
        "Tip: long-press a paragraph to highlight it."
    else
        "Tipp: Absatz lange drücken, um ihn zu markieren."
    val readerContentMissingTitle get() = if (P.en) "Content not loaded yet." else "Inhalt noch nicht geladen."
    val readerContentMissingBody get() = if (P.en)
        "The article text is extracted on the next sync (signed in)."
    else
        "Der Artikel-Text wird beim nächsten Sync (eingeloggt) extrahiert."

    val feedEmptyTitle get() = if (P.en) "No articles in the feed" else "Keine Artikel im Feed"
    val feedEmptyBody get() = if (P.en) "The pool currently has no items." else "Der Pool hat aktuell keine Items."
    val feedLoadError get() = if (P.en) "Couldn't load feed" else "Feed konnte nicht geladen werden"
    /**
     * This and feedSaveToStackShort below form a long/short pair with the same meaning; the short
     * form drops the verb.
     */
    val feedSaveToStack get() = if (P.en) "Save to stack" else "Auf den Stapel speichern"
    val feedSaveToStackShort get() = if (P.en) "To the stack" else "Auf den Stapel"
    val feedSaving get() = if (P.en) "Saving …" else "Speichere …"
    val feedInvalidUrl get() = if (P.en) "Invalid URL" else "Ungültige URL"
    /**
     * title is inserted untranslated after the colon: "Saved: X" in English or "Gespeichert: X" in
     * German.
     */
    fun saveToastSuccess(title: String): String =
        if (P.en) "Saved: $title" else "Gespeichert: $title"
    val saveToastFail get() = if (P.en) "Couldn't save." else "Konnte nicht speichern."
    // ── reflection export ──────────────────────────────────────────────────
    val reflectionEmptyTitle get() = if (P.en) "Nothing read yet" else "Noch nichts gelesen"
    val reflectionEmptyBody get() = if (P.en)
        "You haven't (finished) reading anything in this period yet. As you read articles, they appear here."
    else
        "In diesem Zeitraum hast du noch nichts (zu Ende) gelesen. Sobald du Artikel liest, erscheinen sie hier."
    /**
     * The leading "## " and "# " make these export strings Markdown headings:
     * reflectionExportTitle is level one and the section strings are level two.
     */
    val reflectionExportHighlightsSection get() = if (P.en) "## Your highlights" else "## Deine Marker"
    /**
     * reflectionExportReadSection(7) gives "## Read (7)" or "## Gelesen (7)".
     */
    fun reflectionExportReadSection(count: Int): String = if (P.en) "## Read ($count)" else "## Gelesen ($count)"
    /**
     * The three counts are joined with " · " in argument order: (12, 85, 4) gives "12 articles ·
     * 85 min · 4 sources" or "12 Artikel · 85 Min · 4 Quellen".
     */
    fun reflectionExportStats(count: Int, minutes: Int, sources: Int): String =
        if (P.en) "$count articles · $minutes min · $sources sources" else "$count Artikel · $minutes Min · $sources Quellen"
    /**
     * scope is inserted untranslated after the em dash, so the caller supplies it already in the
     * target language.
     */
    fun reflectionExportTitle(scope: String): String =
        if (P.en) "# Review — $scope" else "# Rückblick — $scope"

    // ── reflection body ────────────────────────────────────────────────────
    val reflectionIntro get() = if (P.en) "What you've read — a calm mirror, not a scoreboard." else "Was du gelesen hast — als ruhiger Spiegel, nicht als Punktestand."
    val reflectionYourHighlights get() = if (P.en) "Your highlights" else "Deine Marker"
    val reflectionGenerating get() = if (P.en) "Generating …" else "Erzeuge …"
    /**
     * parts is inserted as a finished phrase, and reflectionPartArticles below builds text of that
     * shape: "3 of 10 articles" gives "Synthesis from 3 of 10 articles — rest trimmed."
     */
    fun reflectionSynthesisShort(parts: String): String =
        if (P.en) "Synthesis from $parts — rest trimmed." else "Synthese aus $parts — Rest gekürzt."
    val reflectionSynthesize get() = if (P.en) "Create synthesis" else "Synthese erzeugen"
    val reflectionRegenerate get() = if (P.en) "Regenerate" else "Neu erzeugen"
    val reflectionSynthesisHint get() = if (P.en)
        "An overview and through-lines across your read articles — generated locally. Optional; the scaffold below stands without it."
    else
        "Überblick und rote Fäden über deine gelesenen Artikel — lokal erzeugt. Optional; das Gerüst unten steht auch ohne."
    val reflectionLocalHint get() = if (P.en) "Runs locally on your device — this can take a moment." else "Läuft lokal auf deinem Gerät — das kann einen Moment dauern."
    /**
     * reflectionPartArticles(3, 10) gives "3 of 10 articles" or "3 von 10 Artikeln"; the German
     * noun takes the ending required after "von".
     */
    fun reflectionPartArticles(used: Int, total: Int): String =
        if (P.en) "$used of $total articles" else "$used von $total Artikeln"
    fun reflectionPartHighlights(used: Int, total: Int): String =
        if (P.en) "$used of $total highlights" else "$used von $total Marker"
    /**
     * This repeats summarizeAiNoSynthesis and adds a sentence saying the scaffold stands
     * regardless; they are separate entries and can drift apart.
     */
    val reflectionAiNoSynthesis get() = if (P.en)
        "The local AI produced no synthesis — this device may not have a model available. The scaffold below stands regardless."
    else
        "Die lokale KI hat keine Synthese erzeugt — auf diesem Gerät ist eventuell kein Modell verfügbar. Das Gerüst unten steht unabhängig davon."
    val reflectionSynthesis get() = if (P.en) "Synthesis" else "Synthese"
    val reflectionUnavailable get() = if (P.en) "Review unavailable" else "Rückblick nicht verfügbar"
    val reflectionThemes get() = if (P.en) "Themes" else "Themen"
    val reflectionSources get() = if (P.en) "Sources" else "Quellen"

    // ── search ──────────────────────────────────────────────────────────────
    val searchPlaceholder get() = if (P.en) "Search articles" else "Artikel durchsuchen"
    val searchClose get() = if (P.en) "Close search" else "Suche schließen"
    val searchNoHitsTitle get() = if (P.en) "No results." else "Keine Treffer."
    val searchNoHitsBody get() = if (P.en)
        "Searches the title, source and excerpt of your articles."
    else
        "Durchsucht Titel, Quelle und Anriss deiner Artikel."

    // ── settings ───────────────────────────────────────────────────────────
    fun selectCount(count: Int): String = if (P.en) "$count selected" else "$count ausgewählt"
    /**
     * This and settingsBadgeHintMac differ only in naming the app icon or the dock icon; both are
     * plain text and run no platform check.
     */
    val settingsBadgeHintIos get() = if (P.en)
        "Shows the number of unread articles on the app icon. Activating it asks for the system permission."
    else
        "Zeigt die Anzahl ungelesener Artikel am App-Icon. Beim Aktivieren wird die System-Berechtigung abgefragt."
    val settingsBadgeHintMac get() = if (P.en)
        "Shows the number of unread articles on the dock icon. Activating it asks for the system permission."
    else
        "Zeigt die Anzahl ungelesener Artikel am Dock-Icon. Beim Aktivieren wird die System-Berechtigung abgefragt."
    val settingsSignedOut get() = if (P.en) "Signed out (local articles remain)." else "Abgemeldet (lokale Artikel bleiben)."
    val settingsNotSignedIn get() = if (P.en) "Not signed in" else "Nicht eingeloggt"
    val settingsSignIn get() = if (P.en) "Sign in with mana account" else "Mit mana-Konto anmelden"
    val settingsSignInHint get() = if (P.en)
        "Signing in syncs your reading list across devices (E2E-encrypted) and fetches the article text. Without sign-in everything stays local."
    else
        "Anmelden synchronisiert deine Leseliste geräteübergreifend (E2E-verschlüsselt) und lädt den Artikel-Text nach. Ohne Login bleibt alles lokal."
    val settingsTwoFa get() = if (P.en) "2FA required (not yet supported)" else "2FA nötig (noch nicht unterstützt)"
    /**
     * message is inserted untranslated after the colon, so its language is whatever the caller
     * passes.
     */
    fun settingsFailed(message: String): String = if (P.en) "Failed: $message" else "Fehlgeschlagen: $message"
    /**
     * settingsSignedIn(2) gives "Signed in · 2 event(s) adopted"; "(s)" is literal text and is the
     * same for every count.
     */
    fun settingsSignedIn(count: Int): String =
        if (P.en) "Signed in · $count event(s) adopted" else "Angemeldet · $count Event(s) übernommen"

    // ── summarize ──────────────────────────────────────────────────────────
    val summarize get() = if (P.en) "Summarize" else "Zusammenfassen"
    val summarizeTitle get() = if (P.en) "Summary" else "Zusammenfassung"
    val summarizeModeIndividual get() = if (P.en) "Individual" else "Einzeln"
    val summarizeModeSynthesis get() = if (P.en) "Synthesis" else "Synthese"
    /**
     * This expression-bodied if/else spans two lines: summarizeIndividualDesc(4) gives "A short
     * summary per article (4)." or "Eine kurze Zusammenfassung je Artikel (4)."
     */
    fun summarizeIndividualDesc(count: Int): String =
        if (P.en) "A short summary per article ($count)."
        else "Eine kurze Zusammenfassung je Artikel ($count)."
    val summarizeGeneratingHint get() = if (P.en)
        "Generating … runs locally on your device (a model may download the first time)."
    else
        "Erzeuge … läuft lokal auf deinem Gerät (beim ersten Mal lädt evtl. ein Modell)."
    val summarizeNoContent get() = if (P.en) "Article has no content." else "Artikel hat keinen Inhalt."
    val summarizeNothingYet get() = if (P.en) "Nothing generated yet." else "Noch nichts erzeugt."
    val summarizeRegenerate get() = if (P.en) "Regenerate" else "Neu erzeugen"
    val summarizeAiUnavailable get() = if (P.en)
        "Local AI unavailable or insufficient."
    else
        "Lokale KI nicht verfügbar oder unzureichend."
    val summarizeAiNoSynthesis get() = if (P.en)
        "The local AI produced no synthesis — this device may not have a model available."
    else
        "Die lokale KI hat keine Synthese erzeugt — auf diesem Gerät ist eventuell kein Modell verfügbar."
    val summarizeTooLittleContent get() = if (P.en) "Article has too little content." else "Artikel hat zu wenig Inhalt."
    fun summarizeSynthesisDesc(count: Int): String =
        if (P.en) "One connected text across all $count articles — locally on your device."
        else "Ein verbundener Text über alle $count Artikel — lokal auf deinem Gerät."
    /**
     * summarizeTruncated(5, 12) gives "Synthesis from 5 of 12 articles — rest trimmed.", the same
     * sentence reflectionSynthesisShort produces from reflectionPartArticles(5, 12); in German
     * both give "Synthese aus 5 von 12 Artikeln — Rest gekürzt."
     */
    fun summarizeTruncated(used: Int, total: Int): String =
        if (P.en) "Synthesis from $used of $total articles — rest trimmed."
        else "Synthese aus $used von $total Artikeln — Rest gekürzt."

    // ── tags menu ──────────────────────────────────────────────────────────
    val tagsToggle = "Tags …"
    val tagsLabel = "Tags"
    val tagsTag get() = if (P.en) "Tag …" else "Taggen …"
    val tagsAddTitle get() = if (P.en) "Add tags" else "Tags hinzufügen"
    val tagsPlaceholder get() = if (P.en) "Tags, comma-separated" else "Tags, durch Komma getrennt"
    /**
     * tagsAddHint(3) gives "Add to 3 articles." or "Zu 3 Artikeln hinzufügen."
     */
    fun tagsAddHint(count: Int): String = if (P.en) "Add to $count articles." else "Zu $count Artikeln hinzufügen."

    // ── account ────────────────────────────────────────────────────────────
    val accountLocalFirstNote get() = if (P.en)
        "Highlights, notes and your stack work without an account too — everything stays local on this device. With sign-in it's synced and backed up across devices; existing local data is adopted."
    else
        "Marker, Notizen und dein Stapel funktionieren auch ohne Konto — alles bleibt lokal auf diesem Gerät. Mit Anmeldung wird es geräteübergreifend synchronisiert und gesichert; bestehende lokale Daten werden dabei übernommen."
    // ── summary (account) ──────────────────────────────────────────────────
    val accountSummaryFeatureTitle get() = if (P.en) "Article summary" else "Artikel-Zusammenfassung"
    /**
     * This text starts lowercase and has no final full stop in either language; nothing in this
     * object adds capitalisation or punctuation, so it appears exactly as written.
     */
    val accountSummaryFeatureBody get() = if (P.en)
        "summarizes articles into two sentences at a tap"
    else
        "fasst Artikel auf Knopfdruck in zwei Sätze zusammen"

    // true only for English; every other language gets the German text
    private val P.en get() = lang == "en"
}
