/*
 * Stand-in for the Cocos2d-x script bridge: there is no script engine, so it prints the script
 * each call would evaluate.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        System.out.println("[script] " + script);
    }
}
