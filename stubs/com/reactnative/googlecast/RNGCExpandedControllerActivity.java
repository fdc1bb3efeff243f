/*
 * Stand-in for react-native-google-cast's expanded controller: the full-screen controls of what is
 * being cast. With no Cast device here it is a plain screen.
 */
package com.reactnative.googlecast;

import androidx.appcompat.app.AppCompatActivity;

public class RNGCExpandedControllerActivity extends AppCompatActivity {
}
