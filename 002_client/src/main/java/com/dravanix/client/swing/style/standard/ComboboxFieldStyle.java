/*
 * Styles combo boxes and their subclasses. The parent style first sets the text-field font, the
 * default border and the focus highlight. This style then makes the combo and its editor component
 * opaque and gives the editor its own focus highlight.
 */
package com.dravanix.client.swing.style.standard;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ComboboxFieldStyle extends StandardFieldStyle
{

    @Override
    public Accept accept(final Component component)
    {
        return doAcceptTypes(component, Accept.TRUE, JComboBox.class);
    }

    @Override
    public void apply(final Component component)
    {
        super.apply(component);
        if (component instanceof JComboBox<?>) {
            final JComboBox<?> combo = (JComboBox<?>)component;
            // The editor component gets a separate listener. Each listener remembers the
            // background its own component had at this moment. The cast requires the editor to be
            // a JComponent.
            final JComponent editorComponent = (JComponent)combo.getEditor().getEditorComponent();
            editorComponent.setOpaque(true);
            editorComponent.addFocusListener(new FocusGainedBackgroundListener(editorComponent));
            combo.addFocusListener(new FocusGainedBackgroundListener(component));
            combo.setOpaque(true);
        } else {
            log.error("Component '{}' is not a combobox field. Skipping password style for this component.", component.getName());
        }
    }

}
