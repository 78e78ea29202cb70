/*
 * Holds the callback type that ExternalInterface stores per command and calls with the game's
 * message.
 */
package org.egret.runtime.launcherInterface;

/**
 * What the launcher hands to the player.
 */
public interface INativePlayer {
    /**
     * The launcher's callback for one command that the game calls.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
