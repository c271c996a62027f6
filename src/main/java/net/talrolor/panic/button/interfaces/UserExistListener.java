/*
 * Callback that reports whether a user exists, with a display flag, response code, message type
 * and result text.
 */
package net.talrolor.panic.button.interfaces;

public interface UserExistListener {
    void isUserExist(boolean isMessageShow, int responseCode, int messageType, String result);
}
