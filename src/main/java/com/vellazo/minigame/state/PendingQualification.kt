/*
 * Names the qualification gate that screen state records while it is pending.
 */
package com.vellazo.minigame.state

/** Tracks which qualification gate the user tried to satisfy. */
internal enum class PendingQualification {
    VerifyId,
    AddFunds,
    Demographics,
}
