// Stand-in for the consent SDK's id helpers (random string, hash), which no registry serves.
package com.usercentrics.sdk.common.crypto

import java.security.MessageDigest
import java.security.SecureRandom

internal object RandomStringSource {
    private val random = SecureRandom()

    /** 32 random hex digits. */
    fun generate(): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }
}

internal object StringHasher {
    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    fun hash(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
