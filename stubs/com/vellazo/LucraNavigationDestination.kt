/*
 * Stand-in for the SDK's navigation module, which is not available here: the contract a screen's
 * navigation entry fulfils.
 */
package com.vellazo

interface LucraNavigationDestination {
    /** Route pattern registered in the navigation graph. */
    val route: String

    /** Name of the destination. */
    val destination: String
}
