/*
 * Binds SettingsActivity's title and back TextViews from the given source by resource id, failing
 * when either is absent, and clears both references again in reset.
 */
package com.dream.smartcommunity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SettingsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
  }

  public static void reset(SettingsActivity target) {
    target.tvTitle = null;
    target.tvBack = null;
  }
}
