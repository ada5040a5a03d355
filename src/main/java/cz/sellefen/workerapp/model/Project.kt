/*
 * Project with a required id and name; show_in_reports defaults to 1 but may be null.
 */
package cz.sellefen.workerapp.model

data class Project(
    val id: Int,
    val name: String,

    val show_in_reports: Int? = 1
)
