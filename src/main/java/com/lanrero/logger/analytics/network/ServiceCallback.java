/*
 * Receives the HTTP result code, or 0, from RetentionService.
 */
package com.lanrero.logger.analytics.network;

public interface ServiceCallback {
    void onResult(int result);
}
