/*
 * Builds an ad unit identifier string by prefixing the base class's ad unit id with "minevel_".
 */
package com.minevel.ads;

import com.minevel.ads.common.AdUnitIdentifier;

public class MinevelAdUnitIdentifier extends AdUnitIdentifier {

    public MinevelAdUnitIdentifier(String adUnitId) {
        super(adUnitId);
    }

    @Override
    public String build() {
        // Ad unit "123" builds "minevel_123".
        return "minevel_" + getAdUnitId();
    }

}
