/*
 * Stand-in for the TTLock SDK's lock-control result (see TTLockClient); TGDDSmartlock reads nothing of it.
 */
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
}
