/*
 * Stand-in for the SDK's dependency-injection module, which is not available here: the dependency
 * container type and the composition local through which the host app provides it.
 */
package com.vellazo.di

import androidx.compose.runtime.staticCompositionLocalOf

interface SdkDependencies

val LocalSdkDependencies = staticCompositionLocalOf<SdkDependencies> {
    error("No SdkDependencies provided: wrap the SDK's screens in CompositionLocalProvider(LocalSdkDependencies provides ...)")
}
