/*
 * A journal entry's project reference, where both id and name may be null.
 */
package cz.sellefen.workerapp.model

data class JournalProject(
    val id: Int? = null,
    val name: String? = null
)
