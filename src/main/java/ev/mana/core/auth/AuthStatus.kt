package ev.mana.core.auth

/** Sign-in state of an [AuthClient]. */
sealed interface AuthStatus {
    data object SignedOut : AuthStatus

    data class SignedIn(val userId: String, val email: String?) : AuthStatus

    data class Failed(val error: AuthError) : AuthStatus

    /** The account asks for a second factor; the sign-in is not complete. */
    data object TwoFactorRequired : AuthStatus
}
