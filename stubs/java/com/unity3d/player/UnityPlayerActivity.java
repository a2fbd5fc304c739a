package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's game activity (the host program, not rebuilt here): a plain
 * Activity that the game's own activity extends.
 */
public class UnityPlayerActivity extends Activity {
}
