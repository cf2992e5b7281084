package com.dravanix.client.model.info;

import com.dravanix.dto.rest.MailREST;
import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.DRAVANIXMail;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class MailInfo extends MailREST implements IMailInfo {
   private static final long        serialVersionUID = 3620774049762638207L;

   private DRAVANIXFolderChildren      attachments;
   private           int securityLevel;

   public MailInfo() {
   }

   /**
    * Copies the given mail field by field and attaches the given children. A field not listed here
    * keeps its default, so a new DRAVANIXMail field stays unset until a setter call is added. A null
    * mail throws NullPointerException.
    */
   public MailInfo(final DRAVANIXMail mail, final DRAVANIXFolderChildren children) {
      setUuid(mail.getUuid());
      setCreatedDate(mail.getCreatedDate());
      setSecurityLevel(mail.getSecurityLevel());
      setSubject(mail.getSubject());
      setDecryptedBody(mail.getDecryptedBody());
      setBccRecipients(mail.getBccRecipients());
      setBody(mail.getBody());
      setFolderUuid(mail.getFolderUuid());
      setFrom(mail.getFrom());
      setAttachments(children);
      setExpirationPeriod(mail.getExpirationPeriod());
      setOwnerDeliveryUuid(mail.getOwnerDeliveryUuid());
      setReviewResult(mail.getReviewResult());
   }
}
