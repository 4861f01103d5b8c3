package ev.mana.core.auth

import kotlinx.serialization.Serializable

/**
 * The tokens of a sign-in as a [TokenStore] keeps them. [expiresAt] is the access token's
 * expiry in epoch milliseconds.
 */
@Serializable
data class StoredTokens(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
    val email: String?,
    val expiresAt: Long,
)
