package com.dravanix.service;

import com.dravanix.model.ITemplate;

import java.util.List;
import java.util.Set;

/**
 * Templates are addressed by an int type, a String name and an ISO 639-1 language code such as
 * "en". The type is a plain int, so any value compiles and a wrong constant is caught only at
 * runtime. Registration is split by kind: registerTemplate is for anything that is not a
 * disclaimer, disclaimers go through replaceDisclaimerTemplate, and hints and email templates have
 * their own register methods. resetAllNotificationTemplates only fills the database when no
 * notification templates exist. resetNotificationTemplate restores a single template for one
 * language.
 */
public interface ITemplateService extends IService{

    /**
     * Find all the possible names for the given template type.
     *
     * @param type One of the possible constants defined inside the templates class for a type of template like email, disclaimer or hint
     * @return distinct list of all template names found
     */
    List<String> findAllTemplateNames(int type);

    /**
     * Find all names namespaces of templates that can be overriden by the superuser.
     * The names are used to assemble information about the content.
     *
     * @param type One of the {@link ITemplate} constants.
     * @return Overridable template name.
     */
    Set<String> findAllNamesOfWritableTemplates(int type);

    /**
     * Find all the possible languages for the given template type with the given name.
     *
     * @param type         One of the possible constants defined inside the templates class for a type of template like email, disclaimer or hint
     * @param templateName The unique name of the template like welcome, login, expirationnotice, forgotmypassword, securityalert, <PASSWORD POLICY>
     * @return List of strings containing the found possible languages
     */
    List<String> findLanguagesByTemplateName(int type, String templateName);

    /**
     * Find a password policy hint text by language
     *
     * @param languageCode String of the language to find the hint for
     * @return String content of the template
     */
    String findPasswordPolicyHintByIso6391LanguageCode(String languageCode);

    /**
     * Find a send via secure pass policy hint text by language
     *
     * @param languageCode String of the language to find the hint for
     * @return String content of the template
     */
    String findSecupassPolicyHintByIso6391LanguageCode(String languageCode);

    /**
     * Find a login page language dependent info text by language
     *
     * @param languageCode      String of the language to find the hint for
     * @return String content of the template
     */
    String findLoginPageInfoByIso6391LanguageCode(String languageCode);

    /**
     * find a template by type, name and language
     *
     * @param type         One of the possible constants defined inside the templates class for a type of template like email, disclaimer or hint
     * @param templateName One of the possible constants defined inside the templates class for a name of a template
     * @param language     ISO 639-1 code
     * @return The found template
     */
    ITemplate findTemplateByName(int type, String templateName, String language);

    /**
     * Save the template that is NOT a disclaimer.
     *
     * @param newTemplate The new template to persist.
     */
    void registerTemplate(ITemplate newTemplate);

    /**
     * Replace the disclaimer if the EMail Lang is different
     *
     * @param newDisclaimerTemplate The new disclaimer to persist
     */
    void replaceDisclaimerTemplate(ITemplate newDisclaimerTemplate);

    /**
     * Register an hint for the given type and language.
     *
     * @param hintTemplate The hint to register
     */
    void registerHintTemplate(ITemplate hintTemplate);

    /**
     * @param emailTemplate The new EMailtemplate to save to the database.
     */
    void registerEMailTemplate(ITemplate emailTemplate);

    /**
     * Prepare the database by initializing the NotificationTemplates if there none in the database.
     */
    void resetAllNotificationTemplates();

    /**
     * Reset NotificationTemplate to Default for a given Lang
     *
     * @param template The template to update
     */
    void resetNotificationTemplate(ITemplate template);
}
