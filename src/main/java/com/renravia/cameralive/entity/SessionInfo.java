/*
 * Holds a session token string, left null by the default constructor.
 */
package com.renravia.cameralive.entity;

public class SessionInfo {
    /*用户会话信息*/
    String token;
}
