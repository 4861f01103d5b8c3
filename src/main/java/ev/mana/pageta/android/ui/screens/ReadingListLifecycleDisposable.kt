/*
 * Removes a lifecycle observer from its owner when a Compose DisposableEffect is disposed, so the
 * observer stops receiving that owner's events.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ReadingListLifecycleDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
