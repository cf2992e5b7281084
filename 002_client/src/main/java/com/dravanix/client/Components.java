package com.dravanix.client;

/**
 * Constants for wicket components
 */
public interface Components
{
	/**
	 * Prefix for ignoring a wicket component in the upload doing panel.
	 */
	public static final String IGNORE_PREFIX = "#ignore ";
	//CSOFFHier 6
        public static final String TXT_EMAIL = "txtEmail";
        /**
         * Each value is a component id; changing one changes the id for every component and lookup
         * that uses this constant.
         */
        public static final String TXT_SUBJECT = "txtSubject";
        public static final String TXT_MESSAGE = "txtMessage";
        public static final String BTN_SEND = "btnSend";
        public static final String ACTION_BUTTON = "ActionButton";
    //CSONHier
}
