// Stand-in for the Unity engine's UnityPlayer, which the game that loads this plug-in provides:
// it prints each message that would reach a game object's script, one line a message.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
