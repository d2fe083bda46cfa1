/*
 * Stand-in for BaseDeepLinkDelegate of com.airbnb:deeplinkdispatch 5.1.0, the library's Android half, which
 * Maven Central does not serve. Only the members this app calls; the matching itself is done by the
 * registries of deeplinkdispatch-base, which is served.
 */
package com.airbnb.deeplinkdispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BaseDeepLinkDelegate {
    private final List<? extends BaseRegistry> registries;
    private final Map<String, String> configurablePathSegmentReplacements;

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries) {
        this(registries, Collections.<String, String>emptyMap());
    }

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries, Map<String, String> configurablePathSegmentReplacements) {
        this.registries = registries;
        this.configurablePathSegmentReplacements = configurablePathSegmentReplacements;
    }

    /** Starts the activity registered for the intent's URI, with the URI's parameters as extras. */
    public void dispatchFrom(Activity activity) {
        Intent sourceIntent = activity.getIntent();
        Uri uri = sourceIntent.getData();
        if (uri == null) {
            return;
        }
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uri.toString());
        for (BaseRegistry registry : registries) {
            DeepLinkEntry entry = registry.idxMatch(deepLinkUri, configurablePathSegmentReplacements);
            if (entry == null) {
                continue;
            }
            Bundle extras = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
            for (Map.Entry<String, String> parameter : entry.getParameters(deepLinkUri).entrySet()) {
                extras.putString(parameter.getKey(), parameter.getValue());
            }
            for (String name : uri.getQueryParameterNames()) {
                extras.putString(name, uri.getQueryParameter(name));
            }
            Intent intent = new Intent(activity, entry.getActivityClass());
            intent.setAction(sourceIntent.getAction());
            intent.setData(uri);
            intent.putExtras(extras);
            activity.startActivity(intent);
            return;
        }
    }
}
