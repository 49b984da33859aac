/*
 * Stand-in for Umeng's description of an available update. The stand-in service never has one.
 */
package com.umeng.update;

public class UpdateResponse {
}
