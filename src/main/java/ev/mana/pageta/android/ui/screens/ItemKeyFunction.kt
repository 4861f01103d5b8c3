/*
 * Turns an index into the key of items[index].
 */
package ev.mana.pageta.android.ui.screens

class ItemKeyFunction<T>(
    private val key: ((T) -> Any),
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
