/*
 * Stand-in for the SDK core's public mini-game mode, which is not available here, and its mapping
 * to and from the screen's own MiniGameMode.
 */
package com.vellazo.sdk.core.minigames

import com.vellazo.minigame.MiniGameMode

enum class LucraMiniGameMode {
    Practice,
    OneVsOne,
    FreeForAll,
    Tournament,
}

fun LucraMiniGameMode.toMiniGameMode(): MiniGameMode = when (this) {
    LucraMiniGameMode.Practice -> MiniGameMode.Practice
    LucraMiniGameMode.OneVsOne -> MiniGameMode.OneVsOne
    LucraMiniGameMode.FreeForAll -> MiniGameMode.FreeForAll
    LucraMiniGameMode.Tournament -> MiniGameMode.Tournament
}

fun MiniGameMode.toLucraMiniGameMode(): LucraMiniGameMode = when (this) {
    MiniGameMode.Practice -> LucraMiniGameMode.Practice
    MiniGameMode.OneVsOne -> LucraMiniGameMode.OneVsOne
    MiniGameMode.FreeForAll -> LucraMiniGameMode.FreeForAll
    MiniGameMode.Tournament -> LucraMiniGameMode.Tournament
}
