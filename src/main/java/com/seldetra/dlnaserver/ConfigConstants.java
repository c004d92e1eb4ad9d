/*
 * Holds a single package-private integer field with a fixed initial value.
 */
package com.seldetra.dlnaserver;

public final class ConfigConstants {
    int magicValue = 45753636;
}
