/*
 * Styles ScrollableTextArea components. The inner text area gets the text-area font, and the
 * wrapper gets the default border and the background to use while focused.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.component.ScrollableTextArea;
import com.dravanix.client.swing.style.AbstractComponentStyle;
import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Component;
import java.awt.Font;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class StandardScrollableTextAreaStyle extends AbstractComponentStyle
{

    @Override
    public Accept accept(final Component component)
    {
        return doAcceptTypes(component, Accept.TRUE, ScrollableTextArea.class);
    }

    @Override
    public void apply(final Component component)
    {
        final Font textAreaFont = LookAndFeelUtil.getTextAreaFont();
        final ScrollableTextArea area = (ScrollableTextArea)component;
        // The font is set on the text area returned by getTextArea, not on the wrapper. The border
        // and focus color are set on the wrapper itself.
        area.getTextArea().setFont(textAreaFont);
        area.setBorder(LookAndFeelUtil.createDefaultBorder(null));
        area.setFocusGainedBackground(LookAndFeelUtil.getFocusGainedBackground());
        log.debug("Text area font for component {} is {}", component, textAreaFont);
    }

}
