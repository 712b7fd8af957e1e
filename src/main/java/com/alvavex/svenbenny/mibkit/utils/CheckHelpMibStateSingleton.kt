package com.alvavex.svenbenny.mibkit.utils

/** Holds the state of the help MIB; 1 means the help screen was asked for at start. */
class CheckHelpMibStateSingleton private constructor() {
    @JvmField
    var state = 0

    fun setState(s: Int) {
        state = s
    }

    companion object {
        private val instance = CheckHelpMibStateSingleton()

        @JvmStatic
        fun Instance(): CheckHelpMibStateSingleton = instance
    }
}
