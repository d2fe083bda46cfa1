package com.solsara.krtapp;

import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.base.Utils;
import com.solsara.krtapp.controller.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public final class PEDeepLinkModuleRegistry extends BaseRegistry {
  public PEDeepLinkModuleRegistry() {
    super(
        /* index */ Collections.<DeepLinkEntry>unmodifiableList(Arrays.asList(
           new DeepLinkEntry("peapp://register/?{params}", DeepLinkEntry.Type.CLASS, MainActivity.class, null)
         )),
        /* matchIndex */ Utils.readMatchIndexFromStrings(new String[]{matchIndexEntry()}),
        new HashSet<>(Arrays.asList(new String[0]))
    );
  }

  private static String matchIndexEntry() {
    return "";
  }
}
