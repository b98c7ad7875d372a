/*
 * Maps IDE settings storage specs onto files under a config directory. At construction it
 * registers, for each class the manager supplies, the default storage path and any extra export
 * directory, and renames per-OS entries with an OS prefix. isApplicable accepts a spec by its
 * first path segment; read, processChildren and delete return false for other specs. Names pass
 * through convertName before touching disk, and writes and deletes notify the manager with the
 * converted name.
 */
package com.intellij.cloudConfig

import com.intellij.configurationStore.StreamProvider
import com.intellij.configurationStore.getDefaultStoragePathSpec
import com.intellij.configurationStore.getPerOsSettingsStorageFolderName
import com.intellij.configurationStore.getStateSpec
import com.intellij.idea.cloudConfig.CloudConfigClientUtil
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.io.basicAttributesIfExists
import com.intellij.util.io.delete
import com.intellij.util.io.inputStream
import com.intellij.util.io.isHidden
import com.intellij.util.io.makeFilter
import com.intellij.util.io.readText
import com.intellij.util.io.write
import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

class CloudConfigStreamProvider(private val configDir: Path, private val manager: CloudConfigManager) : StreamProvider {
  private val fileStorages = HashSet<String>()
  private val schemeStorages = HashSet<String>()
  /**
   * Keys are specs with the per-OS folder prefix stripped; values are the same spec prefixed with
   * the current OS name and a dot.
   */
  private val osNames = HashMap<String, String>()

  override val isExclusive = true

  init {
    addConfigs(manager.allClasses)
  }

  private fun addConfigs(storageClasses: List<Class<*>>) {
    for (storageClass in storageClasses) {
      // Both lookups use !!, so a class without a state spec or default storage path makes
      // construction throw.
      val fileSpec = getStateSpec(storageClass)!!
      val spec = getDefaultStoragePathSpec(fileSpec)!!
      fileStorages.add(spec)
      addConfigToOsSpecific(storageClass, spec)

      if (fileSpec.additionalExportDirectory.isNotEmpty()) {
        schemeStorages.add(fileSpec.additionalExportDirectory)
        addConfigToOsSpecific(storageClass, fileSpec.additionalExportDirectory)
      }
    }
  }

  private fun addConfigToOsSpecific(storageClass: Class<*>, fileSpec: String) {
    if (ConfigList.isOSConfig(storageClass)) {
      // trimStart leaves the spec unchanged when the per-OS folder prefix is absent.
      val spec = StringUtil.trimStart(fileSpec, getPerOsSettingsStorageFolderName() + "/")
      osNames[spec] = CloudConfigClientUtil.getOS() + "." + spec
    }
  }

  override fun isApplicable(fileSpec: String, roamingType: RoamingType): Boolean {
    // Skip the per-OS folder prefix when looking for the top-level storage name
    val osPrefix = getPerOsSettingsStorageFolderName() + "/"
    // Starting the slash search after the prefix keeps the prefix in the looked-up name, so
    // "a/b.xml" checks "a" while a prefixed spec checks the prefix plus its next segment.
    val searchForSlash = if (fileSpec.startsWith(osPrefix)) osPrefix.length else 0

    val index = fileSpec.indexOf('/', searchForSlash)
    if (index == -1) {
      return findStorage(fileSpec)
    }

    return findStorage(fileSpec.substring(0, index))
  }

  private fun findStorage(fileSpec: String) = fileSpec in fileStorages || fileSpec in schemeStorages

  private fun convertName(fileSpec: String): String {
    val spec = StringUtil.trimStart(fileSpec, getPerOsSettingsStorageFolderName() + "/")

    val index = spec.indexOf('/')
    if (index == -1) {
      return osNames.getOrDefault(spec, spec)
    }

    // For nested specs only the first segment is renamed: "keymaps/x.xml" with "keymaps"
    // registered becomes "<os>.keymaps/x.xml". Unregistered first segments leave the stripped spec
    // unchanged.
    val firstName = osNames[spec.substring(0, index)]
    if (firstName != null) {
      return "$firstName/${spec.substring(index + 1)}"
    }
    return spec
  }

  override fun read(fileSpec: String, roamingType: RoamingType, consumer: (InputStream?) -> Unit): Boolean {
    if (!isApplicable(fileSpec, roamingType)) {
      return false
    }

    val path = configDir.resolve(convertName(fileSpec))
    // A missing, empty, directory or hidden file still counts as handled: the consumer gets null
    // and the method returns true.
    if (checkFile(path)) {
      path.inputStream().use { consumer(it) }
    }
    else {
      consumer(null)
    }
    return true
  }

  override fun processChildren(path: String, roamingType: RoamingType, filter: (String) -> Boolean, processor: (String, InputStream, Boolean) -> Boolean): Boolean {
    if (!isApplicable(path, roamingType)) {
      return false
    }

    val dir = configDir.resolve(convertName(path))
    val pathFilter: (Path) -> Boolean = { filter(it.fileName.toString()) }

    try {
      // The filter sees only the file name, not the full path.
      Files.newDirectoryStream(dir, makeFilter(pathFilter)).use {
        for (file in it) {
          if (!checkFile(file)) {
            continue
          }

          // A processor result of false stops the iteration early; the final flag passed is always
          // false.
          if (!file.inputStream().use { processor(file.fileName.toString(), it, false) }) {
            break
          }
        }
      }
    }
    catch (e: NoSuchFileException) {
      // A missing directory is reported as handled with no children.
      return true
    }

    return true
  }

  override fun write(fileSpec: String, content: ByteArray, roamingType: RoamingType) {
    val fileName = convertName(fileSpec)

    val file = configDir.resolve(fileName)

    if (checkFile(file)) {
      // Identical content skips both the disk write and the manager notification.
      if (file.readText() == String(content, Charset.defaultCharset())) {
        return
      }
    }

    file.write(content)
    manager.editConfigFiles(fileName)
  }

  override fun delete(fileSpec: String, roamingType: RoamingType): Boolean {
    if (!isApplicable(fileSpec, roamingType)) {
      return false
    }

    val fileName = convertName(fileSpec)
    configDir.resolve(fileName).delete()
    manager.editConfigFiles(fileName)
    return true
  }

  private fun checkFile(file: Path): Boolean {
    val attributes = file.basicAttributesIfExists()
    // Zero-length files are treated the same as missing ones.
    return attributes != null && !attributes.isDirectory && attributes.size() > 0 && !file.isHidden()
  }
}
