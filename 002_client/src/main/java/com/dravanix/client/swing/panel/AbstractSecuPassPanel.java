/*
 * Shared base for panels where a new SecuPass key is typed twice. Subclasses create pwdSecuPassKey
 * and pwdRetypedSecuPassKey and call validateSecuPassFields from their own validation. That check
 * reads formValid, which the subclass sets to true and may already have cleared with its own
 * checks. At the first rule that fails, it clears formValid and shows a single error through
 * showError.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.service.IAccountService;
import com.dravanix.service.ITemplateService;
import com.dravanix.util.SecuPassUtil;

import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public abstract class AbstractSecuPassPanel extends AbstractBodyPanel implements ActionListener {

    protected IClientContext client;
    protected boolean formValid = false;
    protected JPasswordField pwdSecuPassKey;
    protected JPasswordField pwdRetypedSecuPassKey;


    protected AbstractSecuPassPanel(IClientContext client) {
        this.client = client;
    }

    /**
     * Runs only while formValid is still true, so an earlier failed check in the subclass keeps
     * its own error and no second popup appears. Rules run in order: key present, keys matching,
     * key not equal to the user name, at most 100 characters (a 101-character key stops here),
     * then the server policy.
     */
    protected void validateSecuPassFields() {
        if (!formValid) {
            return;
        }
        String secuPassKey = new String(pwdSecuPassKey.getPassword());
        String retypedSecuPassKey = new String(pwdRetypedSecuPassKey.getPassword());

        String secupassRegex;
        try {
            // A failure to fetch the policy pattern is logged, and the pattern is passed on as
            // null instead of failing the form.
            secupassRegex = client.getServiceInstance(IAccountService.class).getSecupassRegex();
        } catch (Exception e) {
            log.error("Can not load secupass regex from server. Ignoring it.", e);
            secupassRegex = null;
        }

        if (StringUtils.isEmpty(secuPassKey)) {
            formValid = false;
            showError(pwdSecuPassKey, Messages.LBL_SECUPASS_KEY_MISSING);
        }
        else if (!secuPassKey.equals(retypedSecuPassKey)) {
            formValid = false;
            showError(pwdSecuPassKey, Messages.LBL_SECUPASS_KEY_RETYPED_DOES_NOT_MATCH);
        }
        else if (secuPassKey.equals(client.getUser().getName())) {
            formValid = false;
            showError(pwdSecuPassKey, Messages.LBL_SECUPASS_KEY_EQUALS_USERNAME);
        }
        else if (secuPassKey.length() > 100) {
            log.debug(
                "Chosen SecuPass has length '{}' but only length of '{}' is allowed.",
                secuPassKey.length(),
                100
            );
            formValid = false;
            showError(pwdSecuPassKey, Messages.LBL_SECUPASS_KEY_HARD_LIMIT);
        }
        else if (!SecuPassUtil.isSecuPassAllowed(secuPassKey, secupassRegex)) {
            formValid = false;

            String hint = client.getServiceInstance(ITemplateService.class)
                .findSecupassPolicyHintByIso6391LanguageCode(client.getUser().getLanguage());
            showError(pwdSecuPassKey, hint);
        }
        else if (StringUtils.isEmpty(retypedSecuPassKey)) {
            formValid = false;
            showError(pwdRetypedSecuPassKey, Messages.LBL_SECUPASS_KEY_MISSING);
        }
    }
}
