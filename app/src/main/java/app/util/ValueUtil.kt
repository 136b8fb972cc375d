/*
 * Helpers for emptiness checks, number parsing, substrings and phone masking that return a default
 * instead of throwing.
 */
package app.util

object ValueUtil {
    fun maskPhone(phoneNumber: String): String {
        // Keeps the first three and last four word characters and replaces the middle with ****,
        // so "12345678901" gives "123****8901". Text with fewer than seven word characters is left
        // unchanged.
        return if (!isEmpty(phoneNumber)) phoneNumber.replace(
            "(\\w{3})\\w*(\\w{4})".toRegex(),
            "$1****$2"
        ) else phoneNumber
    }

    @JvmStatic
    fun isEmpty(obj: Any?): Boolean {
        if (null == obj) {
            return true
        }
        if (obj is String) {
            if (obj.isEmpty()) {
                return true
            }
        } else if (obj is List<*>) {
            if (obj.isEmpty()) {
                return true
            }
        } else if (obj is Array<*>) {
            if (obj.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Empty or unparseable text, including out-of-range values such as "2147483648", gives 0.
     */
    fun parseInt(value: String): Int {
        if (isEmpty(value)) {
            return 0
        }
        var result = 0
        try {
            result = value.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun parseLong(value: String): Long {
        if (isEmpty(value)) {
            return 0
        }
        var result: Long = 0
        try {
            result = value.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Gives "" instead of throwing when the range is empty or runs past the end: ("abcdef", 1, 4)
     * gives "bcd", and ("abc", 1, 5) gives "".
     */
    fun substring(
        value: String,
        startIndex: Int,
        endIndex: Int
    ): String {
        if (endIndex <= startIndex) {
            return ""
        }
        return if (value.length >= endIndex) {
            value.substring(startIndex, endIndex)
        } else ""
    }
}
