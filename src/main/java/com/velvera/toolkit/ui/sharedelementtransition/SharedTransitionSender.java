package com.velvera.toolkit.ui.sharedelementtransition;

import java.util.HashMap;

/**
 * This is the official representation of a collection of {@link com.velvera.toolkit.ui.sharedelementtransition.SharedTransitionElement} elements.
 * Internally, a map is used to manage and reference these elements.
 */
public class SharedTransitionSender {

    private HashMap<String, SharedTransitionElement> mElements;

    public SharedTransitionSender(HashMap<String, SharedTransitionElement> sharedTransitionElements) {
        // Keeps the caller's map itself, so later changes to that map show through
        // getElementForKey.
        this.mElements = sharedTransitionElements;
    }

    /**
     * Returns null when no element is stored under the key.
     */
    public SharedTransitionElement getElementForKey(String key) {
        return this.mElements.get(key);
    }

}
