package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity host's player: the only member the SDK calls is UnitySendMessage.
 * Each message is recorded and printed, so a run shows what the game would have received.
 */
public class UnityPlayer {

    private static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
        System.out.println("[UnityPlayer] " + gameObject + "." + method + "(" + message + ")");
    }

    /** The messages sent so far, oldest first: each is {gameObject, method, message}. */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<String[]>(messages);
        }
    }

    /** Forget the messages sent so far. */
    public static void clearMessages() {
        messages.clear();
    }
}
