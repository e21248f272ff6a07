/*
 * Declares an empty model type with no fields or methods of its own.
 */
package com.selvania.deliveryboy.models;

public class LoginInfoModel {
}
