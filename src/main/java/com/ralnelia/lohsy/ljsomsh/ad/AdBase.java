package com.ralnelia.lohsy.ljsomsh.ad;

/**
 * base of the ad objects
 */
abstract class AdBase {
}
