/*
 * Declares callbacks for an ad loading, or failing with an AdError.
 */
package kr.co.dravibex;

import com.mocoplex.adlib.AdError;

public interface DravibexAdListener {
    void onReceiveAd();
    void onFailedToReceiveAd(AdError error);
}
