/*
 * Stand-in for React Native's ReactActivity: starts the React context and shows the root view of
 * the main component. No JS bundle runs here, so the root view shows the component's name until
 * native views are mounted into it.
 */
package com.facebook.react;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
    /** React tag of the root view that the main component renders into. */
    public static final int ROOT_VIEW_TAG = 1;

    protected String getMainComponentName() {
        return null;
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike React Native, the context is built at once here, so it already exists when
        // onCreate returns.
        getReactInstanceManager().createReactContextInBackground();
        FrameLayout rootView = new FrameLayout(this);
        rootView.setId(ROOT_VIEW_TAG);
        TextView component = new TextView(this);
        component.setText(getMainComponentName());
        component.setGravity(Gravity.CENTER);
        rootView.addView(component);
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }
}
