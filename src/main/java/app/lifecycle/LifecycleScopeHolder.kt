/*
 * Static extension properties on LifecycleScopeHolder, typed LifecycleScope and Lifecycle.State;
 * each getter throws NullPointerException whenever read.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle

class LifecycleScopeHolder {
  companion object {
    @JvmStatic
    val LifecycleScopeHolder.lifecycleOwnerScope: LifecycleScope
      get() : LifecycleScope = throw NullPointerException()

    @JvmStatic
    val LifecycleScopeHolder.lifecycleOwnerCoroutineScope: Lifecycle.State
      get() : Lifecycle.State = throw NullPointerException()
  }
}
