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
    return "\u0001\u0001\u0000\u0000\u0000%\u00ff\u00ffr\u0002\u0005\u0000\u0000\u0000\u0018\u00ff\u00ffpeapp\u0004\u0008\u0000\u0000\u0000\u0008\u00ff\u00ffregister\u0008\u0000\u0000\u0000\u0000\u0000\u0000\u0000";
  }
}
