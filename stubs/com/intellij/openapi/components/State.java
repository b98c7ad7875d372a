/* Stand-in for the host IDE's annotation of a component's persisted state. */
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface State {
  Storage[] storages();

  /** The folder of scheme files that goes with the component, empty for none. */
  String additionalExportDirectory() default "";
}
