package ev.mana.pageta.android.domain

import kotlinx.serialization.json.Json

/**
 * The Json the event payloads are encoded and decoded with. Unknown keys are ignored, so payloads
 * written by a newer app version still decode.
 */
val pagetaJson = Json { ignoreUnknownKeys = true }
