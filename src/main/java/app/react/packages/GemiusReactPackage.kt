/*
 * Registers the Gemius native module with React Native and supplies no view managers. Each
 * createNativeModules call builds a new list holding a new GemiusModule bound to the given
 * context.
 */
package app.react.packages

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.renrevel.modules.gemius.GemiusModule

class GemiusReactPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = mutableListOf<NativeModule>()
        modules.add(GemiusModule(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

}
