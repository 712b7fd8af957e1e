// Stand-in for Google Sign-In's SignInButton: a frame holding one button with a word on it; a
// click on the button is a click on the frame.
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout

class SignInButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        addView(Button(context).apply {
            text = "Google"
            setOnClickListener { this@SignInButton.performClick() }
        })
    }
}
