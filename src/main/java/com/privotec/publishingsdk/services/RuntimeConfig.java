package com.privotec.publishingsdk.services;

/**
 * A status change is announced with notifyAll() on this object.
 */
public interface RuntimeConfig {
	RuntimeConfigStatus getStatus();
}
