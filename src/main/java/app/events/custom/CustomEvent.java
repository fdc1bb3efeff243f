/*
 * Custom analytics events. The four-argument constructor keeps the caller's type only when the
 * host is React Native. In any other host the type becomes "custom", as in the three-argument
 * form.
 */
package app.events.custom;

import app.model.types.HostType;
import app.analytics.sdk.core.util.RuntimeInfo;
import tracking.AnalyticsEvent;
import tracking.EventParams;

public final class CustomEvent extends AnalyticsEvent {

  public CustomEvent(final String action, final String label, final EventParams params) {
    super("custom", action, label, params);
  }

  public CustomEvent(final String type, final String action, final String label, final EventParams params) {
    super(RuntimeInfo.instance.hostType != HostType.REACT_NATIVE ? "custom" : type, action, label, params);
  }
}
