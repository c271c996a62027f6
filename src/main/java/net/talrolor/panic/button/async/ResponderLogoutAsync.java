package net.talrolor.panic.button.async;

/**
 * ResponderHome only declares a field of this type; logging out goes through
 * ResponderAutoLoginLogoutAsync.
 */
public class ResponderLogoutAsync {
}
