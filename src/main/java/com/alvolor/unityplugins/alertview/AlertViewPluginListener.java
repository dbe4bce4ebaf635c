package com.alvolor.unityplugins.alertview;

/**
 * Implemented by the Unity caller; AlertViewPlugin calls the method of the button pressed.
 */
public interface AlertViewPluginListener {
    void OnCancel();

    void OnAccept();
}
