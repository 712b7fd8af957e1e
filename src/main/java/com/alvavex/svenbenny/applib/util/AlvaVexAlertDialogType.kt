package com.alvavex.svenbenny.applib.util

enum class AlvaVexAlertDialogType {
    NORMAL
}
