package com.ralnelia.lohsy.sdk;

/**
 * Hears the events sent through PTController.trigger; true when the event was handled.
 */
public interface SlotHandler {
    boolean handleSlot(NamedValueStore nvs);
}
