/*
 * Attaches a popup suggestion list to a text component, filled by an IAutoCompleteProvider. The
 * decorator stores itself as a client property on the component, and the static key actions look
 * it up from the event source, so one set of Action objects serves every decorated component.
 * Typing in a JTextField, or pressing Down or Ctrl+Space, calls showPopup; it asks the provider
 * for matches, fills the list, binds Enter and Delete, and opens the popup at the caret. Enter, a
 * mouse click or the accept action passes the current text and the selected value to
 * provider.acceptItem and replaces the text with the result unless that result is null. Up and
 * Down move the selection, Escape hides the popup, and Delete removes the selected suggestion from
 * both the provider and the list.
 */
package com.dravanix.client.swing.autocomplete;

import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.util.Assert;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import lombok.extern.log4j.Log4j2;

/**
 * Use to decorate a given textfield with an AutoComplete Popupwindow
 * 
 */
@Log4j2
public class AutoCompleteDecorator {

    /**
     * Bound only while suggestions are showing; hiding the popup unbinds it again.
     */
    public static final KeyStroke DEL_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    /**
     * Client-property key that links a component to its decorator; the static actions depend on it
     * being set.
     */
    private static final String AUTOCOMPLETER = "AUTOCOMPLETER";

    /**
     * Removes the selected suggestion from the provider and from the visible list; with nothing
     * selected, null is passed.
     */
    private static Action deleteAction = new AbstractAction() {

        private static final long serialVersionUID = 460399371582139945L;

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent source = (JComponent) e.getSource();
            AutoCompleteDecorator decorator = (AutoCompleteDecorator) source.getClientProperty(AUTOCOMPLETER);

            String selectedValue = (String) decorator.list.getSelectedValue();
            decorator.provider.removeItem(selectedValue);

            ((DefaultListModel<Object>) decorator.list.getModel()).removeElement(selectedValue);
        }
    };

    /**
     * Bound to Enter only while the popup has suggestions.
     */
    private static Action acceptAction = new AutoCompleteDecoratorAcceptAction();

    /**
     * Bound to Down for JTextField or Ctrl+Space otherwise: opens the popup, or advances the
     * selection when the popup is already visible.
     */
    private static Action showAction = new AbstractAction() {

        private static final long serialVersionUID = 8932184339866956475L;

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent source = (JComponent) e.getSource();
            AutoCompleteDecorator decorator = (AutoCompleteDecorator) source.getClientProperty(AUTOCOMPLETER);

            if (source.isEnabled()) {
                if (decorator.popup.isVisible()) {
                    decorator.selectNextPossibleValue();
                } else {
                    decorator.showPopup();
                }
            }
        }
    };

    /**
     * Moves the selection up, but only while the popup is visible.
     */
    private static Action upAction = new AbstractAction() {

        private static final long serialVersionUID = -5140747440514307347L;

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent source = (JComponent) e.getSource();
            AutoCompleteDecorator decorator = (AutoCompleteDecorator) source.getClientProperty(AUTOCOMPLETER);

            if (source.isEnabled()) {
                if (decorator.popup.isVisible()) {
                    decorator.selectPreviousPossibleValue();
                }
            }
        }
    };

    /**
     * Bound to Escape: hides the popup and drops the Delete binding; the popup listener then
     * removes the Enter binding.
     */
    private static Action hidePopupAction = new AbstractAction() {

        private static final long serialVersionUID = -1454026930336291924L;

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent source = (JComponent) e.getSource();
            AutoCompleteDecorator decorator = (AutoCompleteDecorator) source.getClientProperty(AUTOCOMPLETER);

            if (source.isEnabled()) {
                decorator.popup.setVisible(false);
                source.unregisterKeyboardAction(DEL_KEYSTROKE);
            }
        }
    };

    protected JPopupMenu popup = new JPopupMenu();
    protected JTextComponent textComp;

    private DefaultListModel<Object> listModel = new DefaultListModel<>();
    /**
     * Backed by listModel, which showPopup clears and refills on every call.
     */
    protected JList<Object> list = new JList<>(this.listModel);

    private IAutoCompleteProvider provider;

    /**
     * Gates only showPopup; the key bindings already in place still act when it is false.
     */
    private boolean enabled = true;

    /**
     * Insertions and removals reopen the popup with fresh matches; attribute changes are ignored.
     */
    private DocumentListener documentListener = new DocumentListener() {

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
            // empty
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void insertUpdate(DocumentEvent e) {
            AutoCompleteDecorator.this.showPopup();
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void removeUpdate(DocumentEvent e) {
            AutoCompleteDecorator.this.showPopup();
        }
    };

    /**
     * Initializes a new AutoCompleteDecorator
     * 
     * @param textComp - textcomponent to decorate
     * @param provider - provider to search for results
     */
    public AutoCompleteDecorator(JTextComponent textComp, IAutoCompleteProvider provider) {
        Assert.notNull(textComp, "Text component may not be null!");
        Assert.notNull(provider, "Provider may not be null!");
        this.provider = provider;
        this.textComp = textComp;
        // Must be set before any key action fires, because each action finds its decorator through
        // this property.
        this.textComp.putClientProperty(AUTOCOMPLETER, this);

        JScrollPane scrollPane = new JScrollPane(this.list);
        scrollPane.setBorder(null);
        scrollPane.setBackground(LookAndFeelUtil.getFocusGainedBackground());

        // The list and scroll bars take no focus, so typing stays in the text component while the
        // popup is open.
        this.list.setFocusable(false);
        this.list.setBackground(LookAndFeelUtil.getFocusGainedBackground());
        this.list.setFont(LookAndFeelUtil.getTextAreaFont());
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.getHorizontalScrollBar().setFocusable(false);

        this.popup.setBackground(LookAndFeelUtil.getFocusGainedBackground());
        this.popup.setBorder(LookAndFeelUtil.createDefaultBorder(LookAndFeelUtil.getFocusGainedBackground()));
        this.popup.add(scrollPane);

        // A JTextField gets a Down binding and a live document listener. Other components use
        // Ctrl+Space and receive the document listener only after their first popup.
        if (this.textComp instanceof JTextField) {
            this.textComp.registerKeyboardAction(showAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
            this.textComp.getDocument().addDocumentListener(this.documentListener);
        } else {
            this.textComp.registerKeyboardAction(showAction, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, MouseEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        }

        this.textComp.registerKeyboardAction(upAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
        this.textComp.registerKeyboardAction(hidePopupAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);

        this.popup.addPopupMenuListener(new AutoCompletePopupListener());
        // Clicking the list does not pull focus from the text component.
        this.list.setRequestFocusEnabled(false);

        this.list.addMouseListener(new MouseListener() {

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click accepts the selected suggestion; a null result leaves the text
                // unchanged.
                String s = AutoCompleteDecorator.this.provider.acceptItem(AutoCompleteDecorator.this.textComp.getText(),
                                                                          (String) AutoCompleteDecorator.this.list.getSelectedValue());
                if (s == null) {
                    return;
                }
                AutoCompleteDecorator.this.textComp.setText(s);
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseEntered(MouseEvent e) {
                // empty
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseExited(MouseEvent e) {
                // empty
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
             */
            @Override
            public void mousePressed(MouseEvent e) {
                // empty
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseReleased(MouseEvent e) {
                // empty
            }
        });

        this.textComp.addKeyListener(new KeyListener() {

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
             */
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter is ignored when the list is empty or not on screen.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (AutoCompleteDecorator.this.list.getModel().getSize() == 0) {
                        return;
                    }

                    if (!AutoCompleteDecorator.this.list.isShowing()) {
                        return;
                    }

                    if (AutoCompleteDecorator.this.list.getSelectedIndex() < 0) {
                        // With no selection the first suggestion is used, e.g. typing "ab" and
                        // pressing Enter accepts the top match.
                        AutoCompleteDecorator.this.list.setSelectedIndex(0);
                    }

                    // Consuming the event keeps Swing's key binding for Enter, acceptAction, from
                    // handling the same key press a second time.
                    e.consume();
                    AutoCompleteDecorator.this.popup.setVisible(false);
                    AutoCompleteDecorator.this.textComp.unregisterKeyboardAction(DEL_KEYSTROKE);

                    String s = AutoCompleteDecorator.this.provider.acceptItem(AutoCompleteDecorator.this.textComp.getText(),
                                                                              (String) AutoCompleteDecorator.this.list.getSelectedValue());
                    if (s == null) {
                        return;
                    }
                    AutoCompleteDecorator.this.textComp.setText(s);
                }
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
             */
            @Override
            public void keyReleased(KeyEvent e) {
                // empty
            }

            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
             */
            @Override
            public void keyTyped(KeyEvent e) {
                // empty
            }

        });
    }

    /**
     * Stops at the last row; from no selection (-1) it moves to row 0, e.g. with 3 rows the index
     * goes -1, 0, 1, 2 and then stays at 2.
     */
    protected void selectNextPossibleValue() {
        int si = this.list.getSelectedIndex();

        if (si < this.list.getModel().getSize() - 1) {
            this.list.setSelectedIndex(si + 1);
            this.list.ensureIndexIsVisible(si + 1);
        }
    }

    /**
     * Stops at row 0; with no selection (-1) nothing changes.
     */
    protected void selectPreviousPossibleValue() {
        int si = this.list.getSelectedIndex();

        if (si > 0) {
            this.list.setSelectedIndex(si - 1);
            this.list.ensureIndexIsVisible(si - 1);
        }
    }

    /**
     * Each call first hides any open popup and drops the Delete binding, so the list is always
     * rebuilt from the current text.
     */
    private void showPopup() {
        if (!this.enabled) {
            return;
        }

        this.popup.setVisible(false);
        this.textComp.unregisterKeyboardAction(DEL_KEYSTROKE);

        // A field that is not on screen yet (text set while its panel is built) has no place for a popup.
        if (this.textComp.isEnabled() && this.textComp.isShowing()) {
            Collection<?> ret = null;

            // A provider exception is logged and treated as having no results.
            try {
                ret = this.provider.findListItems(this.textComp.getText());
            } catch (Exception e) {
                log.warn("Auto completion for prefix [{}] has been failed!", this.textComp.getText(), e);
            }

            // With no results the popup stays hidden and the method returns before the focus
            // request and caret reset below.
            if ((ret == null) || ret.isEmpty()) {
                return;
            }

            this.listModel.clear();

            for (Object string : ret) {
                this.listModel.addElement(string);
            }

            // Removing the listener before adding it keeps exactly one registration across
            // repeated calls.
            if (!(this.textComp instanceof JTextField)) {
                this.textComp.getDocument().removeDocumentListener(this.documentListener);
                this.textComp.getDocument().addDocumentListener(this.documentListener);
            }

            // Enter and Delete act on the list only while it has suggestions.
            this.textComp.registerKeyboardAction(acceptAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
            this.textComp.registerKeyboardAction(deleteAction, DEL_KEYSTROKE, JComponent.WHEN_FOCUSED);

            int size = this.list.getModel().getSize();
            // The visible height is capped at 10 rows, e.g. 4 matches show 4 rows and 25 show 10
            // with scrolling.
            this.list.setVisibleRowCount(size < 10 ? size : 10);

            int index = 0;
            try {
                // The x position of the selection start in component coordinates; a
                // BadLocationException leaves it at 0, the left edge.
                int selectionStart = Math.min(this.textComp.getCaret().getDot(), this.textComp.getCaret().getMark());
                index = this.textComp.getUI().modelToView(this.textComp, selectionStart).x;
            } catch (BadLocationException e) {
                log.error("Exception occurred", e);
            }

            // The popup opens under the text, placed 6 pixels above the component's bottom edge.
            this.popup.show(this.textComp, index, this.textComp.getHeight() - 6);

            // Collapses any selection to its start.
            this.textComp.getCaret().setDot(Math.min(this.textComp.getCaret().getDot(), this.textComp.getCaret().getMark()));
        }

        // Focus returns to the text component. The deferred step then clears the selection and
        // puts the caret at the end after pending events, e.g. "abc" leaves the caret at 3.
        this.textComp.requestFocusInWindow();

        SwingUtilities.invokeLater(() -> {
            AutoCompleteDecorator.this.textComp.setSelectionStart(0);
            AutoCompleteDecorator.this.textComp.setSelectionEnd(0);
            AutoCompleteDecorator.this.textComp.setCaretPosition(AutoCompleteDecorator.this.textComp.getText().length());
        });
    }

    /**
     * Sets the enabled.
     * 
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        // Only showPopup checks this flag.
        this.enabled = enabled;
    }

    /**
     * Checks if is enabled.
     * 
     * @return true, if is enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * When the popup hides, the Enter binding is removed so Enter reaches the component's normal
     * handling again.
     */
    private class AutoCompletePopupListener implements PopupMenuListener {

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
         */
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            // empty
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
         */
        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            AutoCompleteDecorator.this.textComp.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
         */
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // empty
        }
    }

    /**
     * Hides the popup, drops the Delete binding and lets the provider build the new text; a null
     * result keeps the current text.
     */
    static class AutoCompleteDecoratorAcceptAction extends AbstractAction {

        private static final long serialVersionUID = 6406080631062835354L;

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only JComponent sources carry the decorator property; any other source is logged and
            // ignored.
            if (e.getSource() instanceof JComponent) {
                JComponent source = (JComponent) e.getSource();

                AutoCompleteDecorator decorator = (AutoCompleteDecorator) source.getClientProperty(AUTOCOMPLETER);
                decorator.popup.setVisible(false);
                source.unregisterKeyboardAction(DEL_KEYSTROKE);

                String s = decorator.provider.acceptItem(decorator.textComp.getText(), (String) decorator.list.getSelectedValue());
                log.debug("Result of autocomplete action is '{}'", s);

                if (s == null) {
                    return;
                }

                decorator.textComp.setText(s);
            } else {
                log.error("source of action event {} is not from type JComponent", e);
            }
        }
    }
}
