/*
 * String map filled from alternating key and value arguments.
 */
package com.velvera.library.network;

import java.util.HashMap;

public class ParameterMap extends HashMap<String, String> {

    public ParameterMap() {
        super();
    }

    public static ParameterMap from(String... parameters) {
        ParameterMap map = new ParameterMap();
        map.put(parameters);
        return map;
    }

    /**
     * Rejects an odd count before storing anything; ("a","1","b","2") stores a to 1 and b to 2,
     * and a repeated key keeps its last value.
     */
    public void put(String... parameters) {
        if (parameters.length % 2 != 0)
            throw new IllegalArgumentException("Parameter list is uneven. Must have a value for every key");

        int i = 0;
        while (i + 1 < parameters.length) {
            this.put(parameters[i], parameters[i + 1]);
            i = i + 2;
        }
    }

}
