package com.ralnelia.lohsy.sdk;

/**
 * The game's listener for share results (Share keeps one; nothing calls it yet).
 */
public interface PTShareCallBack {
}
