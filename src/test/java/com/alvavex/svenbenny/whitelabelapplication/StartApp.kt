/*
 * Launches the app once, prints each drawer row's label and the tag and class of the last visible
 * fragment, then draws the window's decor view into a bitmap written as target/screenshot.png.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app (not part of the plain test run): prints the drawer and screen, writes a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val harness = AppHarness().launch()
        val activity = harness.activity
        val adapter = activity.mDrawerListAdapter!!
        println("Drawer rows:")
        for (i in 0 until adapter.count) println("  " + adapter.getItem(i)!!.second)
        val visible = activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }
        println("Visible screen: " + visible?.tag + " (" + visible?.javaClass?.simpleName + ")")
        val decor = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from failing when the decor view has zero width or
        // height.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screenshot.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + out.absolutePath)
        harness.close()
    }
}
