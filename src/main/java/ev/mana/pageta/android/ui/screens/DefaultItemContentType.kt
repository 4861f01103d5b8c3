/*
 * Item content-type lambda that returns null for every input.
 */
package ev.mana.pageta.android.ui.screens

object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
