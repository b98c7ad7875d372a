/* Stand-in for the host IDE's java.nio.file.Path helpers. */
package com.intellij.util.io

import java.io.InputStream
import java.nio.file.DirectoryStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

fun Path.basicAttributesIfExists(): BasicFileAttributes? =
  if (Files.exists(this)) Files.readAttributes(this, BasicFileAttributes::class.java) else null

/** Deletes a file or a whole folder; nothing happens when it does not exist. */
fun Path.delete() {
  if (Files.isDirectory(this)) Files.newDirectoryStream(this).use { children -> children.forEach { it.delete() } }
  Files.deleteIfExists(this)
}

fun Path.inputStream(): InputStream = Files.newInputStream(this)

fun Path.isHidden(): Boolean = Files.isHidden(this)

fun makeFilter(filter: (Path) -> Boolean): DirectoryStream.Filter<Path> = DirectoryStream.Filter { filter(it) }

fun Path.readText(): String = String(Files.readAllBytes(this))

/** Writes the bytes, creating the parent folders first. */
fun Path.write(data: ByteArray) {
  parent?.let { Files.createDirectories(it) }
  Files.write(this, data)
}
