/*
 * Stand-in for Umeng Push's message. The app only passes it on to the tracker, so it carries
 * nothing more.
 */
package com.umeng.message.entity;

public class UMessage {
}
