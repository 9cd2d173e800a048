package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's sign-in service (the app only holds one).
 */
public interface UMSocialService {
}
