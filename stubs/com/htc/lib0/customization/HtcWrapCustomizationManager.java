/*
 * Stand-in for the device maker's customization (ACC) manager: hands out a reader per
 * configuration name; see HtcWrapCustomizationReader for where the values come from.
 */
package com.htc.lib0.customization;

public class HtcWrapCustomizationManager {
    /**
     * type and flag choose where the maker's library looks; the stand-in has one source.
     */
    public HtcWrapCustomizationReader getCustomizationReader(String name, int type, boolean flag) {
        return new HtcWrapCustomizationReader(name);
    }
}
