// Stand-in for Unity's player activity, which the Unity engine brings; Unity is not here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, so unlike Unity's activity it creates no player view.
 */
public class UnityPlayerActivity extends Activity {
}
