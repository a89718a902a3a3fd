/*
 * Reads the build.prop file under the system root directory into a Properties table on first use.
 * Every later lookup is answered from that one cached table, so later edits to the file are not
 * seen.
 */
package com.prilavia.academy.util.buildprop;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Provides read access to the read only build properties contained in the file /system/build.prop.
 *
 */
public class BuildProperties {
    private static BuildProperties instance;
    private final Properties properties;

    /**
     * Creates the shared instance only on the first call. If loading throws, instance stays null
     * and the next call tries the read again.
     */
    public static BuildProperties getInstance() throws IOException{
        if (instance == null){
            instance = new BuildProperties();
        }
        return instance;
    }

    private BuildProperties() throws IOException {
        properties = new Properties();
        properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
    }

    public boolean hasKey(final Object key) {
        return properties.containsKey(key);
    }

    /**
     * Returns null when the name is absent, because the table is loaded with no defaults.
     */
    public String getProperty(final String name) {
        return properties.getProperty(name);
    }
}
