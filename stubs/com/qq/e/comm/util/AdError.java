// Stand-in for the GDT ad SDK's error value (com.qq.e.comm.util.AdError), handed to onNoAD; the
// app reads nothing from it.
package com.qq.e.comm.util;

/**
 * Unlike the SDK's AdError, this has no getErrorCode or getErrorMsg.
 */
public class AdError {
}
