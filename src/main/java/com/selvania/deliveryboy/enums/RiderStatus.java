/*
 * Fixed set of rider account states, with lowercase constant names as written.
 */
package com.selvania.deliveryboy.enums;

public enum RiderStatus {

    incomplete, complete, verified, active, inactive, rejected;

}
