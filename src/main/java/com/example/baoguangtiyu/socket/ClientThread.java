package com.example.baoguangtiyu.socket;

/**
 * Declared as a field type only.
 */
public class ClientThread extends Thread {
}
