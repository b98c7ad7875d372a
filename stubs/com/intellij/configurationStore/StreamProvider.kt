/* Stand-in for the host IDE's settings stream provider interface. */
package com.intellij.configurationStore

import com.intellij.openapi.components.RoamingType
import java.io.InputStream

interface StreamProvider {
  val isExclusive: Boolean

  /**
   * Abstract here, whereas the IDE's interface gives this method a default that answers true.
   */
  fun isApplicable(fileSpec: String, roamingType: RoamingType): Boolean

  fun read(fileSpec: String, roamingType: RoamingType, consumer: (InputStream?) -> Unit): Boolean

  fun processChildren(path: String, roamingType: RoamingType, filter: (String) -> Boolean, processor: (String, InputStream, Boolean) -> Boolean): Boolean

  fun write(fileSpec: String, content: ByteArray, roamingType: RoamingType)

  fun delete(fileSpec: String, roamingType: RoamingType): Boolean
}
