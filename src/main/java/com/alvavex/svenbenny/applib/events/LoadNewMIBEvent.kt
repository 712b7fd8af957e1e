package com.alvavex.svenbenny.applib.events

/** Opens the issue folder [mMIBPath] in Now Reading, at the vertical and block when given. */
class LoadNewMIBEvent {
    /**
     * A null path is stored by ContentFragment as no saved issue, so the key is removed.
     */
    var mMIBPath: String? = null
    var mStartVerticalId: String? = null
    var mStartBlockId: String? = null
}
