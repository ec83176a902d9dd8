package com.valvirix.sactin.Common

import java.text.SimpleDateFormat
import java.util.Locale

object SMSUtils {
    // The stored role of a teacher
    const val TEACHER_CODE = 2

    // Reads value with the pattern from and writes it with the pattern to
    fun changeDateFormat(from: String, to: String, value: String): String {
        // parse throws ParseException when value doesn't fit from. English month names such as Apr
        // don't depend on the device locale.
        val date = SimpleDateFormat(from, Locale.ENGLISH).parse(value)
        return SimpleDateFormat(to, Locale.ENGLISH).format(date!!)
    }
}
