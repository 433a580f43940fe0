package com.cylazo.mm.jskdc;

/**
 * The type of PlatformMIDlet's unused iapHandler field; it has no behaviour.
 */
class IAPHandler
{
}
