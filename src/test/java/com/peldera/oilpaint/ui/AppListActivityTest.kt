/*
 * Robolectric tests that launch AppListActivity with JSON built by app(), advance the main looper
 * with idle(), and check the laid-out rows. They cover names, asynchronously loaded icons and
 * their animations, store links opened on click, and error toasts for malformed entries.
 */
package com.peldera.oilpaint.ui

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.animation.Transformation
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import javax.imageio.ImageIO
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppListActivityTest {
    // A real 4 by 4 PNG on disk, deleted at JVM exit, gives every generated entry an Image URI
    // that can be decoded.
    val png = File.createTempFile("icon", ".png").apply { deleteOnExit(); ImageIO.write(BufferedImage(4, 4, 1), "png", this) }

    // app("A") yields Package_Name "p.A", which store() expects in the URLs.
    fun app(name: String) = """{"Image":"file://$png","App_Name":"$name","Package_Name":"p.$name"}"""

    // Advances the main looper by 250 ms of virtual time so posted frames and callbacks run.
    fun idle() = ShadowLooper.idleMainLooper(250, MILLISECONDS)

    fun rows(vararg apps: String): List<AppListAdapter.AppViewHolder> {
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        // joinToString separates entries with ", ", so the extra is a valid JSON array.
        val intent = Intent().putExtra("apps", "[${apps.joinToString()}]")
        val list = shadowOf(Robolectric.buildActivity(AppListActivity::class.java, intent).setup().get()).contentView as RecyclerView
        idle()
        // Fails on the cast if any requested position was not laid out.
        return apps.indices.map { list.findViewHolderForAdapterPosition(it) as AppListAdapter.AppViewHolder }
    }

    @Test
    fun list() {
        val rows = rows(app("A"), app("B"))
        assertEquals(listOf("A", "B"), rows.map { "${it.nameView.text}" })
        // Icons load asynchronously, so this polls up to 40 times with a 50 ms sleep and a looper
        // idle each time.
        repeat(40) { if (rows.any { it.imageView.drawable == null }) { Thread.sleep(50); idle() } }
        rows.forEach { assertNotNull(it.imageView.drawable) }
        val icon = rows[0].imageView
        val zoomIn = icon.animation
        // Idles, pushes the icon's current animation past its end, and returns whatever animation
        // the icon then holds.
        val step = { idle(); icon.animation.run { getTransformation(startTime + duration + 1, Transformation()) }; icon.animation }
        // The zoom-in is expected to be replaced once it ends, then to return after the next one
        // ends.
        assertNotSame(zoomIn, step())
        assertSame(zoomIn, step())
    }

    @Test
    fun store() {
        val card = rows(app("A"))[0].cardView
        val app = shadowOf(getApplication())
        card.performClick()
        assertEquals("market://details?id=p.A", app.nextStartedActivity.dataString)
        // With activity checks on, only the https intent registered below resolves, so the next
        // click is expected to use the web link.
        app.checkActivities(true)
        val https = "https://play.google.com/store/apps/details?id=p.A"
        shadowOf(getApplication().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(https)), ResolveInfo())
        card.performClick()
        assertEquals(https, app.nextStartedActivity.dataString)
    }

    @Test
    fun error() {
        // Neither row has a Package_Name key, and the first also has no Image. Two toasts are
        // expected overall, the latest carrying the request error text.
        val rows = rows("""{"App_Name":"X"}""", app("B").replace("Package", ""))
        rows[1].cardView.performClick()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Error while Requesting", ShadowToast.getTextOfLatestToast())
    }
}
