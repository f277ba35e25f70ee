package h5

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.util.Base64

/** Encodes a list as Base64 of its serialized form. */
class ListEncoder {
    fun encode(list: List<*>): String {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(list) }
        return Base64.getEncoder().encodeToString(bytes.toByteArray())
    }
}
