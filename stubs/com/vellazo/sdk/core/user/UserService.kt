/*
 * Stand-in for the SDK core's user service, which is not available here: the flow of the current
 * user's sign-in state.
 */
package com.vellazo.sdk.core.user

import kotlinx.coroutines.flow.Flow

interface UserService {
    fun getCurrentUserFlow(): Flow<CurrentUserResponse>

    sealed interface CurrentUserResponse {
        data class User(val id: String) : CurrentUserResponse
    }
}
