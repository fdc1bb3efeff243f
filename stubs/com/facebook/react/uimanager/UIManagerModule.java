/*
 * Stand-in for React Native's UIManagerModule: makes the native views that JS mounts, through the
 * view manager of that name, in the root view of the current activity, and hands them JS props.
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final Map<String, ViewManager<View, ?>> viewManagers = new HashMap<>();
    private final SparseArray<View> views = new SparseArray<>();

    @SuppressWarnings("unchecked")
    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager<?, ?>> viewManagerList) {
        super(reactContext);
        for (ViewManager<?, ?> manager : viewManagerList) viewManagers.put(manager.getName(), (ViewManager<View, ?>) manager);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public void createView(int tag, String className, int rootViewTag, ReadableMap props) throws Exception {
        ViewManager<View, ?> manager = viewManagers.get(className);
        if (manager == null) throw new IllegalArgumentException("no view manager named " + className);
        // With no resumed activity this is null, and the view cannot be made.
        Activity activity = getReactApplicationContext().getCurrentActivity();
        View view = manager.createViewInstance(new ThemedReactContext(getReactApplicationContext(), activity));
        view.setId(tag);
        views.put(tag, view);
        ((ViewGroup) activity.findViewById(rootViewTag)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateView(tag, className, props);
    }

    public void updateView(int tag, String className, ReadableMap props) throws Exception {
        viewManagers.get(className).updateProperties(views.get(tag), props);
    }
}
