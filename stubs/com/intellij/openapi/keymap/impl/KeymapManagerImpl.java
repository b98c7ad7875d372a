/* Stand-in for the host IDE's keymap manager component; only its storage and scheme folder matter here. */
package com.intellij.openapi.keymap.impl;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

@State(storages = @Storage("keymap.xml"), additionalExportDirectory = "keymaps")
public class KeymapManagerImpl {
}
