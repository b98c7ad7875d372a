/* Stand-in for the cloud server client's configuration; it holds nothing here. */
package com.jetbrains.cloudconfig;

public class Configuration {
}
