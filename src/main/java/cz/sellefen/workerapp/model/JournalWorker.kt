/*
 * Describes a worker; every field is nullable and defaults to null.
 */
package cz.sellefen.workerapp.model

data class JournalWorker(
    val id: Int? = null,
    val full_name: String? = null,
    val username: String? = null
)
