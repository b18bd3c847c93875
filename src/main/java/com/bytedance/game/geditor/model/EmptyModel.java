/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.bytedance.game.geditor.model;

public class EmptyModel {
}
