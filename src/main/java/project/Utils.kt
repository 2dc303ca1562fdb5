package project

import android.os.Build
import java.io.File
import java.util.Locale

/**
 * The value rounded to the given number of decimals, e.g. round(6.578, 1) gives 6.6.
 */
fun round(aValue: Double, aDigits: Int): Double {
    val factor = Math.pow(10.0, aDigits.toDouble())
    return kotlin.math.round(aValue * factor) / factor
}

/**
 * The value written with the given number of decimals, e.g. format(119.2093, 2) gives "119.21".
 */
fun format(aValue: Double, aDigits: Int): String {
    return String.format(Locale.ROOT, "%.${aDigits}f", aValue)
}

/**
 * The smallest power of two not below the value, e.g. 119.2 gives 128.
 */
fun ceilPow2(aValue: Double): Int {
    var power = 1
    while (power < aValue) {
        power *= 2
    }
    return power
}

fun yesOrNo(aFlag: Boolean): String {
    return if (aFlag) "Yes" else "No"
}

/**
 * The words of the name, without blank ones and without those that repeat an earlier word in any
 * case, e.g. "oriole oriole GS101" gives "oriole GS101".
 */
fun getCpuName(aName: String): String {
    val words = mutableListOf<String>()
    for (word in aName.split(" ")) {
        if (word.isNotBlank() && words.none { it.equals(word, ignoreCase = true) }) {
            words.add(word)
        }
    }
    return words.joinToString(" ")
}

/**
 * True on a build signed with test keys, or where an su binary stands in one of its usual places.
 */
fun isDeviceRooted(): Boolean {
    if (Build.TAGS?.contains("test-keys") == true) {
        return true
    }
    return listOf("/system/bin", "/system/xbin", "/sbin", "/su/bin", "/data/local/xbin", "/data/local/bin")
        .any { File(it, "su").exists() }
}
