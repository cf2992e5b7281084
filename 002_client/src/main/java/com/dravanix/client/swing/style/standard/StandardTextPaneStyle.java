/*
 * Applies the label font to text panes. Plain panes receive the font directly. HTML panes have
 * their current text wrapped in html and body tags whose inline style names the font family and
 * size.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.style.AbstractComponentStyle;
import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTextPane;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class StandardTextPaneStyle extends AbstractComponentStyle
{

    @Override
    public Accept accept(Component component)
    {
        return doAcceptTypes(component, Accept.TRUE, JTextPane.class);
    }

    @Override
    public void apply(Component component)
    {
        final JTextPane pane = (JTextPane) component;
        final Font labelFont = LookAndFeelUtil.getLabelFont();
        if ("text/html".equals(pane.getContentType())) {
            final String text = pane.getText();
            // The pane's existing text, including its own markup, is nested inside the new tags,
            // so each call wraps it again. For example, a 12-point Dialog label font yields
            // font-family: 'Dialog'; font-size: 12.
            final String html = "<html><body style=\"font-family: '" + labelFont.getFamily() + "'; " + "font-size: " + labelFont.getSize() + ";\">" + text + "</body></html>";
            log.debug("Content of textpane is html. Framing with html tag: {}", html);
            pane.setText(html);
        } else {
            applyFont(labelFont, component);
        }
    }

}
