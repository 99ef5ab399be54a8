/*
 * Stand-in for the base library's activity listener (com.missu.base): the type of the listener
 * that BaseApplication.onActivityReady takes. Nothing reports through it, so it declares nothing.
 */
package com.missu.base.listener;

public interface ActivityListener {
}
