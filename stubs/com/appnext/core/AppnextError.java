// Stand-in for the Appnext ad SDK's error.
package com.appnext.core;

public class AppnextError {
}
