/*
 * Declares a model type with no fields, no methods and only the default constructor.
 */
package com.galvevik.models;

public class SubscriptionModel {
}
