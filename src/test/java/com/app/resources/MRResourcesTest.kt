/*
 * Checks under Robolectric that generated MR ids point to real Android resources. Each test first
 * maps an id back to its entry name, which proves the id, and then loads the resource, which
 * proves its content.
 */
package com.app.resources

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess

@RunWith(RobolectricTestRunner::class)
class MRResourcesTest {

    @get:Rule
    val process = AppProcess()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val resources = context.resources

    @Test
    fun stringResolvesByItsName() {
        assertEquals("forceUpdateTitle", resources.getResourceEntryName(MR.strings.forceUpdateTitle.resourceId))
        assertEquals("Update required", context.getString(MR.strings.forceUpdateTitle.resourceId))
        // The integer 12 fills the string's format argument, so this also checks that the
        // resource's placeholder accepts a number.
        assertEquals("Fast (12 ms)", context.getString(MR.strings.serverEndpointLampGood.resourceId, 12))
    }

    @Test
    fun colourResolvesByItsName() {
        assertEquals("accentColor", resources.getResourceEntryName(MR.colors.accentColor.resourceId))
        // The hex literal is too large for Int, so Kotlin types it as Long; toInt() turns it into
        // the Int that getColor returns.
        assertEquals(0xFF3D7BFF.toInt(), context.getColor(MR.colors.accentColor.resourceId))
    }

    @Test
    fun imageResolvesByItsName() {
        assertEquals("rocket", resources.getResourceEntryName(MR.images.rocket.drawableResId))
        assertEquals(96, context.getDrawable(MR.images.rocket.drawableResId)!!.intrinsicWidth)
    }

    @Test
    fun fontResolvesByItsName() {
        assertEquals("opensans_bold", resources.getResourceEntryName(MR.fonts.opensans_bold.fontResourceId))
        // getFont returns null when the font cannot be loaded, so a non-null result proves the
        // font resolves.
        assertNotNull(ResourcesCompat.getFont(context, MR.fonts.opensans_bold.fontResourceId))
    }
}
