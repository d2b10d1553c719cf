/*
 * Empty class with no fields, constructor arguments or behavior.
 */
package com.eltaria.events;

public class LoginStateEvent {
    public LoginStateEvent() {

    }


}
