/*
 * Four enum constants, each a lowercase subsystem name used as written.
 */
package com.jaltatia.ignite.license.enums;

public enum SubsystemName {
	
	vms,
	rms,
	nms,
	aaa;

}
