/*
 * Stand-in for the SDK core's contest errors, which are not available here: the failures a request
 * to the game server can give.
 */
package com.vellazo.sdk.core.contest

interface LucraError

/** The server answered with an error; [message] is its text. */
data class APIError(val message: String) : LucraError

/** The user's account does not meet a condition for taking part. */
sealed class UserStateError : LucraError {
    data object Unverified : UserStateError()
    data object InsufficientFunds : UserStateError()
    data object DemographicInformationMissing : UserStateError()
    /** Not allowed in the user's region. */
    data object NotAllowed : UserStateError()
}
