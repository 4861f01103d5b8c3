/*
 * Exception that holds only a message; PagetaApi throws it on non-2xx responses.
 */
package ev.mana.pageta.android.data

class PagetaApiError(
    message: String,
) : Exception(message)
