/*
 * Lists the ways a mini game can be played; each mode's apiValue is the text that routes and the
 * game server use for it.
 */
package com.vellazo.minigame

enum class MiniGameMode(val apiValue: String) {
    Practice("practice"),
    OneVsOne("1v1"),
    FreeForAll("ffa"),
    Tournament("tournament"),
}
