/*
 * Stores the first error reported to it and, on request, renders it as a panel. The panel holds an
 * HTML label with title and message and, if a link was given, a clickable link that opens in the
 * system browser. setError records values only while no error is stored, so later calls are
 * ignored. getErrorPanel builds a new panel from the stored values on each call and wraps the text
 * at the given pixel width.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.swing.util.ShareHelper;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

@Log4j2
public class ErrorPanelContainer {
  /**
   * Set by the first setError call and never cleared, which makes header, message and link
   * write-once.
   */
  @Getter private boolean errorOccured = false;
  private String header;
  private String message;
  private String link;

  public JPanel getErrorPanel(int maxWidth) {
    JPanel errorPanel = new JPanel(new GridBagLayout());
    
    // format message
    String msg = "";
    // A null message renders as an empty small-font line under the header.
    if(message != null) {
      msg = message;
    }

    // maxWidth becomes a CSS width on the wrapping div, so the label breaks lines at that width;
    // for example, 300 gives a 300px-wide block.
    String errorReadableFormat =
        String.format("<html>"
                      + "<div style=\"width:%dpx;\">"
                      + "%s<br><br>"
                      + "<div style=\"font-size: small\">%s</div>"
                      + "</div>"
                      + "<html>",
            maxWidth, header, msg);
    
    JLabel err = new JLabel(errorReadableFormat);
    errorPanel.add(err, ShareHelper.createGridBagConstraints(2, 0, 0, 1.0, 1.0));
    
    // add link to panel
    if(link != null) {
      JLabel errLink = new JLabel();
      // replace all slashes ('/') and question marks ('?') to ensure normal wrapping (only happens if width is set)
      String rep = link.replaceAll("([\\/\\?])", "$1<span style=\"font-size: 2px;\"> </span>");
      String errReadableLink =
          String.format("<html>"
                        + "<div style=\"width:%dpx;\">"
                        + "<br>"
                        + "<div style=\"font-size: small\">"
                        + "<a href=\"%s\">%s</a>"
                        + "</div>"
                        + "</div>"
                        + "</html>",
              maxWidth, link, rep);
      
      
      errLink.setText(errReadableLink);
      errLink.setToolTipText(link);
      errLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      errLink.addMouseListener(new MouseListener() {
        
        @Override
        public void mouseClicked(MouseEvent arg0) {}
        
        @Override
        public void mouseEntered(MouseEvent arg0) {}
        
        @Override
        public void mouseExited(MouseEvent arg0) {}
        
        @Override
        public void mousePressed(MouseEvent arg0) {}
        
        // Acting on release still fires when the pointer moves slightly between press and release,
        // a case in which mouseClicked is not delivered.
        @Override
        public void mouseReleased(MouseEvent arg0) {
          // only opens the link if the desktop supports this
          openLink(link);
        }
      });
      errorPanel.add(errLink, ShareHelper.createGridBagConstraints(2, 0, 1, 1.0, 1.0));
    }
    
    errorPanel.setVisible(true);
    return errorPanel;
  }

  /**
   * Does nothing when Desktop is unsupported. A malformed URI or a failing browse call is only
   * logged, so the panel stays usable.
   */
  private void openLink(String linkToOpen) {
    if (Desktop.isDesktopSupported()) {
      try {
        Desktop.getDesktop().browse(new URI(linkToOpen));
      } catch (Exception e) {
        log.warn("Failed to open a link in the browser", e);
      }
    }
  }

  /**
   * Set the text appearing as the error description
   * 
   */
  public void setError(String errorTitle, String errorMessage) {
    setError(errorTitle, errorMessage, null);
  }

  public void setError(String errorTitle, String errorMessage, String link) {
    if (!errorOccured) {
      this.header = errorTitle;
      this.message = errorMessage;
      this.link = link;
      errorOccured = true;
    }
  }
}
