/*
 * Styles password fields. After the parent's text-field styling, it masks input with an asterisk
 * and switches the font to a bold version of the label font.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JPasswordField;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class PasswordFieldStyle extends StandardFieldStyle
{

    public static final char ECHO_CHAR = '*';

    @Override
    public Accept accept(final Component component)
    {
        return doAcceptTypes(component, Accept.TRUE, JPasswordField.class);
    }

    @Override
    public void apply(final Component component)
    {
        super.apply(component);
        if (component instanceof JPasswordField) {
            final JPasswordField field = (JPasswordField)component;
            // Because this runs after super.apply, the bold label font replaces the text-field
            // font the parent just set. Since JPasswordField is a JTextField, StandardFieldStyle
            // also accepts these fields when both styles are loaded.
            field.setEchoChar(ECHO_CHAR);
            field.setFont(LookAndFeelUtil.getLabelFont().deriveFont(Font.BOLD));
        } else {
            log.error("Component '{}' is not a password field. Skipping password style for this component.", component.getName());
        }
    }

}
