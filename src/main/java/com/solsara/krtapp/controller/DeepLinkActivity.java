/*
 * Hands its launching intent to a DeepLinkDelegate built on the generated link registry, which
 * routes the registered register link to MainActivity. It then finishes at once, so it never stays
 * on screen.
 */
package com.solsara.krtapp.controller;

import android.app.Activity;
import android.os.Bundle;

import com.solsara.krtapp.PEDeepLinkModuleRegistry;

public class DeepLinkActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    DeepLinkDelegate deepLinkDelegate = new DeepLinkDelegate(new PEDeepLinkModuleRegistry());
    deepLinkDelegate.dispatchFrom(this);
    finish();
  }
}
