/*
 * Declares an empty model type with no fields or methods, so instances carry no data.
 */
package com.example.baoguangtiyu.model;

public class ConnectEvent {
}
