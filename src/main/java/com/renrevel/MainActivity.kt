package com.renrevel

import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.google.android.gms.cast.framework.CastContext
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

  /**
   * Reading this before onCreate throws UninitializedPropertyAccessException.
   */
  lateinit var castContext: CastContext

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String? {
    return "renrevel"
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Forwards the change to React Native so JavaScript sees the new configuration.
    reactInstanceManager.onConfigurationChanged(this, newConfig)
  }

  /**
   * The call to SplashScreen.show runs before super.onCreate.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreen.show(this)
    // Null is passed instead of the saved bundle, so no view state is restored on recreation.
    super.onCreate(null)
    castContext = CastContext.getSharedInstance(this)
  }

  override fun onPause() {
    SplashScreen.hide(this)
    super.onPause()
  }

}
