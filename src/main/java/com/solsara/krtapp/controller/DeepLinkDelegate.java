/*
 * A DeepLinkDispatch delegate bound to the single PEDeepLinkModuleRegistry. Both constructors wrap
 * that registry in a one-item list for the base class, and the second also passes an indexings map
 * through.
 */
package com.solsara.krtapp.controller;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.solsara.krtapp.PEDeepLinkModuleRegistry;

import java.util.Arrays;
import java.util.Map;

public final class DeepLinkDelegate extends BaseDeepLinkDelegate {

  public DeepLinkDelegate(PEDeepLinkModuleRegistry moduleRegistry) {
    //noinspection unchecked
    super(Arrays.asList(moduleRegistry));
  }

  public DeepLinkDelegate(PEDeepLinkModuleRegistry moduleRegistry,
      Map<String, String> indexings) {
    //noinspection unchecked
    super(Arrays.asList(moduleRegistry), indexings);
  }

}
