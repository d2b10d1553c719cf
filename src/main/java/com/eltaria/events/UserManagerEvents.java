/*
 * Names two user account events: a successful login and a logout.
 */
package com.eltaria.events;

public class UserManagerEvents {

    public enum UserManagerEventsType {
        UserManagerEventsTypeLoginSuccess,//登录成功
        UserManagerEventsTypeLogout,//退出登录
    }
}
