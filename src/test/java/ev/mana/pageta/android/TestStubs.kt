package ev.mana.pageta.android

import ev.mana.stubs.Stubs

/**
 * The stand-in servers for all tests, started once per JVM (per class loader: Robolectric's
 * sandbox has its own). Each read points the app's URLs at them again, so that a test that reads
 * [stubs] before PagetaApp is built talks to the servers it sees.
 */
object TestStubs {
    private val started = Stubs()

    val stubs: Stubs
        get() = started.apply { pointAppHere() }
}
