/*
 * Shared constants: a 30-second socket timeout in milliseconds, a retry count and integer type
 * codes.
 */
package net.talrolor.panic.button.interfaces;

public interface NetWorkRequestConfig
{
    int MY_SOCKET_TIMEOUT_MS = 30*1000; //30s
    int DEFAULT_MAX_RETRIES = 5;
    int SPINNER_TYPE_REFRESH = 1010;
    int SPINNER_TYPE_PROGRESS = 1020;
    int START_SHARE_ACTIVITY = 1020;

}
