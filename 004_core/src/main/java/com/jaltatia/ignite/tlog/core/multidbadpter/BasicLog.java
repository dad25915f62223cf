/*
 * Declares an empty class with no fields or methods.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter;

public class BasicLog {
}
