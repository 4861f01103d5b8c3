/*
 * One credit entry: category and name are required, and every other detail is optional and null by
 * default.
 */
package ev.mana.pageta.android.mana

data class ManaCredit(
    val category: String,
    val name: String,
    val description: String? = null,
    val license: String? = null,
    val url: String? = null,
    val why: String? = null,
)
