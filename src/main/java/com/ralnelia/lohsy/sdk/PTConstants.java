package com.ralnelia.lohsy.sdk;

/**
 * Constants shared by the SDK's classes.
 */
public interface PTConstants {
}
