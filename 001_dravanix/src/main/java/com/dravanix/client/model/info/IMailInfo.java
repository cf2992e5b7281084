/*
 * Extends the mail model with an attachments collection; Jackson deserializes any value declared
 * as this interface into MailInfo.
 */
package com.dravanix.client.model.info;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.DRAVANIXMail;

@JsonDeserialize(as = MailInfo.class)
public interface IMailInfo extends DRAVANIXMail {
   DRAVANIXFolderChildren getAttachments();

   void setAttachments(DRAVANIXFolderChildren children);
}
