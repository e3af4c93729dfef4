package com.lansavia.ads.custom;

import com.lansavia.ads.LansaVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The local ad providers that this app can serve.
 */
public class Providers {

    /**
     * A new list on each call, empty when LansaVia.hasAdMob is false.
     */
    public static List<String> getSupportedProvidersList() {
        List<String> providers = new ArrayList<String>();
        if (LansaVia.hasAdMob()) {
            providers.add("adMob");
        }
        return providers;
    }
}
