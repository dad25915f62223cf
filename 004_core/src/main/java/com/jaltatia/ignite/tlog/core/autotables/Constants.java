/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.jaltatia.ignite.tlog.core.autotables;

public class Constants {

}
