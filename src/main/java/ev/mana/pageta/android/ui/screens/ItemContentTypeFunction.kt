/*
 * Returns the content-type lambda's result for items[index].
 */
package ev.mana.pageta.android.ui.screens

class ItemContentTypeFunction<T>(
    private val contentType: ((T) -> Any?),
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
