/*
 * Plain stand-in for the sign-in service, which is not available here: the given user is signed
 * in from the start.
 */
package com.vellazo.sdk.core.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class SignedInUserService(private val userId: String) : UserService {
    override fun getCurrentUserFlow(): Flow<UserService.CurrentUserResponse> =
        flowOf(UserService.CurrentUserResponse.User(userId))
}
