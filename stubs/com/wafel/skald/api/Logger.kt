// Stands in for the skald logging library (com.wafel.skald.api), which no registry serves: createLogger gives a logger
// that writes to android.util.Log under the class's simple name.
package com.wafel.skald.api

import android.util.Log

class Logger(private val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }
}

fun createLogger(clazz: Class<*>) = Logger(clazz.simpleName)
