package lib.engage.sdk;

/**
 * The view ids every page template holds, as the generated R names them.
 */
public final class ViewIds {
    public static final int root = R.id.root;
    public static final int close_button = R.id.close_button;
    public static final int button = R.id.button;
}
