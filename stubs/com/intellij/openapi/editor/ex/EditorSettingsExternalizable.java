/* Stand-in for the host IDE's editor settings component; only its storage matters here. */
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

@State(storages = @Storage("editor.xml"))
public class EditorSettingsExternalizable {
}
