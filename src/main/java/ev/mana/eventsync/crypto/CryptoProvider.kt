package ev.mana.eventsync.crypto

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/** Data keys for payload encryption. */
interface CryptoProvider {
    /** The key for events of [eventType]; null once its scope was shredded. */
    suspend fun keyFor(eventType: String): SecretKey?
}

private const val IV_BYTES = 12
private const val TAG_BITS = 128
private val secureRandom = SecureRandom()

/** AES-GCM: a fresh IV followed by the ciphertext, base64; [aad] is bound to it. */
internal fun seal(key: SecretKey, plaintext: ByteArray, aad: ByteArray): String {
    val iv = ByteArray(IV_BYTES).also(secureRandom::nextBytes)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
    cipher.updateAAD(aad)
    return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plaintext))
}

/** Reverses [seal]; throws when key, [aad] or text don't match. */
internal fun open(key: SecretKey, sealed: String, aad: ByteArray): ByteArray {
    val bytes = Base64.getDecoder().decode(sealed)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
    cipher.updateAAD(aad)
    return cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES)
}
