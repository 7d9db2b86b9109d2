/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.elneria.app.Util;

public class NetworkTool {
}
