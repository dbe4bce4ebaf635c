package com.alvolor.unityplugins.alertview;

/**
 * What the Unity caller fills in for AlertViewPlugin.showAlertView.
 */
public class AlertViewPluginData {
    public String title;
    public String message;
    public String cancelButtonTitle;
    public String acceptButtonTitle;
}
