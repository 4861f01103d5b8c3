package ev.mana.ui

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient

/**
 * Shared avatar cache for the ManaAvatar composable. Pageta shows no avatar yet and only builds
 * the store.
 */
@Suppress("UNUSED_PARAMETER")
class ManaAvatarImageStore(http: HttpClient, auth: AuthClient)
