/*
 * Stand-in for Umeng Push's registration callback: told the registration id once the device is
 * registered.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
