/*
 * Orders node name strings with a German-locale collator set to secondary strength and full
 * decomposition, so accent differences affect the order but case differences do not.
 */
package com.dravanix.client.swing.component;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares node names using a German collator.
 */
public class NodeNameComparator implements Comparator<String> {
    private static final Locale LOCALE = Locale.GERMAN;
    private static final int COLLATOR_STRENGTH = Collator.SECONDARY;
    private static final int COLLATOR_DECOMPOSITION = Collator.FULL_DECOMPOSITION;
    /**
     * Each comparator owns its own collator, which the constructor configures before any compare
     * call.
     */
    private Collator collator = Collator.getInstance(LOCALE);

    public NodeNameComparator() {
        collator.setStrength(COLLATOR_STRENGTH);
        collator.setDecomposition(COLLATOR_DECOMPOSITION);
    }

    @Override
    public int compare(String node, String node2) {
        return collator.compare(node, node2);
    }
}
