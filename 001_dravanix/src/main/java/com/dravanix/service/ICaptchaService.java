/*
 * Functional interface that decides by remote address whether a captcha is required.
 */
package com.dravanix.service;

@FunctionalInterface
public interface ICaptchaService extends IService {
    boolean isCaptchaRequired(String remoteAddr);
}
