package app.events.autotrack;

public class ViewPosition {
	public int viewIndex;

	public ViewPosition(int refDepth, ViewClickTracker tracker) {

		// The tracker argument is not stored; only refDepth is kept.
		viewIndex = refDepth;
	}

	public int getViewIndex(){
		return viewIndex;
	}
}
