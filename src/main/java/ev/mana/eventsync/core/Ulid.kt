package ev.mana.eventsync.core

import java.security.SecureRandom

/**
 * ULIDs: 48 bits of milliseconds and 80 random bits in Crockford base32, 26 characters. Within
 * the same millisecond the random part counts up, so ids made in this process sort in the order
 * they were made.
 */
object Ulid {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
    private val random = SecureRandom()
    private var lastMillis = -1L
    private var randomHigh = 0L // upper 16 of the 80 random bits
    private var randomLow = 0L // lower 64 of the 80 random bits

    @Synchronized
    fun generate(): String {
        val now = System.currentTimeMillis()
        if (now > lastMillis) {
            lastMillis = now
            randomHigh = random.nextInt(1 shl 16).toLong()
            randomLow = random.nextLong()
        } else {
            // Same millisecond (or the clock went back): count up from the last id.
            randomLow++
            if (randomLow == 0L) randomHigh = (randomHigh + 1) and 0xFFFF
        }
        val chars = CharArray(26)
        var time = lastMillis
        for (i in 9 downTo 0) {
            chars[i] = ALPHABET[(time and 31).toInt()]
            time = time ushr 5
        }
        var low = randomLow
        var high = randomHigh
        for (i in 25 downTo 10) {
            chars[i] = ALPHABET[(low and 31).toInt()]
            low = (low ushr 5) or ((high and 31) shl 59)
            high = high ushr 5
        }
        return String(chars)
    }
}
