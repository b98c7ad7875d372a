/* Stand-in for the host IDE's settings-store helpers. */
@file:JvmName("StoreUtil")
package com.intellij.configurationStore

import com.intellij.idea.cloudConfig.CloudConfigClientUtil
import com.intellij.openapi.components.State

fun getStateSpec(componentClass: Class<*>): State? = componentClass.getAnnotation(State::class.java)

/** The file of the state's first storage, relative to the options folder. */
fun getDefaultStoragePathSpec(state: State): String? = state.storages.firstOrNull()?.value

fun getPerOsSettingsStorageFolderName(): String = CloudConfigClientUtil.getOS()
