/*
 * Pairs a view with a flag that attachListeners sets once it wraps the view's listener, so later
 * passes skip it.
 */
package app.events.autotrack;

import android.view.View;

public class TrackedView {

	public View view;
	public Boolean tracked = Boolean.FALSE;

	public TrackedView(Boolean tracked, View view) {

		this.tracked = tracked;
		this.view = view;
	}

	public Boolean isTracked() {

		return tracked;
	}

	public void setTracked(Boolean tracked) {

		this.tracked = tracked;
	}

	public View getView() {

		return view;
	}
}
