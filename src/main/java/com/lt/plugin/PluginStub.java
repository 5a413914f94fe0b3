/*
 * Empty public class with no fields, methods or declared constructor.
 */
package com.lt.plugin;

public class PluginStub {
}
