/*
 * Stand-in for the game-analytics SDK's resource flow type (callers name it com.c.a.b_2).
 */
package com.c.a;

public enum b_2 {
    Source, Sink
}
