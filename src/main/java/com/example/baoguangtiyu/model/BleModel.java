/*
 * Declares an empty model type that holds no state and defines no behavior.
 */
package com.example.baoguangtiyu.model;

public class BleModel {
}
