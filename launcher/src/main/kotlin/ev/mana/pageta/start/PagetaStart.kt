// The start command's program (start.sh runs it; the tests don't): starts Pageta as Android would,
// under Robolectric, against the stand-ins of stubs/ on this machine, and writes a PNG of the screen.
package ev.mana.pageta.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import ev.mana.pageta.android.MainActivity
import ev.mana.pageta.android.PagetaApp
import ev.mana.stubs.Stubs
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PagetaStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as PagetaApp
        // The launcher's intent, as the home screen sends it.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val url = System.getProperty("pageta.share").orEmpty()
        // Another app's share sheet: ACTION_SEND text/plain to the running activity.
        if (url.isNotBlank()) {
            activity.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url))
        }
        // A first start shows the onboarding: go through it as a user would.
        for (button in listOf("Weiter", "Los geht's")) {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(button)).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasText(button))[0].performClick()
        }
        // The app saves the shared URL at once; wait until the list shows it.
        if (url.isNotBlank()) compose.waitUntil(20_000) {
            runBlocking { app.container.repo.listArticles() }
                .any { compose.onAllNodes(hasText(it.title)).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.waitForIdle()
        val png = File(System.getProperty("pageta.screenshot", "target/pageta-start.png")).absoluteFile
        png.parentFile.mkdirs()
        // What the screen shows: the window's views drawn into a bitmap.
        val screen = activity.get().window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Pageta-Bildschirm: $png")
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun stubs() {
            // The stand-ins come up on free ports of this machine, and the setting points the app
            // at them before PagetaApp is created.
            Stubs().pointAppHere()
        }
    }
}
