/* Stand-in for React Native's ViewManager: makes a native view for JS and takes its props. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    /** Hands each JS prop, in the order JS gives them, to the @ReactProp setter of its name. */
    public void updateProperties(T view, ReadableMap props) throws InvocationTargetException, IllegalAccessException {
        Map<String, Object> values = props.toHashMap();
        for (String name : values.keySet()) for (Method setter : getClass().getMethods()) {
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            if (prop == null || !prop.name().equals(name)) continue;
            Class<?> type = setter.getParameterTypes()[1];
            // A null prop reaches the setter as null or the type's zero; React Native would pass
            // the @ReactProp default value.
            Object value = values.get(prop.name()) == null ? null
                    : type == ReadableMap.class ? props.getMap(prop.name())
                    : type == ReadableArray.class ? props.getArray(prop.name())
                    : values.get(prop.name());
            setter.invoke(this, view, Arguments.fromJS(value, type));
        }
    }
}
