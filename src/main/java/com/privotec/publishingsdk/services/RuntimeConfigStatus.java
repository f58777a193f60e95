/*
 * Lists runtime configuration states: not started, running, and three end states.
 */
package com.privotec.publishingsdk.services;

public enum RuntimeConfigStatus {
	NotStarted, Running, Done, Error, Aborted
}
