/* Stand-in for the Google Cast framework's SessionProvider: makes sessions for another kind of device. */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
