package app.events.autotrack;

public class ViewPosition {
	public int screenHash;

	public ViewPosition(int hash, ViewClickTracker tracker) {

		// The tracker argument is not stored; only the hash is kept.
		screenHash = hash;
	}

	public int getScreenHash(){
		return screenHash;
	}
}
