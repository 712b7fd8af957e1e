package com.alvavex.svenbenny.mibkit.events

/**
 * Posted when a MIB extraction ends: [result] tells whether it succeeded, [mDecompressPath] is the
 * folder the issue was extracted to.
 */
class DecompressEvent(val isDone: Boolean, val result: Boolean, val mDecompressPath: String?)
