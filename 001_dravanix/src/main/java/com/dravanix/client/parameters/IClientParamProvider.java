package com.dravanix.client.parameters;

import java.io.Serializable;

/**
 * Provides configurable client parameters.
 */
@FunctionalInterface
public interface IClientParamProvider extends Serializable {
   // Client Start Parameters
   public static final String PARAM_SESSION_ID                = "sessionId";
   /**
    * Keys are looked up by their exact string value, so renaming a constant is harmless, but
    * changing a value breaks every provider still answering to the old key.
    */
   public static final String PARAM_ANTI_CSRF_TOKEN           = "anticsrfparam";
   public static final String PARAM_LOCALE                    = "locale";
   public static final String PARAM_STAGE                     = "stage";
   public static final String PARAM_DRAVANIX_USERNAME            = "dravanixUsername";
   public static final String PARAM_DRAVANIX_PASSWORD            = "dravanixPassword";
   public static final String PARAM_DRAVANIX_BASE_URL            = "dravanixBaseUrl";
   public static final String PARAM_SUCCESS_URL               = "successUrl";
   public static final String PARAM_ACTIVE_TAB                = "activeTab";
   public static final String PARAM_SHARE_UUID                = "shareUuid";
   public static final String PARAM_ADD_RECIPIENTS            = "addRecipients";

   // File upload parameters
   public static final String PARAM_DRAVANIX_UPLOAD_TICKET_UUID  = "dravanixUploadTicketUuid";
   /**
    * Upload keys are short names with no prefix, so a new key must not reuse any of these strings,
    * or two parameters would read the same value.
    */
   public static final String PARAM_DRAVANIX_FILES               = "files";
   public static final String PARAM_DRAVANIX_SUBJECT             = "subject";
   public static final String PARAM_DRAVANIX_RECIPIENTS          = "recipients";
   public static final String PARAM_DRAVANIX_MESSAGE             = "message";
   /**
    * The key is plain securityLevel, even though the constant name says initial.
    */
   public static final String PARAM_DRAVANIX_INITIAL_SECURITY_LEVEL = "securityLevel"; //$NON-NLS-1$
   public static final String PARAM_DRAVANIX_CREATE_HEADER       = "createHeader"; //$NON-NLS-1$
   public static final String PARAM_DRAVANIX_MIN_CONTENT_LENGTH  = "minContentLength"; //$NON-NLS-1$

   // Open node parameters
   public static final String PARAM_OPEN_NODE_UUID            = "nodeUUID"; //$NON-NLS-1$

   // Registration parameters
   public static final String PARAM_REGISTER_KEY_LENGTH       = "keyLength"; // $NON-NLS-1$
   public static final String PARAM_REGISTER_FORCE_RESET      = "forceReset"; // $NON-NLS-1$

   /**
    *  Message parameters
    */
   public static final String PARAM_MESSAGE_UUID              = "messageUuid"; // $NON-NLS-1$
   public static final String PARAM_DELIVERY_UUID             = "deliveryUuid"; // $NON-NLS-1$

   /** Start downloads as soon as the file is added to the queue */
   public static final String PARAM_START_DOWNLOAD_ON_CREATE  = "startDownloadOnCreate"; // $NON-NLS-1$

   /**
    * Returns the value for the specified parameter
    *
    * @param parameter The parameter key
    * @return          The param value or {@code null}
    */
   String getParameter(final String parameter);
}
