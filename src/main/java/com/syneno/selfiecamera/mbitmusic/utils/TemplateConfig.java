package com.syneno.selfiecamera.mbitmusic.utils;

/** The editor's settings, in the order the constructor takes them: command tokens, then counts. */
public class TemplateConfig {
    private final String[] values;

    public TemplateConfig(String... values) {
        this.values = values;
    }

    /** The second value. */
    public String getVideoUri() {
        return values[1];
    }

    /** The ninth value: how many placeholder slots the editor adds. */
    public int getPlaceholderCount() {
        // This throws when fewer than nine values were given or when the ninth is not an integer.
        return Integer.parseInt(values[8]);
    }
}
