package ev.mana.core.auth

/** A sign-in error; [message] comes from the auth service or from the network exception. */
class AuthError(val message: String?)
