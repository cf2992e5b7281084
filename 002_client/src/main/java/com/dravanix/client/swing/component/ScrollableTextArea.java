/*
 * Puts a word-wrapping text area inside a scroll pane and keeps the pane and the text area on the
 * same background. While the text area has focus, the background switches to an optional focus
 * colour and is restored when focus is lost. Enabled state and editability are passed on to the
 * inner text area.
 */
package com.dravanix.client.swing.component;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A word-wrapping text area inside a scroll pane.
 */
public class ScrollableTextArea extends JScrollPane {
    private static final long serialVersionUID = 2628500143591455700L;
    private JTextArea textArea = new JTextArea();

    /**
     * Background used while the text area has focus; null leaves the background unchanged when
     * focus is gained.
     */
    private Color focusGainedBg;

    public ScrollableTextArea() {
        setViewportView(textArea);
        setBackground(Color.WHITE);
        textArea.addFocusListener(new FocusListener() {

            private Color originalBg;

            @Override
            public void focusLost(FocusEvent event) {
                ScrollableTextArea.this.setBackground(originalBg);
            }

            @Override
            public void focusGained(FocusEvent event) {
                // Remembers the current background so that focusLost can restore it.
                originalBg = ScrollableTextArea.this.getBackground();
                if (focusGainedBg != null) {
                    ScrollableTextArea.this.setBackground(focusGainedBg);
                }
            }
        });

        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Horizontal scrolling is turned off because line wrapping fits lines to the viewport
        // width.
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Get the focusGainedBg property.
     *
     * @return the focusGainedBg
     */
    public Color getFocusGainedBackground() {
        return focusGainedBg;
    }

    /**
     * Set the focusGainedBg property.
     *
     * @param focusGainedBg
     *            the focusGainedBg to set
     */
    public void setFocusGainedBackground(Color focusGainedBg) {
        this.focusGainedBg = focusGainedBg;
    }

    /**
     * Get the textArea property.
     *
     * @return the textArea
     */
    public JTextArea getTextArea() {
        return textArea;
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        // textArea is still null if a superclass constructor calls this override before the field
        // initializers have run.
        if (textArea != null) {
            textArea.setBackground(bg);
        }
    }

    public void setEditable(boolean readOnly) {
        textArea.setEditable(readOnly);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textArea.setEnabled(enabled);
    }

}
