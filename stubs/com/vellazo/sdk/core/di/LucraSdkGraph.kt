/*
 * Stand-in for the SDK core's dependency graph, which is not available here: the SdkDependencies
 * that hold the services the mini-game screen uses.
 */
package com.vellazo.sdk.core.di

import com.vellazo.di.SdkDependencies
import com.vellazo.events.EventService
import com.vellazo.sdk.core.achievement.AchievementInteractions
import com.vellazo.sdk.core.contest.minigame.MiniGameInteractions
import com.vellazo.sdk.core.user.UserService

class LucraSdkGraph(
    val achievementInteractions: AchievementInteractions,
    val miniGameInteractions: MiniGameInteractions,
    val eventService: EventService,
    val userService: UserService,
) : SdkDependencies
