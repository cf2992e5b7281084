/*
 * Defines a single-method service contract taking a user, so a lambda can implement it.
 */
package com.dravanix.service;

import com.dravanix.model.IUser;

@FunctionalInterface
public interface INotificationService extends IService {

  void sendChangePasswordPromptNotification(IUser user);

}
