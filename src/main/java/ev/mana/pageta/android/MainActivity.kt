package ev.mana.pageta.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import ev.mana.pageta.android.ui.PagetaShell
import ev.mana.ui.ManaThemedApp

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        handleShare(intent)
        val container = (application as PagetaApp).container
        setContent {
            // The shared Mana theme wrapper, driven by the container's theme store.
            ManaThemedApp(themeStore = container.themeStore) { PagetaShell(container) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this share, not the one that
        // launched the activity.
        setIntent(intent)
        handleShare(intent)
    }

    // The share-in capture: another app's ACTION_SEND with text → extract the first http(s) URL
    // (or keep the whole trimmed text if there is none) and hand it to the app.
    private fun handleShare(intent: Intent?) {
        if (intent?.action != Intent.ACTION_SEND) return
        val shared = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim() ?: return
        val url = URL_REGEX.find(shared)?.value ?: shared
        // Whitespace-only text trims to empty and is dropped.
        if (url.isNotEmpty()) (application as PagetaApp).offerSharedUrl(url)
    }

    companion object {
        private val URL_REGEX = Regex("https?://\\S+")
    }
}
