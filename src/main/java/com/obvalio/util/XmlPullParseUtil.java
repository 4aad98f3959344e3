/*
 * Declares a public class that has no fields, methods or constructors.
 */
package com.obvalio.util;

public class XmlPullParseUtil {

}
