package com.s1.lib.plugin.interfaces;

/**
 * Super-interface of the interfaces that plugins expose.
 */
public interface PluginInterface {
}
