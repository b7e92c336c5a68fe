/*
 * Stand-in for the event bus the application holds under an obfuscated name. Nothing is posted
 * or subscribed: the class and its shared instance only.
 */
package com.squareup.a;

public class a {

    public static final a a = new a();
}
