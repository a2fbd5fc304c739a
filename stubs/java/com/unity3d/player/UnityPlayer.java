package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the host program, not rebuilt here). UnitySendMessage
 * prints each message and keeps it in {@link #messages}, in the order sent, for whoever runs the app.
 */
public class UnityPlayer {
    /** Every message sent to the Unity scene, oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        messages.add(message);
    }
}
