/*
 * Shortcuts to React Native's device event emitter and UI manager; getUIManager throws
 * NullPointerException when getNativeModule returns null.
 */
package app.cyveria

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.uimanager.UIManagerModule

fun ReactContext.getEventEmitter(): RCTDeviceEventEmitter =
    getJSModule(RCTDeviceEventEmitter::class.java)

fun ReactContext.getUIManager(): UIManagerModule =
    getNativeModule(UIManagerModule::class.java)!!
