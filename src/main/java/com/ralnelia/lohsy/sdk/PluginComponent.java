package com.ralnelia.lohsy.sdk;

import java.util.Map;

/**
 * Receives the messages sent to the slot it registered with PTController.slotRegister.
 */
public interface PluginComponent {
    void slotHandled(String name, Map<String, Object> args);
}
