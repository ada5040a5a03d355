/*
 * Holds the username and password the login endpoint receives.
 */
package cz.sellefen.workerapp.model

data class LoginRequest(
    val username: String,
    val password: String
)
